/*
 * Checks the popup menu that each grower screen opens from its menu button: which titles it lists,
 * in what order, and which screen each item starts with the grower's data passed along. walkMenu
 * opens a screen from the Dashboard, taps every menu item in turn and matches each started intent
 * against the TITLES and SCREENS tables. pick taps one item by its title so that a test can chain
 * screens. The first test compares the title lists screen by screen. The second hands the grower
 * from one menu to the next until the profile shows them.
 */
package com.valtefen.kisaan.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.PopupMenu;

import com.e.ganna.net.R;
import com.valtefen.kisaan.net.view.*;

import org.junit.Test;
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.ArrayList;
import java.util.List;

public class PopupMenuTest extends AppTestBase {

    /**
     * Runs parallel to SCREENS: the title at index t is the menu item that must start SCREENS[t].
     * Both arrays must keep the same length and order.
     */
    private static final int[] TITLES = {R.string.calendar, R.string.kacha_calendar, R.string.cane_survey,
            R.string.supply_ticket, R.string.sugarcane_receipt, R.string.payment, R.string.sms, R.string.act_bonding};
    /**
     * A null entry means the item must start no activity, as for the SMS item at index 6. walkMenu
     * then asserts that nothing was started.
     */
    private static final Class<?>[] SCREENS = {CalendarActivity.class, KachaCalenderActivity.class, CaneSurvey.class,
            SupplyTicket.class, SugarcaneReceipt.class, PaymentInformation.class, null, Profile.class};

    /** Opens the screen from the Dashboard, then each item of its menu; returns the menu's titles. */
    private static List<String> walkMenu(Dashboard dash, int entry, Class<? extends Activity> screenClass) {
        // Each call starts again from the Dashboard, so one test can walk the menus of several
        // screens with the same dash.
        click(dash, entry);
        Activity screen = next(dash, screenClass);
        click(screen, R.id.menu_action);
        // Robolectric records only the most recent popup, so this must run right after the menu
        // button click.
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        Menu menu = popup.getMenu();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            titles.add(item.getTitle().toString());
            // Calling the listener directly stands in for a tap. The intent it starts, if any, is
            // then read from the screen's queue of started activities.
            shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(item);
            // getNextStartedActivity takes the intent off the queue, so each item is checked only
            // against what its own click started.
            Intent started = shadowOf(screen).getNextStartedActivity();
            Class<?> expected = null;
            // Looks the item's title up in TITLES, and the last matching index wins. A title not
            // found leaves expected null, so the item is held to the same rule as the SMS item.
            for (int t = 0; t < TITLES.length; t++) {
                if (string(TITLES[t]).contentEquals(item.getTitle())) {
                    expected = SCREENS[t];
                }
            }
            // Assertion messages name the screen and the item, as in "CaneSurvey > " followed by
            // the item's title, so a failure points to one menu entry.
            String where = screenClass.getSimpleName() + " > " + item.getTitle();
            if (expected == null) {
                assertNull(where, started);
                continue;
            }
            // Checks the target class first. The five extras are then joined with spaces in a
            // fixed order, so one assertion covers farmer_data, factory_code, village_code,
            // farmer_code and season_code together.
            assertEquals(where, expected.getName(), started.getComponent().getClassName());
            assertEquals(where, "Ram Singh s/o Shyam Singh 11 201 15 2025", started.getStringExtra("farmer_data") + " "
                    + started.getStringExtra("factory_code") + " " + started.getStringExtra("village_code") + " "
                    + started.getStringExtra("farmer_code") + " " + started.getStringExtra("season_code"));
        }
        // Titles are recorded in menu order before each click, so callers compare the exact
        // ordering.
        return titles;
    }

    /**
     * Taps the item whose title matches the given string resource. If no title matches, nothing is
     * tapped.
     */
    private static void pick(Activity screen, int title) {
        click(screen, R.id.menu_action);
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        for (int i = 0; i < popup.getMenu().size(); i++) {
            if (string(title).contentEquals(popup.getMenu().getItem(i).getTitle())) {
                shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().getItem(i));
            }
        }
    }

    /**
     * Resolves each resource id to its text in argument order, giving the expected list to compare
     * with what walkMenu returns.
     */
    private static List<String> strings(int... ids) {
        List<String> out = new ArrayList<>();
        for (int id : ids) {
            out.add(string(id));
        }
        return out;
    }

    @Test
    public void eachGrowerScreensMenuOpensTheOtherScreensForTheGrower() {
        // Sets the time the fake service reports before the grower is added.
        service.set("now", "15/11/2025 10:00:00");
        Dashboard dash = addRamSingh();
        // A screen's own title never appears in its menu, and the lists differ in both order and
        // membership. The SMS item is absent from the survey, supply ticket and receipt menus.
        assertEquals(strings(R.string.kacha_calendar, R.string.cane_survey, R.string.supply_ticket, R.string.sugarcane_receipt,
                R.string.payment, R.string.sms, R.string.act_bonding), walkMenu(dash, R.id.display_calendar, CalendarActivity.class));
        assertEquals(strings(R.string.calendar, R.string.cane_survey, R.string.supply_ticket, R.string.sugarcane_receipt,
                R.string.payment, R.string.sms, R.string.act_bonding), walkMenu(dash, R.id.kacha_calendar, KachaCalenderActivity.class));
        assertEquals(strings(R.string.kacha_calendar, R.string.calendar, R.string.supply_ticket, R.string.sugarcane_receipt,
                R.string.payment, R.string.act_bonding), walkMenu(dash, R.id.cane_survey, CaneSurvey.class));
        assertEquals(strings(R.string.calendar, R.string.payment, R.string.sugarcane_receipt, R.string.cane_survey,
                R.string.act_bonding), walkMenu(dash, R.id.supply_ticket, SupplyTicket.class));
        assertEquals(strings(R.string.calendar, R.string.supply_ticket, R.string.payment, R.string.cane_survey,
                R.string.act_bonding), walkMenu(dash, R.id.sugarcane_receipt, SugarcaneReceipt.class));
        assertEquals(strings(R.string.calendar, R.string.supply_ticket, R.string.sugarcane_receipt, R.string.cane_survey,
                R.string.sms, R.string.act_bonding), walkMenu(dash, R.id.payment_information, PaymentInformation.class));
    }

    @Test
    public void theGrowerIsHandedOnFromMenuToMenu() {
        // Each screen is opened only from the previous screen's menu, so the profile shows the
        // grower's name only if every screen passed the farmer data on.
        Dashboard dash = addRamSingh();
        click(dash, R.id.display_calendar);
        CalendarActivity calendar = next(dash, CalendarActivity.class);
        pick(calendar, R.string.kacha_calendar);
        KachaCalenderActivity kacha = next(calendar, KachaCalenderActivity.class);
        pick(kacha, R.string.act_bonding);
        Profile profile = next(kacha, Profile.class);
        assertEquals("Ram Singh s/o Shyam Singh", text(profile, R.id.farmerData));
    }
}
