/*
 * List adapter for a two-speaker conversation. Each row shows a speaker label that alternates by
 * position, with even rows taking the first name and odd rows the second. Under the label go the
 * entries at the same position in the two text lists.
 */
package org.zalmezo.completeielts2demo;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

class ConversationAdapter extends ArrayAdapter<String> {
    private final Context context;
    /**
     * Both lists are indexed by row position. The row count comes from list1, so list2 needs at
     * least as many entries.
     */
    private final List<String> list1;
    private final List<String> list2;
    private final String text1;
    private final String text2;

    public ConversationAdapter(Context context, List<String> lst1, List<String> lst2, String txt1, String txt2) {
        super(context, R.layout.conv_listview_layout, lst1);
        this.context = context;
        this.list1 = lst1;
        this.list2 = lst2;
        // Names get a trailing colon here, e.g. "A" becomes "A:".
        this.text1 = txt1 + ":";
        this.text2 = txt2 + ":";
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = null;
        try {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (inflater != null)
                rowView = inflater.inflate(R.layout.conv_listview_layout, parent, false);
            if (rowView == null)
                return null;
            TextView textView1 = rowView.findViewById(R.id.conv_listview_text1);
            textView1.setText((position % 2 == 0) ? text1 : text2);
            TextView textView2 = rowView.findViewById(R.id.conv_listview_text2);
            textView2.setText(list1.get(position));
            TextView textView3 = rowView.findViewById(R.id.conv_listview_text3);
            textView3.setText(list2.get(position));
        } catch (Exception ig) {
        }
        return rowView;
    }
}
