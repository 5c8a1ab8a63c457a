/*
 * Drives every dashboard entry for a stored grower and checks which screen each one starts and
 * which extras it passes on. It then opens a few of those screens to see the grower's data on
 * them. Each check goes through started, which clicks an entry and consumes the next started
 * intent from the Robolectric shadow, so every assertion reads the intent of that one click.
 * grower adds to it the five extras the grower screens read.
 */
package com.valtefen.kisaan.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.e.ganna.net.R;
import com.valtefen.kisaan.net.utils.EnumSupply;
import com.valtefen.kisaan.net.view.*;

import org.junit.Test;

public class DashboardTest extends AppTestBase {

    /**
     * The farmer_data value that every grower-bound intent must carry for the grower added by
     * addRamSingh.
     */
    private static final String RAM = "Ram Singh s/o Shyam Singh";

    /**
     * Clicks entry, takes the intent that click queued, and fails unless it targets screen.
     * getNextStartedActivity removes the intent from the queue, so later calls never see a stale
     * one.
     */
    private static Intent started(Activity from, int entry, Class<?> screen) {
        click(from, entry);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** farmer_data and the four codes, as the grower screens read them. */
    private static Intent grower(Activity from, int entry, Class<?> screen) {
        Intent intent = started(from, entry, screen);
        assertEquals(RAM, intent.getStringExtra("farmer_data"));
        assertEquals("11", intent.getStringExtra("factory_code"));
        assertEquals("201", intent.getStringExtra("village_code"));
        assertEquals("15", intent.getStringExtra("farmer_code"));
        assertEquals("2025", intent.getStringExtra("season_code"));
        return intent;
    }

    @Test
    public void eachEntryStartsItsScreenWithTheExtrasItReads() {
        // Pins the service's clock before the dashboard is built, so the season values asserted
        // below are checked against a fixed moment.
        service.set("now", "15/11/2025 10:00:00");
        Dashboard dash = addRamSingh();
        Intent calendar = grower(dash, R.id.display_calendar, CalendarActivity.class);
        // The default passed to getBooleanExtra is the opposite of the expected value, so a
        // missing extra fails instead of passing by default. The same trick is used for btn_name
        // on addi_calendar and for All below.
        assertFalse(calendar.getBooleanExtra("btn_name", true));
        assertEquals("2025-2026", calendar.getStringExtra("ss"));
        assertEquals(true, grower(dash, R.id.addi_calendar, CalendarActivity.class).getBooleanExtra("btn_name", false));
        grower(dash, R.id.cane_survey, CaneSurvey.class);
        assertEquals(true, grower(dash, R.id.supply_ticket, SupplyTicket.class).getBooleanExtra("All", false));
        // The two arrays are parallel: the filter at index i must send All=false and the Supply
        // int of the EnumSupply at the same index. For example, supply_expired must send EXPIRED's
        // type.
        int[] filters = {R.id.supply_issued, R.id.supply_expired, R.id.supply_cancel, R.id.supply_valid, R.id.supply_next_due};
        EnumSupply[] types = {EnumSupply.ISSUED, EnumSupply.EXPIRED, EnumSupply.CANCEL, EnumSupply.VALID_FOR_SUPPLY, EnumSupply.NEXT_DUE};
        for (int i = 0; i < filters.length; i++) {
            Intent supply = grower(dash, filters[i], SupplyTicket.class);
            assertFalse(supply.getBooleanExtra("All", true));
            assertEquals(types[i].getType(), supply.getIntExtra("Supply", 0));
        }
        grower(dash, R.id.sugarcane_receipt, SugarcaneReceipt.class);
        grower(dash, R.id.payment_information, PaymentInformation.class);
        grower(dash, R.id.payment_loan, PaymentLoan.class);
        grower(dash, R.id.kacha_calendar, KachaCalenderActivity.class);
        grower(dash, R.id.profile, Profile.class);
        // The previous-year, enquiry and reval screens do not receive the full grower set of
        // extras, so they go through started rather than grower. Previous year gets the factory
        // name and season; the grievance screens get the factory name plus three codes.
        Intent previous = started(dash, R.id.previous_year, PreviousYearData.class);
        assertEquals(RAM, previous.getStringExtra("farmer_data"));
        assertEquals("Gangapur Sugar Mill", previous.getStringExtra("factory"));
        assertEquals("2025-2026", previous.getStringExtra("ss"));
        for (int entry : new int[]{R.id.enquiry, R.id.reval}) {
            Intent grievance = started(dash, entry, entry == R.id.enquiry ? EnquiryActivity.class : RevalActivity.class);
            assertEquals(RAM, grievance.getStringExtra("farmer_data"));
            assertEquals("Gangapur Sugar Mill", grievance.getStringExtra("factory"));
            // The three codes are joined with slashes so that one assertion shows all of them. A
            // missing code appears as the text null and fails.
            assertEquals("11/201/15", grievance.getStringExtra("factory_code") + "/"
                    + grievance.getStringExtra("village_code") + "/" + grievance.getStringExtra("farmer_code"));
        }
        for (int entry : new int[]{R.id.contact_us, R.id.feedback}) {
            Intent contact = grower(dash, entry, entry == R.id.contact_us ? ContactUs.class : Feedback.class);
            assertEquals("Ram Singh", contact.getStringExtra("farmer_name"));
            // This only rules out whichactivity equal to 10; an absent extra still passes.
            assertFalse("10".equals(contact.getStringExtra("whichactivity")));
        }
        Intent about = started(dash, R.id.about_us, AboutUs.class);
        // When opened from the dashboard, About Us is tagged 6 in whichactivity1, while
        // MainScreenTest expects 5 when it is opened from the main screen.
        assertEquals("6", about.getStringExtra("whichactivity1"));
        assertEquals(RAM, about.getStringExtra("farmer_data"));
        assertEquals("1", started(dash, R.id.kisaan_pic, MainActivity.class).getStringExtra("whichactivity"));
    }

    @Test
    public void screensOpenedFromTheDashboardShowTheGrower() {
        Dashboard dash = addRamSingh();
        // The village label is the localized prefix, a spaced colon and the village name, so
        // changing either the resource or the separator breaks this check.
        assertEquals(string(R.string.dash_village) + " : Rajpur", text(dash, R.id.village));
        click(dash, R.id.cane_survey);
        CaneSurvey survey = next(dash, CaneSurvey.class);
        assertEquals(RAM, text(survey, R.id.farmerData));
        // trim lets the layout pad the plot count and the loan totals without failing the check.
        assertEquals("3", text(survey, R.id.no_of_plots).trim());
        click(dash, R.id.payment_loan);
        PaymentLoan loan = next(dash, PaymentLoan.class);
        assertEquals(RAM, text(loan, R.id.farmerData));
        // These are the sums of the two loans that PaymentTest lists: 5000.00 + 2500.00 and
        // 3500.00 + 0.00.
        assertEquals("7500.00", text(loan, R.id.total_loanamt_value).trim());
        assertEquals("3500.00", text(loan, R.id.total_loandeduc_value).trim());
        click(dash, R.id.kisaan_pic);
        MainActivity main = next(dash, MainActivity.class);
        // Back from the main screen leads to a newly started Dashboard, which must still show the
        // grower's name.
        main.onBackPressed();
        Dashboard back = next(main, Dashboard.class);
        assertEquals(string(R.string.dash_name) + " : Ram Singh", text(back, R.id.grower_name));
    }
}
