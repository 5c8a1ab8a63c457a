/*
 * An EditText that consumes Enter on key-down, so Enter key events never reach the default
 * handling; every other key goes to the superclass unchanged.
 */
package com.valtefen.kisaan.net.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

/**
 * Package-private, so only classes in this package can refer to it in code.
 */
class MyTextView extends EditText {
    public MyTextView(Context context) {
        super(context);
    }

    public MyTextView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public MyTextView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        // swallow the Enter key
        if (keyCode == KeyEvent.KEYCODE_ENTER) {
            return true;
        }
        return super.onKeyDown(keyCode, keyEvent);
    }
}
