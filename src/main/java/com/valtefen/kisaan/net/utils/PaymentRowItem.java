/*
 * Holds one payment sheet row as three strings: number, date and amount. The constructor sets
 * them, and getters and setters expose them with no parsing or checks.
 */
package com.valtefen.kisaan.net.utils;

public class PaymentRowItem {

    private String _sheet_no;
    private String _sheet_date;
    private String _sheet_amt;

    /**
     * Arguments map in order to number, date and amount.
     */
    public PaymentRowItem(String sheet_no, String sheet_date, String sheet_amt) {
        this._sheet_no = sheet_no;
        this._sheet_date = sheet_date;
        this._sheet_amt = sheet_amt;
    }

    public void setSheetno(String sheet_no) {
        this._sheet_no = sheet_no;
    }

    public String getSheetno() {
        return _sheet_no;
    }

    public void setSheetDate(String sheet_date) {
        this._sheet_date = sheet_date;
    }

    public String getSheetDate() {
        return _sheet_date;
    }

    public void setSheetAmt(String sheet_amt) {
        this._sheet_amt = sheet_amt;
    }

    public String getSheetAmt() {
        return _sheet_amt;
    }
}
