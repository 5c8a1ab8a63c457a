/*
 * Checks a stored grower's payment sheets, each sheet's paid supplies and the loan list, plus the
 * data-unavailable dialog when the service has none. Rows are compared as the screens format them.
 * Dates are computed relative to today through day and date, so the expected values hold on
 * whatever day the tests run.
 */
package com.valtefen.kisaan.net;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ListView;

import com.e.ganna.net.R;
import com.valtefen.kisaan.net.view.Dashboard;
import com.valtefen.kisaan.net.view.PaymentInformation;
import com.valtefen.kisaan.net.view.PaymentLoan;
import com.valtefen.kisaan.net.view.PaymentSupplyDetails;

import org.junit.Test;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Locale;

public class PaymentTest extends AppTestBase {

    @Test
    public void paymentSheetsWithTotalOpenTheSheetsSupplies() {
        Dashboard dashboard = addRamSingh();
        click(dashboard, R.id.payment_information);
        PaymentInformation payments = next(dashboard, PaymentInformation.class);
        ListView sheets = payments.findViewById(R.id.payment_list);
        assertEquals(2, sheets.getCount());
        // The amount shown is the sum of the two sheets, 45103.00 + 58654.00 = 103757.00, with a
        // leading space.
        assertEquals("P1|" + day(35) + "|45103.00", row(sheets, 0));
        assertEquals("P2|" + day(15) + "|58654.00", row(sheets, 1));
        assertEquals(" 103757.00", text(payments, R.id.amount_value));

        // Clicking a row and idling the looper starts the detail screen with that sheet's number.
        sheets.performItemClick(null, 1, 1);
        shadowOf(Looper.getMainLooper()).idle();
        PaymentSupplyDetails details = next(payments, PaymentSupplyDetails.class);
        assertEquals("P2", details.getIntent().getStringExtra("sheet_no"));
        ListView rows = details.findViewById(R.id.payment_detail_list);
        assertEquals(2, rows.getCount());
        // In each row, the last amount is the amount two places before it minus the one just
        // before it: 33552.00 − 2000.00 = 31552.00 and 28602.00 − 1500.00 = 27102.00.
        assertEquals("4413|" + day(28) + "|93.20|33552.00|2000.00|31552.00", row(rows, 0));
        assertEquals("4414|" + day(18) + "|79.45|28602.00|1500.00|27102.00", row(rows, 1));
        // Totals: 2 rows, 93.20 + 79.45 = 172.65, then 62,154.00, 3,500.00 and 58,654.00, the last
        // matching P2's sheet amount. Unlike the rows, the totals use thousands separators.
        assertEquals(" 2| 172.65| 62,154.00| 3,500.00| 58,654.00", String.join("|",
                text(details, R.id.total_pdate_value), text(details, R.id.total_nweight_value),
                text(details, R.id.total_pamt_value), text(details, R.id.total_lamt_value),
                text(details, R.id.total_paid_value)));
    }

    @Test
    public void growerWithoutPaymentsIsToldDataUnavailable() {
        Dashboard dashboard = addGrower("1", "Gangapur Sugar Mill", "202", "8");
        click(dashboard, R.id.payment_information);
        PaymentInformation payments = next(dashboard, PaymentInformation.class);
        assertEquals(0, ((ListView) payments.findViewById(R.id.payment_list)).getCount());
        // Grower 8 has no payment sheets, so the list is empty and a dialog reports
        // data_unavailable.
        assertEquals(string(R.string.data_unavailable), dialogMessage());

    }

    @Test
    public void sheetWithoutPaidSuppliesIsToldDataUnavailable() {
        // A sheet set at the service as S9|d-5 shows up dated five days ago with amount 0.00.
        service.set("grower.11.202.8.sheets", "S9|d-5");
        Dashboard dashboard = addGrower("1", "Gangapur Sugar Mill", "202", "8");
        click(dashboard, R.id.payment_information);
        PaymentInformation payments = next(dashboard, PaymentInformation.class);
        ListView sheets = payments.findViewById(R.id.payment_list);
        assertEquals("S9|" + day(5) + "|0.00", row(sheets, 0));
        sheets.performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        PaymentSupplyDetails details = next(payments, PaymentSupplyDetails.class);
        assertEquals(0, ((ListView) details.findViewById(R.id.payment_detail_list)).getCount());
        assertEquals(string(R.string.data_unavailable), dialogMessage());
        // OK returns to the payment list, which still holds the sheet.
        latestDialog().findViewById(R.id.btn_ok).performClick();
        PaymentInformation back = next(details, PaymentInformation.class);
        assertEquals("S9|" + day(5) + "|0.00", row((ListView) back.findViewById(R.id.payment_list), 0));
    }

    @Test
    public void loansWithTheirTotals() {
        Dashboard dashboard = addRamSingh();
        click(dashboard, R.id.payment_loan);
        PaymentLoan loans = next(dashboard, PaymentLoan.class);
        ListView list = loans.findViewById(R.id.payment_loan_list);
        assertEquals(2, list.getCount());
        // Loan dates use the full dd/MMM/yyyy format, unlike the sheet dates.
        assertEquals("L21|" + date(200) + "|5000.00|3500.00", row(list, 0));
        assertEquals("L22|" + date(150) + "|2500.00|0.00", row(list, 1));
        // Totals: 5000.00 + 2500.00 = 7500.00 and 3500.00 + 0.00 = 3500.00.
        assertEquals(" 7500.00", text(loans, R.id.total_loanamt_value));
        assertEquals(" 3500.00", text(loans, R.id.total_loandeduc_value));
    }

    @Test
    public void growerWithoutLoansIsToldDataUnavailable() {
        Dashboard dashboard = addGrower("1", "Gangapur Sugar Mill", "201", "27");
        click(dashboard, R.id.payment_loan);
        PaymentLoan loans = next(dashboard, PaymentLoan.class);
        assertEquals(string(R.string.data_unavailable), dialogMessage());
        latestDialog().findViewById(R.id.btn_ok).performClick();
        // OK on the dialog sends the grower back to the Dashboard.
        assertEquals(Dashboard.class.getName(), shadowOf(loans).getNextStartedActivity().getComponent().getClassName());
    }

    private static String day(int daysAgo) {
        // Turns dd/MMM/yyyy into dd MMM yy. The first seven characters keep the day, the month and
        // both slashes, which become spaces, and substring(9) keeps the year's last two digits.
        return date(daysAgo).substring(0, 7).replace('/', ' ') + date(daysAgo).substring(9);
    }

    private static String date(int daysAgo) {
        // English month abbreviations keep the expected text independent of the default locale.
        return LocalDate.now().minusDays(daysAgo).format(DateTimeFormatter.ofPattern("dd/MMM/yyyy", Locale.ENGLISH));
    }
}
