/*
 * Runs a flash-card album read from a lesson asset in which each line holds an answer, an image
 * path and an audio path separated by semicolons, kept in parallel lists under one shared index.
 * In study mode each card shows its image and answer and starts its audio through AudioPlayback.
 * Moving past the last card switches to exam mode, which hides the answer and offers three choices
 * with one correct, recording each result. The back key needs a second press within five seconds
 * to close. On destroy, a summary with time spent and scores is saved through ExamFileStore when
 * more than a quarter of the cards were answered correctly.
 */
package org.zalmezo.completeielts2demo;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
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
import java.util.Random;

public class AlbumActivity extends Activity {
    /**
     * Assigned at the end of loadLesson, so it stays null if the lesson was never loaded;
     * onDestroy checks for that.
     */
    private AudioPlayback player = null;
    private ImageView imageView;
    private ImageButton recordButton;
    private ImageButton playButton;
    private ImageButton stopButton;
    private RadioGroup choiceGroup;
    private RadioButton choice1,choice2,choice3;
    private TextView titleView;
    /**
     * False is study mode, where the title shows the answer and audio plays at once; true is exam
     * mode, where the choices are shown.
     */
    private boolean examMode = false;
    private int currentIndex = 0;
    private CountDownTimer exitTimer = null;
    /**
     * True means the next back press only warns and opens a five second window; false means a
     * press inside that window closes the activity.
     */
    private boolean exitArmed = true;
    private Toast exitToast = null;
    /**
     * These four lists are filled together, one entry per parsed line, so the same index addresses
     * one card in each.
     */
    private List<String> correctAnswers = new ArrayList<>();
    private List<String> audioPaths = new ArrayList<>();
    private List<String> imagePaths = new ArrayList<>();
    private List<Boolean> results = new ArrayList<>();
    private int lessonIndex=0;
    private int partIndex=0;

    /**
     * Set when the activity object is built; onDestroy subtracts it to get the seconds spent.
     */
    private Date startTime = Calendar.getInstance().getTime();

