/*
 * Checks the two-press exit rule on the timetable, lesson, flash-card and conversation screens.
 * The first back press shows a toast, and a second press after the five-second window counts as a
 * first press again. Only a press inside the window finishes the screen.
 */
package org.zalmezo.completeielts2demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class BackPressTest {

    @Test
    public void everyScreenLeavesOnASecondPressWithinFiveSeconds() {
        AlbumActivityTest.grantAndRegisterMedia();
        TimeTableActivity timetable = TimeTableActivityTest.open().get();
        timetable.findViewById(R.id.setfab).performClick();
        // With the media bar open, back closes the bar instead of starting the exit prompt, and
        // this press does not count toward the exit.
        timetable.onBackPressed();
        assertEquals(View.GONE, timetable.findViewById(R.id.timetable_mediabar).getVisibility());
        assertFalse(timetable.isFinishing());

        for (Activity screen : Arrays.asList(BookViewActivityTest.openLessonOne(), AlbumActivityTest.open("cards.m3x").get(),
                ConvActivityTest.open("conv.txt").get(), timetable)) {
            screen.onBackPressed();
            assertEquals("جهت خروج گزینه بازگشت را مجددا انتخاب نمایید.", ShadowToast.getTextOfLatestToast());
            // Waiting the full five seconds lets the window lapse, so the next press only prompts
            // again.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            screen.onBackPressed();
            // The class name in the failure message shows which screen broke the rule.
            assertFalse(screen.getClass().getSimpleName(), screen.isFinishing());
            screen.onBackPressed();
            assertTrue(screen.getClass().getSimpleName(), screen.isFinishing());
        }
    }
}
