/*
 * Tests the Contact Us and Feedback forms: checks on each field, a successful send with its result
 * dialog and the entry in the service's message log, and the failing case where the typed text
 * must be kept. Each form is reached from the Dashboard after a grower is added;
 * openFromMainScreen reopens it as if started from the main screen so that Back goes to
 * MainActivity. The helpers fill, check and send give the same steps to both forms, and
 * assertLogged reads the log the service writes.
 */
package com.valtefen.kisaan.net;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.e.ganna.net.R;
import com.valtefen.kisaan.net.view.ContactUs;
import com.valtefen.kisaan.net.view.Dashboard;
import com.valtefen.kisaan.net.view.Feedback;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.nio.file.Files;

public class ContactFeedbackTest extends AppTestBase {

    @Test
    public void contactUsSendsTheMessageAndGoesBackToTheDashboard() throws Exception {
        Dashboard dashboard = addRamSingh();
        click(dashboard, R.id.contact_us);
        ContactUs contact = next(dashboard, ContactUs.class);
        assertEquals("Ram Singh s/o Shyam Singh", text(contact, R.id.farmerData));
        fill(contact, R.id.eedit, "ram.singh@gmail.com");
        fill(contact, R.id.contactedit, "9876543210");
        fill(contact, R.id.messageedit, "Please call me");
        send(contact, string(R.string.contact_send));
        // After a successful send the message is cleared; the failing-send test shows it is kept
        // when nothing was sent.
        assertEquals("", text(contact, R.id.messageedit));
        // The recorded CONNECT request shows that the form opened a tunnel through the test
        // service to port 443.
        assertTrue(service.requests().contains("CONNECT service.example:443"));
        // The logged recipient is the factory's address from the service, not a typed value, and
        // Contact Us always uses the subject "Support Form".
        assertLogged("ContactFeedback_Log type=ContactUs factory=11 village=201 grower=15\n"
                + "  from: ram.singh@gmail.com\n  mobile: 9876543210\n  to: cane.gangapur@sugarmill.example\n"
                + "  subject: Support Form\n  message: Please call me\n");
        click(contact, R.id.back);
        next(contact, Dashboard.class);
    }

    @Test
    public void feedbackSendsTheMessageAndGoesBackToTheDashboard() throws Exception {
        Dashboard dashboard = addRamSingh();
        click(dashboard, R.id.feedback);
        Feedback feedback = next(dashboard, Feedback.class);
        assertEquals("Ram Singh s/o Shyam Singh", text(feedback, R.id.farmerData));
        fill(feedback, R.id.cemailedit, "ram.singh@gmail.com");
        fill(feedback, R.id.cmobileedit, "9876543210");
        fill(feedback, R.id.subjectedit, "Late payment");
        fill(feedback, R.id.messageedit, "Sheet P2 not paid");
        send(feedback, string(R.string.feedback_send));
        assertEquals("", text(feedback, R.id.subjectedit));
        assertTrue(service.requests().contains("CONNECT mobileapp.feedback-service.example:443"));
        assertLogged("ContactFeedback_Log type=Feedback factory=11 village=201 grower=15\n"
                + "  from: ram.singh@gmail.com\n  mobile: 9876543210\n  to: cane.gangapur@sugarmill.example\n"
                + "  subject: Late payment\n  message: Sheet P2 not paid\n");
        feedback.onBackPressed();
        next(feedback, Dashboard.class);
    }

    @Test
    public void contactUsSendsHindiAndLineBreaksAsTypedAndKeepsTheFormWhenNothingWasSent() throws Exception {
        Dashboard dashboard = addRamSingh();
        click(dashboard, R.id.contact_us);
        ContactUs contact = next(dashboard, ContactUs.class);
        fill(contact, R.id.eedit, "ram.singh@gmail.com");
        fill(contact, R.id.contactedit, "9876543210");
        // Devanagari text plus a line break; the log entry below shows the break as a single
        // space.
        fill(contact, R.id.messageedit, "\u0915\u0943\u092a\u092f\u093e call\nme");
        send(contact, string(R.string.contact_send));
        assertLogged("  message: \u0915\u0943\u092a\u092f\u093e call me\n");

        // After the service stops, the send fails with the connection message.
        service.stop();
        fill(contact, R.id.eedit, "ram.singh@gmail.com");
        fill(contact, R.id.contactedit, "9876543210");
        fill(contact, R.id.messageedit, "Please call me");
        click(contact, R.id.sendbtn);
        waitForToast(string(R.string.exception_err));
        // Running the main looper lets the UI work left after the failure finish before the fields
        // are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Please call me", text(contact, R.id.messageedit));
        assertEquals("9876543210", text(contact, R.id.contactedit));
    }

