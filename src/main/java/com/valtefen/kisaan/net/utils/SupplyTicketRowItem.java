/*
 * Holds one supply ticket row as five strings set by the constructor. There are no setters, and
 * the dispatch_date argument is read back through getDispatch_Date.
 */
package com.valtefen.kisaan.net.utils;

public class SupplyTicketRowItem {

    private String tno, category, _dispatch_date, status, _data;

    public SupplyTicketRowItem(String tno, String category, String dispatch_date, String status, String data) {
        this.tno = tno;
        this.category = category;
        this._dispatch_date = dispatch_date;
        this.status = status;
        this._data = data;
    }

    public String getTno() {
        return tno;
    }

    public String getCategory() {
        return category;
    }

    public String getDispatch_Date() {
        return _dispatch_date;
    }

    public String getStatus() {
        return status;
    }

    public String getData() {
        return _data;
    }
}
