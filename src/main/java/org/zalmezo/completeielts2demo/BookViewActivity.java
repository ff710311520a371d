/*
 * Shows one course: intent extras give parallel lists of item codes, values and titles, a
 * RecyclerView lists the items, and a tap goes through openLesson to a renderer. The renderer
 * fills the main WebView with an asset page, a page image overlaid with icon links read from its
 * .med file, a remote page, an about page or a study report. Links clicked in either WebView reach
 * handleUrl, which opens the browser, plays asset audio in the bottom player, fills the overlay
 * dialog or starts other activities. One MediaPlayer is reused across lessons and its state is
 * tracked in playState, while leaving needs two presses through confirmExit.
 */
package org.zalmezo.completeielts2demo;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class BookViewActivity extends Activity {

    private WebView lessonWebView;
    private WebView alertWebView;
    private RelativeLayout alertDialog;
    private RecyclerView lessonsGridView;
    /**
     * Parallel lists read from the cCode, cValue and cTitle extras. Entry i of each describes the
     * same grid item, so openLesson reads codes and values by one index and showReport pairs
     * titles with values. onCreate finishes the activity if any of the three is missing.
     */
    private ArrayList<String> codes;
    private ArrayList<String> values;
    private ArrayList<String> titles;
    private RelativeLayout mediaPlayerLayout;
    private ImageButton playButton;
    private SeekBar songProgressBar;
    private TextView durationText;
    /**
     * Markers are compared with equals, angle brackets included, against entries of codes in
     * openLesson and against the tag line of each .med record in buildMediaLink. A code that
     * matches none of the openLesson markers opens nothing.
     */
    private String bookViewerTag = "<bookviewer>";
    private String htmlViewerTag = "<htmlviewer>";
    private String htmlViewer2Tag = "<htmlviewer2>";
    private String runClassroomTag = "<runclassroom>";
    private String runHelpTag = "<runhelp>";
    private String runReportTag = "<runreport>";
    private String soundButtonTag = "<soundbutton>";
    private String pixButtonTag = "<pixbutton>";
    private String htmButtonTag = "<htmbutton>";
    private String conversationButtonTag = "<conversationbutton>";
    /**
     * Only readBackgroundColor looks for this tag. buildMediaLink returns no markup for it, so a
     * background record adds no link to the page.
     */
    private String backgroundTag = "<background>";
    /**
     * Drives the play button: isPlaying pauses, isPause resumes, and isStop means the player has
     * been reset, so the button prepares currentAudio again from the start. Only the prepared
     * listener and the resume branch set it to isPlaying.
     */
    private PlayState playState = PlayState.isStop;
    private MediaPlayer player = null;
    /**
     * Millisecond offset that the prepared listener applies once when it is positive, then clears
     * back to zero.
     */
    private int seekPosition = 0;
    private Handler handler = null;
    /**
     * Pending five-second window started by confirmExit, kept so that a second press can cancel it
     * before finishing.
     */
    private CountDownTimer exitTimer = null;
    /**
     * True means the next confirmExit only warns and arms the timer. It is false for the five
     * seconds after that, and a call during that time finishes the activity.
     */
    private boolean exitReady = true; // for exit confirmation
    /**
     * Asset name under the Classroom folder. It is kept after playAudio so the play button can
     * prepare it again from the stopped state.
     */
    private String currentAudio = "";
    private String classTitle = "";
    /**
     * Lesson number from the SelectedLesson extra, -1 when absent. recordCompletion does nothing
     * while it is negative, and it is forwarded to the album and conversation activities.
     */
    private int selectedLesson = -1;
    /**
     * Index of the item openLesson last opened, forwarded with the album and conversation intents;
     * it stays -1 until the first item opens.
     */
    private int selectedPart = -1;

    /**
     * Converts a seek bar percentage to a millisecond position truncated to whole seconds.
     * Progress 37 with a duration of 245678 ms gives 245 seconds; 0.37 × 245 = 90.65, cut to 90,
     * which gives 90000 ms. A duration under one second always maps to 0.
     */
    private int progressToPosition(int progress, int duration) {
        int totalDuration = duration / 1000;
        return ((int) (progress / 100.0 * totalDuration)) * 1000;
    }

    /**
     * Reads a .med asset as records of three lines (tag, value, semicolon-separated coordinates)
     * and joins the anchor markup buildMediaLink returns for each. Parsing stops at end of file,
     * at a tag line shorter than two characters, or when a record lacks its value or coordinate
     * line. Any exception, such as a missing asset or a bad number, ends the loop but keeps the
     * links already built, so an unreadable file yields an empty string.
     */
    private String loadClassroomHtml(String medFileName, float scale, int pageWidth) {
        String newLinks = "";

        try {
            InputStream fileStream;
            fileStream = getAssets().open("Classroom/" + medFileName);
            if (fileStream != null) {
                BufferedReader reader = new BufferedReader(new InputStreamReader(fileStream, Charset.forName("UTF-8")));
                String tag;
                while ((tag = reader.readLine()) != null) {
                    // Remove the BOM from the line
                    tag = tag.replace(String.valueOf((char) 65279), "");
                    // A blank or one-character line marks the end of the records, even if more
                    // text follows it.
                    if (tag.length() < 2) break;
                    // Tag value and coordinates
                    String value;
                    if ((value = reader.readLine()) == null) break;
                    String coordinates;
                    if ((coordinates = reader.readLine()) == null) break;
                    // Coordinates arrive as left;top in pixels of the source page image. scale and
                    // pageWidth are passed along so buildMediaLink can map them to CSS pixels.
                    newLinks += buildMediaLink(tag, value, coordinates.split(";"), scale, pageWidth);
                }
                reader.close();
                fileStream.close();
            }
        } catch (Exception ex) {
        }

        return newLinks;
    }

    /**
     * Returns one absolutely positioned image link for each of the four button tags and an empty
     * string for any other tag. The placeholder words in the template are replaced with the icon
     * name, the icon size, the scaled position and a play link. A click therefore comes back
     * through handleUrl as a play command carrying the source name.
     */
    private String buildMediaLink(String tag, String value, String[] coordinates, float scale, int pageWidth) {

        String mediaLinkHtml = "<a style=\"position: absolute; padding: 0px; margin: 0px; display: block; " +
                "left: MyHtmlMedLeftpx; top: MyHtmlMedToppx; \"" +
                " href=\"MyHtmlMedHref\" title=\"Click here\">" +
                "<img style=\"width: MyHtmlMedWidthpx; height: MyHtmlMedHeightpx; padding: 0px; margin: 0px; border: none;\"" +
                " src=\"file:///android_asset/Data/res/MyHtmlMedImage.png\"/>" +
                "</a>";

        String link = "";

        if ((tag.equals(soundButtonTag)) || (tag.equals(pixButtonTag)) || (tag.equals(conversationButtonTag)) || (tag.equals(htmButtonTag))) {
            String pix;
            String src;
            if (tag.equals(soundButtonTag)) {
                pix = "soundbutton";
                src = value;
            } else if (tag.equals(conversationButtonTag)) {
                pix = "convbutton";
                src = value;
            } else if (value.indexOf(';') >= 0) {
                String[] vals = value.split(";");
                String title = vals[1];
                src = vals[0];
                // Each rule needs fixed words in the title: two for most rules and one for the
                // last. Rules are tried in order, the first match wins, and a title that matches
                // none gets pixbutton.
                if ((title.contains("\u0635\u0641\u062d\u0647")) && (title.contains("\u0642\u0628\u0644")))
                    pix = "backbutton";
                else if ((title.contains("\u0645\u0634\u0627\u0647\u062f\u0647")) && (title.contains("\u06a9\u0627\u0631\u062a")))
                    pix = "cardbutton";
                else if ((title.contains("\u0645\u0634\u0627\u0647\u062f\u0647")) && (title.contains("\u062a\u0648\u0636\u06cc\u062d\u0627\u062a")))
                    pix = "descbutton";
                else if ((title.contains("\u0645\u062a\u0646")) && (title.contains("\u0635\u0648\u062a\u06cc")))
                    pix = "lyricsbutton";
                else if ((title.contains("\u0645\u0634\u0627\u0647\u062f\u0647")) && (title.contains("\u062a\u0645\u0631\u06cc\u0646\u0627\u062a")))
                    pix = "qubutton";
                else if (title.contains("\u0631\u0627\u0647\u0646\u0645\u0627"))
                    pix = "helpbutton";
                else
                    pix = "pixbutton";
            } else {
                pix = "pixbutton";
                src = value;
            }
            // Parse coordinates
            int left = Integer.parseInt(coordinates[0]);
            int top = Integer.parseInt(coordinates[1]);
            if (left < 1) left = 1;
            // Clamps the unscaled position so a 48-pixel icon stays on the page image. With
            // pageWidth 800, a left of 760 becomes 751, and a left or top of 0 becomes 1. The top
            // has no lower-edge limit.
            if (left >= (pageWidth - 48))
                left = (pageWidth - 48) - 1;
            if (top < 1) top = 1;
            // Icon size and position are multiplied by the same ratio as the page image. With
            // scale 0.45 the size is (int) 21.6 = 21, and a left of 400 becomes 180 CSS pixels.
            int size = (int) (scale * 48.0);
            link = mediaLinkHtml.replace("MyHtmlMedImage", pix)
                    .replace("MyHtmlMedWidthpx", String.valueOf(size))
                    .replace("MyHtmlMedHeightpx", String.valueOf(size))
                    .replace("MyHtmlMedLeft", String.valueOf((int) (left * scale)))
                    .replace("MyHtmlMedTop", String.valueOf((int) (top * scale)))
                    .replace("MyHtmlMedHref", "zalmezo://play/" + src);
        }

        return link;
    }

    private String formatDate(Calendar date, String splitter) {
        // Delegates to PersianDateFormatter; used for the report date and the completion stamp.
        return (new PersianDateFormatter()).format(date, splitter);
    }

    /**
     * Loads currentAudio from the Classroom assets into the player using the asset's file
     * descriptor, offset and length, then prepares synchronously. Playback itself starts in the
     * prepared listener registered in onCreate. Callers reset the player first, because
     * setDataSource is only valid on a player in its idle state.
     */
    private void prepareAudio() {

        try {
            AssetFileDescriptor afd = getAssets().openFd("Classroom/" + currentAudio);
            long offset = afd.getStartOffset();
            long length = afd.getLength();

            player.setDataSource(afd.getFileDescriptor(), offset, length);
            // Closing the descriptor right after setDataSource is allowed; prepare still reads the
            // data.
            afd.close();
            player.prepare();
        } catch (Exception ex) {
            // If the asset is missing or prepare fails, the state drops to isStop and no message
            // is shown; the play button will then try preparing again.
            playState = PlayState.isStop;
        }

    }

    /**
     * Opens the item at index; an out-of-range index is ignored. Any audio is stopped and the
     * player bar and overlay dialog are hidden, then codes[index] picks the renderer, with
     * values[index] as its argument. Opening the last item, for example index 4 of five, also
     * records the lesson as completed.
     */
    private void openLesson(int index) {
        if ((index < 0) || (index >= codes.size())) return;
        selectedPart = index;

        // Stop player
        if (playState != PlayState.isStop)
            stopPlayback();

        // Hide dialogs
        mediaPlayerLayout.setVisibility(View.GONE);
        alertDialog.setVisibility(View.GONE);

        // Open lesson
        if (codes.get(index).equals(bookViewerTag))
            showImageLesson(values.get(index)); // open classroom
        else if ((codes.get(index).equals(htmlViewerTag)) || (codes.get(index).equals(htmlViewer2Tag)))
            loadLessonPage(values.get(index)); // open html page
        else if (codes.get(index).equals(runClassroomTag))
            openInAppPage(); // main page
        else if (codes.get(index).equals(runHelpTag))
            showAboutPage(); // about page
        else if (codes.get(index).equals(runReportTag))
            showReport(); // lessons report

        // Record activity
        if (index == (codes.size() - 1))
            recordCompletion();
    }

    /**
     * Renders a page-image lesson, where medName names both the .jpg image and the .med link file
     * in the Classroom assets. The image is sized to the screen width in CSS pixels, and the
     * background colour and icon links come from the .med file. The page is loaded with the
     * Classroom folder as its base so the relative image name resolves.
     */
    private void showImageLesson(String medName) {
        String imgName = medName;
        medName += ".med";

        try {
            InputStream imageStream = getAssets().open("Classroom/" + imgName + ".jpg");
            // The bitmap is decoded only to get its width for the scale ratio. If the asset is
            // missing, the exception skips loading any page.
            Bitmap bitmap = BitmapFactory.decodeStream(imageStream);
            imageStream.close();
            String backgroundStyle = "background-color: #ffffff;";

            DisplayMetrics displaymetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
            // Screen width in CSS pixels: 1080 physical pixels at density 3.0 gives 360. An
            // 800-pixel-wide image then gives a deviceRatio of 0.45, the factor applied to every
            // icon coordinate.
            int scrWidth = (int) (displaymetrics.widthPixels / displaymetrics.density);
            float deviceRatio = (float) scrWidth / (float) bitmap.getWidth();

            String newHtml;
            newHtml = "<html>";

            // Read background color from med file
            try {
                String bgColor;
                bgColor = readBackgroundColor(medName);
                // The colour is three decimal components separated by ';', so "255;240;200"
                // becomes #fff0c8. With fewer than three parts, or a non-numeric part, the white
                // default stays.
                String[] vals = bgColor.split(";");
                if (vals.length > 2) {
                    backgroundStyle = String.format(Locale.ENGLISH, "background-color: #%02x%02x%02x;",
                            Integer.parseInt(vals[0]),
                            Integer.parseInt(vals[1]),
                            Integer.parseInt(vals[2]));
                }
            } catch (Exception ex) {
            }

            String tag;
            tag = "<body style=\"" + backgroundStyle + " margin: 0px; padding: 0px; width: 100%;\">";
            tag += "<div style=\"position: absolute; left: 0px; top: 0px; margin: 0px; padding: 0px;\">";
            // The image spans the screen width, and the div and body have no margin or padding, so
            // scaled icon coordinates are measured from the image's top-left corner.
            tag += "<img src=\"" + imgName + ".jpg\" alt=\"\" style=\"position: absolute; left: 0px; top: 0px; margin: 0px 0px 0px 0px; padding: 0px; width: " + scrWidth + "px;\" />";
            newHtml += tag;

            // The unscaled bitmap width is passed as pageWidth because the clamping in
            // buildMediaLink works in image pixels, before scaling.
            newHtml += loadClassroomHtml(medName, deviceRatio, bitmap.getWidth());

            newHtml += "</div>";
            newHtml += "</body></html>";

            lessonWebView.loadDataWithBaseURL("file:///android_asset/Classroom/", newHtml, "text/html", "UTF-8", null);
        } catch (Exception ex) {
        }
    }

    private void loadLessonPage(String pageName) {
        // Loads an .htm asset directly; links inside it still pass through ClassroomWebViewClient.
        lessonWebView.loadUrl("file:///android_asset/Classroom/" + pageName + ".htm");
    }

    /**
     * Starts AlbumActivity with the current lesson and part. When "Classroom/" occurs after the
     * first character, the path is cut to begin at its last occurrence; a name that starts with it
     * or lacks it is passed unchanged.
     */
    private void openAlbum(String audioFile, String title) {

        int index = audioFile.lastIndexOf("Classroom/");
        if (index > 0) audioFile = audioFile.substring(index);

        Intent myIntent = new Intent(BookViewActivity.this, AlbumActivity.class);
        myIntent.putExtra("param", audioFile);
        myIntent.putExtra("SelectedLesson", selectedLesson);
        myIntent.putExtra("SelectedPart", selectedPart);
        startActivity(myIntent);
    }

    /**
     * Same hand-off as openAlbum, but to ConvActivity; handleUrl routes .txt items here.
     */
    private void openConversation(String audioFile, String title) {

        int index = audioFile.lastIndexOf("Classroom/");
        if (index > 0) audioFile = audioFile.substring(index);

        Intent myIntent = new Intent(BookViewActivity.this, ConvActivity.class);
        myIntent.putExtra("param", audioFile);
        myIntent.putExtra("SelectedLesson", selectedLesson);
        myIntent.putExtra("SelectedPart", selectedPart);
        startActivity(myIntent);
    }

    /**
     * Shows a fixed, centred long toast in place of the .m3u item that handleUrl routes here.
     */
    private void showDesktopOnlyToast(String audioFile, String title) {
        Toast toast = Toast.makeText(getBaseContext(), "\u067e\u062e\u0634 \u0648 \u0645\u0642\u0627\u06cc\u0633\u0647 \u0641\u0627\u06cc\u0644 \u0635\u0648\u062a\u06cc \u062a\u0644\u0641\u0638 \u062a\u0646\u0647\u0627 \u062f\u0631 \u0646\u0633\u062e\u0647 \u06a9\u0627\u0645\u067e\u06cc\u0648\u062a\u0631 \u0627\u0645\u06a9\u0627\u0646\u067e\u0630\u06cc\u0631 \u0645\u06cc \u0628\u0627\u0634\u062f.", Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    /**
     * Appends four utm query parameters naming the app, with spaces removed, and its version code.
     * A URL that already holds '?' gets '&' plus the parameters. Otherwise a '/' is added if
     * missing, then '?', so a path ending in /InApp becomes /InApp/?utm_source=android&...; on an
     * exception the URL is returned as it was.
     */
    private String addTrackingParams(String url) {
        try {
            String params = "utm_source=android&utm_medium=" + getAppName() + "&utm_campaign=android_application&utm_version=" + String.valueOf(getAppVersionCode());

            if (url.contains("?"))
                url += "&" + params;
            else {
                if (!url.endsWith("/")) url += "/";
                url += "?" + params;
            }
        } catch (Exception ex) {
        }

        return url;
    }


    /**
     * Decides each link clicked in either WebView; true means the WebView must not load it. https
     * links open in the external browser unchanged. http links containing /inapp, in any case,
     * load in place, and other http links open externally with tracking parameters. Custom-scheme
     * links run an app command and are consumed, except unknown commands, which return false;
     * anything else, such as asset file links, returns false and loads normally.
     */
    private boolean handleUrl(String url) {

        boolean loadOrNot = false;
        int index;

        if (url.contains("https://")) {
            openUrl(url, false);
            loadOrNot = true;
        } else if (url.contains("http://")) {

            if (url.toLowerCase().contains("/inapp"))
                loadOrNot = false;
            else {
                openUrl(url, true);
                loadOrNot = true;
            }

        } else if (url.contains("zalmezo://")) {

            // Skips past the ten-character scheme prefix, leaving a command such as play/name.mp3.
            index = url.indexOf("zalmezo://") + 10;
            url = url.substring(index);

            // A bare prefix with no command is consumed and does nothing.
            if ((url == null) || (url.equals(""))) return true;

            String state = url;

            // The next-page command is consumed without any action.
            if (state.startsWith("go/nextpage")) {
            } else if (state.startsWith("go/enterclassroom"))
                openInAppPage();
            else if (state.startsWith("go/exitclassroom"))
                navigateBack();
            else if (state.startsWith("download/")) {
                index = state.indexOf("download/") + 9;
                // Strips every slash and backslash, not only the prefix, so download/sub/a gives
                // "suba".
                state = state.substring(index).replace("\\", "").replace("/", "");
                showExerciseDownloadToast(state);
            } else if (state.startsWith("play/")) {
                index = state.indexOf("play/") + 5;
                // As with downloads, all slashes are removed, so play/sub/a.mp3 plays the asset
                // "suba.mp3". The extension, compared case-sensitively, picks the action, and a
                // link with an unmatched extension is still consumed.
                state = state.substring(index).replace("\\", "").replace("/", "");
                if (state.endsWith(".mp3"))
                    playAudio(state);
                else if (state.endsWith(".wmv"))
                    showVideoPage(state);
                else if (state.endsWith(".htm"))
                    showAlert(state); // show document
                else if (state.endsWith(".jpg"))
                    showAlert(state); // show picture
                else if (state.endsWith(".m3u")) // pronounce and compare
                    showDesktopOnlyToast(state, "\u067e\u062e\u0634 \u0648 \u0645\u0642\u0627\u06cc\u0633\u0647 \u0641\u0627\u06cc\u0644 \u0635\u0648\u062a\u06cc \u062a\u0644\u0641\u0638");
                else if (state.endsWith(".m3x")) // flash card
                    openAlbum(state, "\u0641\u0644\u0634 \u06a9\u0627\u0631\u062a");
                else if (state.endsWith(".txt")) // conversation
                    openConversation(state, "\u0634\u0628\u06cc\u0647 \u0633\u0627\u0632 \u0645\u06a9\u0627\u0644\u0645\u0647");
            } else
                return false;

            // Reached only by handled commands, so the WebView never navigates to a custom-scheme
            // link.
            loadOrNot = true;
        }

        return loadOrNot;
    }

    private void showExerciseDownloadToast(String state) {
        Toast toast = Toast.makeText(getBaseContext(), "\u062f\u0627\u0646\u0644\u0648\u062f \u0641\u0627\u06cc\u0644\u0647\u0627\u06cc \u062a\u0645\u0631\u06cc\u0646 \u062a\u0646\u0647\u0627 \u062f\u0631 \u0646\u0633\u062e\u0647 \u06a9\u0627\u0645\u067e\u06cc\u0648\u062a\u0631 \u0627\u0645\u06a9\u0627\u0646\u067e\u0630\u06cc\u0631 \u0645\u06cc \u0628\u0627\u0634\u062f.", Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    /**
     * Goes back in the main WebView only while it shows the remote in-app page with a clx=
     * parameter and has history. In every other case, a null URL included, it falls through to the
     * two-press exit confirmation.
     */
    private void navigateBack() {

        String pageUrl;
        boolean backAllowed;
        pageUrl = lessonWebView.getUrl();
        if (pageUrl != null) {
            pageUrl = pageUrl.toLowerCase();
            backAllowed = pageUrl.contains("/inapp") && pageUrl.contains("clx=");
            if ((backAllowed) && lessonWebView.canGoBack())
                lessonWebView.goBack();
            else
                confirmExit();
        } else {
            confirmExit();
        }
    }

    /**
     * Shows an .htm asset or a picture in the overlay dialog. Pages get a full-height dialog, and
     * pictures get a dialog sized to the scaled image plus 100 dp. A picture that cannot be read
     * falls back to a full-height dialog that loads state as a URL.
     */
    private void showAlert(String state) {

        // Show a page within alert dialog

        if (state.endsWith(".htm")) {
            ViewGroup.LayoutParams params = alertDialog.getLayoutParams();
            params.height = RelativeLayout.LayoutParams.FILL_PARENT;
            alertDialog.setLayoutParams(params);
            alertWebView.loadUrl("file:///android_asset/Classroom/" + state);
        } else {
            try {
                InputStream imageStream = getAssets().open("Classroom/" + state);
                Bitmap bitmap = BitmapFactory.decodeStream(imageStream);
                imageStream.close();

                DisplayMetrics displaymetrics = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
                // Picture width in CSS pixels after leaving 30 dp of margin. With 1080 pixels,
                // xdpi 480 (so dpToPx(30) = 90) and density 3.0, the width is 330. A 660×900 image
                // then scales by 0.5 to a height of 450, and the dialog is set to 450 +
                // dpToPx(100) = 750 pixels.
                int scrWidth = (int) ((displaymetrics.widthPixels - dpToPx(30)) / displaymetrics.density);
                float deviceRatio = (float) scrWidth / (float) bitmap.getWidth();
                int scrHeight = (int) ((float) bitmap.getHeight() * deviceRatio);

                ViewGroup.LayoutParams params = alertDialog.getLayoutParams();
                params.height = scrHeight + dpToPx(100);
                alertDialog.setLayoutParams(params);

                String newHtml = "<html>" +
                        "<body style=\"background-color: #ffffff; margin: 0px; padding: 0px; width: 100%;\">" +
                        "<div style=\"position: absolute; left: 0px; top: 0px; margin: 0px; padding: 0px;\">" +
                        "<img src=\"" + state + "\" alt=\"\" style=\"position: absolute; left: 0px; top: 0px; margin: 0px; padding: 0px; width: " + scrWidth + "px;\" />";
                newHtml += "</div></body></html>";

                alertWebView.loadDataWithBaseURL("file:///android_asset/Classroom/", newHtml, "text/html", "UTF-8", null);
            } catch (Exception ex) {
                ViewGroup.LayoutParams params = alertDialog.getLayoutParams();
                params.height = RelativeLayout.LayoutParams.FILL_PARENT;
                alertDialog.setLayoutParams(params);
                alertWebView.loadUrl(state);
            }
        }

        // Scrolls back to the top so the dialog opens at the start of the new content.
        alertWebView.scrollTo(0, 0);
        alertDialog.setVisibility(View.VISIBLE);
    }

    /**
     * Two-press exit: the first call shows the hint toast and opens a five-second window by
     * starting exitTimer and clearing exitReady. A call inside the window cancels the timer and
     * its toast and finishes the activity. When the window ends, onFinish sets exitReady again, so
     * the next press only warns.
     */
    private void confirmExit() {

        Toast toast = Toast.makeText(getBaseContext(), "\u062c\u0647\u062a \u062e\u0631\u0648\u062c \u06af\u0632\u06cc\u0646\u0647 \u0628\u0627\u0632\u06af\u0634\u062a \u0631\u0627 \u0645\u062c\u062f\u062f\u0627 \u0627\u0646\u062a\u062e\u0627\u0628 \u0646\u0645\u0627\u06cc\u06cc\u062f.", Toast.LENGTH_SHORT);

        if (exitReady) {
            toast.show();
            exitTimer = new CountDownTimer(5000, 5000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    toast.show();
                }

                @Override
                public void onFinish() {
                    exitReady = true;
                }
            }.start();
            exitReady = false;
        } else {
            if (exitTimer != null) {
                // Cancelling the timer also stops its onFinish from setting exitReady after
                // finishing has begun.
                exitTimer.cancel();
                toast.cancel();
                exitTimer = null;
            }
            finish();
        }
    }

    /**
     * Hides the view with id lessons_gridView_border and shows the second floating button, whose
     * click runs navigateBack. Called by the in-app, about and report renderers, and by onCreate
     * when only one item exists.
     */
    private void showLessonGrid() {
        findViewById(R.id.lessons_gridView_border).setVisibility(View.GONE);
        findViewById(R.id.fab2).setVisibility(View.VISIBLE);
    }

    /**
     * Without an active network, shows a centred error toast and returns. Otherwise it builds a
     * small page in the overlay dialog with a button linking to the remote viewer for this media
     * name. That http link then goes through handleUrl and opens in the external browser with
     * tracking parameters.
     */
    private void showVideoPage(String videoName) {
        if (!isNetworkAvailable()) {
            Toast toast = Toast.makeText(getBaseContext(), "\u062e\u0637\u0627 \u062f\u0631 \u0627\u062a\u0635\u0627\u0644 \u0628\u0647 \u0627\u06cc\u0646\u062a\u0631\u0646\u062a\n" +
                    "\u067e\u062e\u0634 \u0641\u0627\u06cc\u0644 \u0648\u06cc\u062f\u06cc\u0648\u06cc\u06cc \u062f\u0631 \u0646\u0633\u062e\u0647 \u0627\u0646\u062f\u0631\u0648\u06cc\u062f \u0641\u0642\u0637 \u0628\u0635\u0648\u0631\u062a \u0622\u0646\u0644\u0627\u06cc\u0646 \u0627\u0645\u06a9\u0627\u0646\u067e\u0630\u06cc\u0631 \u0645\u06cc \u0628\u0627\u0634\u062f.", Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
            return;
        }

        // The media name is appended, unencoded, as the value of the media query parameter.
        videoName = "http://www.learning-center.example/Viewer/?media=" + videoName;

        String newHtml = buildHtmlHeader();

        newHtml += "<div class=\"DivBorder p-fa\" style=\"margin-top: .5em;\">";
        newHtml += "<p>\u062c\u0647\u062a \u0645\u0634\u0627\u0647\u062f\u0647 \u0648\u06cc\u062f\u06cc\u0648\u06cc \u0627\u06cc\u0646 \u0628\u062e\u0634 \u0628\u0635\u0648\u0631\u062a \u0622\u0646\u0644\u0627\u06cc\u0646\u060c \u06af\u0632\u06cc\u0646\u0647 \u00ab\u067e\u062e\u0634 \u0622\u0646\u0644\u0627\u06cc\u0646\u00bb \u0631\u0627 \u0627\u0646\u062a\u062e\u0627\u0628 \u0646\u0645\u0627\u06cc\u06cc\u062f:</p>";
        newHtml += "<div style=\"font-size: medium; text-align: center;\"><a class=\"DivBtn\" href=\"" + videoName + "\">\u067e\u062e\u0634 \u0622\u0646\u0644\u0627\u06cc\u0646</a></div>";
        newHtml += "<br /><hr /><p style=\"font-size: small;\">\u0646\u0645\u0627\u06cc\u0634 \u0641\u0627\u06cc\u0644\u0647\u0627\u06cc \u0648\u06cc\u062f\u06cc\u0648\u06cc\u06cc\u060c \u062a\u0646\u0647\u0627 \u062f\u0631 <strong>\u0646\u0633\u062e\u0647 \u0648\u06cc\u0646\u062f\u0648\u0632</strong> \u0628\u0635\u0648\u0631\u062a \u0622\u0641\u0644\u0627\u06cc\u0646 \u0627\u0645\u06a9\u0627\u0646\u067e\u0630\u06cc\u0631 \u0645\u06cc \u0628\u0627\u0634\u062f.</p>";
        newHtml += "</div></body></html>";
        newHtml += "</body></html>";

        // Show page
        ViewGroup.LayoutParams params = alertDialog.getLayoutParams();
        // For this page the dialog is fixed at 320 dp, converted to device pixels by dpToPx.
        params.height = dpToPx(320);
        alertDialog.setLayoutParams(params);
        // The base is the Data/res asset folder, so the stylesheet named in buildHtmlHeader
        // resolves.
        alertWebView.loadDataWithBaseURL("file:///android_asset/Data/res/", newHtml, "text/html", "UTF-8", null);
        alertDialog.setVisibility(View.VISIBLE);
    }

    /**
     * Placeholder for the main WebView while the remote page is pending; its image and stylesheet
     * resolve against Data/res.
     */
    private void showLoadingPage() {
        String newHtml = buildHtmlHeader();

        newHtml += "<div style=\"text-align: center; width: 100%; padding: 48px 0 24px 0;\">";
        newHtml += "<img src=\"ABF71D40.png\" style=\"width: 250px; height: auto;\" alt=\"\u0622\u0645\u0648\u0632\u0634\u06af\u0627\u0647 \u0645\u062c\u0627\u0632\u06cc \u0646\u0645\u0648\u0646\u0647\" />";

        newHtml += "</div>";
        newHtml += "<p class=\"p-fa-bold\" style=\"text-align: center; font-size: medium; color: #424242;\">";
        newHtml += "\u062f\u0631 \u062d\u0627\u0644 \u062e\u0648\u0627\u0646\u062f\u0646 \u0627\u0637\u0644\u0627\u0639\u0627\u062a \u0622\u0645\u0648\u0632\u0634\u06af\u0627\u0647 \u0645\u062c\u0627\u0632\u06cc";
        newHtml += "</p>";
        newHtml += "<p class=\"p-fa\" style=\"text-align: center; font-size: large; color: #616161;\">";
        newHtml += "\u0644\u0637\u0641\u0627 \u06a9\u0645\u06cc \u0635\u0628\u0631 \u06a9\u0646\u06cc\u062f...";
        newHtml += "</p>";
        newHtml += "</body></html>";

        lessonWebView.loadDataWithBaseURL("file:///android_asset/Data/res/", newHtml, "text/html", "UTF-8", null);
    }

    /**
     * Shows the loading page at once, then loads the remote in-app page with tracking parameters
     * 500 ms later, posted through a new local Handler on the calling thread. If that load fails,
     * onReceivedError shows a toast and arms the exit confirmation.
     */
    private void openInAppPage() {

        showLessonGrid();

        try {
            // Show general message
            showLoadingPage();

            // Show page after 0.5 sec
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                public void run() {
                    lessonWebView.loadUrl(addTrackingParams("http://www.learning-center.example/esl/InApp"));
                }
            }, 500);

        } catch (Exception ex) {
        }
    }

    /**
     * Hands the URL to whichever activity handles ACTION_VIEW for it. If none exists, the
     * exception is swallowed and nothing happens.
     */
    private void openUrl(String url, boolean addParams) {
        try {
            if (addParams) url = addTrackingParams(url);
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startActivity(browserIntent);
        } catch (Exception ex) {
        }
    }

    /**
     * Converts dp to device pixels using the horizontal physical dpi divided by 160. An xdpi of
     * 480 gives a factor of 3.0, so 30 dp is 90 pixels.
     */
    private int dpToPx(int dp) {
        float screen_density = getResources().getDisplayMetrics().xdpi / DisplayMetrics.DENSITY_DEFAULT;
        return Math.round(dp * screen_density);
    }

    /**
     * Wires the two WebViews, the overlay dialog, the audio bar and the MediaPlayer listeners,
     * reads the course lists, fills the grid, then opens item 0. The player and handler must exist
     * before any lesson opens, because openLesson may stop playback and handleUrl may play audio.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_book_view);

        // Get web views

        lessonWebView = findViewById(R.id.lessons_webView);
        // Both WebViews get the same settings: JavaScript on, pinch zoom without on-screen
        // buttons, UTF-8 as the default encoding, and a ClassroomWebViewClient so every link is
        // routed through handleUrl.
        lessonWebView.getSettings().setUseWideViewPort(false);
        lessonWebView.getSettings().setDisplayZoomControls(false); // Hide zoom controls
        lessonWebView.getSettings().setBuiltInZoomControls(true);
        lessonWebView.getSettings().setJavaScriptEnabled(true);
        lessonWebView.getSettings().setLoadWithOverviewMode(true);
        lessonWebView.getSettings().setSupportZoom(true);
        lessonWebView.getSettings().setDefaultTextEncodingName("UTF-8");
        lessonWebView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        lessonWebView.setScrollbarFadingEnabled(false);
        lessonWebView.setWebViewClient(new ClassroomWebViewClient());

        // The overlay WebView has its own client instance, so links inside pages shown in the
        // dialog also reach handleUrl.
        alertWebView = findViewById(R.id.alert_webView);
        alertWebView.getSettings().setUseWideViewPort(false);
        alertWebView.getSettings().setDisplayZoomControls(false); // Hide zoom controls
        alertWebView.getSettings().setBuiltInZoomControls(true);
        alertWebView.getSettings().setJavaScriptEnabled(true);
        alertWebView.getSettings().setLoadWithOverviewMode(true);
        alertWebView.getSettings().setSupportZoom(true);
        alertWebView.getSettings().setDefaultTextEncodingName("UTF-8");
        alertWebView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        alertWebView.setScrollbarFadingEnabled(false);
        alertWebView.setWebViewClient(new ClassroomWebViewClient());

        // Get alert dialog

        alertDialog = findViewById(R.id.AlertDialog);
        // Stays hidden until showAlert or showVideoPage makes it visible; the close button and a
        // back press hide it again.
        alertDialog.setVisibility(View.GONE);

        ImageButton buttonDialogClose = findViewById(R.id.btnDialogClose);
        buttonDialogClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.setVisibility(View.GONE);
            }
        });

        // Get media player variables

        mediaPlayerLayout = findViewById(R.id.book_mediaplayer);
        mediaPlayerLayout.setVisibility(View.GONE);
        // One MediaPlayer serves the whole activity. It is reset between files and released only
        // in onDestroy.
        player = new MediaPlayer();
        handler = new Handler();

        player.setScreenOnWhilePlaying(true);
        // A finished track resets the player and the bar but leaves the bar visible, so the play
        // button can start it again.
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                stopPlayback();
            }
        });
        // Runs after prepareAudio. It applies any pending seek, starts playback, enables the seek
        // bar, switches the button to pause and starts the 100 ms progress loop, and only then
        // shows the player bar.
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Set seek position
                if (seekPosition > 0) {
                    player.seekTo(seekPosition);
                    seekPosition = 0;
                }
                // Start playback
                player.start();
                songProgressBar.setEnabled(true);
                playButton.setImageResource(R.drawable.baseline_pause_white_48);
                playState = PlayState.isPlaying;
                scheduleProgressUpdate();
                mediaPlayerLayout.setVisibility(View.VISIBLE);
            }
        });

        durationText = findViewById(R.id.songDuration);

        ImageButton buttonClose = findViewById(R.id.btnClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                stopPlayback();
                mediaPlayerLayout.setVisibility(View.GONE);
            }
        });

        playButton = findViewById(R.id.btnPlay);

        songProgressBar = findViewById(R.id.songProgressBar);
        songProgressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromTouch) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Progress updates stop while the thumb is dragged, so they do not move it under
                // the finger.
                handler.removeCallbacks(progressRunnable);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Converts the released percentage to milliseconds with progressToPosition and
                // restarts updates. scheduleProgressUpdate posts nothing unless the state is
                // isPlaying, so a paused track keeps its new position until it is resumed.
                handler.removeCallbacks(progressRunnable);
                int duration = player.getDuration();
                int currentPosition = progressToPosition(seekBar.getProgress(), duration);
                player.seekTo(currentPosition);
                scheduleProgressUpdate();
            }
        });

        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (playState == PlayState.isPlaying) {
                    player.pause();
                    playState = PlayState.isPause;
                    playButton.setImageResource(R.drawable.baseline_play_arrow_white_48);
                    handler.removeCallbacks(progressRunnable);
                } else if (playState == PlayState.isPause) {
                    player.start();
                    songProgressBar.setEnabled(true);
                    playButton.setImageResource(R.drawable.baseline_pause_white_48);
                    playState = PlayState.isPlaying;
                    scheduleProgressUpdate();
                } else { // isStop
                    // From isStop the player is reset and currentAudio is prepared again,
                    // restarting from the beginning.
                    player.stop();
                    player.reset();
                    prepareAudio();
                }
            }
        });

        // Get intent parameters

        codes = getIntent().getStringArrayListExtra("cCode");
        values = getIntent().getStringArrayListExtra("cValue");
        titles = getIntent().getStringArrayListExtra("cTitle");
        // All three lists are required. Without them a toast is shown and the activity finishes
        // before any item opens.
        if ((codes == null) || (values == null) || (titles == null)) {
            Toast.makeText(this, "\u0644\u0637\u0641\u0627 \u0646\u0631\u0645 \u0627\u0641\u0632\u0627\u0631 \u062f\u0648\u0631\u0647 \u0622\u0645\u0648\u0632\u0634\u06cc \u0631\u0627 \u0628\u0635\u0648\u0631\u062a \u0643\u0627\u0645\u0644 \u062f\u0631 \u0633\u06cc\u0633\u062a\u0645 \u062e\u0648\u062f \u0646\u0635\u0628 \u0646\u0645\u0627\u06cc\u06cc\u062f.", Toast.LENGTH_LONG).show();
            finish();
            return;
        }

        // SelectedLesson defaults to -1 when absent.
        try {
            selectedLesson = getIntent().getIntExtra("SelectedLesson", -1);
            classTitle = getIntent().getStringExtra("cClassTitle");
        } catch (Exception ex) {
        }

        // Prepare items
        lessonsGridView = findViewById(R.id.lessons_gridView);
        lessonsGridView.setLayoutManager(new LinearLayoutManagerWithSmoothScroller(getApplicationContext()));
        lessonsGridView.setItemAnimator(new DefaultItemAnimator());

        // Set view adapter
        final PageGridAdapter countAdapter = new PageGridAdapter(codes.size());
        // The adapter receives only the item count.
        lessonsGridView.setAdapter(countAdapter);

        // Set on click event to grid items
        lessonsGridView.addOnItemTouchListener(new RecyclerItemClickListener(getApplicationContext(), lessonsGridView, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Negative positions are ignored.
                if (position < 0) return;
                openLesson(position);

                try {
                    // Scrolls toward the item before the tapped one; item 0 causes no scroll.
                    if (position >= 1)
                        lessonsGridView.smoothScrollToPosition(position - 1);
                } catch (Exception ex) {
                }
            }
        }));

        // Get floatingActionButton
        FloatingActionButton floatingActionButton = findViewById(R.id.fab);
        // The first floating button goes straight to the exit confirmation. The second, shown by
        // showLessonGrid, first tries WebView back navigation.
        floatingActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                confirmExit();
            }
        });

        FloatingActionButton floatingActionButton2 = findViewById(R.id.fab2);
        floatingActionButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                navigateBack();
            }
        });

        // A single-item course gets the same view changes as the full-page renderers before item 0
        // opens.
        if (codes.size() == 1) showLessonGrid();

        // Open first lesson
        openLesson(0);
    }

    /**
     * Returns the package version code, or 0 if the lookup fails; it is shown in the footer and
     * sent as utm_version.
     */
    private int getAppVersionCode() {
        int versionCode = 0;
        try {
            return getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (Exception ex) {
        }
        return versionCode;
    }

    /**
     * Returns the app_name string with spaces removed, used as utm_medium. Falls back to the fixed
     * name if the resource lookup throws.
     */
    private String getAppName() {
        String appName = "elearning";
        try {
            return getResources().getString(R.string.app_name).replace(" ", "").trim();
        } catch (Exception ex) {
        }
        return appName;
    }

    /**
     * True only when an active network exists and reports itself connected; any failure counts as
     * offline.
     */
    private boolean isNetworkAvailable() {
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            if ((activeNetworkInfo != null) && (activeNetworkInfo.isConnected())) return true;
        } catch (Exception ex) {
        }
        return false;
    }

    /**
     * Builds the shared footer of four linked images and a version note. Image width is one sixth
     * of the screen in CSS pixels, capped at 96, with a quarter of that as the right margin: 360
     * gives 60 wide with 15 spacing, and 1200 gives the cap of 96 with 24. If reading the display
     * fails, only a line break comes before the version note.
     */
    private String buildFooter() {
        String newHtml = "<br />";
        try {
            DisplayMetrics displaymetrics = new DisplayMetrics();
            WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            wm.getDefaultDisplay().getMetrics(displaymetrics);
            int imgWidth = (int) (displaymetrics.widthPixels / displaymetrics.density / 6f);
            if (imgWidth > 96) imgWidth = 96;
            int imgSpace = imgWidth / 4;

            newHtml = "<br />";
            newHtml += "<div style=\"text-align: center; margin-top: 1em; padding-top: 1em; direction: ltr; " +
                    " border-top: 1px #dbdbdb solid; white-space: nowrap; overflow-x: hidden;\">";
            newHtml += "<a href=\"http://www.learning-center.example\">";
            newHtml += "<img alt=\"\" src=\"ABF71D41.png\" style=\"margin-right: " +
                    imgSpace + "px; width: " + imgWidth + "px; height: auto;\" /></a>";
            newHtml += "<a href=\"http://www.learning-center.example/eTest\">";
            newHtml += "<img alt=\"\" src=\"ABF71D42.png\" style=\"margin-right: " +
                    imgSpace + "px; width: " + imgWidth + "px; height: auto;\" /></a>";
            newHtml += "<a href=\"http://www.learning-center.example/TChannel\">";
            newHtml += "<img alt=\"\" src=\"ABF71D43.png\" style=\"margin-right: " +
                    imgSpace + "px; width: " + imgWidth + "px; height: auto;\" /></a>";
            newHtml += "<a href=\"http://www.learning-center.example/Course\">";
            newHtml += "<img alt=\"\" src=\"ABF71D44.png\" style=\"width: " +
                    imgWidth + "px; height: auto;\" /></a>";
            newHtml += "</div>";

        } catch (Exception ex) {
        }
        newHtml += "<div style=\"font-size: x-small; margin: 1em .5em 0 .5em; border-top: 1px #dbdbdb solid; " +
                "border-bottom: 1px #dbdbdb solid; padding: .5em; color: #757575; min-height: 48px;\">" +
                "<img alt=\"\" src=\"ABF71D10.png\" style=\"float: left; margin-right: 1em; width: 48px; height: auto;\" />" +
                "<p style=\"padding: 0 1em 0 1em;\"><span style=\"font-size: small;\">Example eLearning Center ver " + getAppVersionCode() + "</span><br />All rights reserved, Copyright \u00a9 Sam Porter 2001-2019.</p></div>";
        return newHtml;
    }

    /**
     * Builds the study report in the main WebView. It has a header with the class title and
     * today's date, then a table of every item title beside its value, then one row per stored
     * exam result with its score. The average score is added when at least one result was read.
     */
    private void showReport() {

        showLessonGrid();

        String newHtml = buildHtmlHeader();

        newHtml += "<div style=\"direction: rtl; text-align: right; font-family: tahoma; font-size: medium; margin-top: 1em;\">";

        newHtml += "<p style=\"margin: .2em .5em .2em .5em;\">\u06af\u0632\u0627\u0631\u0634 \u062f\u0648\u0631\u0647 \u0622\u0645\u0648\u0632\u0634\u06cc " + classTitle + "</p>";
        newHtml += "<p style=\"margin: .2em .5em .2em .5em;\">\u062a\u0627\u0631\u06cc\u062e : " + formatDate(Calendar.getInstance(), " ") + " </p>";

        // Part

        newHtml += "<div class=\"DivLogoFa\"><img src=\"ABF71D51.png\" /><span>\u06af\u0632\u0627\u0631\u0634 \u0645\u0637\u0627\u0644\u0639\u0647 \u062f\u0631\u0633\u0647\u0627\u06cc \u062f\u0648\u0631\u0647 \u0622\u0645\u0648\u0632\u0634\u06cc</span></div>";
        newHtml += "<div class=\"DivBorder p-fa\">";
        newHtml += "<table border=\"1\" style=\"width:100%; border-collapse: collapse; \">";

        for (int i = 0; i < titles.size(); i++) {
            String title = titles.get(i);
            // One fixed title is left out of the table, and '|' in titles becomes a line break.
            if (title.equals("\u0633\u0627\u06cc\u0631 \u062f\u0631\u0633\u0647\u0627")) continue;
            newHtml += "<tr><td style=\"text-align: center; color: #FFFFFF; background-color: #2196F3; padding: .2em .5em .2em .5em; font-size: small;\">";
            newHtml += title.replace("|", "<br />");
            newHtml += "</td><td style=\"padding: .2em .5em .2em .5em; white-space: nowrap;\">";
            newHtml += values.get(i);
            newHtml += "</td></tr>";
        }

        newHtml += "</table>";
        newHtml += "</div>";

        // Evaluations

        newHtml += "<div class=\"DivLogoFa\"><img src=\"ABF71D51.png\" /><span>\u06af\u0632\u0627\u0631\u0634 \u0627\u0631\u0632\u0634\u06cc\u0627\u0628\u06cc \u062f\u0631\u0633\u0647\u0627\u06cc \u062f\u0648\u0631\u0647 \u0622\u0645\u0648\u0632\u0634\u06cc</span></div>";
        newHtml += "<div class=\"DivBorder p-fa\">";

        int cnt = 0;
        int summary = 0;
        try {

            // Result files are listed from ExamFileStore's question folder and sorted, so rows
            // follow file-name order.
            ExamFileStore storage = new ExamFileStore(getApplicationContext());
            File folder = storage.getQuestionDir();
            File[] flist = folder.listFiles();
            Arrays.sort(flist);

            newHtml += "<table border=\"1\" style=\"width:100%; border-collapse: collapse; font-size: small; direction: rtl;\">";

            for (File file : flist) {
                List<String> lines = storage.readLines(file);
                // A result needs exactly six lines: item number, exam name, date, answering
                // seconds, right answers, and a count that is added to the right answers to give
                // the total. Files with any other line count are skipped.
                if (lines.size() != 6) continue;
                int tag = Integer.parseInt(lines.get(0));
                String exName = lines.get(1);
                String exDate = lines.get(2);
                String duration = lines.get(3);
                int rights = Integer.parseInt(lines.get(4));
                int total = Integer.parseInt(lines.get(5));
                total += rights; // answered questions in total


                newHtml += "<tr><td style=\"text-align: center; color: #FFFFFF; background-color: #00ACC1;" +
                        "padding: .2em;\">";
                // The stored item number is 1-based, so item 3 shows titles[2].
                newHtml += titles.get(tag - 1).replace("|", "<br />");
                newHtml += "<hr />";
                newHtml += "[" + exName.replace("|", "-") + "]";
                newHtml += "</td><td style=\"text-align: right;" +
                        "padding: .2em; white-space: nowrap;\">";
                newHtml += "\u062a\u0627\u0631\u06cc\u062e: " + exDate + "<br />";
                newHtml += "\u0645\u062f\u062a \u067e\u0627\u0633\u062e\u06af\u0648\u06cc\u06cc: " + duration + " \u062b\u0627\u0646\u06cc\u0647 <br />";
                newHtml += "\u067e\u0627\u0633\u062e\u0647\u0627\u06cc \u0635\u062d\u06cc\u062d: " + String.valueOf(rights) + " \u0627\u0632 " + String.valueOf(total) + "<br />";

                int score = 0;
                // Integer percentage: 7 right plus 3 in the sixth line gives a total of 10 and a
                // score of 70. A total of zero scores 0.
                if (total != 0) score = (rights * 100) / total;
                newHtml += "\u0627\u0645\u062a\u06cc\u0627\u0632 \u06a9\u0633\u0628 \u0634\u062f\u0647: " + score + " % ";
                summary += score;
                cnt += 1;

                newHtml += "</td></tr>";
            }

            newHtml += "</table>";

        } catch (Exception ex) {
        }

        // Any exception while reading results ends the table early. When no results were counted,
        // an explanatory paragraph appears instead of an average.
        if (cnt < 1) {
            newHtml += "<p style=\"text-align: right; color: #00838F;\">\u0634\u0645\u0627 \u0647\u0646\u0648\u0632 \u062f\u0631 \u0627\u0631\u0632\u0634\u06cc\u0627\u0628\u06cc \u0622\u0641\u0644\u0627\u06cc\u0646 \u062f\u0631\u0633\u0647\u0627 \u0634\u0631\u06a9\u062a \u0646\u06a9\u0631\u062f\u0647 \u0627\u06cc\u062f" +
                    " \u0648 \u06cc\u0627 \u062f\u0648\u0631\u0647 \u0622\u0645\u0648\u0632\u0634\u06cc \u0634\u0645\u0627 \u0641\u0627\u0642\u062f \u062a\u0645\u0631\u06cc\u0646\u0627\u062a \u0627\u0631\u0632\u0634\u06cc\u0627\u0628\u06cc \u0622\u0641\u0644\u0627\u06cc\u0646 \u0645\u06cc \u0628\u0627\u0634\u062f.</p>";
        }

        newHtml += "</div>";

        // The average is integer division of the summed percentages: scores 70 and 85 give 155 / 2
        // = 77.
        if (cnt > 0) { // total score
            newHtml += "<div style=\"text-align: center; color: #FFFF8D; background-color: #00695C; font-weight: bold; padding: .5em 1em .5em 1em;\">";
            newHtml += "\u062c\u0645\u0639 \u0627\u0645\u062a\u06cc\u0627\u0632\u0627\u062a \u06a9\u0633\u0628 \u0634\u062f\u0647: " + String.valueOf(summary / cnt) + " % </div>";
        }

        newHtml += "</div>";
        newHtml += buildFooter();

        newHtml += "</body></html>";

        // Show page
        lessonWebView.loadDataWithBaseURL("file:///android_asset/Data/res/", newHtml, "text/html", "UTF-8", null);
    }

    /**
     * Builds the about page: a logo, then the lines of the Data/res asset ABE71D14.png read as
     * UTF-8 text and joined without separators, then a fixed rights and contact block and the
     * footer. Elements in that text with class WideImage get a max-width instead.
     */
    private void showAboutPage() {

        showLessonGrid();

        String newHtml = buildHtmlHeader();

        newHtml += "<div style=\"text-align: center; width: 100%; padding: 24px 0 0 0;\">";
        newHtml += "<img src=\"ABF71D40.png\" style=\"width: 250px; height: auto;\" alt=\"\u0622\u0645\u0648\u0632\u0634\u06af\u0627\u0647 \u0645\u062c\u0627\u0632\u06cc \u0646\u0645\u0648\u0646\u0647\" />";
        newHtml += "</div>";
        newHtml += "<div style=\"text-align: justify;\">";

        String tag;

        try {
            InputStream fileStream = getAssets().open("Data/res/ABE71D14.png");
            BufferedReader reader = new BufferedReader(new InputStreamReader(fileStream, Charset.forName("UTF-8")));
            if ((tag = reader.readLine()) != null) {
                // Remove the BOM from the first line
                tag = tag.replace(String.valueOf((char) 65279), "");
                newHtml += tag;
                while ((tag = reader.readLine()) != null) {
                    newHtml += tag;
                }
            }
            reader.close();
            fileStream.close();
        } catch (Exception ex) {
        }

        newHtml += "<div class=\"DivLogoFa\"><img src=\"ABF71D23.png\" /><span>\u062f\u0631\u0628\u0627\u0631\u0647 ...</span></div>" +
                " <div class=\"DivBorder p-fa\"><p style=\"margin-top: 0;\">";
        newHtml += "\u0643\u0644\u06cc\u0647 \u062d\u0642\u0648\u0642 \u0645\u0627\u062f\u06cc \u0648 \u0645\u0639\u0646\u0648\u06cc \u0627\u06cc\u0646 \u0627\u062b\u0631 \u0628\u0627 \u0627\u0633\u062a\u0646\u0627\u062f \u0628\u0647 \u0645\u0627\u062f\u0647 8 \u0642\u0627\u0646\u0648\u0646 \u062d\u0645\u0627\u06cc\u062a \u0627\u0632 \u067e\u062f\u06cc\u062f\u0622\u0648\u0631\u0646\u062f\u06af\u0627\u0646 \u0646\u0631\u0645 \u0627\u0641\u0632\u0627\u0631\u0647\u0627\u06cc \u0631\u0627\u06cc\u0627\u0646\u0647 \u0627\u06cc \u0645\u0635\u0648\u0628 \u0645\u062c\u0644\u0633 \u0634\u0648\u0631\u0627\u06cc \u0627\u0633\u0644\u0627\u0645\u06cc \u0648 \u0622\u06cc\u06cc\u0646 \u0646\u0627\u0645\u0647 \u0627\u062c\u0631\u0627\u06cc\u06cc \u0642\u0627\u0646\u0648\u0646 \u0645\u0630\u0643\u0648\u0631 \u060c \u0645\u062d\u0641\u0648\u0638 \u0628\u0648\u062f\u0647 \u0648 \u0647\u0631\u06af\u0648\u0646\u0647 \u062a\u0643\u062b\u06cc\u0631 \u0648 \u062a\u0648\u0632\u06cc\u0639 \u0622\u0646 \u0628\u062f\u0648\u0646 \u0627\u062e\u0630 \u0645\u062c\u0648\u0632 \u0643\u062a\u0628\u06cc \u0646\u0627\u0634\u0631 \u067e\u06cc\u06af\u0631\u062f \u0642\u0627\u0646\u0648\u0646\u06cc \u062f\u0627\u0631\u062f.";
        newHtml += "</p><p>";
        newHtml += "\u0646\u0634\u0627\u0646\u06cc \u0633\u0627\u06cc\u062a \u0627\u06cc\u0646\u062a\u0631\u0646\u062a\u06cc:<br/> www.learning-center.example";
        newHtml += "<br />";
        newHtml += "\u0646\u0634\u0627\u0646\u06cc \u067e\u0633\u062a \u0627\u0644\u0643\u062a\u0631\u0648\u0646\u06cc\u0643:<br/> info@learning-center.example";
        newHtml += "</p></div></div>";
        newHtml += buildFooter();

        newHtml += "</body></html>";

        // Limit wide images to the screen width
        try {
            DisplayMetrics displaymetrics = new DisplayMetrics();
            WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            wm.getDefaultDisplay().getMetrics(displaymetrics);
            // One tenth of the screen width in CSS pixels, times nine, gives the cap. 360 gives 36
            // and a max-width of 324, which is 90 percent after truncation.
            int scrWidth = (int) (displaymetrics.widthPixels / displaymetrics.density / 10f);
            newHtml = newHtml.replace("class=\"WideImage\"",
                    "style=\"max-width:" + String.valueOf(scrWidth * 9) + "px;\"");
        } catch (Exception ex) {
        }

        // Show page
        lessonWebView.loadDataWithBaseURL("file:///android_asset/Data/res/", newHtml, "text/html", "UTF-8", null);
    }

    // HTML header
    private String buildHtmlHeader() {
        // Opening markup shared by the generated pages: UTF-8 declarations, language fa, the title
        // and the ABF71D15.css stylesheet, resolved against the base each caller passes to
        // loadDataWithBaseURL. It ends inside an open body element, which each caller closes.
        String newHtml = "<!DOCTYPE html> "
                + "<html xmlns=\"http://www.w3.org/1999/xhtml\"> ";
        newHtml += "<head> ";
        newHtml += "<meta charset=\"utf-8\" /> ";
        newHtml += "<title>\u0622\u0645\u0648\u0632\u0634\u06af\u0627\u0647 \u0645\u062c\u0627\u0632\u06cc \u0646\u0645\u0648\u0646\u0647</title>";
        newHtml += "<meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\" />";
        newHtml += "<meta http-equiv=\"Content-Language\" content=\"fa\" />";
        newHtml += "<link rel=\"stylesheet\" type=\"text/css\" href=\"ABF71D15.css\" media=\"all\"/>";
        newHtml += "</head> <body> ";
        return newHtml;
    }

    /**
     * Posts one progress update 100 ms ahead, only while playing; the runnable then keeps
     * reposting itself until removeCallbacks clears it.
     */
    private void scheduleProgressUpdate() {
        if (playState != PlayState.isPlaying) return;
        handler.postDelayed(progressRunnable, 100);
    }

    /**
     * Sets the seek bar percentage and the elapsed mm:ss text, then reposts itself every 100 ms.
     * At 125400 ms of 245678, progress is 51 and the text is 02:05, from 2 minutes and 125 − 120 =
     * 5 seconds.
     */
    private final Runnable progressRunnable = new Runnable() {
        @SuppressLint("DefaultLocale")
        @Override
        public void run() {
            long total = player.getDuration();
            long currentDuration = player.getCurrentPosition();
            long progress = currentDuration * 100 / total;
            songProgressBar.setProgress((int) progress);

            durationText.setText(String.format(Locale.ENGLISH, "%02d:%02d",
                    TimeUnit.MILLISECONDS.toMinutes(currentDuration),
                    TimeUnit.MILLISECONDS.toSeconds(currentDuration) -
                            TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(currentDuration))));

            handler.postDelayed(this, 100);
        }
    };

    /**
     * Stops any current playback, resets the player, remembers the file and prepares it. The
     * prepared listener then starts playback and shows the bar.
     */
    private void playAudio(String player_file) {
        if (player.isPlaying()) player.stop();
        player.reset();

        currentAudio = player_file;
        prepareAudio();
    }

    /**
     * Returns the player, seek bar, button and time text to the stopped state. removeCallbacks
     * runs after scheduleProgressUpdate, so an update posted while still playing is removed too.
     * Exceptions are swallowed so the callers in back handling and onDestroy carry on.
     */
    private void stopPlayback() {
        try {
            songProgressBar.setProgress(0);
            songProgressBar.setEnabled(false);
            scheduleProgressUpdate();
            playButton.setImageResource(R.drawable.baseline_play_arrow_white_48);
            handler.removeCallbacks(progressRunnable);
            durationText.setText("");
            player.stop();
            player.reset();
            playState = PlayState.isStop;
        } catch (Exception ex) {
        }
    }

    /**
     * Stores a check mark and today's date for selectedLesson through ExamFileStore. Called when
     * the last item of the course is opened, and skipped when no lesson number was passed.
     */
    private void recordCompletion() {
        if (selectedLesson < 0) return;

        String exMsg = "\u2713 " + formatDate(Calendar.getInstance(), " ");

        ExamFileStore storage = new ExamFileStore(getApplicationContext());
        storage.saveText(selectedLesson, exMsg);
    }

    // Background color reader
    private String readBackgroundColor(String medFileName) {
        // Scans the same three-line records as loadClassroomHtml and returns the value of the
        // first background record. It returns white, "255;255;255", if none is found, if the file
        // is missing, or if parsing stops at a short tag line first.
        String backgroundColor = "255;255;255";

        try {
            InputStream fileStream;
            fileStream = getAssets().open("Classroom/" + medFileName);
            if (fileStream != null) {
                String tag;
                BufferedReader reader = new BufferedReader(new InputStreamReader(fileStream, Charset.forName("UTF-8")));
                while ((tag = reader.readLine()) != null) {
                    // Remove the BOM from the line
                    tag = tag.replace(String.valueOf((char) 65279), "");
                    if (tag.length() < 2) break;
                    // Tag value
                    String value;
                    if ((value = reader.readLine()) == null) break;
                    // The third line of each record is read only to keep the reader aligned on
                    // record boundaries.
                    if (reader.readLine() == null) break;
                    if (tag.equals(backgroundTag)) {
                        backgroundColor = value;
                        break;
                    }
                }
                reader.close();
                fileStream.close();
            }
        } catch (Exception ex) {
        }

        return backgroundColor;
    }

    /**
     * Pauses only real playback and marks it isPause, so the play button resumes from the same
     * place after returning. A stopped or paused player is left as it is.
     */
    @Override
    protected void onPause() {
        try {
            if (playState == PlayState.isPlaying) {
                playButton.setImageResource(R.drawable.baseline_play_arrow_white_48);
                player.pause();
                playState = PlayState.isPause;
            }
        } catch (Exception ex) {
        }
        super.onPause();
    }


    /**
     * Stops before releasing; after release the player cannot be used again, and this is the last
     * step in the activity's life.
     */
    @Override
    protected void onDestroy() {
        stopPlayback();
        player.release();
        super.onDestroy();
    }

    /**
     * isStop also covers a player that failed to prepare.
     */
    enum PlayState {
        isPlaying, isPause, isStop
    }

    /**
     * Web view client
     */

    private class ClassroomWebViewClient extends WebViewClient {

        /**
         * Both overloads behave alike: the URL is trimmed and passed to handleUrl. If it is not
         * consumed, the default handling decides, and if anything throws, the load is blocked by
         * returning true.
         */
        @TargetApi(Build.VERSION_CODES.N)
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            try {
                String url = request.getUrl().toString().trim();
                if (!handleUrl(url)) return super.shouldOverrideUrlLoading(view, request);
            } catch (Exception ex) {
            }
            return true;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            try {
                url = url.trim();
                if (!handleUrl(url)) return super.shouldOverrideUrlLoading(view, url);
            } catch (Exception ex) {
            }
            return true;
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            try {

                String errorUrl;
                // On SDK 21 and later the failing request's URL is used, otherwise the WebView's
                // current URL.
                if (Build.VERSION.SDK_INT >= 21)
                    errorUrl = request.getUrl().toString();
                else
                    errorUrl = view.getUrl();

                // Only failures of the remote in-app page are handled here: a centred toast is
                // shown, loading stops and the exit confirmation is armed, so one more back press
                // leaves. Other errors go to the default handler.
                if (errorUrl.trim().toLowerCase().contains("/inapp")) {
                    Toast toast = Toast.makeText(getBaseContext(), "\u062e\u0637\u0627 \u062f\u0631 \u0648\u0631\u0648\u062f \u0628\u0647 \u0622\u0645\u0648\u0632\u0634\u06af\u0627\u0647 \u0645\u062c\u0627\u0632\u06cc\n\u0627\u062a\u0635\u0627\u0644 \u0628\u0647 \u0634\u0628\u06a9\u0647 \u0627\u06cc\u0646\u062a\u0631\u0646\u062a \u0631\u0627 \u0628\u0631\u0631\u0633\u06cc \u0646\u0645\u0627\u06cc\u06cc\u062f.", Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    view.stopLoading();
                    confirmExit();
                } else
                    super.onReceivedError(view, request, error);
            } catch (Exception ex) {
            }
        }

    }

    /**
     * Back closes the overlay dialog first. Next it stops any playing or paused audio and hides
     * the bar, and only then tries WebView back navigation or the two-press exit.
     */
    @Override
    public void onBackPressed() {
        if (alertDialog.getVisibility() == View.VISIBLE) alertDialog.setVisibility(View.GONE);
        else if (playState != PlayState.isStop) {
            stopPlayback();
            mediaPlayerLayout.setVisibility(View.GONE);
        } else
            navigateBack();
    }

}