    @Test
    public void feedbackKeepsTheFormWhenNothingWasSent() {
        Dashboard dashboard = addRamSingh();
        click(dashboard, R.id.feedback);
        Feedback feedback = next(dashboard, Feedback.class);
        fill(feedback, R.id.cemailedit, "ram.singh@gmail.com");
        fill(feedback, R.id.cmobileedit, "9876543210");
        fill(feedback, R.id.subjectedit, "Late payment");
        fill(feedback, R.id.messageedit, "Sheet P2 not paid");
        service.stop();
        click(feedback, R.id.sendbtn);
        waitForToast(string(R.string.exception_err));
        // The main looper is run so that any clearing of the form would already have happened
        // before the fields are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Late payment", text(feedback, R.id.subjectedit));
        assertEquals("Sheet P2 not paid", text(feedback, R.id.messageedit));
    }

    @Test
    public void contactUsChecksEachFieldAndGoesBackToTheMainScreenFromIt() {
        ContactUs contact = openFromMainScreen(R.id.contact_us, ContactUs.class);
        // The fields are checked in order: email, mobile, then message. An email with no dot after
        // @ fails, and a 9-digit number fails where 10 digits pass.
        check(contact, R.string.enter_correct_email_id);
        fill(contact, R.id.eedit, "ram.singh@gmail");
        check(contact, R.string.enter_correct_email_id);
        fill(contact, R.id.eedit, "ram.singh@gmail.com");
        fill(contact, R.id.contactedit, "987654321");
        check(contact, R.string.enter_correct_mobile_no);
        fill(contact, R.id.contactedit, "9876543210");
        check(contact, R.string.enter_message);
        // None of the refused sends reached the service's message log.
        assertTrue(service.requests().stream().noneMatch(r -> r.contains("ContactFeedback_Log")));
        click(contact, R.id.back);
        next(contact, MainActivity.class);
    }

    @Test
    public void feedbackChecksEachFieldAndGoesBackToTheMainScreenFromIt() {
        Feedback feedback = openFromMainScreen(R.id.feedback, Feedback.class);
        check(feedback, R.string.enter_correct_email_id);
        // An email containing a space is refused, and Feedback checks the subject before the
        // message.
        fill(feedback, R.id.cemailedit, "ram singh@gmail.com");
        check(feedback, R.string.enter_correct_email_id);
        fill(feedback, R.id.cemailedit, "ram.singh@gmail.com");
        fill(feedback, R.id.cmobileedit, "98765");
        check(feedback, R.string.enter_correct_mobile_no);
        fill(feedback, R.id.cmobileedit, "9876543210");
        check(feedback, R.string.enter_subject);
        fill(feedback, R.id.subjectedit, "Late payment");
        check(feedback, R.string.enter_message);
        assertTrue(service.requests().stream().noneMatch(r -> r.contains("ContactFeedback_Log")));
        feedback.onBackPressed();
        next(feedback, MainActivity.class);
    }

    /** The screen as the Dashboard starts it, but with whichactivity "10" (opened from the main screen). */
    private static <T extends Activity> T openFromMainScreen(int entry, Class<T> screen) {
        Dashboard dashboard = addRamSingh();
        click(dashboard, entry);
        // Takes the intent the Dashboard would start, checks its target class, and opens it again
        // with the changed extra.
        Intent started = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(screen.getName(), started.getComponent().getClassName());
        return open(screen, started.putExtra("whichactivity", "10"));
    }

    private static void fill(Activity screen, int id, String value) {
        ((EditText) screen.findViewById(id)).setText(value);
    }

    /**
     * The toast is read right after the click with no wait, so each check must show its toast
     * during the click.
     */
    private static void check(Activity screen, int message) {
        click(screen, R.id.sendbtn);
        assertEquals(string(message), toast());
    }

    private static void send(Activity screen, String message) {
        click(screen, R.id.sendbtn);
        // The send shows a progress dialog while it runs; once the latest dialog is something
        // else, its message is the result.
        waitUntil("the answer", () -> !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));
        assertEquals(message, ((TextView) latestDialog().findViewById(android.R.id.message)).getText().toString());
    }

    private static void assertLogged(String entry) throws Exception {
        // The log is decoded as UTF-8 so Devanagari text matches, and on failure the whole log is
        // shown as the assertion message.
        String log = new String(Files.readAllBytes(service.messageLog()), UTF_8);
        assertTrue(log, log.contains(entry));
    }
}
