/*
 * Holds one payment detail row as six strings: purchy number, purchy date, net weight, purchy
 * amount, loan amount and paid amount. The constructor sets all six, and each has a getter and a
 * setter. No value is parsed or checked.
 */
package com.valtefen.kisaan.net.utils;

public class PaymentDetailsRowItem {

    private String _mpurchy_no;
    private String _mpurchy_date;
    private String _mnet_wgt;
    private String _purchy_amt;
    private String _loan_amt;
    private String _paid_amt;

    /**
     * Parameters map in order to the six fields; all are strings, so a swapped argument compiles
     * without error.
     */
    public PaymentDetailsRowItem(String purchy_no, String purchy_date, String net_wgt, String purchy_amt, String loan_amt, String paid_amt) {
        this._mpurchy_no = purchy_no;
        this._mpurchy_date = purchy_date;
        this._mnet_wgt = net_wgt;
        this._purchy_amt = purchy_amt;
        this._loan_amt = loan_amt;
        this._paid_amt = paid_amt;
    }

    /**
     * Accessor names drop the field prefixes, so setPurchyno writes _mpurchy_no and getNetWgt
     * reads _mnet_wgt.
     */
    public void setPurchyno(String purchy_no) {
        this._mpurchy_no = purchy_no;
    }

    public String getPurchyno() {
        return _mpurchy_no;
    }

    public void setPurchyDate(String purchy_date) {
        this._mpurchy_date = purchy_date;
    }

    public String getPurchyDate() {
        return _mpurchy_date;
    }

    public void setNetWgt(String net_wgt) {
        this._mnet_wgt = net_wgt;
    }

    public String getNetWgt() {
        return _mnet_wgt;
    }

    public void setPurchyAmt(String purchy_amt) {
        this._purchy_amt = purchy_amt;
    }

    public String getPurchyAmt() {
        return _purchy_amt;
    }

    public void setLoanAmt(String loan_amt) {
        this._loan_amt = loan_amt;
    }

    public String getLoanAmt() {
        return _loan_amt;
    }

    public void setPaidAmt(String paid_amt) {
        this._paid_amt = paid_amt;
    }

    public String getPaidAmt() {
        return _paid_amt;
    }
}
