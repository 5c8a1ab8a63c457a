// Small stand-in for the outside library ir.mirrajabi:searchable-dialog, written for this app.
package ir.mirrajabi.searchdialog.core;

import android.app.Dialog;
import android.content.Context;

public abstract class BaseSearchDialogCompat<T extends Searchable> extends Dialog {

    protected BaseSearchDialogCompat(Context context) {
        super(context);
    }
}
