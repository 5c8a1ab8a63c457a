/*
 * Holds one receipt row as six strings: number, date, category, net weight, amount and a further
 * data value. The constructor sets all six, and each has a getter and a setter.
 */
package com.valtefen.kisaan.net.utils;

public class ReceiptRowItem {

    /**
     * Field and accessor names differ: _r_date backs getReceipt_Date, _amt backs getAmount and
     * _data1 backs getData.
     */
    private String r_no, _r_date, category, _netwgt, _amt, _data1;

    /**
     * The six arguments must follow the field order; the amount parameter is stored in _amt.
     */
    public ReceiptRowItem(String r_no, String r_date, String category, String netwgt, String amount, String data) {
        this.r_no = r_no;
        this._r_date = r_date;
        this.category = category;
        this._netwgt = netwgt;
        this._amt = amount;
        this._data1 = data;
    }

    public void setRno(String r_no) {
        this.r_no = r_no;
    }

    public String getRno() {
        return r_no;
    }

    public void setReceipt_Date(String r_date) {
        this._r_date = r_date;
    }

    public String getReceipt_Date() {
        return _r_date;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getCategory() {
        return category;
    }

    public void setNetWgt(String netwgt) {
        this._netwgt = netwgt;
    }

    public String getNetWgt() {
        return _netwgt;
    }

    public void setAmount(String amt) {
        this._amt = amt;
    }

    public String getAmount() {
        return _amt;
    }

    public void setData(String data) {
        this._data1 = data;
    }

    public String getData() {
        return _data1;
    }
}
