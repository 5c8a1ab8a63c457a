/*
 * Covers the previous-season screen opened from the Dashboard. It checks the summary fields filled
 * from the service's last-year supply answer, the request built from the season and the grower
 * codes, and the hand-off to the receipt list. It also checks the no-data dialog, both for a
 * grower without data and for an earlier season. openPreviousYear and noDataDialog are shared
 * steps, and day formats a date relative to today the way the screen shows it.
 */
package com.valtefen.kisaan.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.ListView;

import com.e.ganna.net.R;
import com.valtefen.kisaan.net.utils.AppsPrefs;
import com.valtefen.kisaan.net.utils.ReceiptRowItem;
import com.valtefen.kisaan.net.view.Dashboard;
import com.valtefen.kisaan.net.view.PreviousYearData;
import com.valtefen.kisaan.net.view.SugarcaneReceipt;

import org.junit.Test;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Locale;

public class PreviousYearTest extends AppTestBase {

    @Test
    public void previousSeasonSupplyAndItsReceipts() {
        PreviousYearData screen = openPreviousYear(addRamSingh());
        // The data arrives asynchronously, so the test waits for the receipt count to be filled
        // before reading any field.
        waitUntil("the previous year's data", () -> !text(screen, R.id.treceipt).isEmpty());
        // The stored current season contains a dash, and only the part before it goes into the
        // request path.
        String season = new AppsPrefs(app()).getCSeason().split("-")[0];
        assertTrue(service.requests().contains("GET https://mobileapp.sugarservice.example/service1.svc/FetchLastYrSupply/"
                + season + "/11/201/15"));
        // The five shown values are joined with "|" so that a failure gives one readable diff. The
        // last-supply date is 260 days before today, in the screen's dd MMM yy form.
        assertEquals("4|238.40|86136.00|" + day(260) + "|54.80", String.join("|", text(screen, R.id.treceipt),
                text(screen, R.id.tsweight), text(screen, R.id.tamount), text(screen, R.id.last_supply_date),
                text(screen, R.id.last_supply_weight)));

        // Tapping the receipt count opens the receipt list for that season, which must hold the
        // same four receipts and the same total as the summary.
        click(screen, R.id.treceipt);
        SugarcaneReceipt receipts = next(screen, SugarcaneReceipt.class);
        ListView list = receipts.findViewById(R.id.receipt_list);
        assertEquals(4, list.getCount());
        assertEquals("3314", ((ReceiptRowItem) list.getItemAtPosition(0)).getRno());
        assertTrue(((ReceiptRowItem) list.getItemAtPosition(0)).getData().contains(string(R.string.supply_ticket_no) + " - 6614\n"));
        // The total is shown with grouping separators and a leading space.
        assertEquals(" 86,136.00", text(receipts, R.id.amount_value));
        click(receipts, R.id.back);
        assertTrue(receipts.isFinishing());
    }

    @Test
    public void noPreviousSeasonDataOrNodataAnswerShowsNoDataFound() {
        PreviousYearData screen = openPreviousYear(addGrower("1", "Gangapur Sugar Mill", "201", "27"));
        // Confirming the dialog returns to the Dashboard, which the second half of the test
        // reuses.
        noDataDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Dashboard dashboard = next(screen, Dashboard.class);

        String season = new AppsPrefs(app()).getCSeason().split("-")[0];
        // Sets the service's season one below the stored season, then expects the no-data dialog
        // again and an empty receipt count.
        service.set("season", String.valueOf(Integer.parseInt(season) - 1));
        screen = openPreviousYear(dashboard);
        noDataDialog();
        assertEquals("", text(screen, R.id.treceipt));
    }

    private static PreviousYearData openPreviousYear(Dashboard dashboard) {
        click(dashboard, R.id.previous_year);
        return next(dashboard, PreviousYearData.class);
    }

    private static AlertDialog noDataDialog() {
        // A progress dialog is up while the request runs. The wait ends only once a dialog that is
        // not a progress dialog is showing, and the cast below depends on that.
        waitUntil("the no-data dialog", () -> !(latestDialog() instanceof ProgressDialog) && latestDialog().isShowing());
        AlertDialog dialog = (AlertDialog) latestDialog();
        assertEquals(string(R.string.txt_no_data_found), shadowOf(dialog).getTitle().toString());
        return dialog;
    }

    private static String day(int daysAgo) {
        // Locale.ENGLISH keeps the month abbreviations independent of the JVM's default locale.
        return LocalDate.now().minusDays(daysAgo).format(DateTimeFormatter.ofPattern("dd MMM yy", Locale.ENGLISH));
    }
}