    /**
     * A later click on another choice of the same card overwrites that card's result, so only the
     * last choice counts.
     */
    private void markChoice(RadioButton button){
        if(button.getText().equals(correctAnswers.get(currentIndex)))
        {
            // green for a correct answer
            button.setBackgroundColor(0xFF689F38);
            results.set(currentIndex,true);
        }
        else
        {
            // orange for a wrong answer
            button.setBackgroundColor(0xFFE64A19);
            results.set(currentIndex,false);
        }
    }
    /**
     * The first press starts a five second timer whose onFinish re-arms the warning. A second
     * press before it ends cancels the timer and the toast and closes the activity.
     */
    private void handleBackPress(){
        final Toast toast=Toast.makeText(getBaseContext(), "جهت خروج گزینه بازگشت را مجددا انتخاب نمایید." , Toast.LENGTH_SHORT);

        if(exitArmed){
            toast.show();// Alert on first Press
            exitToast = toast;

            exitTimer =new CountDownTimer(5000,5000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    toast.show();
                }

                @Override
                public void onFinish() {
                    exitArmed=true; // Time is up, the next back press alerts again
                }
            };
            exitTimer.start();
            exitArmed=false;
        }
        else {
            if(exitTimer !=null){
                exitTimer.cancel();
                exitToast.cancel();
                exitTimer =null;
            }
            finish(); //Two back presses in quick succession
        }
    }

    @Override
    public void onBackPressed(){
        handleBackPress();
    }

    /**
     * Recording needs both storage writing and audio recording, so missing either one returns
     * false.
     */
    private boolean hasPermissions(){
        if ( ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
                PackageManager.PERMISSION_GRANTED){
            return false;
        }
        if ( ContextCompat.checkSelfPermission(this, android.Manifest.permission.RECORD_AUDIO) !=
                PackageManager.PERMISSION_GRANTED){
            return false;
        }
        return true;
    }
    private void requestRecordingPermissions(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            this.requestPermissions(new String[]{ android.Manifest.permission.RECORD_AUDIO, android.Manifest.permission.WRITE_EXTERNAL_STORAGE }, 100);
        }
    }

    private void loadLesson(){
        imageView=findViewById(R.id.Album_ImageView);
        choiceGroup=findViewById(R.id.album_rg);
        titleView=findViewById(R.id.AlbumTitle);

        playButton=findViewById(R.id.AlbumPlay);
        recordButton=findViewById(R.id.AlbumRecord);
        stopButton=findViewById(R.id.AlbumStop);

        choice1=findViewById(R.id.album_rb1);
        choice2=findViewById(R.id.album_rb2);
        choice3=findViewById(R.id.album_rb3);

        // Both default to -1 when the extra is absent; they are used only as keys when saving
        // results in onDestroy.
        lessonIndex=getIntent().getIntExtra("SelectedLesson",-1);
        partIndex=getIntent().getIntExtra("SelectedPart",-1);
        String path = getIntent().getStringExtra("param");
        try {
            // For example the line "Good morning;img/1.jpg;aud/1.mp3" gives answer "Good morning",
            // image "img/1.jpg" and audio "aud/1.mp3".
            InputStream stream = getAssets().open("Classroom/" + path);
            BufferedReader reader = new BufferedReader(new InputStreamReader(stream, Charset.forName("UTF-8")));
            String line;
            int index;
            // Parsing stops at the first malformed line, and the cards read before it are kept.
            while ((line = reader.readLine()) != null) {
                line=line.replace(String.valueOf('\uFEFF'),""); //Strip BOM in some Reader
                index=line.indexOf(';');
                if(index<0)
                    break;  //line has no answer field
                String answer = line.substring(0,index);
                if (answer.length()>1)
                    correctAnswers.add(answer);
                else
                    correctAnswers.add("");//Answers of one character or less are left empty
                line = line.substring(index + 1);
                index=line.indexOf(';');
                if(index<0) {
                    // Drops the answer just added for this line so the answer list stays as long
                    // as the image list.
                    correctAnswers.remove(correctAnswers.size() - 1);
                    break;  //line has no image field
                }
                imagePaths.add(line.substring(0,index));
                line = line.substring(index + 1);
                // The rest of the line after the second semicolon is the audio path; when it is
                // empty, showCurrentQuestion hides the audio buttons for that card.
                if(line!=null){
                    audioPaths.add(line);
                }
                else{
                    audioPaths.add("");
                }
                // Each card starts as not correctly answered until markChoice sets it.
                results.add(false);
            }
            reader.close();
        }
        catch (Exception exception){
        }

        playButton.setOnClickListener(
                new View.OnClickListener(){
                    @Override
                    public void onClick(View v) {
                        // By the time showCurrentQuestion clicks this button, the player has
                        // already been assigned at the end of loadLesson.
                        player.playFrom(currentIndex);
                    }
                }
        );
        recordButton.setOnClickListener(
                new View.OnClickListener(){
                    @Override
                    public void onClick(View v) {
                        // A record request made while recording is already under way is ignored.
                        if(!player.recording) {
                            player.recordAt(currentIndex, false);
                        }
                    }
                }
        );
        stopButton.setOnClickListener(
                new View.OnClickListener(){
                    @Override
                    public void onClick(View v) {
                        player.stopAll();
                    }
                }
        );
        findViewById(R.id.AlbumBack).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // In study mode the first card is the end of the album; in exam mode
                        // stepping back from the first card returns to study mode on the last
                        // card.
                        if(currentIndex>0){
                            currentIndex--;
                        }
                        else{
                            if(examMode){
                                examMode=false;
                                currentIndex=imagePaths.size()-1;//fetch last question in album
                            }
                            else
                                return; // Do nothing
                        }
                        showCurrentQuestion();
                    }
                }
        );
        findViewById(R.id.AlbumForward).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // At the last study card this switches to exam mode at card 0. At the last
                        // exam card it goes through handleBackPress, so a second press within five
                        // seconds closes the activity.
                        if(currentIndex + 1 < imagePaths.size()){
                            currentIndex++;
                        }
                        else{
                            if(examMode) {
                                handleBackPress();
                                return;
                            }
                            else {
                                Toast toast=Toast.makeText(getBaseContext(), "در آزمون فلش کارت شرکت نموده و عبارتهای آموخته شده را تمرین کنید." , Toast.LENGTH_SHORT);
                                toast.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL,0,0);
                                toast.show();
                                examMode=true;
                                currentIndex=0;
                            }
                        }
                        showCurrentQuestion();
                    }
                }
        );

        // The three buttons are kept exclusive by hand: the others are unchecked and their colours
        // cleared before this one is marked.
        choice1.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        choice2.setChecked(false);
                        choice3.setChecked(false);
                        choice2.setBackgroundColor(Color.TRANSPARENT);
                        choice3.setBackgroundColor(Color.TRANSPARENT);
                        choice1.setChecked(true);
                        markChoice(choice1);
                    }
                }
        );
        choice2.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        choice1.setChecked(false);
                        choice3.setChecked(false);
                        choice1.setBackgroundColor(Color.TRANSPARENT);
                        choice3.setBackgroundColor(Color.TRANSPARENT);
                        choice2.setChecked(true);
                        markChoice(choice2);
                    }
                }
        );
        choice3.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        choice1.setChecked(false);
                        choice2.setChecked(false);
                        choice1.setBackgroundColor(Color.TRANSPARENT);
                        choice2.setBackgroundColor(Color.TRANSPARENT);
                        choice3.setChecked(true);
                        markChoice(choice3);
                    }
                }
        );

        // Gets the same audio list, so the player's indexes match currentIndex.
        player=new AudioPlayback(this,audioPaths);
        currentIndex=0;
        showCurrentQuestion();
    }

    /**
     * Any playback or recording is stopped and the record path cleared before switching cards; an
     * index out of range, as with an album of no cards, changes nothing more.
     */
    private void showCurrentQuestion(){
        player.stopAll();
        player.recordPath = "";
        stopButton.setVisibility(View.GONE);
        if(currentIndex<imagePaths.size() && currentIndex>=0){
            try {
                String filePath = imagePaths.get(currentIndex);
                InputStream image = getAssets().open("Classroom/" + filePath);
                imageView.setImageBitmap(BitmapFactory.decodeStream(image));
                image.close();
            }
            catch (Exception ignored){
            }

            try {
                // For card 3 of 10 this gives "[3/10]  " followed by the answer in study mode or
                // by "?" in exam mode.
                String txt = "[" + (currentIndex + 1) + "/"
                        + correctAnswers.size() + "]  ";
                if(!examMode)
                    txt+=correctAnswers.get(currentIndex);
                else
                    txt+="?";
                titleView.setText(txt);
                if (audioPaths.get(currentIndex).equals("")){
                    playButton.setVisibility(View.GONE);
                    recordButton.setVisibility(View.GONE);
                    stopButton.setVisibility(View.GONE);
                }
                else{
                    playButton.setVisibility(View.VISIBLE);
                    recordButton.setVisibility(View.VISIBLE);
                    stopButton.setVisibility(View.VISIBLE);
                }
                if(!examMode){
                    choiceGroup.setVisibility(View.GONE);
                    // In study mode, showing a card starts its audio through the play button's
                    // listener.
                    playButton.performClick();
                }
                else {
                    choiceGroup.clearCheck();
                    choice1.setBackgroundColor(Color.TRANSPARENT);
                    choice2.setBackgroundColor(Color.TRANSPARENT);
                    choice3.setBackgroundColor(Color.TRANSPARENT);
                    choiceGroup.setVisibility(View.VISIBLE);
                    List<Integer>choices=new ArrayList<>(3);
                    Random random=new Random();
                    // Picks which of the three buttons gets the correct answer, 0 to 2; for
                    // example with currentIndex 4 and a random draw of 5, (4+5)%3 = 0 puts it on
                    // the first button.
                    int correctChoiceIndex=(currentIndex+random.nextInt(correctAnswers.size()))%3;
                    // Generate choices
                    int potentialChoice;
                    // With fewer than three answers there are not two distinct wrong ones, so a
                    // wrong one may repeat, and a single card fills every slot with its own answer.
                    while(choices.size()<2){
                        // A random card index within the album; with 10 cards, currentIndex 4 and
                        // a draw of 7, (4+7)%10 = 1.
                        potentialChoice=
                                (currentIndex+random.nextInt(correctAnswers.size()))
                                        %correctAnswers.size();
                        // Wrong choices must differ from the current card and from each other, and
                        // the loop keeps drawing until two pass.
                        if((potentialChoice!=currentIndex || correctAnswers.size()<2)
                                && (!choices.contains(potentialChoice) || correctAnswers.size()<3)){
                            choices.add(potentialChoice);
                        }
                    }
                    // Inserting at position 0, 1 or 2 into the two wrong choices always yields
                    // three entries, with the current card at the chosen button.
                    choices.add(correctChoiceIndex,currentIndex);
                    choice1.setText(correctAnswers.get(choices.get(0)));
                    choice2.setText(correctAnswers.get(choices.get(1)));
                    choice3.setText(correctAnswers.get(choices.get(2)));
                }
            }
            catch (Exception ignored){
            }

        }
    }

    /**
     * These four methods only swap the visibility of the play and stop buttons and the microphone
     * icon; they keep no state of their own.
     */
    public void showPlayingControls(){
        playButton.setVisibility(View.GONE);
        stopButton.setVisibility(View.VISIBLE);
    }
    public void showStoppedControls(){
        playButton.setVisibility(View.VISIBLE);
        stopButton.setVisibility(View.GONE);
    }
    public void showIdleRecordControls(){
        recordButton.setImageResource(R.drawable.baseline_mic_white_48);
        stopButton.setVisibility(View.GONE);
        playButton.setVisibility(View.VISIBLE);
    }
    public void showRecordingControls(){
        recordButton.setImageResource(R.drawable.baseline_mic_black_48);
        playButton.setVisibility(View.GONE);
        stopButton.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_album);
        // When permissions are missing, the lesson is not loaded here but in
        // onRequestPermissionsResult.
        if (Build.VERSION.SDK_INT>= Build.VERSION_CODES.M && !hasPermissions()){
            requestRecordingPermissions();
        }
        else
            loadLesson();
    }

    @Override
    public void onDestroy(){
        ExamFileStore store = new ExamFileStore(getApplicationContext());
        // Whole seconds since the activity was built, truncated by integer division.
        long timeDiff = (Calendar.getInstance().getTime().getTime() - startTime.getTime()) / 1000;
        List<String> lines = new ArrayList<>();
        lines.add("فلش کارت");
        lines.add(new PersianDateFormatter().format(Calendar.getInstance()," "));
        lines.add(String.valueOf(timeDiff));
        int trueAnswerCount = 0;
        for(int i = 0; i<results.size(); i++)
            if(results.get(i)) trueAnswerCount += 1;
        int falseAnswerCount = results.size() - trueAnswerCount;
        // Integer percentage must exceed 25: with 10 cards, 3 correct gives 30 and is saved, while
        // 1 of 4 gives exactly 25 and is not. The saved lines are the label, the date, the
        // seconds, then the correct and wrong counts.
        if(results.size() > 0 && (trueAnswerCount * 100 / results.size())>25) {
            lines.add(String.valueOf(trueAnswerCount));
            lines.add(String.valueOf(falseAnswerCount));
            store.saveQuestionFile(lessonIndex, partIndex, lines);
        }
        // Null when loadLesson never ran, for example if the activity closes while the permission
        // request is pending.
        if(player!=null)
            player.release();
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults){
        // Loads the lesson whatever the request code and whatever permissions were granted.
        loadLesson();
    }
}
