/*
 * Exercises the sugarcane receipt list: its rows and total for the fixture grower, the hints shown
 * as toasts, and the detail dialog for a tapped row. It also covers the category filter that
 * narrows the rows and the total, the data-unavailable dialog for a grower without receipts, and
 * the home button on a second visit. Frames are paused before each test, so the hints come one
 * after another as time is advanced. openReceipts, pickCategory and toastHint are shared steps,
 * and day renders a date relative to today as the rows show it.
 */
package com.valtefen.kisaan.net;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.e.ganna.net.R;
import com.valtefen.kisaan.net.view.Dashboard;
import com.valtefen.kisaan.net.view.SugarcaneReceipt;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Locale;

public class ReceiptTest extends AppTestBase {

    /** Frames wait for the clock, so the screen's timed hints come in their order. */
    @Before
    public void pauseFrames() {
        // With frames paused, views and toasts move on only when the looper is advanced, so the
        // first hint can be read before the second one replaces it.
        ShadowChoreographer.setPaused(true);
    }

    @Test
    public void receiptsWithTotalHintsAndDetails() {
        SugarcaneReceipt screen = openReceipts(addRamSingh());
        ListView list = screen.findViewById(R.id.receipt_list);
        assertEquals(6, list.getCount());
        // A row is compared as its cells joined with "|": receipt number, date, category, weight
        // and amount.
        assertEquals("4411|" + day(58) + "|Early|59.70|22,089.00", row(list, 0));
        assertEquals("4416|" + day(10) + "|Rejected|55.40|19,667.00", row(list, 5));
        // This is the total of all six receipts. The category filters below split it: position 1
        // gives 45,103.00, position 2 gives 62,154.00 and position 3 gives 38,801.50, and together
        // these make 146,058.50.
        assertEquals(" 146,058.50", text(screen, R.id.amount_value));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.linear_total).getVisibility());
        // The module hint shows at once, and the receipt hint only after waiting.
        assertEquals(string(R.string.toast_module_hint), toastHint());
        waitUntil("the receipt hint", () -> string(R.string.toast_receipt_hint).equals(toastHint()));

        // Clicking position 2 opens the details of the third receipt, one field per line.
        list.performItemClick(null, 2, 2);
        assertEquals("Receipt No. - 4413\nReceipt Date - " + day(28) + "\nVariety - General Variety\nShift - A"
                + "\nSupply Ticket No. - 7713\nMode - Truck\nGross Weight - 142.50\nTare Weight - 48.20"
                + "\nBinding Weight - 1.10\nNet Weight - 93.20\nAmount - 33,552.00\nWeighment Centre - Mill Gate",
                dialogMessage());
    }

    @Test
    public void categoryFilterShowsItsReceiptsTotalAndDetails() {
        SugarcaneReceipt screen = openReceipts(addRamSingh());
        ListView list = screen.findViewById(R.id.receipt_list);

        pickCategory(screen, 2);
        assertEquals(2, list.getCount());
        assertEquals("4414|" + day(18) + "|General|79.45|28,602.00", row(list, 1));
        assertEquals(" 62,154.00", text(screen, R.id.amount_value));
        list.performItemClick(null, 1, 1);
        assertEquals("Receipt No. - 4414", dialogMessage().split("\n")[0]);

        pickCategory(screen, 3);
        assertEquals(2, list.getCount());
        assertEquals(" 38,801.50", text(screen, R.id.amount_value));

        pickCategory(screen, 1);
        assertEquals("4412|" + day(43) + "|Early|62.20|23,014.00", row(list, 1));
        assertEquals(" 45,103.00", text(screen, R.id.amount_value));

        // Position 0 brings back all six rows and the full total.
        pickCategory(screen, 0);
        assertEquals(6, list.getCount());
        assertEquals(" 146,058.50", text(screen, R.id.amount_value));
        list.performItemClick(null, 5, 5);
        assertEquals("Receipt No. - 4416", dialogMessage().split("\n")[0]);
        click(screen, R.id.back);
    }

    @Test
    public void growerWithoutReceiptsIsToldDataUnavailable() {
        // Adds a grower under codes for which the service holds no receipts.
        SugarcaneReceipt screen = openReceipts(addGrower("1", "Gangapur Sugar Mill", "202", "8"));
        assertEquals(0, ((ListView) screen.findViewById(R.id.receipt_list)).getCount());
        assertEquals(string(R.string.data_unavailable), dialogMessage());
        // OK starts the Dashboard.
        latestDialog().findViewById(R.id.btn_ok).performClick();
        assertEquals(Dashboard.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        screen.onBackPressed();
    }

    @Test
    public void homeOnALaterVisitOpensTheMainScreen() {
        Dashboard dashboard = addRamSingh();
        openReceipts(dashboard);
        // The second opening from the same Dashboard is the later visit that the test name refers
        // to.
        SugarcaneReceipt again = openReceipts(dashboard);
        click(again, R.id.kisaan_pic);
        assertEquals(MainActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    private static SugarcaneReceipt openReceipts(Dashboard dashboard) {
        click(dashboard, R.id.sugarcane_receipt);
        return next(dashboard, SugarcaneReceipt.class);
    }

    /**
     * Picks the category at the given position in the chooser dialog. It then drains the main
     * looper so that the list and the total are updated before the caller reads them.
     */
    private static void pickCategory(SugarcaneReceipt screen, int which) {
        click(screen, R.id.category);
        ((AlertDialog) latestDialog()).getListView().performItemClick(null, which, which);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String day(int daysAgo) {
        // Locale.ENGLISH fixes the month abbreviations whatever the default locale is.
        return LocalDate.now().minusDays(daysAgo).format(DateTimeFormatter.ofPattern("dd MMM yy", Locale.ENGLISH));
    }


    /**
     * Returns null when no toast has been shown or the toast has no view. Otherwise it returns the
     * text of a TextView found inside the toast's view.
     */
    private static String toastHint() {
        return ShadowToast.getLatestToast() == null || ShadowToast.getLatestToast().getView() == null ? null
                : find(ShadowToast.getLatestToast().getView(), TextView.class).getText().toString();
    }
}
