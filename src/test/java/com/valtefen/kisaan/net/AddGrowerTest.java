/*
 * Drives the add-a-grower flow through its screens against the test service in `service`: district
 * list, factory list, login by code or by name, confirmation, then the Dashboard. Some tests walk
 * the whole chain from the app's start. Others open SelectFactory directly through factories(),
 * and the helpers login, confirm and type build on each other so a test can begin at any later
 * screen. Assertions combine the text on screen, toasts, whether another activity was started, and
 * the request paths the service recorded. Each test changes service values with service.set before
 * it opens the screen whose request they affect.
 */
package com.valtefen.kisaan.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.graphics.Color;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.e.ganna.net.R;
import com.valtefen.kisaan.net.add.ConfirmFarmer;
import com.valtefen.kisaan.net.add.LoginScreenByCode;
import com.valtefen.kisaan.net.add.LoginScreenByName;
import com.valtefen.kisaan.net.add.SelectDistrict;
import com.valtefen.kisaan.net.add.SelectFactory;
import com.valtefen.kisaan.net.database.DbHelper;
import com.valtefen.kisaan.net.view.Dashboard;
import com.valtefen.kisaan.net.view.SelectAddFarmerOption;

import org.junit.Test;

public class AddGrowerTest extends AppTestBase {

    @Test
    public void addsGrowerByNameFromMainActivity() {
        // On a fresh install the first activity is MainActivity; the last line of this test checks
        // that, once a grower is saved, a new start lands on Dashboard instead.
        Activity main = startApp();
        assertEquals(MainActivity.class, main.getClass());
        click(main, R.id.add_farmer);
        SelectAddFarmerOption option = next(main, SelectAddFarmerOption.class);
        click(option, R.id.add_state_button);
        SelectDistrict districts = next(option, SelectDistrict.class);
        ListView list = districts.findViewById(R.id.list_factory);
        // The district list fills asynchronously, so the test waits for the two districts the
        // service returns; filtering before the adapter exists would match nothing.
        waitUntil("districts", () -> list.getAdapter() != null && list.getCount() == 2);
        // Typing "Mee" must narrow the list to one row before the pick.
        search(districts, "Mee", 1);
        pickInList(districts, R.id.list_factory, "Meerut");
        SelectFactory factories = next(districts, SelectFactory.class);
        pickInList(factories, R.id.list_factory, "Gangapur Sugar Mill");
        LoginScreenByCode login = next(factories, LoginScreenByCode.class);
        click(login, R.id.add_search_by_name_button);
        LoginScreenByName byName = next(login, LoginScreenByName.class);
        assertEquals("Gangapur Sugar Mill", text(byName, R.id.factory_name_value_options));
        TextView village = byName.findViewById(R.id.village_edit);
        // The village field gets its click listener only after the villages have loaded, so a
        // click before that would do nothing.
        waitUntil("the villages", village::hasOnClickListeners);
        click(byName, R.id.village_edit);
        pickInSearchDialog("Rajpur");
        waitUntil("the growers", () -> !latestDialog().isShowing());
        // The chosen village shows as code|name; the code 201 is the one that later appears in the
        // grower-data request.
        assertEquals("201|Rajpur", village.getText().toString());
        click(byName, R.id.farmer_edit);
        // Grower entries are picked by name|code|father's name, and code 15 is the grower segment
        // checked in the request path below.
        pickInSearchDialog("Ram Singh|15|Shyam Singh");
        ConfirmFarmer confirm = next(byName, ConfirmFarmer.class);
        Button ok = confirm.findViewById(R.id.add_confirm_button);
        // The confirm button becomes enabled only once the grower's data has arrived; the refusal
        // tests check that it stays disabled.
        waitUntil("the grower's data", ok::isEnabled);
        assertEquals("Ram Singh", text(confirm, R.id.add_farmer_name_value));
        assertEquals("Shyam Singh", text(confirm, R.id.add_father_name_value));
        assertEquals("Rajpur", text(confirm, R.id.add_village_value));
        // The path carries factory 11, village 201 and grower 15 in that order.
        assertTrue(service.requests().stream().anyMatch(r -> r.contains("/FetchGrowerData4/") && r.contains("/11/201/15/")));
        click(confirm, R.id.add_confirm_button);
        Dashboard dashboard = next(confirm, Dashboard.class);
        assertEquals(string(R.string.dash_name) + " : Ram Singh", text(dashboard, R.id.grower_name));
        assertEquals(Dashboard.class, startApp().getClass());
    }

