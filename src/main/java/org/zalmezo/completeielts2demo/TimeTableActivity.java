/*
 * Shows a study timetable in a WebView. Lessons arrive through the intent as parallel lists of
 * codes, values and titles, and each shown title gets a run of day numbers and dates from
 * PersianDateFormatter. The start date and the days per lesson are restored from shared
 * preferences in onCreate and saved in onDestroy. A settings bar with two spinners picks the
 * lesson that starts today and the days per lesson; confirming runs readSpinners, which shifts the
 * start date and has renderTable rebuild the whole page. Back first closes the settings bar, then
 * needs a second press within five seconds to leave.
 */
package org.zalmezo.completeielts2demo;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.design.widget.FloatingActionButton;
import android.view.View;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class TimeTableActivity extends Activity {

    private WebView webView;
    /**
     * Parallel lists from the intent with one entry per lesson, so an index selects the same
     * lesson in each.
     */
    private ArrayList<String> codes;
    private ArrayList<String> values;
    private ArrayList<String> titles;
    private CountDownTimer timer = null;
    /**
     * True when the next back press only arms the exit. confirmExit clears it, and its five-second
     * timer sets it again.
     */
    private boolean backArmed = true;
    private Toast backToast = null;
    private RelativeLayout mediaBar = null;
    private String classTitle = "";
    /**
     * Days per lesson: 1 to 5 from the spinner, 1 by default.
     */
    private int duration = 1;
    /**
     * Date of day 1 in the table; it is the current date unless a saved date is restored.
     */
    private Calendar calendar = Calendar.getInstance();


    /**
     * The separator goes between date parts: a space in the header, a line break in table cells.
     */
    private String formatDate(Calendar calendar, String separator) {
        PersianDateFormatter pdf = new PersianDateFormatter();
        return pdf.format(calendar, separator);
    }


    /**
     * Reads the start date as yyyy-MM-dd. Duration is read only when a date was saved, and a parse
     * failure leaves the current date and duration as they were.
     */
    private void restoreState() {
        try {
            SharedPreferences pref = getSharedPreferences(getPackageName(), MODE_PRIVATE);
            String temp = pref.getString("TimeTableDate", "");
            if (!temp.equals("")) {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
                Date date = sdf.parse(temp);
                calendar.setTime(date);
                duration = pref.getInt("TimeTableDuration", 1);
            }
        } catch (Exception ig) {
        }
    }


    /**
     * Writes under the same keys restoreState reads; Locale.ENGLISH keeps the date text in the
     * form its parser expects.
     */
    private void saveState() {
        try {
            SharedPreferences pref = getSharedPreferences(getPackageName(), MODE_PRIVATE);
            SharedPreferences.Editor ed = pref.edit();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
            String date = sdf.format(calendar.getTime());
            ed.putString("TimeTableDate", date);
            ed.putInt("TimeTableDuration", duration);
            ed.apply();
        } catch (Exception ig) {
        }
    }

    private void confirmExit() {
        // Exit only on a second back press within five seconds.
        final Toast toast = Toast.makeText(getBaseContext(), "جهت خروج گزینه بازگشت را مجددا انتخاب نمایید.", Toast.LENGTH_SHORT);
        if (backArmed) {
            toast.show();
            backToast = toast;
            // A single 5000 ms interval. onFinish re-arms the first stage, so a later press must
            // start over.
            timer = new CountDownTimer(5000, 5000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    toast.show();
                }

                @Override
                public void onFinish() {
                    backArmed = true;
                }
            };
            timer.start();
            backArmed = false;
        } else {
            // Cancels the pending timer and toast so neither fires after the activity finishes.
            if (timer != null) {
                timer.cancel();
                backToast.cancel();
                timer = null;
            }
            finish();
        }
    }


    /**
     * The stylesheet is linked by bare file name, which resolves against the asset base URL passed
     * in renderTable.
     */
    private String buildHead() {
        String html = "";
        html += "<!DOCTYPE html> ";
        html += "<html xmlns=\"http://www.w3.org/1999/xhtml\"> ";
        html += "<head> ";
        html += "<meta charset=\"utf-8\" /> ";
        html += "<title>آکادمی نمونه</title>";
        html += "<meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\" />";
        html += "<meta http-equiv=\"Content-Language\" content=\"fa\" />";
        html += "<link rel=\"stylesheet\" type=\"text/css\" href=\"ABF71D15.css\" media=\"all\"/>";
        html += "</head> <body> ";
        return html;
    }


    private void readSpinners() {
        // Spinner positions are 0-based, so position p means lesson p + 1 or p + 1 days.
        int begin = ((Spinner) findViewById(R.id.lesson_spinner)).getSelectedItemPosition() + 1;
        duration = ((Spinner) findViewById(R.id.duration_spinner)).getSelectedItemPosition() + 1;
        // Clamping covers getSelectedItemPosition returning -1 when nothing is selected.
        begin = (begin < 1) ? 1 : begin;
        duration = (duration < 1) ? 1 : duration;
        // Starts from the current moment, not the saved date, so each confirm re-anchors the table
        // on today.
        calendar = Calendar.getInstance();
        // Moves the start back so lesson `begin` starts today, e.g. begin 3, duration 2 starts
        // four days ago; skipped rows before it take no days.
        int dated = 0;
        // Counts only rows that renderTable will show, matching the way it hands out days.
        for (int i = 0; i < begin - 1 && i < titles.size(); i++)
            if (!titles.get(i).equals("سایر درسها")) dated++;
        calendar.add(Calendar.DATE, -(duration * dated));
        renderTable();
    }


    /**
     * Works on a clone of calendar, so every render starts from the same day 1. Each shown lesson
     * takes dur consecutive day numbers and dates: with duration 2 the first lesson gets days 1
     * and 2 and the next gets 3 and 4. Rows whose title equals the string tested below are left
     * out and take no days.
     */
    private void renderTable() {
        Calendar tmpCal = (Calendar) calendar.clone();
        int day = 1;
        int dur = duration;
        String html = buildHead()
                + "<div style=\"direction: rtl; text-align: right; font-family: tahoma; font-size: medium; margin-top:1em;\">";
        html += "<p style=\"margin: .2em .5em .2em .5em;\">جدول برنامه ریزی دوره آموزشی " + classTitle + "</p>";
        html += "<p style=\"margin: .2em .5em .2em .5em;\">تاریخ : " + formatDate(Calendar.getInstance(), " ") + " </p>";
        html += "<div class=\"DivLogoFa\"><img src=\"ABF71D51.png\" /><span>جدول برنامه ریزی درسهای دوره آموزشی</span></div>";
        html += "<div class=\"DivBorder p-fa\">";
        html += "<table border=\"1\" style=\"width:100%; border-collapse: collapse; \">";
        html += "<tr>";
        html += "<td colspan=\"2\" style=\"text-align: center; color: #FFFFFF; background-color: #1E88E5; padding: .5em;\">";
        html += "تاریخ</td>";
        html += "<td style=\"text-align: center; color: #FFFFFF; background-color: #1E88E5; padding: .5em;\">";
        html += "سر فصل</td>";
        html += "</tr>";
        for (int i = 0; i < titles.size(); i++) {
            String temp = titles.get(i);
            if (!temp.equals("سایر درسها")) {
                html += "<tr><td style=\"text-align: center; color: #FFFFFF; background-color: #2196F3; padding: .2em .5em .2em .5em; font-size: small; white-space: nowrap;\">";
                // Writes dur - 1 numbers followed by breaks, then the last one closes the cell, so
                // each cell holds exactly dur numbers.
                for (int j = 0; j < dur - 1; j++) {
                    html += "روز " + day + "<br/>";
                    day++;
                }
                html += "روز " + day + "</td>";
                day++;
                html += "<td style=\"text-align: center; color: #FFFFFF; background-color: #2196F3; padding: .2em .5em .2em .5em; font-size: small;\">";
                for (int j = 0; j < dur; j++) {
                    // tmpCal moves one day per entry, so dates stay in step with day numbers
                    // across rows.
                    html += formatDate(tmpCal, "<br />") + "<br/>";
                    tmpCal.add(Calendar.DATE, 1);
                }
                html += "</td>";
                html += "<td style=\"text-align: right; color: #212121;padding: .2em 1em .2em 1em; line-height: 150%; font-size: small;\">";
                html += temp + "<br />";
                // i also indexes values, so it must line up with titles entry by entry.
                html += "<span style=\"direction: ltr;\">(" + values.get(i).replace("|", ": ") + ")</span>";
                html += "</td></tr>";
            }
        }
        html += "</table>";
        html += "</div></div>";
        html += buildFooter();
        html += "</body></html>";
        // With the Data/res asset folder as base URL, the stylesheet and images named by bare file
        // names load from there.
        webView.loadDataWithBaseURL("file:///android_asset/Data/res/", html, "text/html", "UTF-8", null);
    }


    private String buildFooter() {
        String html = "";
        html += "<br />";
        html += "<div style=\"font-size: x-small; margin: 1em .5em 0 .5em; border-top: 1px #dbdbdb solid; border-bottom: 1px #dbdbdb solid; padding: .5em; color: #757575; min-height: 48px;\">";
        html += "<img alt=\"\" src=\"ABF71D10.png\" style=\"float: left; margin-right: 1em; width: 48px; height: auto;\" />";
        html += "<p style=\"padding: 0 1em 0 1em;\"><span style=\"font-size: small;\">Example Academy ver " + getVersionCode() + "</span>";
        html += "<br />All rights reserved, Copyright © Example Author 2001-2019.</p></div>";
        return html;
    }


    /**
     * Returns 0 when the package info can't be read, so the footer still renders.
     */
    private int getVersionCode() {
        int n = 0;
        try {
            n = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (Exception ig) {
        }
        return n;
    }

    @Override
    public void onBackPressed() {
        // Back closes an open settings bar and brings back its button; this press doesn't count
        // toward exit.
        if (mediaBar.getVisibility() == View.VISIBLE) {
            mediaBar.setVisibility(View.GONE);
            findViewById(R.id.setfab).setVisibility(View.VISIBLE);
        } else
            confirmExit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_time_table);
        // Runs before the first renderTable, so the saved start date and duration shape the
        // initial table.
        restoreState();
        webView = findViewById(R.id.timetable_webView);
        webView.getSettings().setUseWideViewPort(false);
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setDefaultTextEncodingName("UTF-8");
        webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        webView.setScrollbarFadingEnabled(false);
        codes = getIntent().getStringArrayListExtra("cCode");
        values = getIntent().getStringArrayListExtra("cValue");
        titles = getIntent().getStringArrayListExtra("cTitle");
        // Titles are changed once here, so the spinner, the count in readSpinners and the table
        // all compare the same strings.
        for (int i = 0; i < titles.size(); i++) {
            String temp = titles.get(i).replace("|", ": ");
            titles.set(i, temp);
        }
        classTitle = getIntent().getStringExtra("cClassTitle");
        mediaBar = findViewById(R.id.timetable_mediabar);
        mediaBar.setVisibility(View.GONE);
        FloatingActionButton fab = findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                confirmExit();
            }
        });
        final FloatingActionButton setfab = findViewById(R.id.setfab);
        setfab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mediaBar.setVisibility(View.VISIBLE);
                setfab.setVisibility(View.GONE);
            }
        });
        FloatingActionButton confirmfab = findViewById(R.id.confirmfab);
        confirmfab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mediaBar.setVisibility(View.GONE);
                setfab.setVisibility(View.VISIBLE);
                readSpinners();
            }
        });
        findViewById(R.id.btnDialogClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mediaBar.setVisibility(View.GONE);
                setfab.setVisibility(View.VISIBLE);
            }
        });
        Spinner lessonSpinner = findViewById(R.id.lesson_spinner);
        // Spinner positions map straight to title indexes; nothing presets either spinner from the
        // restored values.
        ArrayAdapter<String> spinArrayAdapter1 = new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, titles);
        lessonSpinner.setAdapter(spinArrayAdapter1);
        Spinner durationSpinner = findViewById(R.id.duration_spinner);
        ArrayList<String> spArrayList2 = new ArrayList<>();
        spArrayList2.add("یک روز");
        spArrayList2.add("دو روز");
        spArrayList2.add("سه روز");
        spArrayList2.add("چهار روز");
        spArrayList2.add("پنج روز");
        ArrayAdapter<String> spinArrayAdapter2 = new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, spArrayList2);
        durationSpinner.setAdapter(spinArrayAdapter2);
        renderTable();
    }

    @Override
    protected void onDestroy() {
        // State is saved only here, so the last confirmed settings carry over to the next launch.
        saveState();
        super.onDestroy();
    }
}
