/*
 * Runs a conversation-practice screen in three stages, driven by a text asset and an audio helper.
 * prepareActivity reads the asset. Its first line gives the clip name prefix and starting number,
 * its second line the two speaker names, and the lines after that come in English/Persian pairs,
 * with one clip file per pair. The stage counter picks what updateStageView shows: the whole list
 * for listening, one line at a time for practice, or role choice for a recorded role-play. The
 * player built at the end of prepareActivity is shared by every button handler and by
 * updateStageView. The public show/reset methods let other classes switch the play, stop and
 * record buttons. onDestroy saves elapsed time and recorded-line counts.
 */
package org.zalmezo.completeielts2demo;

import static android.Manifest.permission.RECORD_AUDIO;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class ConvActivity extends Activity
{
    /**
     * English lines in file order; index i here matches index i in textFA, record and the clip
     * list built in prepareActivity.
     */
    private List<String> textEN = new ArrayList<>();
    private List<String> textFA = new ArrayList<>();
    /**
     * One flag per line, set when record is pressed while that line is shown; onDestroy counts
     * true entries as correct.
     */
    private List<Boolean> record = new ArrayList<>();
    private AudioPlayback player = null;
    /**
     * Line the play and record buttons act on: stage-1 during the single-line stages, -1 in the
     * first and last stages where the whole conversation is in view.
     */
    private int selectedText = -1;
    /**
     * 0 = listen to the whole list, 1..textEN.size() = one line per stage, textEN.size()+1 =
     * role-play; with 4 lines the range is 0..5.
     */
    private int stage = 0;
    private CountDownTimer endTimer=null;
    /**
     * True when the next exit request should only warn; false for the 5 s after a warning, so a
     * second request in that window finishes the activity.
     */
    private boolean endOK=true;
    private Toast endToast=null;
    private ImageButton buttonPlay;
    private ImageButton buttonRecord;
    private ImageButton buttonStop;
    private ListView convList;
    private ScrollView convScroll;
    private TextView textTitle;
    private int lessonNumber=0;
    private int practiceNumber=0;
    /**
     * Taken when the activity object is built; onDestroy subtracts it to get seconds spent on the
     * screen.
     */
    private Date mExamDate = Calendar.getInstance().getTime();
    private String mspeaker1;
    private String mspeaker2;
    private RadioGroup rgConv;

    private RadioButton rbConv1;


    @Override
    public void onBackPressed ()
    {
    	// Back needs two presses within the warning window to leave.
    	showExitConfirmation();
    }

    /**
     * True only when both external-storage write and audio recording are granted.
     */
    private boolean checkPermission(){
        int result = ContextCompat.checkSelfPermission(this, WRITE_EXTERNAL_STORAGE);
        if (result != PackageManager.PERMISSION_GRANTED) {
            return false;
        }
        result = ContextCompat.checkSelfPermission(this, RECORD_AUDIO);
        if (result != PackageManager.PERMISSION_GRANTED) {
            return false;
        }
        return true;
    }

    //requesting permission which we dont have it
    private void RequestPermission()
    {
        // Runtime requests exist only from API 23; both permissions are asked for together.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            requestPermissions(new String[]{RECORD_AUDIO,WRITE_EXTERNAL_STORAGE},
                    100);
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults){
        // The screen is built once the dialog closes, whatever the user chose; requestCode and
        // grantResults are not read.
        prepareActivity();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_conv);
        // Below API 23 permissions are granted at install, so setup runs at once.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){//check permission only for marshmallow and beyond.

            if (!checkPermission()) {//not Same permission.
                RequestPermission();
            }
            else
                prepareActivity();
        }else
            prepareActivity();
    }


    @Override
    protected void onPause() {
        // player is null until prepareActivity has run, for example while the permission dialog is
        // still open.
        if(player!=null)
            player.stopAll();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        //save results
        ExamFileStore fileStore =new ExamFileStore(getApplicationContext());
        Date mDate=Calendar.getInstance().getTime();
        // Whole seconds since mExamDate; 3 min 20 s gives 200.
        long diff = ((mDate.getTime() - mExamDate.getTime()) / 1000);

        // Saved row: fixed Persian title, Persian date, seconds, then correct and incorrect
        // counts.
        List<String> record_to= new ArrayList<>();

        //save results
        record_to.add("شبیه ساز مکالمه");

        PersianDateFormatter pdf = new PersianDateFormatter();
        String persianDate=pdf.format(Calendar.getInstance(), " ");

        record_to.add(persianDate);
        record_to.add(String.valueOf(diff));
        int correct=0;
        //count correct and incorrect answers
        for (int i = 0 ; i <record.size() ; i++)
            if (record.get(i)) correct++;

        int incorrect=record.size()-correct;

        // Saved only when more than 25% of lines were recorded, using integer division: 3 of 8
        // gives 300/8 = 37, so it is saved; 2 of 8 gives 25, so it is not. The size check keeps an
        // empty list from dividing by zero.
        if (record.size() > 0 && (correct*100)/ record.size()>25) {
            record_to.add(String.valueOf(correct));
            record_to.add(String.valueOf(incorrect));
            //store here

            fileStore.saveQuestionFile(lessonNumber, practiceNumber, record_to);
        }


        if(player!=null)
            player.release();
        super.onDestroy();
    }


    private void prepareActivity(){
        convList = findViewById(R.id.conversation_ListView);
        rgConv=findViewById(R.id.conv_rg);
        textTitle = findViewById(R.id.ConvTitle);
        buttonPlay = findViewById(R.id.ConvPlay);
        buttonRecord = findViewById(R.id.ConvRecord);
        buttonStop = findViewById(R.id.ConvStop);
        rbConv1=findViewById(R.id.conv_rb1);

        RadioButton rbConv2=findViewById(R.id.conv_rb2);

        convScroll = findViewById(R.id.ConvTextBar);
        // Both default to -1 when the intent lacks the extra; they become the keys for the saved
        // results.
        lessonNumber=getIntent().getIntExtra("SelectedLesson", -1);
        practiceNumber=getIntent().getIntExtra("SelectedPart", -1);

        Intent intent = this.getIntent();
        // Names the conversation file under the Classroom folder of the assets.
        String myParam = intent.getStringExtra("param");
        //STEP 1. reading conversation text files
        List<String> recFiles= new ArrayList<>();
        try {
            InputStream instream = this.getAssets().open("Classroom/" + myParam);
            BufferedReader reader = new BufferedReader(new InputStreamReader(instream,Charset.forName("UTF-8")));
            String mline = reader.readLine();
            // Strips the byte order mark a UTF-8 file may start with, so it does not end up in the
            // clip prefix.
            String charToReplace ="\uFEFF";
            mline=mline.replace(charToReplace,"");
            String prefix = mline;
            int clipNumber=1;
            if (mline!=null){
                // A first line such as "conv_3" gives prefix "conv" and clipNumber 3. If the part
                // after the last underscore is not a number, the whole line stays the prefix and
                // clipNumber stays 1. index>0 ignores a leading underscore.
                int index=mline.lastIndexOf('_');
                if (index>0) {
                    try {
                        clipNumber=Integer.parseInt(mline.substring(index+1));
                        prefix=mline.substring(0, index);
                    } catch (Exception E) {}
                }


                //format must be 'name1;name2' in next line
                mline = reader.readLine();
                // Expects "name1;name2". If no ';' follows at least one character, the speaker
                // fields stay unset and the radio buttons keep their layout text. Equal names are
                // replaced by A and B so the two roles can be told apart.
                index=mline.indexOf(';');
                if (index>0){
                    mspeaker1=mline.substring(0,index);
                    mspeaker2=mline.substring(index+1);
                    if (mspeaker1.equals(mspeaker2)) {
                        mspeaker1="A";
                        mspeaker2="B";
                    }
                    rbConv1.setText(mspeaker1);
                    rbConv2.setText(mspeaker2);
                }

                //STEP 4. reading English text and Persian translation
                while((mline=reader.readLine())!=null){
                    textEN.add(mline);
                    String line2=reader.readLine();
                    if (line2==null) line2="";
                    textFA.add(line2);
                    record.add(false);

                    //adding to list of record files
                    recFiles.add(prefix+"_"+String.valueOf(clipNumber)+".mp3");
                    clipNumber++;
                }
            }
            reader.close();

            //setting list of text in List View
            convList.setAdapter(new ConversationAdapter(this, textEN, textFA,mspeaker1,mspeaker2));
            convList.setOnItemClickListener(new ListView.OnItemClickListener(){
                @Override
                public void onItemClick(AdapterView parent, View v, int list_position, long id) {
                    // While recording, a tap unchecks the item instead of starting playback;
                    // otherwise any current audio stops and playback starts at the tapped line.
                    if (list_position<0) return;
                    if (player.recording){
                        convList.setItemChecked(list_position,false);
                    }
                    else {
                        player.stopAll();
                        player.playFrom(list_position);
                    }
                }
            });

            //one click on play button
            buttonPlay.setOnClickListener(new ImageButton.OnClickListener(){
                @Override
                public  void onClick(View v){
                    // Plays from the shown line in the single-line stages, or from -1 in the
                    // others.
                    player.playFrom(selectedText);
                }
            });

            //one click on record button
            buttonRecord.setOnClickListener(new ImageButton.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Ignored while already recording. The checked radio button tells the player
                    // which role the user speaks. Only a real line index (not -1) is flagged for
                    // the score.
                    if (!player.recording){
                        player.recordAt(selectedText, rbConv1.isChecked());
                        if (selectedText>=0) record.set(selectedText,true);
                    }
                }
            });

            //one click on stop button
            buttonStop.setOnClickListener(new ImageButton.OnClickListener(){
                @Override
                public void onClick(View v) {
                    player.stopAll();
                }
            });
            // Hidden at start; showStopButton and setRecordingState reveal it while audio is
            // active.
            buttonStop.setVisibility(View.GONE);

            //looking back step by step
            ImageButton buttonBack = findViewById(R.id.ConvBack);
            buttonBack.setOnClickListener(new ImageButton.OnClickListener() {
                @Override
                public void onClick(View v) {
                    player.stopAll();
                    // Steps back one stage, never below 0.
                    if (stage-1>=0) {
                        stage--;
                        Toast toast;
                        // Stepping back from role-play onto the last line shows the single-line
                        // hint.
                        if (stage==textEN.size()){
                            toast = Toast.makeText(getBaseContext(),
                                    "متن مکالمه را بصورت تفکیلی گوش داده و تمرین کنید.",
                                    Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                        }
                        else if (stage==textEN.size()+1){
                            toast = Toast.makeText(getBaseContext(),
                                    "با انتخاب یکی از نقشها، در آزمون شبیه ساز مکالمه شرکت نمایید.",
                                    Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                        }
                        updateStageView();
                    }
                }
            });

            //memorizing step by step
            ImageButton buttonNext = findViewById(R.id.ConvForward);
            buttonNext.setOnClickListener(new ImageButton.OnClickListener() {
                @Override
                public void onClick(View v) {
                    player.stopAll();
                    // Steps forward up to textEN.size()+1; pressing forward on that last stage
                    // becomes an exit request. With no lines, stage 1 is also the last stage, and
                    // the first toast is the one shown.
                    if (stage+1<=textEN.size()+1) {
                        stage++;
                        Toast toast;
                        if (stage==1){
                            toast = Toast.makeText(getBaseContext(),
                                    "متن مکالمه را بصورت تفکیلی گوش داده و تمرین کنید.",
                                    Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                        }
                        else if (stage==textEN.size()+1){
                            toast = Toast.makeText(getBaseContext(),
                                    "با انتخاب یکی از نقشها، در آزمون شبیه ساز مکالمه شرکت نمایید.",
                                    Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                        }
                        updateStageView();
                    }
                    else
                        showExitConfirmation();
                }
            });
            // Built only after the read loop, so it gets the complete clip list; the handlers
            // above use player only when clicked, so they are attached first.
            player = new AudioPlayback(this, recFiles);
            stage=0;
            // Needs player to exist, because updateStageView writes player.recordPath.
            this.updateStageView();

        } catch (final Exception e) {


        }

    }

    private void updateStageView (){
        String line;
        // Cleared on every stage change, so a new stage does not reuse the previous record path.
        player.recordPath="";
        if (stage==0||stage==textEN.size()+1){
            if (stage==0) {
                textTitle.setText("مرحله 1:\nحداقل دو بار فایل صوتی را با دقت گوش کنید. پس از خاتمه، به مرحله بعد مراجعه نمایید.");
                buttonRecord.setVisibility(View.GONE);
                rgConv.setVisibility(View.GONE);
            }
            else{
                textTitle.setText("مرحله 3:\n" +
                        "نقش خود را در مکالمه انتخاب کنید. گزینه ضبط را کلیک و در آزمون شبیه ساز مکالمه شرکت نمایید.");
                buttonRecord.setVisibility(View.VISIBLE);
                rgConv.setVisibility(View.VISIBLE);

            }
            // No single line is targeted while the full list is shown.
            selectedText=-1;

            convList.setVisibility(View.VISIBLE);
            convScroll.setVisibility(View.GONE);

        }
        else if (stage>0&&stage<textEN.size()+1) {
            textTitle.setText("مرحله 2:\n" +
                    "متن نمایش داده شده از مکالمه را با دقت گوش کنید. با انتخاب گزینه ضبط می توانید عبارت مورد نظر را در مدت زمان پیش بینی شده، بیان کنید." +
                    " پس از خاتمه، به مرحله بعد مراجعه نمایید.");
            buttonRecord.setVisibility(View.VISIBLE);
            rgConv.setVisibility(View.GONE);
            convList.setVisibility(View.GONE);
            convScroll.setVisibility(View.VISIBLE);
            // Stage 3 of 8 starts with "[3/8]". Odd stages get speaker1 and even stages speaker2,
            // so lines alternate speakers starting with the first name.
            line= "["+String.valueOf(stage)+"/"+String.valueOf(textEN.size())+"]\n\n";
            if ((stage-1)%2==0)
                line=line+mspeaker1+":  ";
            else
                line=line+mspeaker2+":  ";

            line=line + textEN.get(stage - 1);
            TextView txtV = findViewById(R.id.ConvTextEn);
            txtV.setText(line);
            line="";
            line=textFA.get(stage-1);
            txtV = findViewById(R.id.ConvTextFa);
            txtV.setText(line);
            // Points play and record at the line now on screen.
            selectedText=stage-1;

        }

    }

	/**
	 * Switches to the stop button while audio plays.
	 */
	public void showStopButton (){
		buttonPlay.setVisibility(View.GONE);
		buttonStop.setVisibility(View.VISIBLE);
	}
	
	public void selectItem (int list_pos){
		// Negative positions are ignored; otherwise the item is checked and scrolled into view.
		if (list_pos<0) return;
		convList.setItemChecked(list_pos, true);
		convList.setSelection(list_pos);
	}
	
	public void showPlayButton (){
		buttonPlay.setVisibility(View.VISIBLE);
		buttonStop.setVisibility(View.GONE);
		// Also removes the list highlight set by selectItem.
		convList.clearChoices();
    }
    public void resetRecordButton(){
        // The white mic icon marks the idle state; the black one set in setRecordingState marks
        // active recording.
        buttonRecord.setImageResource(R.drawable.baseline_mic_white_48);
        buttonStop.setVisibility(View.GONE);
        buttonPlay.setVisibility(View.VISIBLE);
    }
	public void setRecordingState(){
        buttonRecord.setImageResource(R.drawable.baseline_mic_black_48);
        buttonPlay.setVisibility(View.GONE);
		buttonStop.setVisibility(View.VISIBLE);
	}

    /**
     * The first call shows the warning, starts a 5 s timer and clears endOK; the timer's finish
     * sets it back. A call before then cancels the timer and toast and finishes the activity.
     */
    private void showExitConfirmation(){
        Toast toast;
        toast = Toast.makeText(getBaseContext(), "جهت خروج گزینه بازگشت را مجددا انتخاب نمایید.", Toast.LENGTH_SHORT);
        if(endOK){
            toast.show();
            endToast=toast;
            endTimer = new CountDownTimer(5000, 5000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    // Shows the warning again when the timer ticks.
                    toast.show();
                }
                @Override
                public void onFinish() {
                    endOK=true;
                }
            };
            endTimer.start();
            endOK=false;
        }
        else{
            // The null check skips the cancel calls when no timer is held.
            if (endTimer!=null){
                endTimer.cancel();
                endToast.cancel();
                endTimer=null;
            }
            finish();
        }
    }

}