    @Test
    public void addsGrowerByCode() {
        // Going by factories() and confirm(), the arguments are the district code, factory name,
        // village code and grower code.
        Dashboard dashboard = addGrower("1", "Shivnagar Sugar Works", "301", "12");
        assertEquals(string(R.string.dash_name) + " : Harpal Singh", text(dashboard, R.id.grower_name));
        assertEquals(string(R.string.dash_village) + " : Kheri", text(dashboard, R.id.village));
        // the reply's last part, after the two extra calendars of factory 22
        assertEquals("1000", DatabaseUtils.stringForQuery(new DbHelper(app()).getReadableDatabase(), "SELECT update_code FROM farmer", null));
        // A second start opening Dashboard with the same name shows that the grower was stored,
        // not just held by the first run.
        Activity again = startApp();
        assertEquals(Dashboard.class, again.getClass());
        assertEquals(string(R.string.dash_name) + " : Harpal Singh", text(again, R.id.grower_name));
    }

    @Test
    public void districtListWithTheServiceDownReportsTheConnection() {
        // With the service stopped, the district request fails and the screen has to report it.
        service.stop();
        open(SelectDistrict.class, new Intent().putExtra("state_name", "Uttar Pradesh").putExtra("whichactivity", "2"));
        // The toast is read only after the progress dialog has closed, because the failure is
        // reported after the request ends.
        waitUntil("the districts' answer", () -> !latestDialog().isShowing());
        assertEquals(string(R.string.exception_err), toast());
    }

    @Test
    public void factoryListIsColouredFilteredAndRefusesBlockedSite() {
        startApp();
        SelectFactory factories = factories();
        ListView list = factories.findViewById(R.id.list_factory);
        // Meerut has four factories in the service, and the colours of rows 0 and 2 come from the
        // service's data for those factories.
        waitUntil("the factories", () -> list.getAdapter() != null && list.getCount() == 4);
        assertEquals(Color.GREEN, colour(list, 0));
        assertEquals(Color.RED, colour(list, 2));
        pickInList(factories, R.id.list_factory, "Sultanpur Cooperative Sugar Mill");
        // Picking this factory makes a payment-status request for code 44, and the blocked answer
        // gives a toast and starts no next screen.
        waitForToast("Site Blocked by Northwind due to Non Payment");
        assertTrue(service.requests().stream().anyMatch(r -> r.endsWith("/GetFactoryPaymentStatus1/44")));
        assertNull(shadowOf(factories).getNextStartedActivity());
        // The lower-case "shiv" still matches one row, so the filter ignores case.
        search(factories, "shiv", 1);
        // Colours follow the filtered rows: row 0 is now the Shivnagar factory and is blue.
        assertEquals(Color.BLUE, colour(list, 0));
        pickInList(factories, R.id.list_factory, "Shivnagar Sugar Works");
        LoginScreenByCode login = next(factories, LoginScreenByCode.class);
        // The login screen receives the chosen factory's code (22) along with its name.
        assertEquals("22", text(login, R.id.factory_code_value_options));
        assertEquals("Shivnagar Sugar Works", text(login, R.id.factory_name_value_options));
    }

    @Test
    public void loginByCodeRefusesEmptyAndUnknownCodes() {
        startApp();
        LoginScreenByCode login = login("Gangapur Sugar Mill");
        // With both fields empty the village-code message comes first, so the village code is
        // checked before the grower code.
        click(login, R.id.add_submit_button);
        waitForToast(string(R.string.add_enter_village_code));
        type(login, "201", "");
        click(login, R.id.add_submit_button);
        waitForToast(string(R.string.add_enter_grower_code));
        // Neither empty-field case leaves the login screen.
        assertNull(shadowOf(login).getNextStartedActivity());
        // An unknown grower code still opens ConfirmFarmer; the failed lookup shows there as a
        // toast and the confirm button stays disabled.
        type(login, "201", "99");
        click(login, R.id.add_submit_button);
        ConfirmFarmer confirm = next(login, ConfirmFarmer.class);
        waitForToast(string(R.string.farmer_data));
        assertFalse(confirm.findViewById(R.id.add_confirm_button).isEnabled());
    }

    @Test
    public void factoryWhoseDatabaseIsOfflineIsReportedAndNotOpened() {
        startApp();
        // The factory is marked offline before the factory list opens, so the check made when it
        // is picked gets the offline answer.
        service.set("factory.11.online", "false");
        SelectFactory factories = factories();
        pickInList(factories, R.id.list_factory, "Gangapur Sugar Mill");
        // The expected message is two string resources joined with no separator.
        waitForToast(string(R.string.not_coonected_fact_db_first) + string(R.string.not_coonected_fact_db_second));
        assertNull(shadowOf(factories).getNextStartedActivity());
    }

    @Test
    public void refusesExpiredFactory() {
        startApp();
        // For an expired factory the confirmation screen refuses, and the last assertion shows
        // that no grower-data request was made.
        ConfirmFarmer confirm = confirm("Devgarh Sugar Mill", "501", "4");
        waitForToast(string(R.string.add_factory_expired));
        assertFalse(confirm.findViewById(R.id.add_confirm_button).isEnabled());
        assertFalse(service.requests().stream().anyMatch(r -> r.contains("/FetchGrowerData4/")));
    }

