/*
 * Array adapter that colours each row's text from SelectFactory.list_colours. The colour is
 * matched by the item's place in the constructor's list, not by its row in the filtered view. A
 * colour string has any "!" removed and is then parsed. A null list, an out-of-range index or a
 * parse failure gives the row the colours its text view first had.
 */
package com.valtefen.kisaan.net.utils;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.valtefen.kisaan.net.add.SelectFactory;

import java.util.List;

public class SearchAdapter<T> extends ArrayAdapter<T> {

    private final List<T> allItems;
    private ColorStateList defaultColors;

    public SearchAdapter(Context context, int resource, List<T> objects) {
        super(context, resource, objects);
        this.allItems = objects;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        TextView text = view instanceof TextView ? (TextView) view : (TextView) view.findViewById(android.R.id.text1);
        if (text == null) {
            return view;
        }
        // Captured once, from the first text view seen and before any colour is set, so recycled
        // rows can be reset to the layout colours.
        if (defaultColors == null) {
            defaultColors = text.getTextColors();
        }
        // The list may be filtered: take the colour of the item's place in the full list
        int index = allItems.indexOf(getItem(position));
        List<String> colours = SelectFactory.list_colours;
        // indexOf uses equals, so equal items share the first match's colour, and -1 goes to the
        // default branch.
        if (colours != null && index >= 0 && index < colours.size()) {
            try {
                text.setTextColor(Color.parseColor(colours.get(index).replace("!", "").trim()));
            } catch (IllegalArgumentException e) {
                text.setTextColor(defaultColors);
            }
        } else {
            text.setTextColor(defaultColors);
        }
        return view;
    }
}
