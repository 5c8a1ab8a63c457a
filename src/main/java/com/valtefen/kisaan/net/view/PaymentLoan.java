/*
 * Lists a farmer's loans with their amounts and deductions, plus the two totals, for the farmer
 * and season given in the launching intent. onCreate checks the farmer with
 * DbHelper.checkFarmerStatus, saves the four codes in AppsPrefs and calls checkPaymentLoan.
 * checkPaymentLoan passes each stored loan string from getPLoanData to createPaymentLoanList,
 * which parses it into LoanRowItem rows. Home returns to MainActivity, while back and the back key
 * go to Dashboard, each clearing the activities above and finishing this one.
 */
package com.valtefen.kisaan.net.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.valtefen.kisaan.net.MainActivity;
import com.valtefen.kisaan.net.database.DbHelper;
import com.valtefen.kisaan.net.database.FarmerData;
import com.valtefen.kisaan.net.utils.AppsPrefs;
import com.valtefen.kisaan.net.utils.CustomListPaymentLoanAdapter;
import com.valtefen.kisaan.net.utils.GlobalValues;
import com.valtefen.kisaan.net.utils.LoanRowItem;
import com.valtefen.kisaan.net.utils.LocaleHelper;
import com.e.ganna.net.R;

import java.util.ArrayList;
import java.util.List;

public class PaymentLoan extends Activity {

    AppsPrefs prefs;
    private TextView header, data, total_loanamt_value, total_loandeduc_value;
    private ImageView home, back, share;
    private DbHelper db;
    private ListView listPaymentLoan;
    private LoanRowItem loanrowitem;
    /**
     * Accumulates rows across every loan string parsed and is shared with each adapter built in
     * createPaymentLoanList.
     */
    private List<LoanRowItem> rowItems;


    private String farmer_data = null, factory_code = null, season_code = null, farmer_code = null, village_code = null;
    private LinearLayout linear1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.paymentloan);
        // Runs after setContentView so its view lookups find the inflated layout.
        initializeHeader();
        data = findViewById(R.id.farmerData);
        total_loanamt_value = findViewById(R.id.total_loanamt_value);
        total_loandeduc_value = findViewById(R.id.total_loandeduc_value);
        listPaymentLoan = findViewById(R.id.payment_loan_list);
        linear1 = findViewById(R.id.linear1);
        rowItems = new ArrayList<LoanRowItem>();
        prefs = new AppsPrefs(getApplicationContext());
        db = new DbHelper(PaymentLoan.this);
        Intent intent = getIntent();
        farmer_data = intent.getStringExtra("farmer_data");
        factory_code = intent.getStringExtra("factory_code");
        village_code = intent.getStringExtra("village_code");
        farmer_code = intent.getStringExtra("farmer_code");
        season_code = intent.getStringExtra("season_code");
        data.setText(farmer_data);

        // An unknown farmer gets a toast and is sent to MainActivity without any loan data being
        // read.
        if (db.checkFarmerStatus(new FarmerData(season_code, factory_code, village_code, farmer_code))) {
            prefs.setseason(season_code);
            prefs.setfcode(factory_code);
            prefs.setvcode(village_code);
            prefs.setfarmerCode(farmer_code);
            checkPaymentLoan();
        } else {
            Toast.makeText(getApplicationContext(), getString(R.string.check_addfarmer), Toast.LENGTH_SHORT).show();
            Intent in = new Intent(getApplicationContext(), MainActivity.class);
            in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(in);
            finish();
        }


    }

    @Override
    protected void attachBaseContext(Context newBase) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            super.attachBaseContext(LocaleHelper.onAttach(newBase));
        } else {
            super.attachBaseContext(newBase);
        }
    }

    /**
     * Strips newline characters and surrounding spaces from each record's loan string before
     * parsing; since the try wraps the loop, one exception ends it and later records are not
     * shown.
     */
    private void checkPaymentLoan() {
        try {

            for (FarmerData ed : db.getPLoanData(factory_code, village_code, farmer_code, season_code)) {
                String payment_loan = ed.getPaymentLoan();
                payment_loan = payment_loan.replace("\n", "");
                payment_loan = payment_loan.trim();
                createPaymentLoanList(payment_loan);

            }

        } catch (Exception e) {

        }
    }

    private void initializeHeader() {
        header = findViewById(R.id.header_add);
        header.setText(getString(R.string.payment_loan));
        home = findViewById(R.id.kisaan_pic);
        back = findViewById(R.id.back);
        share = findViewById(R.id.share);


        home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (v.equals(home)) {
                    Intent intent = new Intent(PaymentLoan.this, MainActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    finish();

                }
            }
        });

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (v.equals(back)) {
                    Intent intent = new Intent(PaymentLoan.this, Dashboard.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    finish();

                }
            }
        });

        // The share button is hidden on this screen, so its listener acts only if the view is made
        // visible again.
        share.setVisibility(View.GONE);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (v.equals(share)) {
                    Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                    sharingIntent.setType("text/plain");
                    sharingIntent.putExtra(Intent.EXTRA_TEXT, GlobalValues.message);
                    startActivity(Intent.createChooser(sharingIntent, "Share using"));
                }
            }
        });


    }

    private void createPaymentLoanList(String payment_loan) {
        String lineSeparator = System.getProperty("line.separator");
        payment_loan = payment_loan.replace(lineSeparator, "");
        String str[] = payment_loan.split("@@@@@");
        String total_loan_deduct = "";
        String total_loan_amt = "";
        // An empty string or the exact values "nodata" or "103" show a dialog, and in that case
        // the list and the totals row are left unset.
        if (payment_loan.equals("") || payment_loan.equals("nodata") || payment_loan.trim().equals("103")) {

            GlobalValues.showCustomDialog(getString(R.string.data_unavailable), PaymentLoan.this);

        } else {
            if (str.length > 0) {

                for (int i = 0; i < str.length - 1; i++) {
                    // An entry with fewer than four fields throws and only that row is skipped.
                    try {
                        String loan_no = str[i].split("#")[0].trim();
                        String loan_assign_date = str[i].split("#")[1].trim();
                        String loan_amt = str[i].split("#")[2].trim();
                        String loan_deduction = str[i].split("#")[3].trim();
                        loanrowitem = new LoanRowItem(loan_no, loan_assign_date, loan_amt, loan_deduction);
                        rowItems.add(loanrowitem);
                    } catch (Exception e) {

                    }

                }
                // the last entry holds the totals
                try {
                    // If the last entry cannot supply both fields, the totals stay empty strings;
                    // with a single entry there are no rows, just totals.
                    total_loan_amt = str[str.length - 1].split("#")[2].trim();
                    total_loan_deduct = str[str.length - 1].split("#")[3].trim();
                } catch (Exception e) {

                }
            }

            // A new adapter is built per call over the shared rowItems, so rows accumulate while
            // the totals shown come from the last string parsed.
            CustomListPaymentLoanAdapter payment_adapter = new CustomListPaymentLoanAdapter(PaymentLoan.this, R.layout.payment_loanlist_item, rowItems);
            listPaymentLoan.setAdapter(payment_adapter);
            linear1.setVisibility(View.VISIBLE);
            total_loanamt_value.setText(" " + total_loan_amt);
            total_loandeduc_value.setText(" " + total_loan_deduct);

        }

    }

    /**
     * The back key goes to Dashboard with the activities above it cleared, the same as the back
     * button.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent(PaymentLoan.this, Dashboard.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }
}
