/*
 * Fills each LoanRowItem's number, date, amount and deduction into four TextViews of a row layout
 * chosen by the caller, reusing a recycled row when the list offers one.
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

public class CustomListPaymentLoanAdapter extends ArrayAdapter<LoanRowItem> {

    private final int resource;

    public CustomListPaymentLoanAdapter(Context context, int resource, List<LoanRowItem> items) {
        super(context, resource, items);
        this.resource = resource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            // Inflating with attachToRoot false keeps the parent's layout params while leaving it
            // to the list to attach the row.
            view = LayoutInflater.from(getContext()).inflate(resource, parent, false);
        }
        LoanRowItem item = getItem(position);
        // The constructor's layout must define these four ids; otherwise findViewById returns null
        // and setText throws.
        TextView loanNo = view.findViewById(R.id.row_loan_no);
        TextView loanDate = view.findViewById(R.id.row_loan_date);
        TextView loanAmount = view.findViewById(R.id.row_loan_amount);
        TextView loanDeduction = view.findViewById(R.id.row_loan_deduction);
        loanNo.setText(item.getLoanNo());
        loanDate.setText(item.getLoanDate());
        loanAmount.setText(item.getLoanAmount());
        loanDeduction.setText(item.getLoanDeduction());
        return view;
    }
}
