/*
 * Runs the launcher activity end to end under Robolectric. It checks the header texts and the
 * three list rows, then saves a lesson status through ExamFileStore and confirms that a
 * pause/resume cycle shows it. It then clicks the first row and each button and inspects the
 * Intent each click starts. Those Intents carry parallel string lists under cCode, cValue and
 * cTitle, so the asserts compare them entry by entry.
 */
package org.zalmezo.completeielts2demo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * The Robolectric application context is passed to ExamFileStore below, so the status saved
     * there is one the activity can read back, as the assert after pause/resume shows.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Asks the adapter for a fresh row view (null convertView) and reads the TextView with the
     * given id; it throws if that id is missing from the row or is not a TextView.
     */
    private String rowText(ListView list, int position, int id) {
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }

    @Test
    public void launcherListsLessonsAndStartsTheirScreens() {
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // setup() runs create, start and resume, so the list adapter is filled before the asserts
        // read it.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, launch).setup();
        MainActivity activity = controller.get();
        assertEquals("دوره نمونه آموزش زبان انگلیسی", ((TextView) activity.findViewById(R.id.main_title)).getText().toString());
        assertEquals("سطح مقدماتی", ((TextView) activity.findViewById(R.id.main_subtitle)).getText().toString());

        ListView list = activity.findViewById(R.id.main_lessons);
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("Lesson 2: At the airport", rowText(list, 1, R.id.lessons_listview_text1));
        // With nothing saved yet, a lesson row's second line is the cross mark.
        assertEquals("\u2715", rowText(list, 1, R.id.lessons_listview_text2));
        assertEquals("مشاهده سایر درسهای دوره آموزشی", rowText(list, 2, R.id.lessons_listview_text2));

        // Status index 1 lines up with row position 1. The pause/resume cycle gives the activity a
        // chance to reload, and rowText builds a new view, so the saved text appears.
        new ExamFileStore(context).saveText(1, "\u2713 studied");
        controller.pause().resume();
        assertEquals("\u2713 studied", rowText(list, 1, R.id.lessons_listview_text2));

        list.performItemClick(null, 0, 0);
        Intent lesson = shadowOf(activity).getNextStartedActivity();
        assertEquals(BookViewActivity.class.getName(), lesson.getComponent().getClassName());
        // Entry i of cCode names a viewer kind and entry i of cValue its content. cTitle repeats
        // the lesson title once per entry, here three copies of "Lesson 1|Greetings".
        assertEquals(Arrays.asList("<bookviewer>", "<bookviewer>", "<htmlviewer>"), lesson.getStringArrayListExtra("cCode"));
        assertEquals(Arrays.asList("p1", "p2", "lesson1"), lesson.getStringArrayListExtra("cValue"));
        assertEquals(Collections.nCopies(3, "Lesson 1|Greetings"), lesson.getStringArrayListExtra("cTitle"));
        assertEquals(0, lesson.getIntExtra("SelectedLesson", -1));

        activity.findViewById(R.id.main_report).performClick();
        Intent report = shadowOf(activity).getNextStartedActivity();
        assertEquals(BookViewActivity.class.getName(), report.getComponent().getClassName());
        assertEquals(Collections.singletonList("<runreport>"), report.getStringArrayListExtra("cCode"));
        // The report gets a single code, and as values the second-line text of every row in row
        // order, including the status saved above.
        assertEquals(Arrays.asList("\u2715", "\u2713 studied", "مشاهده سایر درسهای دوره آموزشی"), report.getStringArrayListExtra("cValue"));

        activity.findViewById(R.id.main_timetable).performClick();
        Intent timetable = shadowOf(activity).getNextStartedActivity();
        assertEquals(TimeTableActivity.class.getName(), timetable.getComponent().getClassName());
        assertEquals(Collections.singletonList("<runtimetable>"), timetable.getStringArrayListExtra("cCode"));
        assertEquals(Arrays.asList("Unit 1|Hello and goodbye", "Unit 2|Travel words", "Online classroom|More lessons"),
                timetable.getStringArrayListExtra("cValue"));
        // The timetable also gets the course title that the main screen shows in its header.
        assertEquals("دوره نمونه آموزش زبان انگلیسی", timetable.getStringExtra("cClassTitle"));

        activity.findViewById(R.id.main_classroom).performClick();
        // getNextStartedActivity removes the Intent it returns, so each check sees only the Intent
        // from the click just before it.
        assertEquals(Collections.singletonList("<runclassroom>"), shadowOf(activity).getNextStartedActivity().getStringArrayListExtra("cCode"));
        activity.findViewById(R.id.main_help).performClick();
        assertEquals(Collections.singletonList("<runhelp>"), shadowOf(activity).getNextStartedActivity().getStringArrayListExtra("cCode"));
    }
}
