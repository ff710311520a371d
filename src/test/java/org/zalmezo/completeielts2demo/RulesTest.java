/*
 * Tests three helpers without any screen. ClassroomLoader's parse of the classroom data is checked
 * for counts, page lines, key and value groups and captions. ExamFileStore is checked for its
 * folder, its file names and its refusal of short results. PersianDateFormatter is checked on
 * dates around the Persian new year and the Gregorian leap day.
 */
package org.zalmezo.completeielts2demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void classroomLoaderExpandsRangesSkipsWordListsAndStopsAtTheTitles() {
        ClassroomLoader loader = new ClassroomLoader(context);
        // loadClassroom reports success with true, and it fills config and pageLines, which the
        // following asserts read.
        assertTrue(loader.loadClassroom());
        assertEquals(3, loader.config.firstCount);
        assertEquals(4, loader.config.secondCount);
        assertEquals(Arrays.asList("Cover", "Page", "Exercises"), loader.pageLines);
        assertEquals(3, loader.config.groups.size());
        // Group 0 holds the same values that MainActivityTest finds on the first lesson's Intent.
        assertEquals(Arrays.asList("p1", "p2", "lesson1"), loader.config.groups.get(0).values);
        assertEquals(Arrays.asList("<htmlviewer2>", "<bookviewer>"), loader.config.groups.get(1).keys);
        assertEquals(Arrays.asList("lesson2", "p3"), loader.config.groups.get(1).values);

        // Here it is called after loadClassroom. Both lessons get the cross mark, and the last
        // caption is the text MainActivity shows on its third row.
        loader.loadCaptions();
        assertEquals(Arrays.asList("\u2715", "\u2715", "مشاهده سایر درسهای دوره آموزشی"), loader.captions);
    }

    @Test
    public void examFileStoreNamesItsFilesAndRefusesShortResults() {
        ExamFileStore store = new ExamFileStore(context);
        File dir = store.getQuestionDir();
        assertTrue(dir.getPath().endsWith("/ZalmeZo/English Course/Q"));
        // Arguments (0, 2) give the file name "01 [03].q", so both numbers are written plus one
        // with two digits. The saved lines are then read back with "1" placed before them.
        assertTrue(store.saveQuestionFile(0, 2, Arrays.asList("a", "b", "c", "1", "2")));
        assertEquals(Arrays.asList("1", "a", "b", "c", "1", "2"), store.readLines(new File(dir, "01 [03].q")));
        // A four-line result with count 0 is refused and returns false.
        assertFalse(store.saveQuestionFile(1, 0, Arrays.asList("a", "b", "c", "1")));

        assertTrue(store.saveText(4, "\u2713 done"));
        assertEquals("\u2713 done", store.loadText(4));
        // saveText(4, ...) creates "05 [01].t". loadText returns the text, yet readLines on that
        // file finds no lines.
        assertTrue(new File(dir, "05 [01].t").exists());
        assertTrue(store.readLines(new File(dir, "05 [01].t")).isEmpty());
    }

    private static String persian(int year, int month, int day) {
        // GregorianCalendar months start at zero, hence month - 1. The " " argument separates the
        // weekday from the date.
        return new PersianDateFormatter().format(new GregorianCalendar(year, month - 1, day), " ");
    }

    @Test
    public void persianDatesTurnTheYearOnMarch21AndHandleLeapYears() {
        // 2023-03-20 is the last day of 1401 (month 12, day 29), and the next day starts 1402.
        // After the leap day of 2024-02-29, the year 1403 begins on March 20.
        assertEquals("دوشنبه 1401/12/29", persian(2023, 3, 20));
        assertEquals("سه شنبه 1402/1/1", persian(2023, 3, 21));
        assertEquals("سه شنبه 1402/9/21", persian(2023, 12, 12));
        assertEquals("پنج شنبه 1402/12/10", persian(2024, 2, 29));
        assertEquals("چهارشنبه 1403/1/1", persian(2024, 3, 20));
        assertEquals("جمعه 1403/7/20", persian(2024, 10, 11));
    }
}
