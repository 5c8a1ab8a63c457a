/*
 * Tests the supply ticket list. It covers every ticket of the fixture grower with its category,
 * dispatch date and status, the totals line, the detail dialog and the print screen it leads to,
 * and the category and status filters. It also covers the Dashboard entries that open subsets of
 * tickets, the validity window taken from the factory's ticket days, and the no-data message. rows
 * reads the list back as text, row builds the expected text, and day gives dates relative to
 * today. pick chooses a filter entry by its text and clickRow taps a row, and each of them drains
 * the main looper so the list is current before it is read.
 */
package com.valtefen.kisaan.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.e.ganna.net.R;
import com.valtefen.kisaan.net.view.Dashboard;
import com.valtefen.kisaan.net.view.PrintSupplyTicket;
import com.valtefen.kisaan.net.view.SupplyTicket;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class SupplyTicketTest extends AppTestBase {

    /**
     * These are the status labels as the list shows them. row takes one of them, or null when the
     * status column is hidden.
     */
    private static final String W = "Weighed", NW = "Not Weighed", EX = "Expired", CA = "Cancelled";
    /**
     * Message shown in the dialog when a list has no tickets.
     */
    private static final String NODATA = "Data not available.";

    @Test
    public void listsAllTicketsAndPrintsTheChosenOne() throws Exception {
        Dashboard dashboard = addRamSingh();
        SupplyTicket tickets = open(dashboard, R.id.supply_ticket);
        assertEquals("Ram Singh s/o Shyam Singh", text(tickets, R.id.farmerData));
        // Ten tickets in ticket-number order. A negative dispatch offset means days before today,
        // so -58 is 58 days ago, and 2 means two days ahead.
        assertEquals(Arrays.asList(row(7711, "Early", -58, W), row(7712, "Early", -43, W),
                row(7713, "General", -28, W), row(7714, "General", -18, W), row(7715, "Rejected", -13, W),
                row(7716, "Rejected", -10, W), row(7717, "General", -8, EX), row(7718, "Early", -5, CA),
                row(7719, "Early", -1, NW), row(7721, "General", 2, NW)), rows(tickets));
        // "10 6 2" reads as all ten tickets, the six weighed and the two not weighed. The expired
        // and cancelled tickets count only in the first figure.
        assertEquals("10 6 2", totals(tickets));

        // Row 8 is ticket 7719, whose dialog offers the capture button.
        clickRow(tickets, 8);
        Dialog dialog = latestDialog();
        assertTrue(message(dialog).startsWith("Ticket No. - 7719\n"));
        dialog.findViewById(R.id.btn_capture).performClick();
        PrintSupplyTicket print = next(tickets, PrintSupplyTicket.class);
        assertEquals("Ram Singh s/o Shyam Singh", text(print, R.id.farmerData));
        // The label keeps its trailing colon and spaces, while values are compared trimmed.
        assertEquals("Ticket No.  : ", text(print, R.id.tno));
        assertEquals(Arrays.asList("7719", "Early Variety", "7", NW, day(-2), day(-1), "General Variety", "Bullock Cart"),
                Arrays.asList(value(print, R.id.tno_value), value(print, R.id.value_issuType),
                        value(print, R.id.value_ftn), value(print, R.id.value_status),
                        value(print, R.id.value_issueDate), value(print, R.id.value_disDate),
                        value(print, R.id.value_splDes), value(print, R.id.value_supplyMode)));

        // A plain file is created where the app's image folder would go, so the folder cannot be
        // made and saving the capture ends in the unexpected-error toast.
        File folder = new File(Environment.getExternalStorageDirectory(), "Android/data/com.valtefen.kisaan.net/msugar");
        assertTrue(folder.getParentFile().mkdirs() && folder.createNewFile()); // the image can't be written there
        click(print, R.id.menu_action);
        PopupMenu capture = ShadowPopupMenu.getLatestPopupMenu();
        // The first item of the print screen's menu is the capture action.
        shadowOf(capture).getOnMenuItemClickListener().onMenuItemClick(capture.getMenu().getItem(0));
        assertEquals(string(R.string.unexpected_error), toast());
    }

    @Test
    public void categoryAndStatusFiltersNarrowTheListAndTotals() {
        SupplyTicket tickets = open(addRamSingh(), R.id.supply_ticket);

        // Filters narrow together: status Not Weighed and category Early leave only 7719. Choosing
        // All in either selector shows all ten tickets again, even when the other selector was
        // last set to Early or Expired.
        pick(tickets, R.id.status, NW);
        assertEquals(Arrays.asList(row(7719, "Early", -1, NW), row(7721, "General", 2, NW)), rows(tickets));
        // "2 0 2" means two tickets, none weighed and both remaining.
        assertEquals("2 0 2", totals(tickets));
        pick(tickets, R.id.category, "Early");
        assertEquals(Arrays.asList(row(7719, "Early", -1, NW)), rows(tickets));
        assertEquals("1 0 1", totals(tickets));
        clickRow(tickets, 0);
        assertTrue(message(latestDialog()).startsWith("Ticket No. - 7719\n"));
        // The dialog of a not-weighed ticket offers capture, while the dialog of the weighed
        // ticket 7714 further down has no such button.
        assertNotNull(latestDialog().findViewById(R.id.btn_capture));

        pick(tickets, R.id.status, "All");
        assertEquals(10, rows(tickets).size());
        assertEquals("10 6 2", totals(tickets));
        pick(tickets, R.id.category, "General");
        assertEquals(Arrays.asList(row(7713, "General", -28, W), row(7714, "General", -18, W),
                row(7717, "General", -8, EX), row(7721, "General", 2, NW)), rows(tickets));
        // "4 2 1" is the four General tickets: 7713 and 7714 weighed, 7721 remaining, and the
        // expired 7717 counted only in the first figure.
        assertEquals("4 2 1", totals(tickets));
        pick(tickets, R.id.status, W);
        assertEquals(Arrays.asList(row(7713, "General", -28, W), row(7714, "General", -18, W)), rows(tickets));
        assertEquals("2 2 0", totals(tickets));
        clickRow(tickets, 1);
        assertTrue(message(latestDialog()).startsWith("Ticket No. - 7714\n"));
        assertNull(latestDialog().findViewById(R.id.btn_capture));
        pick(tickets, R.id.status, EX);
        assertEquals(Arrays.asList(row(7717, "General", -8, EX)), rows(tickets));
        // An expired ticket counts neither as weighed nor as remaining, which gives "1 0 0".
        assertEquals("1 0 0", totals(tickets));
        pick(tickets, R.id.category, "All");
        assertEquals(10, rows(tickets).size());
        assertEquals("10 6 2", totals(tickets));
        pick(tickets, R.id.status, CA);
        assertEquals(Arrays.asList(row(7718, "Early", -5, CA)), rows(tickets));
        assertEquals("1 0 0", totals(tickets));
    }

    @Test
    public void dashboardSupplyEntriesShowTheirOwnTickets() {
        // Replaces the grower's tickets in the fake service before the grower is added, so the
        // Dashboard entries below are filled from these eight tickets.
        service.set("grower.11.201.15.tickets", "7711|1|d-60|d-58|0|5|0|12|BC;7713|3|d-30|d-28|0|5|0|22|TR;"
                + "7717|6|d-9|d-8|0|0|0|24|TR;7718|6|d-6|d-5|0|0|6|14|BC;7719|7|d-2|d-1|0|0|0|15|BC;"
                + "7720|7|d|01/01/1900|0|0|0|25|TT;7721|8|d|d+2|1|0|0|26|TR;7722|8|d|d+3|0|0|0|16|BC");
        Dashboard dashboard = addRamSingh();

        // Each Dashboard entry opens the same screen with a subset of tickets and no status
        // column.
        SupplyTicket issued = open(dashboard, R.id.supply_issued);
        assertEquals(Arrays.asList(row(7711, "Early", -58, null), row(7713, "General", -28, null)), rows(issued));
        assertEquals("2", text(issued, R.id.total_tickets_value).trim());
        // For these subsets the weighed and remaining totals are hidden, leaving only the count.
        assertEquals(View.INVISIBLE, issued.findViewById(R.id.layout_weight).getVisibility());
        assertEquals(View.INVISIBLE, issued.findViewById(R.id.layout_unweight).getVisibility());
        assertEquals(Arrays.asList(row(7717, "General", -8, null)), rows(open(dashboard, R.id.supply_expired)));
        assertEquals(Arrays.asList(row(7718, "Early", -5, null)), rows(open(dashboard, R.id.supply_cancel)));
        assertEquals(Arrays.asList(row(7719, "Early", -1, null), row(7721, "General", 2, null),
                row(7722, "Early", 3, null)), rows(open(dashboard, R.id.supply_valid)));
        // Of the three valid tickets, the next-due entry lists only 7721.
        SupplyTicket nextDue = open(dashboard, R.id.supply_next_due);
        assertEquals(Arrays.asList(row(7721, "General", 2, null)), rows(nextDue));
        clickRow(nextDue, 0);
        assertTrue(message(latestDialog()).startsWith("Ticket No. - 7721\n"));
    }

    @Test
    public void validityComesFromTheFactorysTicketDays() {
        // With eight ticket days, 7717, dispatched eight days ago, is listed as valid, and the
        // expired entry has nothing left to show.
        service.set("factory.11.ticket_days", "8");
        Dashboard dashboard = addRamSingh();
        assertEquals(Arrays.asList(row(7717, "General", -8, null), row(7719, "Early", -1, null),
                row(7721, "General", 2, null)), rows(open(dashboard, R.id.supply_valid)));
        SupplyTicket expired = open(dashboard, R.id.supply_expired);
        assertEquals(NODATA, message(latestDialog()));
        // OK goes back to the Dashboard.
        latestDialog().findViewById(R.id.btn_ok).performClick();
        next(expired, Dashboard.class);
    }

    @Test
    public void growerWithoutTicketsGetsTheMessage() {
        Dashboard dashboard = addGrower("1", "Gangapur Sugar Mill", "202", "8");
        SupplyTicket tickets = open(dashboard, R.id.supply_ticket);
        assertEquals(0, rows(tickets).size());
        assertEquals(NODATA, message(latestDialog()));
        latestDialog().findViewById(R.id.btn_ok).performClick();
        next(tickets, Dashboard.class);
    }

    private static SupplyTicket open(Dashboard dashboard, int entry) {
        click(dashboard, entry);
        return next(dashboard, SupplyTicket.class);
    }

    /** Opens the selector and picks the entry reading the text. */
    private static void pick(Activity screen, int selector, String entry) {
        // Fails with the dialog's item list when the entry is missing. It then drains the main
        // looper so the list is filtered again before the caller reads it.
        click(screen, selector);
        ShadowAlertDialog dialog = shadowOf((AlertDialog) latestDialog());
        List<CharSequence> items = Arrays.asList(dialog.getItems());
        assertTrue(entry + " in " + items, items.contains(entry));
        dialog.clickOnItem(items.indexOf(entry));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void clickRow(Activity screen, int position) {
        ListView list = screen.findViewById(R.id.supply_list);
        // The row view is built from the adapter and passed with the click, as a tap would pass
        // it.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The rows as the list shows them: ticket no, category, dispatch date and, when shown, status. */
    private static List<String> rows(Activity screen) {
        ListView list = screen.findViewById(R.id.supply_list);
        List<String> rows = new ArrayList<>();
        // A list with no adapter gives an empty result instead of failing, which the no-tickets
        // test relies on.
        for (int i = 0; list.getAdapter() != null && i < list.getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            TextView status = row.findViewById(R.id.row_ticket_status);
            // The status is appended only while its view is visible, which matches row called with
            // a null status.
            rows.add(((TextView) row.findViewById(R.id.row_ticket_no)).getText() + " "
                    + ((TextView) row.findViewById(R.id.row_ticket_category)).getText() + " "
                    + ((TextView) row.findViewById(R.id.row_ticket_dispatch_date)).getText()
                    + (status.getVisibility() == View.VISIBLE ? " " + status.getText() : ""));
        }
        return rows;
    }

    private static String row(int no, String category, int dispatch, String status) {
        // For example, row(7719, "Early", -1, NW) gives "7719 Early", then yesterday's date, then
        // " Not Weighed".
        return no + " " + category + " " + day(dispatch) + (status == null ? "" : " " + status);
    }

    private static String totals(Activity screen) {
        // The three totals are joined without separators, so any spacing comes from the text views
        // themselves. trim drops the outer whitespace.
        return (text(screen, R.id.total_tickets_value) + text(screen, R.id.total_weight_value)
                + text(screen, R.id.total_remain_value)).trim();
    }

    private static String message(Dialog dialog) {
        return ((TextView) dialog.findViewById(R.id.txt_dialog_message)).getText().toString();
    }

    /**
     * Print screen values carry padding, so they are compared trimmed.
     */
    private static String value(Activity screen, int id) {
        return text(screen, id).trim();
    }

    private static String day(int offset) {
        // Locale.ENGLISH fixes the month abbreviations, and a positive offset gives a future day.
        return LocalDate.now().plusDays(offset).format(DateTimeFormatter.ofPattern("dd MMM yy", Locale.ENGLISH));
    }
}
