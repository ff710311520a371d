/*
 * Opens TimeTableActivity with the extras the main screen sends and reads the HTML last loaded
 * into its WebView. It checks that each lesson gets a day number and a Persian date counted from
 * today. It checks that choosing a start lesson and a duration with the spinners redraws the
 * table. Finally, it checks that the choice survives destroying the activity and opening a new
 * one.
 */
package org.zalmezo.completeielts2demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class TimeTableActivityTest {

    /**
     * Builds the same Intent both times it is called, so the last assert reopens the screen with
     * identical extras. The third cValue entry does not become a table row.
     */
    static ActivityController<TimeTableActivity> open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TimeTableActivity.class);
        intent.putStringArrayListExtra("cCode", new ArrayList<>(Arrays.asList("<runtimetable>")));
        intent.putStringArrayListExtra("cTitle", new ArrayList<>(BookViewActivityTest.TITLES));
        intent.putStringArrayListExtra("cValue", new ArrayList<>(Arrays.asList(
                "Unit 1|Hello and goodbye", "Unit 2|Travel words", "Online classroom|More lessons")));
        intent.putExtra("cClassTitle", "Course");
        return Robolectric.buildActivity(TimeTableActivity.class, intent).setup();
    }

    private static String table(TimeTableActivity activity) {
        // Reads the data of the most recent loadDataWithBaseURL call, so it returns whatever the
        // latest render produced.
        return shadowOf((WebView) activity.findViewById(R.id.timetable_webView)).getLastLoadDataWithBaseURL().data;
    }

    /**
     * Gives the expected date cell text for today plus the given number of days: the weekday and
     * date joined by "<br />", then "<br/>". It reads the current clock just as the activity does,
     * so the expected dates move with the real date.
     */
    private static String date(int daysFromToday) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, daysFromToday);
        return new PersianDateFormatter().format(day, "<br />") + "<br/>";
    }

    @Test
    public void lessonsGetDaysFromTheChosenStartAndTheChoiceIsKept() {
        ActivityController<TimeTableActivity> controller = open();
        TimeTableActivity activity = controller.get();
        String first = table(activity);
        // By default there is one day per lesson and only two days. Day 1 comes before today's
        // date, so day 1 is today.
        assertTrue(first.contains("روز 1</td>"));
        assertTrue(first.contains("روز 2</td>"));
        assertFalse(first.contains("روز 3"));
        assertTrue(first.indexOf("روز 1") < first.indexOf(date(0)));
        // A value "Unit 2|Travel words" is shown after the lesson title as "(Unit 2: Travel
        // words)" inside a left-to-right span.
        assertTrue(first.contains("Lesson 2: At the airport<br /><span style=\"direction: ltr;\">(Unit 2: Travel words)</span>"));
        assertFalse(first.contains("More lessons"));

        activity.findViewById(R.id.setfab).performClick();
        // setfab shows the bar holding the spinners, and confirmfab hides it again and redraws the
        // table.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.timetable_mediabar).getVisibility());
        ((Spinner) activity.findViewById(R.id.lesson_spinner)).setSelection(1);
        ((Spinner) activity.findViewById(R.id.duration_spinner)).setSelection(1);
        activity.findViewById(R.id.confirmfab).performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.timetable_mediabar).getVisibility());
        String chosen = table(activity);
        // After choosing index 1 on both spinners, each lesson covers two days. The first lesson
        // gets days 1–2 dated two days ago and yesterday, so today falls on day 3, the first day
        // of the chosen lesson.
        assertTrue(chosen.contains("روز 1<br/>روز 2</td>"));
        assertTrue(chosen.contains("روز 3<br/>روز 4</td>"));
        assertTrue(chosen.contains(date(-2) + date(-1) + "</td>"));
        assertTrue(chosen.contains(date(0) + date(1) + "</td>"));
        assertTrue(chosen.indexOf("روز 3") < chosen.indexOf(date(0)));

        // The activity is torn down fully and a new one is opened. Equal HTML shows the choice is
        // stored, not just held by the first instance.
        controller.pause().stop().destroy();
        assertEquals(chosen, table(open().get()));
    }
}
