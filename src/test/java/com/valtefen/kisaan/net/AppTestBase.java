package com.valtefen.kisaan.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.valtefen.kisaan.net.add.ConfirmFarmer;
import com.valtefen.kisaan.net.add.LoginScreenByCode;
import com.valtefen.kisaan.net.add.SelectFactory;
import com.valtefen.kisaan.net.utils.AppsPrefs;
import com.valtefen.kisaan.net.view.Dashboard;
import com.e.ganna.net.R;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import webservice.WebServiceStub;

/** Runs the app's own screens against the web-service stand-in, as a phone would. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    /**
     * Static so the static helpers can reach it. It is replaced before each test and stopped after
     * it.
     */
    protected static WebServiceStub service;

    @Before
    public void startService() throws Exception {
        service = WebServiceStub.start();
        service.useAsProxy();
        // Granted before any screen starts, so screens find the permission already held.
        shadowOf(app()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
    }

    @After
    public void stopService() {
        service.stop();
    }

    protected static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Runs the main looper (and its delayed work) until the condition holds; AsyncTasks run on real threads. */
    protected static void waitUntil(String what, BooleanSupplier done) {
        // A 15-second wall-clock limit. Each pass also moves the looper's clock 5 seconds, so
        // delayed posts up to that far out run.
        long deadline = System.currentTimeMillis() + 15_000;
        while (!done.getAsBoolean()) {
            // Fails the test instead of hanging when the condition never holds.
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < deadline);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            try {
                // A short real sleep gives AsyncTask threads time to post their results to the
                // main looper.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // One more idle runs any work posted by the result that made the condition true.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the screen to start the next one, checks which, and starts it as the system would. */
    protected static <T extends Activity> T next(Activity from, Class<T> screen) {
        // getNextStartedActivity removes the intent it returns, so the first hit is kept in this
        // array for the checks below.
        Intent[] started = new Intent[1];
        waitUntil(screen.getSimpleName(), () -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
        assertEquals(screen.getName(), started[0].getComponent().getClassName());
        // Built from the same intent, so the new screen gets its extras.
        return Robolectric.buildActivity(screen, started[0]).setup().get();
    }

    protected static <T extends Activity> T open(Class<T> screen, Intent extras) {
        // setClass points the intent at the screen, so callers pass only the extras.
        return Robolectric.buildActivity(screen, extras.setClass(app(), screen)).setup().get();
    }

    /** The latest toast's text, passing over the hint toasts (a view, no text) that a screen's timer may show late. */
    protected static String toast() {
        // Searches from the newest toast back. Toasts built from a view have a null text field and
        // are passed over.
        List<Toast> shown = shadowOf(app()).getShownToasts();
        for (int i = shown.size() - 1; i >= 0; i--) {
            String text = ReflectionHelpers.getField(Shadow.extract(shown.get(i)), "text");
            if (text != null) {
                return text;
            }
        }
        // Returns null when no text toast has been shown yet; waitForToast then keeps waiting.
        return null;
    }

    protected static void waitForToast(String text) {
        waitUntil("toast " + text, () -> text.equals(toast()));
    }

    protected static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    protected static String string(int id) {
        return app().getString(id);
    }

    protected static void click(Activity screen, int id) {
        // performClick returns false when no click listener is attached, so a view that is not
        // ready fails here.
        assertTrue(screen.findViewById(id).performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A list row's texts, joined by "|". */
    protected static String row(ListView list, int i) {
        // Example: children "201" and "Rajpur" give "201|Rajpur". Every child must be a TextView.
        ViewGroup v = (ViewGroup) list.getAdapter().getView(i, null, list);
        StringBuilder out = new StringBuilder();
        for (int c = 0; c < v.getChildCount(); c++) {
            out.append(c > 0 ? "|" : "").append(((TextView) v.getChildAt(c)).getText());
        }
        return out.toString();
    }

    /** The message of the app's own dialog showing now. */
    protected static String dialogMessage() {
        // Idles first so a dialog posted by the last action is showing.
        shadowOf(Looper.getMainLooper()).idle();
        return ((TextView) latestDialog().findViewById(R.id.txt_dialog_message)).getText().toString();
    }

    protected static Dialog latestDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("no dialog shown", dialog);
        return dialog;
    }

    /** The first view of that type inside the view, depth first. */
    protected static <V extends View> V find(View root, Class<V> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                V found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Picks the row whose title contains the text in the search dialog showing now. */
    protected static void pickInSearchDialog(String title) {
        Dialog dialog = latestDialog();
        // The search dialog's list is found by its type, starting from the dialog's window.
        ListView list = find(dialog.getWindow().getDecorView(), ListView.class);
        // Idling lets the list fill before its rows are counted.
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < list.getCount(); i++) {
            // Matches by contains, so the first row containing the title is the one picked.
            if (list.getItemAtPosition(i).toString().contains(title)) {
                list.performItemClick(list.getChildAt(i), i, i);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no row " + title + " in the search dialog");
    }

    /** Starts the app from its launcher screen with the phone number entered; returns the screen reached. */
    protected static Activity startApp() {
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        // Moves the clock 5 seconds so the splash screen's delayed work runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        Dialog mobile = ShadowDialog.getLatestDialog();
        // The phone-number dialog shows only when no number is stored. Checking for its field
        // keeps any other dialog from being mistaken for it.
        if (mobile != null && mobile.isShowing() && mobile.findViewById(R.id.txt_mobile) != null) {
            ((EditText) mobile.findViewById(R.id.txt_mobile)).setText("9876543210");
            mobile.findViewById(R.id.btn_ok).performClick();
        }
        Intent[] started = new Intent[1];
        waitUntil("the screen after the splash", () -> (started[0] = shadowOf(splash).getNextStartedActivity()) != null);
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(started[0].getComponent().getClassName());
            return Robolectric.buildActivity(screen, started[0]).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Picks the row that reads the text in the list once it is filled. */
    protected static void pickInList(Activity screen, int listId, String row) {
        ListView list = screen.findViewById(listId);
        // Waits for at least one row only, not for the list to be complete.
        waitUntil("the list to fill", () -> list.getAdapter() != null && list.getCount() > 0);
        for (int i = 0; i < list.getCount(); i++) {
            // An exact match on the item's text, unlike pickInSearchDialog's contains.
            if (list.getItemAtPosition(i).toString().equals(row)) {
                list.performItemClick(list.getChildAt(i), i, i);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no row " + row);
    }

    /** Adds a grower as a user does from the factory list: factory, village and grower code, confirm. */
    protected static Dashboard addGrower(String district, String factoryName, String village, String grower) {
        // An empty server date is taken to mean the app has not started in this test. Starting it
        // first fills the date.
        if (new AppsPrefs(app()).getServerDatetime().isEmpty()) {
            startApp();
        }
        SelectFactory factories = open(SelectFactory.class, new Intent().putExtra("district_code", district)
                .putExtra("district_name", "District").putExtra("whichactivity", "2"));
        pickInList(factories, R.id.list_factory, factoryName);
        LoginScreenByCode login = next(factories, LoginScreenByCode.class);
        ((EditText) login.findViewById(R.id.add_village_code_edit)).setText(village);
        ((EditText) login.findViewById(R.id.add_grower_code_edit)).setText(grower);
        click(login, R.id.add_submit_button);
        ConfirmFarmer confirm = next(login, ConfirmFarmer.class);
        Button ok = confirm.findViewById(R.id.add_confirm_button);
        waitUntil("the grower's data", ok::isEnabled);
        // Clicked directly, since the wait above proved the button is enabled.
        ok.performClick();
        return next(confirm, Dashboard.class);
    }

    /** Ram Singh (factory 11, village 201, grower 15), the grower with every record. */
    protected static Dashboard addRamSingh() {
        return addGrower("1", "Gangapur Sugar Mill", "201", "15");
    }
}
