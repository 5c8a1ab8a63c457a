/*
 * Fills each ReceiptRowItem's number, date, category, net weight and amount into five TextViews of
 * a row layout chosen by the caller, inflating a row only when none is recycled.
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

public class CustomListShugarcaneReceipt extends ArrayAdapter<ReceiptRowItem> {

    /**
     * Held for getView's inflation call, since getView fully replaces ArrayAdapter's default row
     * binding.
     */
    private final int resource;

    public CustomListShugarcaneReceipt(Context context, int resource, List<ReceiptRowItem> items) {
        super(context, resource, items);
        this.resource = resource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(getContext()).inflate(resource, parent, false);
        }
        ReceiptRowItem item = getItem(position);
        // All five ids must exist in the constructor's layout; a missing one gives null here and a
        // NullPointerException on setText.
        TextView receiptNo = view.findViewById(R.id.row_receipt_no);
        TextView receiptDate = view.findViewById(R.id.row_receipt_date);
        TextView category = view.findViewById(R.id.row_receipt_category);
        TextView netWgt = view.findViewById(R.id.row_receipt_net_wgt);
        TextView amount = view.findViewById(R.id.row_receipt_amount);
        receiptNo.setText(item.getRno());
        receiptDate.setText(item.getReceipt_Date());
        category.setText(item.getCategory());
        netWgt.setText(item.getNetWgt());
        amount.setText(item.getAmount());
        return view;
    }
}
