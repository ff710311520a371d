package org.zalmezo.completeielts2demo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class BookViewActivityTest {

    @Before
    public void registerMedia() {
        ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> new ShadowMediaPlayer.MediaInfo(3000, 0));
    }

    /** Lesson 1 of the sample course, as the launcher opens it. */
    private BookViewActivity openLessonOne() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BookViewActivity.class);
        intent.putStringArrayListExtra("cCode", new ArrayList<>(Arrays.asList("<bookviewer>", "<bookviewer>", "<htmlviewer>")));
        intent.putStringArrayListExtra("cValue", new ArrayList<>(Arrays.asList("p1", "p2", "lesson1")));
        intent.putStringArrayListExtra("cTitle", new ArrayList<>(Collections.nCopies(3, "Lesson 1|Greetings")));
        intent.putExtra("cClassTitle", "Course");
        intent.putExtra("SelectedLesson", 0);
        return Robolectric.buildActivity(BookViewActivity.class, intent).setup().get();
    }

    static boolean follow(WebView view, String url) {
        return shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, url);
    }

    @Test
    public void mediaLinksPlayClipsAndOpenFlashCards() {
        BookViewActivity activity = openLessonOne();
        WebView page = activity.findViewById(R.id.lessons_webView);

        follow(page, "zalmezo://play/intro.mp3");
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.book_mediaplayer).getVisibility());
        ImageButton play = activity.findViewById(R.id.btnPlay);
        assertEquals(R.drawable.baseline_pause_white_48, shadowOf(play.getDrawable()).getCreatedFromResId());

        follow(page, "zalmezo://play/cards.m3x");
        Intent cards = shadowOf(activity).getNextStartedActivity();
        assertEquals(AlbumActivity.class.getName(), cards.getComponent().getClassName());
        assertEquals("cards.m3x", cards.getStringExtra("param"));
        assertEquals(0, cards.getIntExtra("SelectedLesson", -1));
        assertEquals(0, cards.getIntExtra("SelectedPart", -1));
    }
}
