/*
 * Binds map-based rows as SimpleAdapter does, then paints rows in alternating background colours
 * and gives one chosen position a highlight colour instead. select stores that position and
 * redraws the list.
 */
package com.app.msergiofc.gasosa;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleAdapter;

import java.util.List;
import java.util.Map;

public class MeuAdapter extends SimpleAdapter {

    private Context cont;
    /**
     * Position to highlight, or -1 for none.
     */
    private int selected = -1;

    public MeuAdapter(Context context, List<? extends Map<String, ?>> data,
                                int resource, String[] from, int[] to) {
            super(context, data, resource, from, to);

            cont = context;
        }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Every bound view is repainted, so a recycled view never keeps an old highlight.
        View v = super.getView(position, convertView, parent);

        if(position % 2 == 1) {
            // Set a background color for ListView regular row/item
            v.setBackgroundColor(parent.getResources().getColor(R.color.rowBackground));
        }
        else {
            // Set the background color for alternate row/item
            v.setBackgroundColor(parent.getResources().getColor(R.color.rowBackgroundZeb));
        }

        if (selected != -1 && position == selected) {
            v.setBackgroundColor(parent.getResources().getColor(R.color.rowBackgroundSel));
        }

        return v;
    }

    /**
     * Refreshes all rows so the earlier highlight is replaced; passing -1 clears it.
     */
    public void select(int pos) {
        selected = pos;
        notifyDataSetChanged();
    }


}
