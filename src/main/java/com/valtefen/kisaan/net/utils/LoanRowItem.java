/*
 * Holds one loan row as four strings: number, date, amount and deduction. The constructor sets all
 * four, and setters change them singly. Amounts stay as text, so any arithmetic needs parsing by
 * the caller.
 */
package com.valtefen.kisaan.net.utils;

public class LoanRowItem {

    private String loanNo;
    private String loanDate;
    private String loanAmount;
    private String loanDeduction;

    /**
     * All four parameters are strings, so passing two in the wrong order still compiles.
     */
    public LoanRowItem(String loanNo, String loanDate, String loanAmount,String loanDeduction) {

        this.loanNo = loanNo;
        this.loanDate = loanDate;
        this.loanAmount = loanAmount;
        this.loanDeduction = loanDeduction;
    }

    public void setLoanNo(String loanNo) {
        this.loanNo = loanNo;
    }

    public String getLoanNo() {
        return loanNo;
    }

    public void setLoanDate(String loanDate) {
        this.loanDate = loanDate;
    }

    public String getLoanDate() {
        return loanDate;
    }

    public void setLoanAmount(String loanAmount) {
        this.loanAmount = loanAmount;
    }

    public String getLoanAmount() {
        return loanAmount;
    }

    public void setLoanDeduction(String deduction) {
        this.loanDeduction = deduction;
    }

    public String getLoanDeduction() {
        return loanDeduction;
    }
}
