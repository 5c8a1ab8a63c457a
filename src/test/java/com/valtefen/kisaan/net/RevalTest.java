/*
 * Tests the revalidation of a supply ticket. It covers the grower names shown, the date picker,
 * the ticket number, the choice between bank and Aadhaar, the order in which missing or bad fields
 * are reported, and the service's refusals. openReval adds the fixture grower and opens the screen
 * from the Dashboard. pickTomorrow, fill and submit are the steps the tests combine.
 */
package com.valtefen.kisaan.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.EditText;

import com.e.ganna.net.R;
import com.valtefen.kisaan.net.view.Dashboard;
import com.valtefen.kisaan.net.view.RevalActivity;

import org.junit.Test;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Locale;

public class RevalTest extends AppTestBase {

    @Test
    public void revalidatesATicketOfTheGrowerOverHttps() {
        RevalActivity reval = openReval();
        assertEquals("Ram Singh", text(reval, R.id.farmer_name));
        assertEquals("Shyam Singh", text(reval, R.id.father_name));
        // The chosen day is kept so that the expected date text, toast and request path can be
        // built from it in three formats.
        LocalDate day = pickTomorrow(reval);
        assertEquals(day.format(DateTimeFormatter.ofPattern("dd-MM-yyyy")), text(reval, R.id.et_date));
        fill(reval, R.id.et_ticknum, "7719");
        reval.findViewById(R.id.bank).performClick();
        fill(reval, R.id.txt_bank_aadhaar, "8912");
        click(reval, R.id.submit);

        waitForToast("Supply ticket 7719 is re-validated till "
                + day.format(DateTimeFormatter.ofPattern("dd/MMM/yyyy", Locale.ENGLISH)));
        next(reval, Dashboard.class);
        // The recorded CONNECT to port 443 is what shows that the call was made over HTTPS.
        assertTrue(service.requests().contains("CONNECT api.example:443"));
        // The request path must carry the ticket number, the date in yyyyMMdd form and the four
        // digits entered, after the grower's codes.
        assertTrue(service.requests().stream().anyMatch(r -> r.endsWith("/Hayal_reval/11/7719/"
                + day.format(DateTimeFormatter.BASIC_ISO_DATE) + "/201/15/1/8912")));
    }

    @Test
    public void checksEachFieldBeforeAsking() {
        RevalActivity reval = openReval();
        // Each submit reports one missing field, in this order: date, ticket number,
        // bank-or-Aadhaar choice, then the four digits. After each message, the next field is
        // filled in.
        submit(reval, string(R.string.sel_date));
        pickTomorrow(reval);
        submit(reval, string(R.string.input_sup_tick_no));
        fill(reval, R.id.et_ticknum, "7719");
        submit(reval, string(R.string.please_select_bank_aadhaar));
        reval.findViewById(R.id.aadhaar).performClick();
        submit(reval, "Please enter the last 4 digits of your Aadhaar");
        // Three digits give the same message as none at all.
        fill(reval, R.id.txt_bank_aadhaar, "543");
        submit(reval, "Please enter the last 4 digits of your Aadhaar");
        // No request reaches the service while any field fails its check.
        assertTrue(service.requests().stream().noneMatch(r -> r.contains("Hayal_reval")));
    }

    @Test
    public void showsTheRefusalOfTheService() {
        RevalActivity reval = openReval();
        pickTomorrow(reval);
        reval.findViewById(R.id.aadhaar).performClick();
        fill(reval, R.id.txt_bank_aadhaar, "5432");
        fill(reval, R.id.et_ticknum, "7711");
        click(reval, R.id.submit);
        waitForToast("Supply ticket 7711 is already weighed");
        fill(reval, R.id.et_ticknum, "7731");
        click(reval, R.id.submit);
        waitForToast("Supply ticket 7731 is not issued to this grower");
        // A refusal keeps the user on the screen, so no activity is started.
        assertNull(shadowOf(reval).getNextStartedActivity());
    }

    private static RevalActivity openReval() {
        Dashboard dashboard = addRamSingh();
        click(dashboard, R.id.reval);
        return next(dashboard, RevalActivity.class);
    }

    private static LocalDate pickTomorrow(RevalActivity reval) {
        LocalDate day = LocalDate.now().plusDays(1);
        click(reval, R.id.et_date);
        DatePickerDialog picker = (DatePickerDialog) latestDialog();
        // DatePickerDialog counts months from zero, so one is taken off LocalDate's month value.
        picker.updateDate(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Draining the looper lets the date listener fill the date field before the caller reads
        // it.
        shadowOf(Looper.getMainLooper()).idle();
        return day;
    }

    private static void fill(RevalActivity reval, int id, String value) {
        ((EditText) reval.findViewById(id)).setText(value);
    }

    /**
     * Taps submit and expects exactly the given text as the latest toast.
     */
    private static void submit(RevalActivity reval, String message) {
        click(reval, R.id.submit);
        assertEquals(message, toast());
    }
}
