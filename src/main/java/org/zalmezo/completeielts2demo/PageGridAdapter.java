/*
 * RecyclerView adapter for a grid of numbered pages in which one page is selected. Cells show
 * 1-based numbers. Tapping or long-pressing a cell stores its position as selectedPage and rebinds
 * the whole grid, so the old cell turns white and the new one turns red and selected.
 */
package org.zalmezo.completeielts2demo;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class PageGridAdapter extends RecyclerView.Adapter<PageGridAdapter.PageHolder> {

    /**
     * Fixed at construction; the grid never changes size afterwards.
     */
    private int pageCount = 0;
    /**
     * 0-based position; the first page starts selected.
     */
    private int selectedPage = 0;

    public PageGridAdapter(int n) {
        pageCount = n;
    }

    @Override
    public int getItemCount() {
        return pageCount;
    }

    @Override
    public PageGridAdapter.PageHolder onCreateViewHolder(ViewGroup parent, int type) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.lesson_grid_element, parent, false);
        return new PageHolder(view);
    }

    @Override
    public void onBindViewHolder(PageGridAdapter.PageHolder holder, int position) {
        try {
            // Positions are 0-based, so position 0 shows 1.
            holder.numberText.setText(String.valueOf(position + 1));
            if (position == selectedPage) {
                holder.numberText.setSelected(true);
                holder.numberText.setTextColor(Color.rgb(198, 40, 40));
            } else {
                holder.numberText.setSelected(false);
                holder.numberText.setTextColor(Color.WHITE);
            }
        } catch (Exception ig) {
        }
    }

    public class PageHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

        private TextView numberText;

        private PageHolder(View root) {
            super(root);

            numberText = root.findViewById(R.id.grid_page_number);
            numberText.setOnClickListener(this);
            numberText.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View view) {
            selectedPage = getAdapterPosition();
            // Every cell is rebound, because the previously selected cell has to be redrawn as
            // unselected too.
            PageGridAdapter.this.notifyDataSetChanged();
        }


        @Override
        public boolean onLongClick(View view) {
            selectedPage = getAdapterPosition();
            PageGridAdapter.this.notifyDataSetChanged();
            // Returning true consumes the long press, so no click follows it.
            return true;
        }
    }

}
