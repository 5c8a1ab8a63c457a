/*
 * Fills each SupplyTicketRowItem's number, category, dispatch date and status into a row layout
 * chosen by the caller. One flag, fixed at construction, shows or hides the status field on every
 * row of the list.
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

public class CustomListSupplyTicketAdapter extends ArrayAdapter<SupplyTicketRowItem> {

    private final int resource;
    /**
     * Final and without a setter, so changing status visibility means building a new adapter.
     */
    private final boolean showStatus;

    public CustomListSupplyTicketAdapter(Context context, int resource, List<SupplyTicketRowItem> items, boolean showStatus) {
        super(context, resource, items);
        this.resource = resource;
        this.showStatus = showStatus;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(getContext()).inflate(resource, parent, false);
        }
        SupplyTicketRowItem item = getItem(position);
        TextView ticketNo = view.findViewById(R.id.row_ticket_no);
        TextView category = view.findViewById(R.id.row_ticket_category);
        TextView dispatchDate = view.findViewById(R.id.row_ticket_dispatch_date);
        TextView status = view.findViewById(R.id.row_ticket_status);
        ticketNo.setText(item.getTno());
        category.setText(item.getCategory());
        dispatchDate.setText(item.getDispatch_Date());
        // Status text is filled even when hidden. Visibility is set on every bind, so a recycled
        // row and a newly inflated one end up the same.
        status.setText(item.getStatus());
        status.setVisibility(showStatus ? View.VISIBLE : View.GONE);
        return view;
    }
}
