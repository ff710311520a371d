/*
 * Keeps per-lesson files in two folders under the external storage root: "Q" for question and text
 * files, and "Record" beside it. The loaders and savers resolve the question folder through
 * getQuestionDir the first time they need it and reuse the cached File afterwards. Errors are
 * swallowed, so reads return whatever they collected before the failure and saves return false.
 * Text files use the lesson number with part 01 and hold one line, while question files add a part
 * number and hold six lines.
 */
package org.zalmezo.completeielts2demo;

import android.content.Context;
import android.os.Environment;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Stores per-question text and answer files under external storage, in a folder named from the app
 * name with the "ZalmeZo " prefix removed.
 */
public class ExamFileStore {

	private Context context;
	private File questionDir = null;
	private File recordDir = null; 
	
	ExamFileStore(Context con) {
		context = con;
	}
	
	@SuppressWarnings("deprecation")
	public File getQuestionDir() {
		try {  
	        // The path is rebuilt and the field overwritten on every call; if resources or storage
	        // access throw, null is returned and the next load or save tries again.
	        questionDir = new File(Environment.getExternalStorageDirectory()+File.separator+"ZalmeZo"+File.separator+context.getResources().getString(R.string.app_name).replace("ZalmeZo ", "")+File.separator+"Q");
	        if (!questionDir.exists()) {
	            questionDir.mkdirs();
	        }
        } catch (Exception e) {
        	questionDir = null;
        }
		return questionDir;
	}
	
	public String loadText(int lesson){
		if(questionDir == null) questionDir = getQuestionDir();
		String text = "";
		try {
	        // The lesson index is zero-based but the file name is one-based and padded, e.g. lesson=4
	        // gives "05 [01].t".
	        File questionFile = new File(questionDir, String.format(Locale.ENGLISH, "%02d [%02d].t",lesson + 1,1));
	        // Only the first line is returned; a missing file gives "", and an existing empty file
	        // gives null because readLine returns null at end of stream.
	        if (questionFile.exists()) {
	        	InputStream inputStream = new FileInputStream(questionFile);
	        	// Readers and writers here all use the platform default charset, so they agree
	        	// with each other.
	        	BufferedReader in = new BufferedReader(new InputStreamReader(inputStream));
	        	text = in.readLine();
	        	in.close();
	        	inputStream.close();
	        }
        } catch (Exception e) {
        }
		return text;
	}
	
	public List<String> readLines(File questionFile){
		List<String> lines = new ArrayList<String>();
		try {
	        // Any file whose name does not end in ".q" yields an empty list; a file written by
	        // saveQuestionFile reads back as six lines, with the one-based lesson number first.
	        if (questionFile.exists() && questionFile.getName().endsWith(".q")) {
	        	InputStream inputStream = new FileInputStream(questionFile);
	        	BufferedReader in = new BufferedReader(new InputStreamReader(inputStream));
	        	String line = "";
	        	while((line = in.readLine()) != null) {
	        		lines.add(line);
	        	}
	        	in.close();
	        	inputStream.close();
	        }
        } catch (Exception e) {
        }
		return lines;
	}
	
	/**
	 * Writes lesson+1 on the first line, then exactly lines 0 to 4; a list shorter than five makes
	 * get() throw and returns false, possibly leaving a truncated file.
	 */
	public boolean saveQuestionFile(int lesson,int part, List<String> lines){
		if(questionDir == null) questionDir = getQuestionDir();
		try {
	        // File name uses both one-based indexes, e.g. lesson=0, part=2 gives "01 [03].q".
	        File questionFile = new File(questionDir, String.format(Locale.ENGLISH, "%02d [%02d].q", lesson + 1, part + 1));
	        // An existing file is replaced, not appended to.
	        FileOutputStream outputStream = new FileOutputStream(questionFile);
	        OutputStreamWriter out = new OutputStreamWriter(outputStream);
	        BufferedWriter iis = new BufferedWriter(out);
	        iis.write(String.valueOf(lesson + 1));
	        iis.newLine();
	        iis.write(lines.get(0));
	        iis.newLine();
	        iis.write(lines.get(1));
	        iis.newLine();
	        iis.write(lines.get(2));
	        iis.newLine();
	        iis.write(lines.get(3));
	        iis.newLine();
	        iis.write(lines.get(4));
	        iis.newLine();
	        iis.flush();
	        // Closing the buffered writer also closes the stream writer and file stream beneath
	        // it.
	        iis.close();
        } catch (Exception e) {
        	return false;
        }
		return true;
	}
	
	public boolean saveText(int lesson,String text){
		if(questionDir == null) questionDir = getQuestionDir();
		try {
	        File questionFile = new File(questionDir, String.format(Locale.ENGLISH, "%02d [%02d].t", lesson + 1, 1));
	        FileOutputStream outputStream = new FileOutputStream(questionFile);
	        BufferedWriter iis = new BufferedWriter(new OutputStreamWriter(outputStream));
	        // Text containing line breaks is written whole, but loadText reads back only up to the
	        // first break.
	        iis.write(text);
	        iis.newLine();
	        iis.flush();
	        iis.close();
        } catch (Exception e) {
        	return false;
        }
		return true;
	}
	
	@SuppressWarnings("deprecation")
	public File getRecordDir() {
		try {  
	        // Built the same way as the question folder, with "Record" as the last part; nothing
	        // in this class reads the field back.
	        recordDir = new File(Environment.getExternalStorageDirectory()+File.separator+"ZalmeZo"+File.separator+context.getResources().getString(R.string.app_name).replace("ZalmeZo ","")+File.separator+"Record");
	        if (!recordDir.exists()) {
	            recordDir.mkdirs();
	        }
        } catch (Exception e) {
        	recordDir = null;
        }
		return recordDir;
	}

	
}
