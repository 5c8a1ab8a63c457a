/*
 * A plain generic ArrayAdapter; the inherited getView shows each item's toString in the given
 * layout.
 */
package com.valtefen.kisaan.net.utils;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

public class DistrictAdapter<T> extends ArrayAdapter<T> {

    public DistrictAdapter(Context context, int resource, List<T> objects) {
        super(context, resource, objects);
    }
}
