/*
 * Robolectric tests for the flash-card screen opened with a card file. They cover study mode with
 * images, audio and recording, the quiz that follows the last card, the card-file rules, and the
 * result saved when the screen is destroyed. Each test grants the recording permissions and makes
 * every clip report 3000 ms, so the idle waits are measured against that length. The opening,
 * permission and media helpers are static because the back-press test reuses them. AudioPlayback
 * is also driven directly to check recording file names and lines without audio.
 */
package org.zalmezo.completeielts2demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AlbumActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        grantAndRegisterMedia();
    }

    /** The recording screens' permissions, and media info so that clips play. */
    static void grantAndRegisterMedia() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // MediaInfo(3000, 0) gives every data source a 3000 ms duration and no preparation delay;
        // without a provider, the shadow player has no media info for the clips.
        ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> new ShadowMediaPlayer.MediaInfo(3000, 0));
    }

    static ActivityController<AlbumActivity> open(String cards) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AlbumActivity.class);
        intent.putExtra("param", cards);
        // Lesson 0 and part 1 become the result file name 01 [02].q: each index plus one, written
        // with two digits.
        intent.putExtra("SelectedLesson", 0);
        intent.putExtra("SelectedPart", 1);
        return Robolectric.buildActivity(AlbumActivity.class, intent).setup();
    }

    private static String text(AlbumActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static int visibility(AlbumActivity activity, int id) {
        return activity.findViewById(id).getVisibility();
    }

    private static int imageOf(AlbumActivity activity, int id) {
        // Identifies the button's image by the drawable resource it was created from.
        return shadowOf(((ImageButton) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void studyThenQuizAndSaveTheResult() {
        ActivityController<AlbumActivity> controller = open("cards.m3x");
        AlbumActivity activity = controller.get();
        // Study mode numbers the cards from 1, and the title joins the position and the card's
        // word with two spaces.
        assertEquals("[1/5]  Apple", text(activity, R.id.AlbumTitle));
        assertTrue(((ImageView) activity.findViewById(R.id.Album_ImageView)).getDrawable() != null);
        assertEquals(View.GONE, visibility(activity, R.id.album_rg));
        assertEquals(View.GONE, visibility(activity, R.id.AlbumPlay));
        // Stop is visible and Play hidden right after opening, so the first card's clip is already
        // playing.
        assertEquals(View.VISIBLE, visibility(activity, R.id.AlbumStop));

        activity.findViewById(R.id.AlbumRecord).performClick();
        assertEquals(R.drawable.baseline_mic_black_48, imageOf(activity, R.id.AlbumRecord));
        // The mic stays black while recording and turns white again only after the clip's 3000 ms
        // plus a further 1500 ms.
        idle(3000 + 1500);
        assertEquals(R.drawable.baseline_mic_white_48, imageOf(activity, R.id.AlbumRecord));
        assertEquals(View.VISIBLE, visibility(activity, R.id.AlbumStop));

        // Five forwards past a five-card deck switch to the quiz, which hides the word and shows
        // the radio group.
        for (int i = 0; i < 5; i++)
            activity.findViewById(R.id.AlbumForward).performClick();
        assertEquals("[1/5]  ?", text(activity, R.id.AlbumTitle));
        assertEquals(View.VISIBLE, visibility(activity, R.id.album_rg));
        for (int card = 0; card < 2; card++) {
            List<RadioButton> choices = Arrays.asList(activity.findViewById(R.id.album_rb1),
                    activity.findViewById(R.id.album_rb2), activity.findViewById(R.id.album_rb3));
            String answer = card == 0 ? "Apple" : "Book";
            RadioButton right = null;
            RadioButton wrong = null;
            // The right button is the one showing the card's word; the last of the other buttons
            // is kept as the wrong one.
            for (RadioButton choice : choices) {
                if (choice.getText().toString().equals(answer)) right = choice;
                else wrong = choice;
            }
            wrong.performClick();
            // A wrong pick gets one colour and the right pick another, and the wrong button's
            // colour is cleared to 0 once the right one is chosen.
            assertEquals(0xFFE64A19, ((ColorDrawable) wrong.getBackground()).getColor());
            right.performClick();
            assertEquals(0xFF689F38, ((ColorDrawable) right.getBackground()).getColor());
            assertEquals(0, ((ColorDrawable) wrong.getBackground()).getColor());
            activity.findViewById(R.id.AlbumForward).performClick();
        }

        // The result is written only when the activity is destroyed. The file then holds six
        // lines, starting with 1 and the exercise title, and its last two lines, 2 and 3, add up
        // to the deck's five cards.
        controller.pause().stop().destroy();
        ExamFileStore store = new ExamFileStore(app);
        List<String> saved = store.readLines(new File(store.getQuestionDir(), "01 [02].q"));
        assertEquals(6, saved.size());
        assertEquals(Arrays.asList("1", "فلش کارت"), saved.subList(0, 2));
        assertEquals(Arrays.asList("2", "3"), saved.subList(4, 6));

        // A second session with no answers leaves the saved 2 in place.
        open("cards.m3x").pause().stop().destroy();
        assertEquals("2", store.readLines(new File(store.getQuestionDir(), "01 [02].q")).get(4));
    }

    @Test
    public void cardFileRules() {
        AlbumActivity activity = open("cards.m3x").get();
        for (int i = 0; i < 4; i++)
            activity.findViewById(R.id.AlbumForward).performClick();
        // "I" is one character, so its answer is left empty; the line without ';' after it ends the list
        assertEquals("[5/5]  ", text(activity, R.id.AlbumTitle));
        // With no clip for the last card, both the play and record buttons are hidden.
        assertEquals(View.GONE, visibility(activity, R.id.AlbumPlay));
        assertEquals(View.GONE, visibility(activity, R.id.AlbumRecord));
    }

    @Test
    public void anExamOfTwoCardsOffersBothAnswers() {
        AlbumActivity activity = open("pair.m3x").get();
        // Two forwards past a two-card deck enter the quiz.
        activity.findViewById(R.id.AlbumForward).performClick();
        activity.findViewById(R.id.AlbumForward).performClick();
        assertEquals("[1/2]  ?", text(activity, R.id.AlbumTitle));
        // There are three buttons but only two answers, so one answer fills two buttons; comparing
        // sets ignores both the order and the repeat.
        assertEquals(new HashSet<>(Arrays.asList("Apple", "Book")), new HashSet<>(Arrays.asList(
                text(activity, R.id.album_rb1), text(activity, R.id.album_rb2), text(activity, R.id.album_rb3))));
    }

    @Test
    public void stopInThePauseOfARecordingStaysStopped() {
        AlbumActivity activity = open("cards.m3x").get();
        activity.findViewById(R.id.AlbumRecord).performClick();
        // After 3000 ms the clip is over and recording is in its 1500 ms wait; a Stop pressed
        // during that wait must not be undone when the wait ends.
        idle(3000);
        activity.findViewById(R.id.AlbumStop).performClick();
        idle(1500);
        assertEquals(View.VISIBLE, visibility(activity, R.id.AlbumPlay));
        assertEquals(View.GONE, visibility(activity, R.id.AlbumStop));
    }

    @Test
    public void recordingNamesAndALineWithoutAudio() {
        AlbumActivity activity = open("cards.m3x").get();
        AudioPlayback playback = new AudioPlayback(activity, Arrays.asList("Card1.mp3", "card2.mp3"));
        // Index -1 records the whole deck: the first file name, lowercased and without its
        // extension, gets _Full_Rec.mp3 in the Record folder, so Card1.mp3 becomes
        // card1_Full_Rec.mp3.
        assertTrue(playback.recordAt(-1, false));
        assertTrue(playback.recordPath.endsWith("/ZalmeZo/English Course/Record/card1_Full_Rec.mp3"));
        playback.stopAll();
        // A line index records just that line, so card2.mp3 becomes card2_Rec.mp3.
        assertTrue(playback.recordAt(1, false));
        assertTrue(playback.recordPath.endsWith("/card2_Rec.mp3"));
        playback.stopAll();

        AudioPlayback silent = new AudioPlayback(activity, Collections.singletonList(""));
        // An empty file name cannot be recorded: recordAt returns false, shows a toast and leaves
        // recording false.
        assertFalse(silent.recordAt(0, false));
        assertEquals("فایل صوتی جهت ضبط موجود نیست.", ShadowToast.getTextOfLatestToast());
        assertFalse(silent.recording);

        idle(3000);
        // Playing from -1 runs through the list, and Play is visible again after the first clip's
        // 3000 ms, so the entry without audio does not keep playback going.
        new AudioPlayback(activity, Arrays.asList("card1.mp3", "")).playFrom(-1);
        idle(3000);
        assertEquals(View.VISIBLE, visibility(activity, R.id.AlbumPlay));
    }
}
