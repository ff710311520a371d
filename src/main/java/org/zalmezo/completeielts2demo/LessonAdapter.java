/*
 * List adapter for lessons. Each row takes a title, a subtitle and an icon name from three lists
 * at the same position. The title's | separator is shown as ": ", and the icon is decoded from a
 * PNG in the Data/res asset folder.
 */
package org.zalmezo.completeielts2demo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.InputStream;
import java.util.List;

class LessonAdapter extends ArrayAdapter<String> {
    private final Context context;
    private final List<String> list1;
    private final List<String> list2;
    /**
     * Icon base names; ".png" is appended and the Data/res asset folder prepended when loading.
     */
    private final List<String> list3;

    public LessonAdapter(Context context, List<String> lst1, List<String> lst2, List<String> lst3) {
        super(context, R.layout.lessons_listview_layout, lst1);
        this.context = context;
        this.list1 = lst1;
        this.list2 = lst2;
        this.list3 = lst3;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = null;
        try {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (inflater != null)
                rowView = inflater.inflate(R.layout.lessons_listview_layout, parent, false);

            if (rowView == null)
                return null;
            TextView textView1 = rowView.findViewById(R.id.lessons_listview_text1);
            // For example, "1|Intro" is shown as "1: Intro".
            String txt1 = list1.get(position).replace("|", ": ");
            textView1.setText(txt1);
            TextView textView2 = rowView.findViewById(R.id.lessons_listview_text2);
            textView2.setText(list2.get(position));
            String icon = list3.get(position);
            InputStream open = context.getAssets().open("Data/res/" + icon + ".png");
            Bitmap bitmap = BitmapFactory.decodeStream(open);
            open.close();
            ImageView imageView = rowView.findViewById(R.id.lessons_listview_icon);
            imageView.setImageBitmap(bitmap);
        } catch (Exception ig) {
        }
        return rowView;
    }
}
