/*
 * Covers the splash screen and what it does before the first real screen. It asks for the
 * phone-state permission and recovers when that is denied, asks for the mobile number or reads it
 * from the SIM, and stores the service's settings. It stops at the update dialog when the service
 * offers a newer version, opens the next screen only once when the service is unreachable, and
 * refreshes the factory record for a registered grower. splash builds the activity and lets five
 * seconds of main-looper time pass, deny answers the permission request with a denial, and
 * positive checks the denial dialog and returns its button.
 */
package com.valtefen.kisaan.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.e.ganna.net.R;
import com.valtefen.kisaan.net.database.DbHelper;
import com.valtefen.kisaan.net.utils.AppsPrefs;
import com.valtefen.kisaan.net.view.Dashboard;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;

public class StartTest extends AppTestBase {

    private static SplashScreen splash() {
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        // Idling five seconds of main-looper time runs the splash screen's delayed work before the
        // test goes on.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        return splash;
    }

    private static void deny(SplashScreen splash) {
        // The request must be for READ_PHONE_STATE. The denial is fed back under that request's
        // own code, as the system would send it.
        assertEquals(Manifest.permission.READ_PHONE_STATE,
                shadowOf(splash).getLastRequestedPermission().requestedPermissions[0]);
        splash.onRequestPermissionsResult(shadowOf(splash).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.READ_PHONE_STATE}, new int[]{PackageManager.PERMISSION_DENIED});
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Asserts that the latest alert is showing with the denial message and that its positive
     * button reads the given text.
     */
    private static Button positive(String text) {
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(string(R.string.denied_msg), shadowOf(dialog).getMessage().toString());
        Button button = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals(text, button.getText().toString());
        return button;
    }

    @Test
    public void phonePermissionDeniedAsksAgainThenSendsToSettings() {
        // The permission is denied at the app level, so the splash screen has to request it.
        shadowOf(app()).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        SplashScreen splash = splash();
        deny(splash);
        // Clears the intents queued so far, so the later check sees only what the Settings button
        // started.
        shadowOf(splash).clearNextStartedActivities();
        // After the first denial the button offers Retry, which requests again. After the second
        // denial it offers Settings.
        positive(string(R.string.retry)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        deny(splash);
        positive(string(R.string.settings)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent settings = shadowOf(splash).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The intent targets this app's details page through a package: URI, and the splash screen
        // finishes.
        assertEquals("package:" + app().getPackageName(), settings.getDataString());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void mobileNumberIsCheckedThenTheServiceSettingsAreKeptAndMainScreenOpens() {
        service.set("now", "15/01/2026 10:20:30");
        SplashScreen splash = splash();
        Dialog mobile = latestDialog();
        EditText number = mobile.findViewById(R.id.txt_mobile);
        // Five digits are rejected with a toast and the dialog stays open. Ten digits close it.
        number.setText("98765");
        mobile.findViewById(R.id.btn_ok).performClick();
        assertEquals(string(R.string.enter_correct_mobile_no), toast());
        assertTrue(mobile.isShowing());
        number.setText("9876543210");
        mobile.findViewById(R.id.btn_ok).performClick();
        assertFalse(mobile.isShowing());
        next(splash, MainActivity.class);
        AppsPrefs prefs = new AppsPrefs(app());
        assertEquals("9876543210", prefs.getMobileNo());
        // The service's date and time are stored joined by "@".
        assertEquals("15/01/2026@10:20:30", prefs.getServerDatetime());
        assertEquals("5", prefs.getNoOfGrower());
        assertEquals("6", prefs.getServerUpdateTime());
    }

    @Test
    public void phoneNumberFromTheSimThenANewerVersionStopsAtTheUpdateDialog() {
        service.set("version.latest", "1.1");
        // Built without the five-second idle, so the SIM number can be set before the delayed work
        // reads it.
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        shadowOf((TelephonyManager) splash.getSystemService(Context.TELEPHONY_SERVICE)).setLine1Number("9876543210");
        waitUntil("the update dialog", () -> ShadowDialog.getLatestDialog() != null);
        assertEquals("9876543210", new AppsPrefs(app()).getMobileNo());
        Dialog update = latestDialog();
        assertEquals(string(R.string.apk), ((TextView) update.findViewById(R.id.txt_dialog_message)).getText().toString());
        Button now = update.findViewById(R.id.btn_ok);
        assertEquals(string(R.string.update_now), now.getText().toString());
        // Nothing is started while the update dialog is waiting.
        assertEquals(null, shadowOf(splash).getNextStartedActivity());
        now.performClick();
        Intent store = shadowOf(splash).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // Update now starts a VIEW intent whose URI ends in the store details query for this
        // package.
        assertTrue(store.getDataString(), store.getDataString().endsWith("details?id=" + app().getPackageName()));
    }

    @Test
    public void unreachableServiceOpensTheNextScreenOnlyOnce() {
        addRamSingh();
        // With the service stopped, the splash screen still moves on. It goes to the Dashboard
        // when the grower is registered, and to the main screen once the register status is
        // cleared.
        service.stop();
        SplashScreen splash = splash();
        next(splash, Dashboard.class);
        shadowOf(Looper.getMainLooper()).idle();
        // A further started activity here would mean that the next screen was opened twice.
        assertNull(shadowOf(splash).getNextStartedActivity());
        new AppsPrefs(app()).setRegisterStatus(false);
        splash = splash();
        next(splash, MainActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void registeredGrowerGetsTheFactoryRefreshedThenDashboard() {
        addRamSingh();
        service.set("factory.11.email", "gm@gangapur.example");
        // Records the request count first, so that only the requests made during this start are
        // examined.
        int from = service.requests().size();
        assertTrue(startApp() instanceof Dashboard);
        List<String> asked = service.requests().subList(from, service.requests().size());
        // The factory expiry request must come first and the version check second. The new email
        // from the service must end up in the stored user data.
        assertTrue(asked.toString(), asked.get(0).endsWith("/GetFactoryExpiryDate1/11"));
        assertTrue(asked.toString(), asked.get(1).contains("/Version_details1/"));
        assertEquals("gm@gangapur.example", new DbHelper(app()).getUserData().get(0).getFactEmail());

        // Once the factory name is cleared in the service, this start makes one request only, and
        // the stored email stays as it was.
        service.set("factory.11.name", null);
        from = service.requests().size();
        assertTrue(startApp() instanceof Dashboard);
        asked = service.requests().subList(from, service.requests().size());
        assertEquals(asked.toString(), 1, asked.size());
        assertEquals("gm@gangapur.example", new DbHelper(app()).getUserData().get(0).getFactEmail());
    }
}
