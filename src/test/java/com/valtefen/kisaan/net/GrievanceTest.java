/*
 * Files grievances through the enquiry screen opened from the dashboard. The tests check the form,
 * the validation toasts in their order, the service's refusal of wrong verification digits, the
 * filed-complaint dialog and the message the service logged. The screen loads its data in the
 * background, so steps wait with waitUntil before reading it, and choose reopens a picker until
 * its rows have arrived. A third test removes the network before the screen starts and checks that
 * the grievance list is empty.
 */
package com.valtefen.kisaan.net;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.e.ganna.net.R;
import com.valtefen.kisaan.net.view.Dashboard;
import com.valtefen.kisaan.net.view.EnquiryActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class GrievanceTest extends AppTestBase {

    @Test
    public void filesAComplaintFromTheDashboard() throws Exception {
        Dashboard dashboard = addRamSingh();
        click(dashboard, R.id.enquiry);
        EnquiryActivity enquiry = next(dashboard, EnquiryActivity.class);
        // The UGC number arrives asynchronously; reading it before it is non-empty would race the
        // screen's load.
        waitUntil("the UGC number", () -> !text(enquiry, R.id.ugc_txt).isEmpty());
        assertEquals("2031845", text(enquiry, R.id.ugc_txt));
        assertEquals("Ram Singh", text(enquiry, R.id.farmer_name));
        assertEquals("Shyam Singh", text(enquiry, R.id.father_name));
        assertEquals("Gangapur Sugar Mill", text(enquiry, R.id.factory));
        // choose returns every row the picker offered, so the whole list of grievance types is
        // compared, not only the picked one.
        assertEquals(Arrays.asList("Data Corrections", "Supply Complaints"),
                choose(enquiry, R.id.text_grievance, "Supply Complaints"));
        assertEquals(Arrays.asList("Supply Ticket Complaint", "Payment Complaint", "Weighment Complaint"),
                choose(enquiry, R.id.text_grievanceSubType, "Supply Ticket Complaint"));
        // A supply sub-type needs no verification digits, so the bank/Aadhaar block stays hidden.
        assertEquals(View.GONE, enquiry.findViewById(R.id.verification).getVisibility());
        ((EditText) enquiry.findViewById(R.id.txt_grievance_des)).setText("Ticket not received");
        click(enquiry, R.id.submit);

        // The complaint dialog is looked up only once it contains the complaint number view, which
        // tells it apart from any progress dialog shown while filing.
        Dialog filed = complaintDialog();
        assertEquals("5001", dialogText(filed, R.id.txt_complaint_number));
        // The complaint data line joins the sub-type name and the description with a colon and a
        // space.
        assertEquals("Supply Ticket Complaint: Ticket not received", dialogText(filed, R.id.txt_complaint_data));
        assertEquals("General Manager Cane", dialogText(filed, R.id.txt_profile_to));
        assertEquals("Gangapur Sugar Mill", dialogText(filed, R.id.txt_jurisdiction_to));
        assertEquals("Meerut", dialogText(filed, R.id.txt_jurisdiction_cc_two_cc));
        // The service's message log must hold the complaint with its number, the grower's three
        // codes, subtype 21 and verify=0, since no digits were asked for.
        String log = new String(Files.readAllBytes(service.messageLog()), UTF_8);
        assertTrue(log, log.contains("File_COMPLAINT number=5001 factory=11 village=201 grower=15 subtype=21"
                + " (Supply Ticket Complaint) verify=0\n  text: Ticket not received"));
        // A CONNECT to port 443 in the request list shows that filing opened a tunnelled HTTPS
        // connection.
        assertTrue(service.requests().contains("CONNECT mobileapp.service.example:443"));
        filed.findViewById(R.id.ok_button).performClick();
        next(enquiry, Dashboard.class);
    }

    @Test
    public void checksEachFieldAndAsksTheDigitsOnlyWhereTheSubTypeSaysSo() throws Exception {
        Dashboard dashboard = addGrower("1", "Gangapur Sugar Mill", "202", "8");
        click(dashboard, R.id.enquiry);
        EnquiryActivity enquiry = next(dashboard, EnquiryActivity.class);
        waitUntil("the UGC number", () -> !text(enquiry, R.id.ugc_txt).isEmpty());
        // This grower has no UGC number, and the screen shows NA in its place.
        assertEquals("NA", text(enquiry, R.id.ugc_txt));

        // Each submit expects the one toast produced by the next missing field, so these steps
        // follow the order the screen validates: grievance, sub-type, bank or Aadhaar choice,
        // digits, digit count, description.
        submit(enquiry, string(R.string.please_select_grievance));
        // The sub-type picker refuses to open before a grievance is chosen and toasts instead.
        click(enquiry, R.id.text_grievanceSubType);
        assertEquals(string(R.string.select_grievance), toast());
        choose(enquiry, R.id.text_grievance, "Data Corrections");
        submit(enquiry, string(R.string.please_select_sub_grievance));
        assertEquals(Arrays.asList("Bank Account Correction", "Mobile Number Correction", "Name Correction"),
                choose(enquiry, R.id.text_grievanceSubType, "Bank Account Correction"));
        // A bank account correction needs verification, so the digit block is shown.
        assertEquals(View.VISIBLE, enquiry.findViewById(R.id.verification).getVisibility());
        submit(enquiry, string(R.string.please_select_bank_aadhaar));
        enquiry.findViewById(R.id.bank).performClick();
        submit(enquiry, "Please enter the last 4 digits of your Bank Account");
        EditText digits = enquiry.findViewById(R.id.txt_bank_aadhaar);
        digits.setText("73");
        // Two digits pass the empty check but fail the exactly-4 rule.
        submit(enquiry, "Please enter exactly 4 digits of your Bank Account");
        digits.setText("1111");
        submit(enquiry, string(R.string.please_enter_grievance_des));

        ((EditText) enquiry.findViewById(R.id.txt_grievance_des)).setText("Wrong account number");
        click(enquiry, R.id.submit);
        // While the service checks the digits, a ProgressDialog is the latest dialog. Waiting
        // until it is replaced reaches the refusal alert, whose text sits in android.R.id.message.
        waitUntil("the refusal", () -> !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));
        assertEquals("The last 4 digits do not match your bank account number",
                dialogText(latestDialog(), android.R.id.message));
        latestDialog().dismiss();

        // Switching the choice to Aadhaar with other digits is accepted and filed as 5001, logged
        // with subtype=11 and verify=2.
        enquiry.findViewById(R.id.aadhaar).performClick();
        digits.setText("7718");
        click(enquiry, R.id.submit);
        assertEquals("5001", dialogText(complaintDialog(), R.id.txt_complaint_number));
        String log = new String(Files.readAllBytes(service.messageLog()), UTF_8);
        assertTrue(log, log.contains("grower=8 subtype=11 (Bank Account Correction) verify=2"));
    }

    @Test
    public void withNoNetworkAtTheStartTheGrievanceListOpensEmpty() {
        Dashboard dashboard = addRamSingh();
        click(dashboard, R.id.enquiry);
        Intent started = shadowOf(dashboard).getNextStartedActivity();
        // The network is removed after the intent is captured but before the screen is built, so
        // only the screen's own startup check sees it offline.
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        EnquiryActivity enquiry = open(EnquiryActivity.class, started);
        assertEquals(string(R.string.network_unavailable), toast());
        click(enquiry, R.id.text_grievance);
        // Without data from the service, the grievance picker opens with zero rows.
        assertEquals(0, find(latestDialog().getWindow().getDecorView(), ListView.class).getCount());
    }

    /**
     * Clicks submit and expects exactly this toast text.
     */
    private static void submit(EnquiryActivity enquiry, String message) {
        click(enquiry, R.id.submit);
        assertEquals(message, toast());
    }

    private static Dialog complaintDialog() {
        waitUntil("the complaint number", () -> ShadowDialog.getLatestDialog().findViewById(R.id.txt_complaint_number) != null);
        return latestDialog();
    }

    private static String dialogText(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /** Opens the field's list (again, until the screen has read the choices) and picks the row; returns the rows. */
    private static List<String> choose(EnquiryActivity enquiry, int field, String row) {
        List<String> rows = new ArrayList<>();
        // Each attempt clears rows first, so the returned list comes from the last, successful
        // opening.
        waitUntil("the row " + row, () -> {
            click(enquiry, field);
            ListView list = find(latestDialog().getWindow().getDecorView(), ListView.class);
            rows.clear();
            for (int i = 0; i < list.getCount(); i++) {
                rows.add(list.getItemAtPosition(i).toString());
            }
            if (!rows.contains(row)) {
                // The picker is dismissed before retrying, so the next attempt reads the picker
                // opened by its own click.
                latestDialog().dismiss();
                return false;
            }
            // performItemClick receives no view, only the row's position and id.
            list.performItemClick(null, rows.indexOf(row), rows.indexOf(row));
            return true;
        });
        // After the pick, the field must show the chosen row's text.
        assertEquals(row, text(enquiry, field));
        return rows;
    }
}
