/*
 * Builds the launcher from a ClassroomLoader. The course config fills the title, subtitle and
 * lesson list, and each list row or button starts a viewer screen with string-list extras. A
 * lesson row passes its row's keys, values and labels along with the lesson index. Each of the
 * four buttons passes a single tag with every title, plus the captions or, for the timetable, the
 * subjects. The loader is kept for onResume, which reloads the captions so the list shows work
 * done in the viewer.
 */
package org.zalmezo.completeielts2demo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Collections;

/**
 * The launcher: the course's title and lessons from Classroom/cls, and the online classroom, help,
 * report and timetable.
 */
public class MainActivity extends Activity {
    private ClassroomLoader loader;
    private LessonAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        loader = new ClassroomLoader(this);
        // A failed load only shows a toast, and the screen is still built from loader.config, so
        // the lines below read that config even when loading has failed.
        if (!loader.loadClassroom())
            Toast.makeText(this, R.string.main_load_error, Toast.LENGTH_LONG).show();
        final ClassroomLoader.ClassroomConfig config = loader.config;
        ((TextView) findViewById(R.id.main_title)).setText(config.title);
        ((TextView) findViewById(R.id.main_subtitle)).setText(config.subtitle);

        // A lesson's icon is named after the kind of its row's first item.
        ArrayList<String> icons = new ArrayList<>();
        for (ClassroomLoader.LessonRow row : config.groups)
            icons.add(row.keys.get(0).replace("<", "").replace(">", ""));
        adapter = new LessonAdapter(this, config.titles, loader.captions, icons);
        ListView lessons = findViewById(R.id.main_lessons);
        lessons.setAdapter(adapter);
        lessons.setOnItemClickListener((parent, view, position, id) -> {
            // Taps on rows past the last group open nothing, since the adapter is built from the
            // titles and captions rather than from the groups.
            if (position >= config.groups.size()) return;
            ClassroomLoader.LessonRow row = config.groups.get(position);
            Intent intent = new Intent(this, BookViewActivity.class);
            intent.putStringArrayListExtra("cCode", row.keys);
            intent.putStringArrayListExtra("cValue", row.values);
            intent.putStringArrayListExtra("cTitle", row.labels);
            intent.putExtra("cClassTitle", config.title);
            intent.putExtra("SelectedLesson", position);
            startActivity(intent);
        });

        setButton(R.id.main_classroom, BookViewActivity.class, loader.classroomTag, loader.captions);
        setButton(R.id.main_help, BookViewActivity.class, loader.helpTag, loader.captions);
        setButton(R.id.main_report, BookViewActivity.class, loader.reportTag, loader.captions);
        setButton(R.id.main_timetable, TimeTableActivity.class, loader.timetableTag, config.subjects);
    }

    /** The screen gets one item, the tag, with every lesson's title and value. */
    private void setButton(int id, Class<?> screen, String tag, ArrayList<String> values) {
        // The lists are copied when the button is clicked, so the extras carry the titles and
        // values as they are at that moment. Unlike the lesson rows, no SelectedLesson extra is
        // sent.
        findViewById(id).setOnClickListener(view -> {
            Intent intent = new Intent(this, screen);
            intent.putStringArrayListExtra("cCode", new ArrayList<>(Collections.singletonList(tag)));
            intent.putStringArrayListExtra("cTitle", new ArrayList<>(loader.config.titles));
            intent.putStringArrayListExtra("cValue", new ArrayList<>(values));
            intent.putExtra("cClassTitle", loader.config.title);
            startActivity(intent);
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A lesson finished in the viewer shows its date when the list comes back.
        loader.loadCaptions();
        // Without this call, the list keeps drawing the captions it had before.
        adapter.notifyDataSetChanged();
    }
}
