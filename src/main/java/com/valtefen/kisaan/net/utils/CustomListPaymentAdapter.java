/*
 * Fills each PaymentRowItem's sheet number, date and amount into three TextViews of a row layout
 * chosen by the caller, reusing recycled rows.
 */
package com.valtefen.kisaan.net.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.e.ganna.net.R;

import java.util.List;

public class CustomListPaymentAdapter extends ArrayAdapter<PaymentRowItem> {

    private final int resource;

    public CustomListPaymentAdapter(Context context, int resource, List<PaymentRowItem> items) {
        super(context, resource, items);
        this.resource = resource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            // Inflates only when no row is recycled; attachToRoot false applies the parent's
            // layout params but leaves attaching the row to the list.
            view = LayoutInflater.from(getContext()).inflate(resource, parent, false);
        }
        PaymentRowItem item = getItem(position);
        // The constructor's layout must contain all three ids, or findViewById returns null and
        // setText throws.
        TextView sheetNo = view.findViewById(R.id.row_payment_sheet_no);
        TextView sheetDate = view.findViewById(R.id.row_payment_sheet_date);
        TextView sheetAmt = view.findViewById(R.id.row_payment_sheet_amt);
        sheetNo.setText(item.getSheetno());
        sheetDate.setText(item.getSheetDate());
        sheetAmt.setText(item.getSheetAmt());
        return view;
    }
}