    @Test
    public void refusesGrowerAlreadyAddedAndBeyondTheMaximum() {
        // With a limit of one, adding the first grower fills the only place.
        service.set("version.max_growers", "1");
        Dashboard dashboard = addRamSingh();
        ConfirmFarmer confirm = confirm("Gangapur Sugar Mill", "201", "15");
        // Re-adding grower 15 breaks both rules at once, yet the already-added message appears, so
        // the duplicate check runs before the limit check.
        waitForToast(string(R.string.add_farmer_already_added));
        assertFalse(confirm.findViewById(R.id.add_confirm_button).isEnabled());
        confirm = confirm("Gangapur Sugar Mill", "201", "27");
        // A different grower (27) meets only the limit, and the message is formatted with the
        // limit "1".
        waitForToast(app().getString(R.string.add_max_growers, "1"));
        assertFalse(confirm.findViewById(R.id.add_confirm_button).isEnabled());
        click(dashboard, R.id.kisaan_pic);
        MainActivity main = next(dashboard, MainActivity.class);
        // Once the limit is reached, Add on the main screen shows a dialog with the delete message
        // instead of starting the flow.
        click(main, R.id.add_farmer);
        assertEquals(string(R.string.delete_farmer_message),
                ((TextView) latestDialog().findViewById(R.id.txt_dialog_message)).getText().toString());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void cancelDoesNotAddTheGrowerWhoCanThenBeAddedAgain() {
        startApp();
        ConfirmFarmer confirm = confirm("Gangapur Sugar Mill", "201", "27");
        Button ok = confirm.findViewById(R.id.add_confirm_button);
        waitUntil("the grower's data", ok::isEnabled);
        assertEquals("Mohan Lal", text(confirm, R.id.add_farmer_name_value));
        // Cancel returns to the login screen with the factory still chosen.
        click(confirm, R.id.add_cancel_button);
        LoginScreenByCode login = next(confirm, LoginScreenByCode.class);
        assertEquals("Gangapur Sugar Mill", text(login, R.id.factory_name_value_options));
        click(login, R.id.kisaan_pic);
        MainActivity main = next(login, MainActivity.class);
        // With nothing saved, Change Farmer on the main screen only toasts, which shows that
        // Cancel stored no grower.
        click(main, R.id.change_farmer);
        waitForToast(string(R.string.check_addfarmer));
        // The same grower can then be added in full, so Cancel left no duplicate record behind.
        Dashboard dashboard = addGrower("1", "Gangapur Sugar Mill", "201", "27");
        assertEquals(string(R.string.dash_name) + " : Mohan Lal", text(dashboard, R.id.grower_name));
    }

    /**
     * Opens the factory list with the extras a district pick would give (district "1", Meerut,
     * whichactivity "2"), skipping the main screen and the district list.
     */
    private static SelectFactory factories() {
        return open(SelectFactory.class, new Intent().putExtra("district_code", "1")
                .putExtra("district_name", "Meerut").putExtra("whichactivity", "2"));
    }

    private static LoginScreenByCode login(String factory) {
        SelectFactory factories = factories();
        pickInList(factories, R.id.list_factory, factory);
        return next(factories, LoginScreenByCode.class);
    }

    /**
     * Reaches ConfirmFarmer by code for the given factory, village and grower; the confirm screen
     * does its own lookup after it opens.
     */
    private static ConfirmFarmer confirm(String factory, String village, String grower) {
        LoginScreenByCode login = login(factory);
        type(login, village, grower);
        click(login, R.id.add_submit_button);
        return next(login, ConfirmFarmer.class);
    }

    /**
     * An empty string leaves a field blank, as the empty-code test needs.
     */
    private static void type(LoginScreenByCode login, String village, String grower) {
        ((EditText) login.findViewById(R.id.add_village_code_edit)).setText(village);
        ((EditText) login.findViewById(R.id.add_grower_code_edit)).setText(grower);
    }

    /**
     * The row count is checked through waitUntil, since the filtered list does not have to be
     * updated when setText returns.
     */
    private static void search(Activity screen, String text, int rows) {
        ((EditText) screen.findViewById(R.id.searchFactory)).setText(text);
        ListView list = screen.findViewById(R.id.list_factory);
        waitUntil("the search " + text, () -> list.getCount() == rows);
    }

    /**
     * Builds a fresh row view from the adapter with no view to reuse, so the colour read does not
     * depend on which rows are on screen; each row view is taken to be a TextView.
     */
    private static int colour(ListView list, int row) {
        return ((TextView) list.getAdapter().getView(row, null, list)).getCurrentTextColor();
    }
}
