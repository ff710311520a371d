/*
 * Robolectric tests for the conversation screen, which takes a dialogue file through stages. The
 * first stage is listening to the whole list, the second is recording line by line, and the third
 * is a role-play stage where a speaker is picked. The tests move between stages with the forward
 * button and read the private player field by reflection to see which file a recording goes to.
 * After destroying the activity, they read the result file through ExamFileStore; lesson 1 and
 * part 0 make that file 02 [01].q.
 */
package org.zalmezo.completeielts2demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ConvActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        AlbumActivityTest.grantAndRegisterMedia();
    }

    static ActivityController<ConvActivity> open(String conversation) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ConvActivity.class);
        intent.putExtra("param", conversation);
        intent.putExtra("SelectedLesson", 1);
        intent.putExtra("SelectedPart", 0);
        return Robolectric.buildActivity(ConvActivity.class, intent).setup();
    }

    private static String text(ConvActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String rowText(ListView list, int position, int id) {
        // Builds a fresh row view from the adapter, so the text can be checked even for rows that
        // are not on screen.
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }

    private static String recordPath(ConvActivity activity) throws Exception {
        // The recording path can only be reached through the private player field.
        Field player = ConvActivity.class.getDeclaredField("player");
        player.setAccessible(true);
        return ((AudioPlayback) player.get(activity)).recordPath;
    }

    private static void forward(ConvActivity activity, int times) {
        for (int i = 0; i < times; i++)
            activity.findViewById(R.id.ConvForward).performClick();
    }

    @Test
    public void stagesListenRecordRolePlayAndSave() throws Exception {
        ActivityController<ConvActivity> controller = open("conv.txt");
        ConvActivity activity = controller.get();
        ListView list = activity.findViewById(R.id.conversation_ListView);
        assertTrue(text(activity, R.id.ConvTitle).startsWith("مرحله 1:"));
        assertEquals(4, list.getAdapter().getCount());
        assertEquals("Anna:", rowText(list, 0, R.id.conv_listview_text1));
        assertEquals("Ben:", rowText(list, 1, R.id.conv_listview_text1));
        assertEquals("Hi Anna, I'm Ben.", rowText(list, 1, R.id.conv_listview_text2));
        assertEquals("سلام آنا، من بن هستم.", rowText(list, 1, R.id.conv_listview_text3));
        // Stage 1 is for listening only, so the record button is hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.ConvRecord).getVisibility());

        // Tapping a row checks it, and the visible Stop button shows that audio is playing.
        list.performItemClick(null, 2, 2);
        assertEquals(2, list.getCheckedItemPosition());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ConvStop).getVisibility());

        forward(activity, 1);
        // In stage 2 each line is shown on its own as [n/4], with the speaker and the English
        // text, and its Persian text in a separate view.
        assertEquals("[1/4]\n\nAnna:  Hello, I'm Anna.", text(activity, R.id.ConvTextEn));
        assertEquals("سلام، من آنا هستم.", text(activity, R.id.ConvTextFa));
        activity.findViewById(R.id.ConvRecord).performClick();
        assertEquals(R.drawable.baseline_mic_black_48,
                shadowOf(((ImageButton) activity.findViewById(R.id.ConvRecord)).getDrawable()).getCreatedFromResId());
        // A line's recording is named after the file and the line's number counted from 1, so the
        // first line is conv_1_Rec.mp3.
        assertTrue(recordPath(activity).endsWith("/conv_1_Rec.mp3"));
        activity.findViewById(R.id.ConvStop).performClick();

        forward(activity, 1);
        assertEquals("[2/4]\n\nBen:  Hi Anna, I'm Ben.", text(activity, R.id.ConvTextEn));
        activity.findViewById(R.id.ConvRecord).performClick();
        assertTrue(recordPath(activity).endsWith("/conv_2_Rec.mp3"));
        activity.findViewById(R.id.ConvStop).performClick();

        forward(activity, 3);
        assertTrue(text(activity, R.id.ConvTitle).startsWith("مرحله 3:"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.conv_rg).getVisibility());
        // Stage 3 offers the two speakers by name, without the colon.
        assertEquals("Anna", text(activity, R.id.conv_rb1));
        assertEquals("Ben", text(activity, R.id.conv_rb2));
        activity.findViewById(R.id.ConvRecord).performClick();
        // Recording in stage 3 goes to the Full form of the name, conv_1_Full_Rec.mp3.
        assertTrue(recordPath(activity).endsWith("/conv_1_Full_Rec.mp3"));

        // Two of the four lines were recorded, so a result is saved, with 2 and 2 as its last two
        // lines.
        controller.pause().stop().destroy();
        ExamFileStore store = new ExamFileStore(app);
        assertEquals(Arrays.asList("2", "شبیه ساز مکالمه"),
                store.readLines(new File(store.getQuestionDir(), "02 [01].q")).subList(0, 2));
        assertEquals(Arrays.asList("2", "2"),
                store.readLines(new File(store.getQuestionDir(), "02 [01].q")).subList(4, 6));
    }

    @Test
    public void oneRecordedLineOfFourIsNotSaved() {
        ActivityController<ConvActivity> controller = open("conv.txt");
        forward(controller.get(), 1);
        controller.get().findViewById(R.id.ConvRecord).performClick();
        controller.pause().stop().destroy();
        ExamFileStore store = new ExamFileStore(app);
        // One recorded line out of four leaves no result file, while the two recorded lines in the
        // test above did produce one.
        assertFalse(new File(store.getQuestionDir(), "02 [01].q").exists());
    }

    @Test
    public void equalSpeakerNamesBecomeAAndBAndAPrefixWithoutNumberStartsAtOne() throws Exception {
        ConvActivity activity = open("conv2.txt").get();
        // Both speakers in conv2.txt share a name, so they are shown as A and B, both here and in
        // the list rows.
        assertEquals("A", text(activity, R.id.conv_rb1));
        assertEquals("B", text(activity, R.id.conv_rb2));
        assertEquals("B:", rowText(activity.findViewById(R.id.conversation_ListView), 1, R.id.conv_listview_text1));
        forward(activity, 1);
        activity.findViewById(R.id.ConvRecord).performClick();
        // The first line of conv2.txt records to dialog_1_Rec.mp3.
        assertTrue(recordPath(activity).endsWith("/dialog_1_Rec.mp3"));
    }
}
