/*
 * Pairs a title, exposed through the search dialog library's Searchable interface, with a row
 * string the caller reads back through getRow.
 */
package com.valtefen.kisaan.net.model;

import ir.mirrajabi.searchdialog.core.Searchable;

public class Searchmodel implements Searchable {

    private String mTitle;
    private String row;

    public Searchmodel(String title, String row) {
        this.mTitle = title;
        this.row = row;
    }

    @Override
    public String getTitle() {
        return mTitle;
    }

    public String getRow() {
        return row;
    }
}
