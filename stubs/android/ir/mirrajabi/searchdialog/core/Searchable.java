// Small stand-in for the outside library ir.mirrajabi:searchable-dialog, written for this app.
package ir.mirrajabi.searchdialog.core;

public interface Searchable {
    String getTitle();
}
