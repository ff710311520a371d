/*
 * Drives one MediaPlayer through a range of asset clips named by a list, and can record the
 * microphone while that range plays. playFrom and recordAt set the range as index and count and
 * start its first clip. Each finished clip calls playNext, which moves on to the next clip. While
 * recording, playNext waits a pause before each clip and switches between a listen turn and a
 * muted speak turn. At the end of a recorded range the recorder stops and the new recording is
 * played back. Each state change is reported to the owning activity, a ConvActivity or an
 * AlbumActivity depending on the constructor used.
 */
package org.zalmezo.completeielts2demo;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.CountDownTimer;
import android.widget.Toast;

import java.io.File;
import java.util.List;

public class AudioPlayback {
    // Plays classroom audio clips and records the user's voice over them.

    enum Mode {WORDCHECK, DICTIONARY, CONVERSATION}

    /**
     * Clip names relative to the Classroom asset folder; an empty string marks a line with no
     * audio.
     */
    private List<String> fileNames = null;
    /**
     * Clip now playing. With count it forms the range: a single line n gives index n and count n +
     * 1, and the whole list gives 0 and its size.
     */
    private int index = 0;
    /**
     * Exclusive end of the current range.
     */
    private int count = 0;
    public boolean recording = false;
    private boolean playing = false;
    /**
     * While recording, true means the current clip is muted so the user speaks over it; playNext
     * flips it before each following clip.
     */
    private boolean speakTurn = false;
    /**
     * Path of the last recording. Empty means none, which makes playClip(-1) set up nothing;
     * playFrom clears it.
     */
    public String recordPath = "";
    private File recordDir = null;
    private MediaPlayer player = null;
    private MediaRecorder recorder = null;
    private Mode mode = Mode.WORDCHECK;
    private ConvActivity conversation = null;
    private AlbumActivity album = null;
    private Context context;
    /**
     * Gap between clips while recording, recomputed each time a clip is prepared.
     */
    private int pauseMillis = 1500;
    private CountDownTimer pauseTimer = null;

    public AudioPlayback(AlbumActivity activity, List<String> files) {
        mode = Mode.WORDCHECK;
        album = activity;
        context = album;

        setup(files);
    }

    public AudioPlayback(ConvActivity activity, List<String> files) {
        mode = Mode.CONVERSATION;
        conversation = activity;
        context = conversation;

        setup(files);
    }

