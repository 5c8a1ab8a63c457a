package com.valtefen.kisaan.net.model;

import ir.mirrajabi.searchdialog.core.Searchable;

public class Searchmodel implements Searchable {

    private String mTitle;
    private String s;

    public Searchmodel(String title, String s) {
        this.mTitle = title;
        this.s = s;
    }

    @Override
    public String getTitle() {
        return mTitle;
    }

    public String getS() {
        return s;
    }
}
