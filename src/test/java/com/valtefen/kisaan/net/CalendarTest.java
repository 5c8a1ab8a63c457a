/*
 * Checks the crop calendar screen opened from the Dashboard. It covers how the service's calendar
 * rows are drawn into header, content and sum tables, how the totals are counted, and what happens
 * when the screen is shown again. It also covers the calendar chooser offered to some growers, and
 * the message given when a calendar is missing. The helpers shown, choose, counts and row wait for
 * the tables to fill and flatten them into strings, so each expected row is one space-separated
 * line.
 */
package com.valtefen.kisaan.net;

import static org.junit.Assert.assertEquals;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.e.ganna.net.R;
import com.valtefen.kisaan.net.utils.AppsPrefs;
import com.valtefen.kisaan.net.utils.GlobalValues;
import com.valtefen.kisaan.net.view.CalendarActivity;
import com.valtefen.kisaan.net.view.Dashboard;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class CalendarTest extends AppTestBase {

    @Test
    public void displayCalendarShowsFortnightsMarksAndTotals() {
        Dashboard dashboard = addRamSingh();
        click(dashboard, R.id.display_calendar);
        CalendarActivity cal = shown(next(dashboard, CalendarActivity.class));
        assertEquals("Ram Singh s/o Shyam Singh", text(cal, R.id.farmerData));
        // The header text uses the season saved in the app's preferences, formatted with
        // GlobalValues.seasonMsg.
        assertEquals("Calendar for season " + GlobalValues.seasonMsg(new AppsPrefs(app()).getseason()),
                text(cal, R.id.text_calender));
        // The calendar chooser is hidden for this grower; for the grower at factory 22 it is
        // visible.
        assertEquals(View.GONE, cal.findViewById(R.id.cal_spinner).getVisibility());
        assertEquals("S.No. Type 1 2 3 4 5 6 7 8 9 10 11 12 13 14 15 Total", row(cal, R.id.header_table, 0));
        // Marks such as * and ^ stay in the cell text, and the row total adds the numbers:
        // 1+1+0+1+1 = 4.
        assertEquals("1 Early 1* 1* 0 1* 1 0 0 0 0 0 0 0 0 0 0 4", row(cal, R.id.content_table, 0));
        assertEquals("2 General 0 0 1* 0 1* 1 1 0 0 0 0 0 0 0 0 4", row(cal, R.id.content_table, 1));
        assertEquals("3 Rejected 0 0 0 1^ 1* 0 0 0 0 0 0 0 0 0 0 2", row(cal, R.id.content_table, 2));
        // The grand total 10 is the three row totals added: 4+4+2.
        assertEquals("Total 10", row(cal, R.id.sum_content_table, 0));
        assertEquals("10 6 3", text(cal, R.id.total_receipts) + " " + text(cal, R.id.delivered_receipts)
                + " " + text(cal, R.id.remaining_receipts));
        assertEquals("4 4 2 1", text(cal, R.id.early_value) + " " + text(cal, R.id.general_value) + " "
                + text(cal, R.id.rejected_value) + " " + text(cal, R.id.overweight_value));
    }

    @Test
    public void cellsOfSeveralTicketsCountInFullAndComingBackShowsTheCalendarOnce() {
        // In the service value, rows are split by ";" and cells by ",", and one cell can hold
        // several tickets, as with 12*.
        service.set("grower.11.201.15.cal.display", "12*,1;0,10*;0,0,0,11^");
        Dashboard dashboard = addRamSingh();
        click(dashboard, R.id.display_calendar);
        Intent started = shadowOf(dashboard).getNextStartedActivity();
        // The activity is built here with a controller so the test can drive its lifecycle below.
        ActivityController<CalendarActivity> screen = Robolectric.buildActivity(CalendarActivity.class, started).setup();
        CalendarActivity cal = shown(screen.get());
        // A cell counts by its full number: early 12+1 = 13, general 10, rejected 11, total 34,
        // and delivered 22 = 12+10 from the starred cells.
        String counts = "34 22 11 1 13 10 11";
        assertEquals(counts, counts(cal));

        TableLayout table = cal.findViewById(R.id.content_table);
        View first = table.getChildAt(0);
        screen.pause().stop().restart().resume(); // restart() runs onStart again
        // Redrawing is complete once the first row has been replaced, or once rows have been
        // appended if the tables were not cleared.
        waitUntil("the calendar drawn again", () -> table.getChildAt(0) != first || table.getChildCount() > 3);
        // One header row, three content rows, one sum row and unchanged counts show that the
        // tables were cleared before redrawing, so the rows are not doubled.
        assertEquals(1, ((TableLayout) cal.findViewById(R.id.header_table)).getChildCount());
        assertEquals(3, table.getChildCount());
        assertEquals(1, ((TableLayout) cal.findViewById(R.id.sum_content_table)).getChildCount());
        assertEquals(counts, counts(cal));
    }

    @Test
    public void xBondGrowerSwitchesToCalendarOneAndTwo() {
        Dashboard dashboard = addGrower("1", "Shivnagar Sugar Works", "301", "12");
        click(dashboard, R.id.display_calendar);
        CalendarActivity cal = shown(next(dashboard, CalendarActivity.class));
        assertEquals(View.VISIBLE, cal.findViewById(R.id.cal_spinner).getVisibility());
        // The default view shows different cells from Calendar 1 below, so choosing a calendar
        // reloads the data.
        assertEquals("1 Early 1* 0 1 0 0 0 0 0 0 0 0 0 0 0 0 2", row(cal, R.id.content_table, 0));

        CalendarActivity one = choose(cal, 1);
        assertEquals("Calendar 1", text(one, R.id.tv_cal));
        assertEquals("1 Early 1* 1 0 0 0 0 0 0 0 0 0 0 0 0 0 2", row(one, R.id.content_table, 0));
        assertEquals("2 General 0 0 1 1 0 0 0 0 0 0 0 0 0 0 0 2", row(one, R.id.content_table, 1));
        assertEquals("4 1 3", text(one, R.id.total_receipts) + " " + text(one, R.id.delivered_receipts)
                + " " + text(one, R.id.remaining_receipts));

        // The additional calendar also starts with its own default view, and Calendar 2 is chosen
        // from there.
        click(dashboard, R.id.addi_calendar);
        CalendarActivity additional = shown(next(dashboard, CalendarActivity.class));
        assertEquals("1 Early 0 0 0 0 0 0 1 0 0 0 0 0 0 0 0 1", row(additional, R.id.content_table, 0));
        CalendarActivity two = choose(additional, 2);
        assertEquals("Calendar 2", text(two, R.id.tv_cal));
        assertEquals("2 General 0 0 0 0 0 0 0 1 0 0 0 0 0 0 0 1", row(two, R.id.content_table, 1));
        // A single ticket in Calendar 2 gives a grand total of 1.
        assertEquals("Total 1", row(two, R.id.sum_content_table, 0));
    }

    @Test
    public void missingCalendarGivesTheScreensMessage() {
        // This grower has no additional calendar in the service, so the screen toasts and draws no
        // rows.
        Dashboard suresh = addGrower("1", "Gangapur Sugar Mill", "202", "8");
        click(suresh, R.id.addi_calendar);
        CalendarActivity cal = next(suresh, CalendarActivity.class);
        waitForToast(string(R.string.data_unavailable));
        assertEquals(0, ((TableLayout) cal.findViewById(R.id.content_table)).getChildCount());

        // Setting null removes the grower's calendars from the service, so both calendar buttons
        // hit the missing-data path.
        service.set("grower.11.201.27.cal.display", null);
        service.set("grower.11.201.27.cal.additional", null);
        Dashboard mohan = addGrower("1", "Gangapur Sugar Mill", "201", "27");
        for (int button : new int[]{R.id.display_calendar, R.id.addi_calendar}) {
            click(mohan, button);
            next(mohan, CalendarActivity.class);
            waitForToast(string(R.string.data_unavailable));
            // Clearing Robolectric's recorded toasts makes the second pass wait for a toast of its
            // own.
            ShadowToast.reset();
        }
    }

    /**
     * Waits for the content table's first row; the rows appear after the screen's request is
     * answered.
     */
    private static CalendarActivity shown(CalendarActivity cal) {
        TableLayout table = cal.findViewById(R.id.content_table);
        waitUntil("the calendar table", () -> table.getChildCount() > 0);
        return cal;
    }

    private static CalendarActivity choose(CalendarActivity cal, int which) {
        click(cal, R.id.cal_spinner);
        AlertDialog chooser = (AlertDialog) latestDialog();
        // The chooser has three entries, and index 1 or 2 picks Calendar 1 or 2.
        assertEquals(3, chooser.getListView().getCount());
        // The item's position and id are both set to which; passing a null view is enough for this
        // click.
        chooser.getListView().performItemClick(null, which, which);
        return shown(next(cal, CalendarActivity.class));
    }

    /**
     * The fixed order of the ids sets the order of the returned numbers, with overweight third; it
     * is not the order on screen.
     */
    private static String counts(CalendarActivity cal) {
        int[] ids = {R.id.total_receipts, R.id.delivered_receipts, R.id.overweight_value, R.id.remaining_receipts,
                R.id.early_value, R.id.general_value, R.id.rejected_value};
        StringBuilder out = new StringBuilder();
        for (int id : ids) {
            out.append(" ").append(text(cal, id));
        }
        return out.toString().trim();
    }

    /**
     * Joins the text of TextView cells with single spaces, skipping other children and blank
     * cells, so a table row compares as one string.
     */
    private static String row(CalendarActivity cal, int table, int index) {
        TableRow row = (TableRow) ((TableLayout) cal.findViewById(table)).getChildAt(index);
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < row.getChildCount(); i++) {
            if (row.getChildAt(i) instanceof TextView) {
                String cell = ((TextView) row.getChildAt(i)).getText().toString().trim();
                out.append(cell.isEmpty() ? "" : " " + cell);
            }
        }
        return out.toString().trim();
    }
}