    private void setup(List<String> files) {
        recordDir = new ExamFileStore(context).getRecordDir();
        fileNames = files;
        player = new MediaPlayer();
        // prepare() in playClip only prepares; start is called here, so every clip and every
        // playback of the recording begins through this listener.
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer p) {
                // The pause is a fifth of the clip's length with a floor of 1500 ms. For example,
                // a 10000 ms clip gives 2000 and a 5000 ms clip gives 1500.
                pauseMillis = Math.max(1500, player.getDuration() / 5);
                player.start();
            }
        });
        // Completion drives the sequence, including after the recording plays back. By then
        // recording is false and index is at the last clip, so playNext ends in stopPlayback.
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer p) {
                playNext();
            }
        });
    }

    /**
     * Stop and release errors are ignored so the recorder reference is always dropped and the
     * activity's controls always reset, even when no recorder exists.
     */
    private void stopRecording() {
        if (recorder != null) {
            try {
                recorder.stop();
            } catch (Exception e) {
            }
            try {
                recorder.release();
            } catch (Exception e) {
            }
            recorder = null;
        }
        recording = false;

        if (mode == Mode.CONVERSATION)
            conversation.resetRecordButton();
        else if (mode == Mode.WORDCHECK)
            album.showIdleRecordControls();
    }

    /**
     * n only chooses between the recording (negative) and a clip. The clip played is always
     * fileNames[index], so callers set index first. n itself is passed on to selectItem, where it
     * is -1 for the recording.
     */
    private void playClip(int n) {
        try {
            player.stop();
            player.reset();
            if (n < 0) { // play record
                if (!recordPath.equals("")) {
                    player.setDataSource(recordPath);
                    player.setVolume(1, 1);
                    player.prepare();
                }
            } else {
                // A line without audio is passed over, as if its clip had ended.
                if (fileNames.get(index).equals("")) {
                    playNext();
                    return;
                }
                // The clip lives inside the package, so the descriptor's start offset and length
                // locate it in the package file. The descriptor is closed once the player has its
                // data source.
                AssetFileDescriptor afd = context.getAssets().openFd("Classroom/" + fileNames.get(index));
                long start = afd.getStartOffset();
                long end = afd.getLength();
                player.setDataSource(afd.getFileDescriptor(), start, end);
                afd.close();
                if (recording) {
                    if (speakTurn) {
                        Toast.makeText(context, "Speak Now...", Toast.LENGTH_SHORT).show();
                        player.setVolume(0, 0); //mute
                    } else {
                        Toast.makeText(context, "Listen Now...", Toast.LENGTH_SHORT).show();
                        player.setVolume(1, 1);
                    }
                } else
                    player.setVolume(1, 1);
                player.prepare();
            }
            playing = true;
            if (mode == Mode.CONVERSATION)
                conversation.selectItem(n);
        } catch (Exception e) {
            // A failure to open or prepare is only shown. No completion follows it, so the
            // sequence stops at this clip.
            Toast.makeText(context, "خطا در پخش فایل صوتی\n" + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    private void stopPlayback() {
        try {
            player.stop();
            player.reset();
        } catch (Exception e) {
        }
        playing = false;
        if (mode == Mode.CONVERSATION)
            conversation.showPlayButton();
        else if (mode == Mode.WORDCHECK)
            album.showStoppedControls();
    }

    /**
     * Runs on each clip's completion and on a skipped line without audio.
     */
    private void playNext() {
        if (recording) {
            // While recording, the next step runs after pauseMillis, which leaves a gap in the
            // recording between clips.
            pauseTimer = new CountDownTimer(pauseMillis, pauseMillis) {
                @Override
                public void onFinish() {
                    // For example, with index 0 and count 3, clips 1 and 2 follow, each with the
                    // opposite turn. After clip 2 the recorder stops and the recording plays.
                    if (index + 1 < count) {
                        speakTurn = !speakTurn; //alternate
                        index += 1;
                        playClip(index);
                    } else {
                        stopRecording();
                        playClip(-1); //play record
                        if (mode == Mode.CONVERSATION)
                            conversation.showStopButton();
                        else if (mode == Mode.WORDCHECK)
                            album.showPlayingControls();
                    }
                }

                @Override
                public void onTick(long millisUntilFinished) {
                }
            }.start();
        } else {
            // Without recording, the next clip starts at once until index reaches count - 1.
            if (index < count - 1) {
                index += 1;
                playClip(index);
            } else
                stopPlayback();
        }
    }

    /**
     * A recorder left from an earlier pass is stopped and released first, so a new one can take
     * the microphone.
     */
    private boolean startRecording() {
        try {
            if (recorder != null) {
                try {
                    recorder.stop();
                } catch (Exception e) {
                }
                try {
                    recorder.release();
                } catch (Exception e) {
                }
                recorder = null;
            }
            recorder = new MediaRecorder();
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            recordPath = recordDir.getAbsolutePath() + "/";
            // A whole-list pass is named after the first clip with _Full_Rec, a single line after
            // its clip with _Rec. For example, Lesson1.MP3 is lowercased first and becomes
            // lesson1_Full_Rec.mp3.
            if (count == fileNames.size() && index == 0)
                recordPath += fileNames.get(index).toLowerCase().replace(".mp3", "_Full_Rec.mp3");
            else
                recordPath += fileNames.get(index).toLowerCase().replace(".mp3", "_Rec.mp3");
            recorder.setOutputFile(recordPath);
            recorder.prepare();
            recorder.start();
            // Set only after start succeeds, so playClip uses turn volumes only while a recorder
            // is running.
            recording = true;
            return true;
        } catch (Exception e) {
            Toast.makeText(context, "خطا در ضبط فایل صوتی\n" + e.getMessage(), Toast.LENGTH_LONG).show();
            return false;
        }
    }

    public void stopAll() {
        // Pushing index past count means any pending completion sees the range as done; the
        // pending pause timer is cancelled.
        index = count + 1;
        if (pauseTimer != null)
            pauseTimer.cancel();
        stopRecording();
        stopPlayback();
    }

    public void release() {
        // stopAll runs first so the pause timer and recorder are gone before the player is
        // released; this object can't play afterwards.
        stopAll();
        player.release();
    }

    /**
     * A negative n plays the whole list, otherwise only line n. An n past the end, or a first line
     * without audio, returns before anything plays and before the controls change.
     */
    public void playFrom(int n) {
        if (n >= fileNames.size())
            return;
        if (n < 0) {
            index = 0;
            count = fileNames.size();
        } else {
            index = n;
            count = n + 1;
        }
        if (fileNames.get(index).equals(""))
            return;
        // Clears the previous recording so a plain playback doesn't inherit its turn or file.
        speakTurn = false;
        recordPath = "";
        playClip(index);
        if (mode == Mode.CONVERSATION)
            conversation.showStopButton();
        else if (mode == Mode.WORDCHECK)
            album.showPlayingControls();
    }

    /**
     * Returns false, with no state change on screen, when n is past the end, the clip is missing
     * or the recorder fails. speakFirst only matters for the whole list, where it decides whether
     * the first clip is muted.
     */
    public boolean recordAt(int n, boolean speakFirst) {
        if (n >= fileNames.size())
            return false;
        if (n < 0) {
            index = 0;
            count = fileNames.size();
        } else {
            index = n;
            count = n + 1;
            speakFirst = true; //single-line recording always starts with the speak turn
        }
        if (fileNames.get(index).equals("")) {
            Toast.makeText(context, "فایل صوتی جهت ضبط موجود نیست.", Toast.LENGTH_LONG).show();
            return false;
        }
        if (!startRecording())
            return false;
        speakTurn = speakFirst;
        playClip(index); //play original clip
        if (mode == Mode.CONVERSATION)
            conversation.setRecordingState();
        else if (mode == Mode.WORDCHECK)
            album.showRecordingControls();
        return true;
    }

}
