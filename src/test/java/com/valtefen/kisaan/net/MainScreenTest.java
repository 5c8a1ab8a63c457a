/*
 * Exercises the main screen: language switching, changing and deleting growers, refreshing their
 * data, the stale-data refresh on start, the user manual download, About Us and the exit prompt.
 * Helpers reach the screen through the dashboard's kisaan_pic entry and pick rows in the grower
 * dialogs after idling the main looper. They read stored growers straight from DbHelper and count
 * FetchGrowerData4 requests to tell whether a refresh happened.
 */
package com.valtefen.kisaan.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.ListView;
import android.widget.TextView;

import com.e.ganna.net.R;
import com.valtefen.kisaan.net.database.DbHelper;
import com.valtefen.kisaan.net.database.FarmerData;
import com.valtefen.kisaan.net.utils.AppsPrefs;
import com.valtefen.kisaan.net.view.AboutUs;
import com.valtefen.kisaan.net.view.Dashboard;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

public class MainScreenTest extends AppTestBase {

    private static MainActivity home(Dashboard dashboard) {
        click(dashboard, R.id.kisaan_pic);
        return next(dashboard, MainActivity.class);
    }

    /**
     * Adds two growers and lands on the main screen from the second one's dashboard.
     */
    private static MainActivity twoGrowers() {
        addRamSingh();
        return home(addGrower("1", "Gangapur Sugar Mill", "201", "27"));
    }

    /**
     * These buttons are containers; the label is the text of the TextView found inside.
     */
    private static String label(Activity screen, int id) {
        return find(screen.findViewById(id), TextView.class).getText().toString();
    }

    private static ListView dialogList(int id) {
        ListView list = latestDialog().findViewById(id);
        // Idling the main looper lets the list lay out its rows before they are read or clicked.
        shadowOf(Looper.getMainLooper()).idle();
        return list;
    }

