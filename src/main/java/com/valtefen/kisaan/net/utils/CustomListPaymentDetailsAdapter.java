/*
 * Fills each PaymentDetailsRowItem's number, date, net weight, amount, loan amount and paid amount
 * into six TextViews of a row layout chosen by the caller.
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

public class CustomListPaymentDetailsAdapter extends ArrayAdapter<PaymentDetailsRowItem> {

    /**
     * Stored for getView's own inflation, since this getView replaces ArrayAdapter's default row
     * binding.
     */
    private final int resource;

    public CustomListPaymentDetailsAdapter(Context context, int resource, List<PaymentDetailsRowItem> items) {
        super(context, resource, items);
        this.resource = resource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            // New rows are inflated only when the list has none to recycle; attachToRoot false
            // lets the list add the row itself.
            view = LayoutInflater.from(getContext()).inflate(resource, parent, false);
        }
        PaymentDetailsRowItem item = getItem(position);
        // Each of these six ids must exist in the layout passed to the constructor; a missing one
        // makes findViewById return null and the matching setText throw NullPointerException.
        TextView purchyNo = view.findViewById(R.id.row_pdetail_purchy_no);
        TextView purchyDate = view.findViewById(R.id.row_pdetail_date);
        TextView netWgt = view.findViewById(R.id.row_pdetail_net_wgt);
        TextView purchyAmt = view.findViewById(R.id.row_pdetail_purchy_amt);
        TextView loanAmt = view.findViewById(R.id.row_pdetail_loan_amt);
        TextView paidAmt = view.findViewById(R.id.row_pdetail_paid_amt);
        purchyNo.setText(item.getPurchyno());
        purchyDate.setText(item.getPurchyDate());
        netWgt.setText(item.getNetWgt());
        purchyAmt.setText(item.getPurchyAmt());
        loanAmt.setText(item.getLoanAmt());
        paidAmt.setText(item.getPaidAmt());
        return view;
    }
}
