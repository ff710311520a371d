package org.zalmezo.completeielts2demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class BookViewActivityTest {
    /**
     * A | splits a title into the lesson's two lines, shown as Lesson 1<br />Greetings in the
     * report; the third entry has no |.
     */
    static final List<String> TITLES = Arrays.asList("Lesson 1|Greetings", "Lesson 2|At the airport", "سایر درسها");
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void registerMedia() {
        AlbumActivityTest.grantAndRegisterMedia();
    }

    static BookViewActivity open(List<String> codes, List<String> values, List<String> titles, int lesson) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BookViewActivity.class);
        intent.putStringArrayListExtra("cCode", new ArrayList<>(codes));
        intent.putStringArrayListExtra("cValue", new ArrayList<>(values));
        intent.putStringArrayListExtra("cTitle", new ArrayList<>(titles));
        intent.putExtra("cClassTitle", "Course");
        intent.putExtra("SelectedLesson", lesson);
        return Robolectric.buildActivity(BookViewActivity.class, intent).setup().get();
    }

    /** Lesson 1 of the sample course, as the launcher opens it. */
    static BookViewActivity openLessonOne() {
        // Three pages, two book pages and one HTML page, each with a key in angle brackets as in
        // the course config and each carrying lesson 1's title.
        return open(Arrays.asList("<bookviewer>", "<bookviewer>", "<htmlviewer>"), Arrays.asList("p1", "p2", "lesson1"),
                Collections.nCopies(3, "Lesson 1|Greetings"), 0);
    }

    /** A screen of its own: the online classroom, help or report. */
    private BookViewActivity openScreen(String tag) {
        // Index -1 marks a screen that is not tied to a lesson, and the screen's tag is its only
        // code.
        return open(Collections.singletonList(tag), Arrays.asList("\u2715", "\u2715", "other"), TITLES, -1);
    }

    static boolean follow(WebView view, String url) {
        // Calls the page's WebViewClient directly, as a click on a link would; the return value
        // says whether the viewer handled the URL.
        return shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, url);
    }

    private static String shownData(View view) {
        return shadowOf((WebView) view).getLastLoadDataWithBaseURL().data;
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static void tap(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same point, 50 ms apart, make a tap for the RecyclerView, and
        // idle(0) then runs the click posted to the main looper.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle(0);
    }

    @Test
    public void lessonPagesOpenFromTheGridAndTheLastOneIsRecorded() {
        BookViewActivity activity = openLessonOne();
        String page1 = shownData(activity.findViewById(R.id.lessons_webView));
        // A book page is HTML built around the page image p1.jpg, with links to its audio, flash
        // cards and conversation.
        assertTrue(page1.contains("background-color: #fff8e1;"));
        assertTrue(page1.contains("<img src=\"p1.jpg\""));
        assertTrue(page1.contains("href=\"zalmezo://play/intro.mp3\""));
        assertTrue(page1.contains("Data/res/cardbutton.png"));
        assertTrue(page1.contains("href=\"zalmezo://play/conv.txt\""));

        RecyclerView grid = activity.findViewById(R.id.lessons_gridView);
        View second = grid.getChildAt(1);
        // The tap lands at the second cell's horizontal centre and half its height, which assumes
        // the grid's first row starts at the top.
        tap(grid, (second.getLeft() + second.getRight()) / 2f, second.getHeight() / 2f);
        assertTrue(shownData(activity.findViewById(R.id.lessons_webView)).contains("<img src=\"p2.jpg\""));
        // The chosen page's text turns rgb(198, 40, 40), while the others stay white.
        assertEquals(Color.rgb(198, 40, 40), ((TextView) grid.getChildAt(1)).getCurrentTextColor());
        assertEquals(Color.WHITE, ((TextView) grid.getChildAt(0)).getCurrentTextColor());
        // Moving between book pages saves nothing; only opening the last page, the HTML one,
        // stores a result for lesson 0 that starts with a check mark.
        assertEquals("", new ExamFileStore(activity).loadText(0));

        View third = grid.getChildAt(2);
        tap(grid, (third.getLeft() + third.getRight()) / 2f, third.getHeight() / 2f);
        // An htmlviewer page is loaded from Classroom in the assets, with .htm added to its value,
        // so lesson1 becomes lesson1.htm.
        assertEquals("file:///android_asset/Classroom/lesson1.htm", shadowOf((WebView) activity.findViewById(R.id.lessons_webView)).getLastLoadedUrl());
        assertTrue(new ExamFileStore(activity).loadText(0).startsWith("\u2713 "));
    }

    @Test
    public void mediaLinksPlayClipsAndOpenFlashCards() {
        BookViewActivity activity = openLessonOne();
        WebView page = activity.findViewById(R.id.lessons_webView);

        // The media bar only appears after the main looper runs, which is why idle(0) comes first.
        follow(page, "zalmezo://play/intro.mp3");
        idle(0);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.book_mediaplayer).getVisibility());
        ImageButton play = activity.findViewById(R.id.btnPlay);
        assertEquals(R.drawable.baseline_pause_white_48, shadowOf(play.getDrawable()).getCreatedFromResId());
        // After 1100 ms of play the position reads 00:01, which shows only whole seconds.
        idle(1100);
        assertEquals("00:01", ((TextView) activity.findViewById(R.id.songDuration)).getText().toString());
        // Pressing play while playing pauses, shown by the play-arrow icon.
        play.performClick();
        assertEquals(R.drawable.baseline_play_arrow_white_48, shadowOf(play.getDrawable()).getCreatedFromResId());
        activity.findViewById(R.id.btnClose).performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.book_mediaplayer).getVisibility());

        // An .m3x link starts the flash-card screen with the file name and the lesson index; the
        // part is 0 here.
        follow(page, "zalmezo://play/cards.m3x");
        Intent cards = shadowOf(activity).getNextStartedActivity();
        assertEquals(AlbumActivity.class.getName(), cards.getComponent().getClassName());
        assertEquals("cards.m3x", cards.getStringExtra("param"));
        assertEquals(0, cards.getIntExtra("SelectedLesson", -1));
        assertEquals(0, cards.getIntExtra("SelectedPart", -1));
    }

    @Test
    public void otherLinksOpenTheirViewsOrSayWhyNot() {
        BookViewActivity activity = openLessonOne();
        WebView page = activity.findViewById(R.id.lessons_webView);
        WebView alert = activity.findViewById(R.id.alert_webView);
        View alertBox = activity.findViewById(R.id.AlertDialog);

        // An .htm link opens the in-page dialog and loads that asset file into it.
        follow(page, "zalmezo://play/note.htm");
        assertEquals(View.VISIBLE, alertBox.getVisibility());
        assertEquals("file:///android_asset/Classroom/note.htm", shadowOf(alert).getLastLoadedUrl());
        activity.findViewById(R.id.btnDialogClose).performClick();
        assertEquals(View.GONE, alertBox.getVisibility());

        // A picture link reuses the dialog, this time with an img tag in HTML data.
        follow(page, "zalmezo://play/picture.jpg");
        assertEquals(View.VISIBLE, alertBox.getVisibility());
        assertTrue(shownData(alert).contains("<img src=\"picture.jpg\""));

        // With no active network, the video link shows the connection error toast; the .m3u and
        // download links also answer only with toasts here.
        shadowOf(context.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        follow(page, "zalmezo://play/video.wmv");
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("خطا در اتصال به اینترنت"));
        follow(page, "zalmezo://play/list.m3u");
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("پخش و مقایسه فایل صوتی تلفظ"));
        follow(page, "zalmezo://download/lesson1-exercises.zip");
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("دانلود فایلهای تمرین"));

        // A .txt link starts the conversation screen with the file name.
        follow(page, "zalmezo://play/conv.txt");
        Intent conv = shadowOf(activity).getNextStartedActivity();
        assertEquals(ConvActivity.class.getName(), conv.getComponent().getClassName());
        assertEquals("conv.txt", conv.getStringExtra("param"));

        // A web link goes to an external ACTION_VIEW intent and counts as handled.
        assertTrue(follow(page, "https://www.learning-center.example/esl/lesson1"));
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://www.learning-center.example/esl/lesson1", browser.getDataString());
        // An address ending in /Course gets the tracking query appended, with a slash before it.
        follow(page, "http://www.learning-center.example/Course");
        assertEquals("http://www.learning-center.example/Course/?utm_source=android&utm_medium=ZalmeZoEnglishCourse"
                + "&utm_campaign=android_application&utm_version=1", shadowOf(activity).getNextStartedActivity().getDataString());
        // An unknown zalmezo command is not handled and returns false.
        assertFalse(follow(page, "zalmezo://unknown/x"));
        // The exit command acts as a first back press and shows the exit prompt.
        follow(page, "zalmezo://go/exitclassroom");
        assertEquals("جهت خروج گزینه بازگشت را مجددا انتخاب نمایید.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void onlineClassroomShowsLoadingThenTheInAppPageAndAnErrorOffline() {
        BookViewActivity activity = openScreen("<runclassroom>");
        WebView page = activity.findViewById(R.id.lessons_webView);
        // The screen's own tag hides the page grid.
        assertEquals(View.GONE, activity.findViewById(R.id.lessons_gridView_border).getVisibility());
        // A local loading page is shown first, and the in-app page is loaded after 500 ms.
        assertTrue(shownData(page).contains("ABF71D40.png"));
        idle(500);
        String inApp = shadowOf(page).getLastLoadedUrl();
        assertTrue(inApp.startsWith("http://www.learning-center.example/esl/InApp/?utm_source=android"));

        // A hand-made request for the main frame at the in-app address drives the error path; only
        // the toast is checked.
        shadowOf(page).getWebViewClient().onReceivedError(page, new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(inApp); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        }, null);
        assertTrue(ShadowToast.showedToast("خطا در ورود به آموزشگاه مجازی\nاتصال به شبکه اینترنت را بررسی نمایید."));

        BookViewActivity lesson = openLessonOne();
        // A lesson page reaches the same in-app page through the enterclassroom link, again after
        // 500 ms.
        follow(lesson.findViewById(R.id.lessons_webView), "zalmezo://go/enterclassroom");
        idle(500);
        assertTrue(shadowOf((WebView) lesson.findViewById(R.id.lessons_webView)).getLastLoadedUrl().contains("/esl/InApp/"));
    }

    @Test
    public void aboutPageShowsTheBundledText() {
        // The help tag shows the bundled about text along with its stylesheet.
        String about = shownData(openScreen("<runhelp>").findViewById(R.id.lessons_webView));
        assertTrue(about.contains("این دوره نمونه"));
        assertTrue(about.contains("info@learning-center.example"));
        assertTrue(about.contains("ABF71D15.css"));
    }

    @Test
    public void reportListsLessonsAndSavedResultsWithTheAverage() {
        // With nothing saved, the report lists the lesson titles, leaves out the third value and
        // shows the no-results message.
        String empty = shownData(openScreen("<runreport>").findViewById(R.id.lessons_webView));
        assertTrue(empty.contains("Lesson 2<br />At the airport"));
        assertFalse(empty.contains("<br />other"));
        assertTrue(empty.contains("شما هنوز در ارزشیابی"));

        ExamFileStore store = new ExamFileStore(context);
        // The saved lines are title, date, seconds, right answers and the rest; 3 and 1 read as 3
        // of 4, which is 75 %.
        store.saveQuestionFile(0, 0, Arrays.asList("فلش کارت", "date one", "30", "3", "1"));
        store.saveQuestionFile(1, 2, Arrays.asList("شبیه ساز مکالمه", "date two", "45", "1", "1"));
        String report = shownData(openScreen("<runreport>").findViewById(R.id.lessons_webView));
        assertTrue(report.contains("Lesson 1<br />Greetings<hr />[فلش کارت]"));
        assertTrue(report.contains("تاریخ: date one<br />مدت پاسخگویی: 30 ثانیه <br />پاسخهای صحیح: 3 از 4<br />امتیاز کسب شده: 75 % "));
        assertTrue(report.contains("Lesson 2<br />At the airport<hr />[شبیه ساز مکالمه]"));
        assertTrue(report.contains("پاسخهای صحیح: 1 از 2<br />امتیاز کسب شده: 50 % "));
        // The total is the mean of 75 and 50, that is 62.5, shown as 62, so the fraction is
        // dropped.
        assertTrue(report.contains("جمع امتیازات کسب شده: 62 % "));
        assertFalse(report.contains("شما هنوز در ارزشیابی"));
    }
}