    private static void tick(ListView list, String row) {
        for (int i = 0; i < list.getCount(); i++) {
            if (list.getItemAtPosition(i).toString().equals(row)) {
                // The row's child view is passed and the looper idled, so the click's effects have
                // run before the caller checks them. An absent row fails with an AssertionError.
                list.performItemClick(list.getChildAt(i), i, i);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no row " + row);
    }

    private static List<FarmerData> growers() {
        return new DbHelper(app()).getUserData();
    }

    /**
     * Counts grower-data fetches sent so far. Comparing counts before and after a step shows
     * whether that step triggered a refresh.
     */
    private static long fetches() {
        return service.requests().stream().filter(r -> r.contains("/FetchGrowerData4/")).count();
    }

    @Test
    public void languageSwitchRestartsTheScreenAndIsKept() {
        MainActivity main = (MainActivity) startApp();
        assertEquals("Add Grower", label(main, R.id.add_farmer));
        // Picking Hindi restarts the screen, so the relabelled button is found on the new instance
        // returned by next.
        click(main, R.id.rb_hindi);
        main = next(main, MainActivity.class);
        assertEquals("कृषक जोड़ें", label(main, R.id.add_farmer));
        assertTrue(main.findViewById(R.id.rb_english).isShown());
        // The choice is kept in default shared preferences under force_locale and survives a fresh
        // start, as the next startApp shows.
        assertEquals("hi", PreferenceManager.getDefaultSharedPreferences(app()).getString("force_locale", ""));
        main = (MainActivity) startApp();
        assertEquals("कृषक बदलें", label(main, R.id.change_farmer));
        click(main, R.id.rb_english);
        main = next(main, MainActivity.class);
        assertEquals("Change Grower", label(main, R.id.change_farmer));
        assertEquals("en", PreferenceManager.getDefaultSharedPreferences(app()).getString("force_locale", ""));
    }

    @Test
    public void changeGrowerOpensTheDashboardOfThePickedGrower() {
        MainActivity main = twoGrowers();
        click(main, R.id.change_farmer);
        ListView list = dialogList(R.id.list_farmer);
        assertEquals(2, list.getCount());
        tick(list, "Ram Singh s/o Shyam Singh");
        Dashboard dashboard = next(main, Dashboard.class);
        assertTrue(text(dashboard, R.id.grower_name).endsWith("Ram Singh"));
        AppsPrefs prefs = new AppsPrefs(app());
        // Picking a grower stores its factory, village and grower codes in AppsPrefs.
        assertEquals("11/201/15", prefs.getfcode() + "/" + prefs.getvcode() + "/" + prefs.getfarmerCode());
    }

    @Test
    public void deleteGrowersUntilNoneIsLeftResetsTheRegistration() {
        MainActivity main = twoGrowers();
        click(main, R.id.delete_farmer);
        // Pressing delete with no grower ticked only shows the choose_farmer toast.
        latestDialog().findViewById(R.id.btn_delete).performClick();
        assertEquals(string(R.string.choose_farmer), toast());

        click(main, R.id.delete_farmer);
        tick(dialogList(R.id.list_farmer_delete), "Ram Singh s/o Shyam Singh");
        latestDialog().findViewById(R.id.btn_delete).performClick();
        // Deleting needs a confirmation: btn_delete opens it and btn_ok carries it out.
        latestDialog().findViewById(R.id.btn_ok).performClick();
        assertEquals(string(R.string.result_farmer), toast());
        assertEquals(1, growers().size());
        assertEquals("Mohan Lal", growers().get(0).getFarmerName());
        // The remaining grower's code becomes the stored grower code.
        assertEquals("27", new AppsPrefs(app()).getfarmerCode());

        // The screen restarts after a delete, so the next steps act on the new instance.
        main = next(main, MainActivity.class);
        click(main, R.id.delete_farmer);
        tick(dialogList(R.id.list_farmer_delete), "Mohan Lal s/o Kishan Lal");
        latestDialog().findViewById(R.id.btn_delete).performClick();
        latestDialog().findViewById(R.id.btn_ok).performClick();
        assertEquals(0, growers().size());
        // With no grower left, the registration flag is cleared and the app starts on the main
        // screen rather than a dashboard.
        assertFalse(new AppsPrefs(app()).getRegisterStaus());
        assertTrue(startApp() instanceof MainActivity);
    }

    @Test
    public void refreshAsksForEveryGrowerAndStoresWhatChanged() {
        MainActivity main = twoGrowers();
        // Only the second grower's mobile changes at the service; from marks where this refresh's
        // requests begin.
        service.set("grower.11.201.27.mobile", "9000000001");
        int from = service.requests().size();
        click(main, R.id.refresh);
        main = next(main, MainActivity.class);
        assertEquals(string(R.string.update_farmer), toast());
        String asked = service.requests().subList(from, service.requests().size()).toString();
        assertTrue(asked, asked.contains("/11/201/15/") && asked.contains("/11/201/27/"));
        // getUserData is indexed in the order the growers were added, so index 1 is grower 27. The
        // new number appears between # separators in its profile and not in the other grower's.
        assertTrue(growers().get(1).getProfile().contains("#9000000001#"));
        assertFalse(growers().get(0).getProfile().contains("#9000000001#"));

        // With the service stopped, a refresh ends in the generic exception toast.
        service.stop();
        click(main, R.id.refresh);
        waitForToast(string(R.string.exception_err));
    }

    @Test
    public void refreshStoresTheUpdateCodeOfAFactory22Grower() {
        // A grower added with these details is stored under factory 22, as the service key shows.
        // Refreshing stores update code 1001 in the farmer table.
        MainActivity main = home(addGrower("1", "Shivnagar Sugar Works", "301", "12"));
        service.set("grower.22.301.12.mobile", "9000000002");
        click(main, R.id.refresh);
        next(main, MainActivity.class);
        assertEquals("1001", DatabaseUtils.stringForQuery(new DbHelper(app()).getReadableDatabase(), "SELECT update_code FROM farmer", null));
    }

    @Test
    public void dataOlderThanTheServiceRefreshHoursIsRefreshedOnStart() {
        // The pinned clock marks when the data was fetched. Six hours later no fetch is made;
        // seven hours later exactly one is.
        service.set("now", "15/01/2026 10:00:00");
        home(addRamSingh());
        long before = fetches();
        service.set("now", "15/01/2026 16:00:00");
        home((Dashboard) startApp());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(before, fetches());
        service.set("now", "15/01/2026 17:00:00");
        // The start-up refresh restarts the main screen, so the last-update label is read from the
        // instance that next returns.
        MainActivity main = next(home((Dashboard) startApp()), MainActivity.class);
        assertEquals(before + 1, fetches());
        String shown = text(main, R.id.lastupdate);
        // The label is the localized prefix, the day in dd MMM yy form, and the time; the part in
        // between is not checked.
        assertTrue(shown, shown.startsWith(string(R.string.last_update) + " 15 Jan 26,") && shown.endsWith(" 17:00:00"));
    }

    @Test
    public void helpDownloadsTheUserManualAndOpensIt() throws Exception {
        MainActivity main = (MainActivity) startApp();
        click(main, R.id.help);
        // A one-element array lets the lambda store the intent it found, since a lambda can only
        // capture effectively final locals.
        Intent[] view = new Intent[1];
        waitUntil("the manual", () -> (view[0] = shadowOf(main).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_VIEW, view[0].getAction());
        assertEquals("application/pdf", view[0].getType());
        File pdf = new File(view[0].getData().getPath());
        // The downloaded file must begin with the %PDF header.
        assertTrue(new String(Files.readAllBytes(pdf.toPath())).startsWith("%PDF"));
        // Manual version 12 is recorded after the download. With it stored, the second help click
        // opens the same file and sends no new download request.
        assertEquals("12", new AppsPrefs(app()).getUser_Manual_Version());
        long downloads = service.requests().stream().filter(r -> r.endsWith("/UserManual.pdf")).count();
        click(main, R.id.help);
        assertEquals(pdf.getPath(), shadowOf(main).getNextStartedActivity().getData().getPath());
        assertEquals(downloads, service.requests().stream().filter(r -> r.endsWith("/UserManual.pdf")).count());
    }

    @Test
    public void aboutUsShowsTheVersionAndTheServiceVerdict() {
        MainActivity main = (MainActivity) startApp();
        click(main, R.id.aboutus);
        AboutUs about = next(main, AboutUs.class);
        // Opened from the main screen, About Us is tagged 5, where the dashboard uses 6.
        assertEquals("5", about.getIntent().getStringExtra("whichactivity1"));
        assertEquals("1.0", text(about, R.id.version_value).trim());
        click(about, R.id.check_app_update);
        waitForToast(string(R.string.no_update_apk));
        // Raising the service's latest version to 1.1, above the installed 1.0, makes the check
        // offer an update.
        service.set("version.latest", "1.1");
        click(about, R.id.check_app_update);
        waitUntil("the update dialog", () -> latestDialog().findViewById(R.id.btn_cancel) != null);
        Dialog update = latestDialog();
        assertEquals(string(R.string.apk), ((TextView) update.findViewById(R.id.txt_dialog_message)).getText().toString());
        update.findViewById(R.id.btn_cancel).performClick();
        assertFalse(update.isShowing());
        service.stop();
        click(about, R.id.check_app_update);
        // With the service stopped, both the data_unavailable and the exception_err toasts are
        // shown.
        waitForToast(string(R.string.data_unavailable));
        assertTrue(ShadowToast.showedToast(string(R.string.exception_err)));
        click(about, R.id.back);
        next(about, MainActivity.class);
    }

    @Test
    public void exitAsksFirstAndCancelKeepsTheApp() {
        MainActivity main = home(addRamSingh());
        click(main, R.id.exit);
        Dialog exit = latestDialog();
        assertEquals(string(R.string.exit_app), ((TextView) exit.findViewById(R.id.txt_dialog_message)).getText().toString());
        exit.findViewById(R.id.btn_cancel).performClick();
        assertFalse(exit.isShowing());
        // Cancel closes the prompt without finishing the screen or starting another one.
        assertFalse(main.isFinishing());
        assertNull(shadowOf(main).getNextStartedActivity());
        main.onBackPressed();
        // Back from a main screen opened through the dashboard returns to a Dashboard flagged
        // isSplash.
        assertTrue(next(main, Dashboard.class).getIntent().getBooleanExtra("isSplash", false));
        // A main screen started with an empty intent asks before leaving on back, and does not
        // finish.
        main = (MainActivity) open(MainActivity.class, new Intent());
        main.onBackPressed();
        assertTrue(latestDialog().isShowing());
        assertFalse(main.isFinishing());
    }
}
