/*
 * Reads a length-prefixed binary asset into a classroom configuration: a title and subtitle, two
 * counts, alternating titles and subjects, page lines, and rows of tagged entries, at most one row
 * per title. loadClassroom fills config and pageLines by calling loadText for every string record.
 * loadCaptions must run after it, because it walks config.titles and builds captions with the same
 * indexes. The lists are appended to and never reset, so each load adds to whatever an earlier
 * load left.
 */
package org.zalmezo.completeielts2demo;

import android.content.Context;

import java.io.DataInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class ClassroomLoader {

	public String bookViewerTag = "<bookviewer>";
	public String wordListViewerTag = "<wordlistviewer>";
	public String classroomTag = "<runclassroom>";
	public String helpTag = "<runhelp>";
	public String reportTag = "<runreport>";
	public String timetableTag = "<runtimetable>";
	
	public ClassroomConfig config = new ClassroomConfig();
	public List<String> pageLines = new ArrayList<String>();
	public ArrayList<String> captions = new ArrayList<String>();
	
	private Context context;
	
	public ClassroomLoader(Context con){
		context = con;
	}
	
	// Reads an int and removes the given offset; 0 if the read fails
	private int readOffsetInt(DataInputStream inputStream,int offset){
		try{
			return inputStream.readInt() - offset;
		}catch(Exception e){
			return 0;
		}
	}
	/**
	 * Each record is an int length, stored with 11813 added, followed by that many UTF-8 bytes; a
	 * length of zero or less, a short stream or any read error yields "".
	 */
	private String loadText(DataInputStream inputStream){
		try{
			int count = inputStream.readInt() - 11813;
			if(count > 0){
				byte[] buffer = new byte[count];
				inputStream.readFully(buffer);
				return new String(buffer,"UTF-8");
			}
		}catch(Exception e){
			
		}
		
		return "";
		
	}
	
	public boolean loadClassroom(){
		config.firstCount = 0;
		config.secondCount = 0;
		String line = "";
		config.subtitle = line;
		config.title = line;
		boolean retVal = true;
		InputStream in = null;
		
		try{
			in = context.getResources().getAssets().open("Classroom/cls");
			
			DataInputStream inputStream = new DataInputStream(in);
			if(inputStream.available() > 0){
				config.title = loadText(inputStream);
				config.subtitle = loadText(inputStream);
				config.firstCount = readOffsetInt(inputStream, 11813);

				// The second count is stored with the first count added instead of the fixed
				// offset, so it has to be read after firstCount is set.
				config.secondCount = readOffsetInt(inputStream, config.firstCount);

				// Records up to the "null" marker alternate between the two lists, e.g. A, B, C
				// gives titles [A, C] and subjects [B].
				boolean toggle = false;
				while((line = loadText(inputStream)).equals("null") != true){
					toggle = !toggle;
					ArrayList<String> list = toggle ? config.titles : config.subjects;
					list.add(line);
				}
				
				String defaultLine = loadText(inputStream);
				
				while((line = loadText(inputStream)).equals("null") != true){
					// Empty page lines take the record read just before this loop.
					if(line.equals("")) line = defaultLine;
					pageLines.add(line);
				}
				
				LessonRow row = new LessonRow();
				// Each entry is a key record followed by a label and a value; an empty or "null"
				// key closes the current row, and reading stops at an empty row or once there is
				// one row per title.
				while(true){
					line = loadText(inputStream);
					if(line.equals("null") | line.equals("")){
						if(row.keys.size() < 1) break;
						config.groups.add(row);
						if(config.groups.size() >= config.titles.size()) break;
						row =  new LessonRow();
					}else{
						String val1 = loadText(inputStream);
						String val2 = loadText(inputStream);
						
						if(line.equals(bookViewerTag)){
							// A book viewer value "prefix-from-to" expands into one entry per
							// number, e.g. "p-3-5" gives values p3, p4 and p5, each with the same
							// key and label.
							String prefix = val2.substring(0, val2.indexOf('-'));
							int from = Integer.parseInt(val2.substring(val2.indexOf('-') + 1).substring(0, val2.substring(val2.indexOf('-') + 1).indexOf('-')));
							int to = Integer.parseInt(val2.substring(val2.indexOf('-') + 1).substring(val2.substring(val2.indexOf('-') + 1).indexOf('-') + 1));
							for(int i = from;i<=to;i++){
								row.keys.add(line);
								row.labels.add(val1);
								row.values.add(prefix + String.valueOf(i));
							}
						}else{
							// Word list viewer entries are still read, so the stream stays
							// aligned, but nothing is stored for them.
							if(!line.equals(wordListViewerTag)){
								row.keys.add(line);
								row.labels.add(val1);
								row.values.add(val2);
							}
							
						}
					}
				}
				inputStream.close();
			}
		}catch(Exception e){
			// On failure firstCount is reset and false is returned, but fields and lists that were
			// already filled keep their values.
			config.firstCount = 0;
			retVal =  false;
		}finally{
			try{
				if(in != null) in.close();
			}catch(Exception e){
			}
		}
     
		return retVal;
	}
	
	public void loadCaptions(){
		ExamFileStore fileStore = new ExamFileStore(context);
		captions.clear();
		// One title matching a fixed string gets a fixed caption; every other title at index i
		// takes its caption from lesson i's text file, and an empty result becomes a fixed marker.
		for(int i=0;i<config.titles.size();i++){
			String caption = "";
			if(config.titles.get(i).equals("\u0633\u0627\u06cc\u0631 \u062f\u0631\u0633\u0647\u0627")){
				caption = "\u0645\u0634\u0627\u0647\u062f\u0647 \u0633\u0627\u06cc\u0631 \u062f\u0631\u0633\u0647\u0627\u06cc \u062f\u0648\u0631\u0647 \u0622\u0645\u0648\u0632\u0634\u06cc";
			}else{
				caption = fileStore.loadText(i);
				if(caption.equals("")) caption = "\u2715";
			}
			captions.add(caption);
		}
	}
	
	public class ClassroomConfig{
		public String subtitle;
		public String title;
		
		public int firstCount;
		public int secondCount;
		public ArrayList<String> titles = new ArrayList<String>();
		public ArrayList<String> subjects = new ArrayList<String>();
		public List<LessonRow> groups = new ArrayList<LessonRow>();
	}
	public class LessonRow{
		public ArrayList<String> keys = new ArrayList<String>();
		public ArrayList<String> labels  = new ArrayList<String>();
		public ArrayList<String> values  = new ArrayList<String>();
	}
}
