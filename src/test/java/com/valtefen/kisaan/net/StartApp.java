/*
 * Launches the app and prints the name of the screen it reaches, followed by the visible texts of
 * that screen's view tree in depth-first order.
 */
package com.valtefen.kisaan.net;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;

/** The README's start command: launches the app as a phone would and prints the screen it reaches. */
public class StartApp extends AppTestBase {

    @Test
    public void start() {
        Activity screen = startApp();
        System.out.println("Screen reached: " + screen.getClass().getSimpleName());
        print(screen.getWindow().getDecorView());
    }

    /**
     * A view that is not VISIBLE is skipped together with all its children, and empty texts are
     * not printed.
     */
    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
