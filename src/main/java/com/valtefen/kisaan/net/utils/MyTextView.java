package com.valtefen.kisaan.net.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

class MyTextView extends EditText {
    public MyTextView(Context context) {
        super(context);
    }

    public MyTextView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public MyTextView(Context context, AttributeSet attributeSet, int i) {
        super(context, attributeSet, i);
    }

    @Override
    public boolean onKeyDown(int i, KeyEvent keyEvent) {
        // swallow the Enter key
        if (i == 66) {
            return true;
        }
        return super.onKeyDown(i, keyEvent);
    }
}
