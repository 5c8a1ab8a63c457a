/*
 * Shows a farmer's payment sheets as a list with a total amount, for the farmer and season codes
 * read from the launching intent. onCreate checks the farmer against the local database through
 * DbHelper and stores the codes in AppsPrefs. It then calls checkPaymentInfo, which feeds each
 * stored payment string to createPaymentList to be split into PaymentRowItem rows and a total.
 * Tapping a row opens PaymentSupplyDetails with that row's sheet number, and the header buttons
 * and popup menu open other screens, forwarding the same five intent extras. The back key and the
 * back button both return to Dashboard with FLAG_ACTIVITY_CLEAR_TOP.
 */
package com.valtefen.kisaan.net.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import com.valtefen.kisaan.net.MainActivity;
import com.valtefen.kisaan.net.database.DbHelper;
import com.valtefen.kisaan.net.database.FarmerData;
import com.valtefen.kisaan.net.utils.AppsPrefs;
import com.valtefen.kisaan.net.utils.CustomListPaymentAdapter;
import com.valtefen.kisaan.net.utils.GlobalValues;
import com.valtefen.kisaan.net.utils.LocaleHelper;
import com.valtefen.kisaan.net.utils.PaymentRowItem;
import com.e.ganna.net.R;

import java.util.ArrayList;
import java.util.List;

/**
 * All state below belongs to one screen instance and is filled in onCreate, before any click can
 * reach the listeners.
 */
public class PaymentInformation extends Activity {

    AppsPrefs prefs;
    private TextView header, data, total_amt;
    private ImageView home, back, share, menu_action;
    private LinearLayout linear_total;
    private DbHelper db;
    private String sheet_value[] = null;
    private ListView listPayment;
    /**
     * Grows with every payment string passed to createPaymentList and is never cleared, so rows
     * from several database records end up in one list; the row-click handler indexes into it by
     * position.
     */
    private List<PaymentRowItem> rowItems;
    private CustomListPaymentAdapter payment_adapter;
    private PaymentRowItem paymentRowItems;
    /**
     * The five codes come from the intent extras in onCreate and are forwarded unchanged to every
     * screen opened from here; payment_sheet_no is instead overwritten for each parsed row.
     */
    private String farmer_data = null, factory_code = null, season_code = null, farmer_code = null, village_code = null, payment_sheet_no = null;
    /**
     * Working strings for the date of the row being parsed; after parsing they hold only the last
     * row's values.
     */
    private String date_sheet, payment_sheet_date_replace;
    private String payment_sheet_date_split = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.payment_information);
        // Must follow setContentView, since the view lookups in initializeHeader need the inflated
        // layout.
        initializeHeader();
        data = findViewById(R.id.farmerData);
        listPayment = findViewById(R.id.payment_list);
        rowItems = new ArrayList<PaymentRowItem>();
        prefs = new AppsPrefs(getApplicationContext());
        db = new DbHelper(PaymentInformation.this);
        Intent intent = getIntent();
        farmer_data = intent.getStringExtra("farmer_data");
        factory_code = intent.getStringExtra("factory_code");
        village_code = intent.getStringExtra("village_code");
        farmer_code = intent.getStringExtra("farmer_code");
        season_code = intent.getStringExtra("season_code");
        data.setText(farmer_data);

        // Only farmers accepted by checkFarmerStatus get their codes saved and their payments
        // loaded; otherwise a toast is shown and the screen is replaced by MainActivity.
        if (db.checkFarmerStatus(new FarmerData(season_code, factory_code, village_code, farmer_code))) {
            // Persists the four codes, but not the display text farmer_data.
            prefs.setseason(season_code);
            prefs.setfcode(factory_code);
            prefs.setvcode(village_code);
            prefs.setfarmerCode(farmer_code);
            checkPaymentInfo();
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
        // Only from API level 24 (N) is the base context passed through LocaleHelper.onAttach;
        // older versions attach it unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            super.attachBaseContext(LocaleHelper.onAttach(newBase));
        } else {
            super.attachBaseContext(newBase);
        }
    }

    /**
     * Takes every record that getPInfoData returns for the four codes, strips newline characters
     * and surrounding spaces from its payment string, and hands it to createPaymentList. The try
     * wraps the whole loop, so an exception from any record, parsing included, is swallowed and
     * also stops the records after it.
     */
    private void checkPaymentInfo() {
        try {

            for (FarmerData ed : db.getPInfoData(factory_code, village_code, farmer_code, season_code)) {
                String payment = ed.getPaymentInfo();
                payment = payment.replace("\n", "");
                payment = payment.trim();
                createPaymentList(payment);

            }

        } catch (Exception e) {

        }
    }


    /**
     * Binds the header, total row and action buttons, and shows a centered custom toast built from
     * the toast_module layout each time it runs.
     */
    private void initializeHeader() {
        header = findViewById(R.id.header_add);
        header.setText(getString(R.string.payment_information));
        linear_total = findViewById(R.id.linear_total);
        total_amt = findViewById(R.id.amount_value);
        home = findViewById(R.id.kisaan_pic);
        back = findViewById(R.id.back);
        share = findViewById(R.id.share);
        menu_action = findViewById(R.id.menu_action);
        LayoutInflater inflater = getLayoutInflater();
        View layout = inflater.inflate(R.layout.toast_module, findViewById(R.id.toast_layout_root));
        Toast toast = new Toast(getApplicationContext());
        toast.setGravity(Gravity.CENTER, 0, 0);

        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(layout);
        toast.show();

        home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Home goes to MainActivity and back goes to Dashboard; both clear the activities
                // above the target and finish this one.
                if (v.equals(home)) {
                    Intent intent = new Intent(PaymentInformation.this, MainActivity.class);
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
                    Intent intent = new Intent(PaymentInformation.this, Dashboard.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    finish();

                }
            }
        });

        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (v.equals(share)) {
                    Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                    sharingIntent.setType("text/plain");
                    // Shares the text in GlobalValues.message through the system chooser, not this
                    // screen's payment data.
                    sharingIntent.putExtra(Intent.EXTRA_TEXT, GlobalValues.message);
                    startActivity(Intent.createChooser(sharingIntent, "Share using"));
                }
            }
        });


        menu_action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new popup is built on each tap, anchored to the menu icon and filled from
                // menu_payment.
                PopupMenu popupMenu = new PopupMenu(PaymentInformation.this, menu_action);
                MenuInflater inflater = popupMenu.getMenuInflater();
                inflater.inflate(R.menu.menu_payment, popupMenu.getMenu());
                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        // Items are matched by their displayed title against the localized
                        // strings, ignoring case, so a title that differs from its string resource
                        // matches nothing. Each match opens its screen with the five extras this
                        // screen received. The sms title matches but does nothing, and every click
                        // is reported as handled by returning true.
                        if (item.toString().equalsIgnoreCase(getString(R.string.calendar))) {
                            Intent intent = new Intent(getApplicationContext(), CalendarActivity.class);
                            intent.putExtra("farmer_data", farmer_data);
                            intent.putExtra("factory_code", factory_code);
                            intent.putExtra("village_code", village_code);
                            intent.putExtra("farmer_code", farmer_code);
                            intent.putExtra("season_code", season_code);
                            startActivity(intent);
                        } else if (item.toString().equalsIgnoreCase(getString(R.string.supply_ticket))) {
                            Intent intent = new Intent(getApplicationContext(), SupplyTicket.class);
                            intent.putExtra("farmer_data", farmer_data);
                            intent.putExtra("factory_code", factory_code);
                            intent.putExtra("village_code", village_code);
                            intent.putExtra("farmer_code", farmer_code);
                            intent.putExtra("season_code", season_code);
                            startActivity(intent);
                        } else if (item.toString().equalsIgnoreCase(getString(R.string.sugarcane_receipt))) {
                            Intent intent = new Intent(getApplicationContext(), SugarcaneReceipt.class);
                            intent.putExtra("farmer_data", farmer_data);
                            intent.putExtra("factory_code", factory_code);
                            intent.putExtra("village_code", village_code);
                            intent.putExtra("farmer_code", farmer_code);
                            intent.putExtra("season_code", season_code);
                            startActivity(intent);
                        } else if (item.toString().equalsIgnoreCase(getString(R.string.cane_survey))) {
                            Intent intent = new Intent(getApplicationContext(), CaneSurvey.class);
                            intent.putExtra("farmer_data", farmer_data);
                            intent.putExtra("factory_code", factory_code);
                            intent.putExtra("village_code", village_code);
                            intent.putExtra("farmer_code", farmer_code);
                            intent.putExtra("season_code", season_code);
                            startActivity(intent);
                        } else if (item.toString().equalsIgnoreCase(getString(R.string.sms))) {

                        } else if (item.toString().equalsIgnoreCase(getString(R.string.act_bonding))) {
                            Intent intent = new Intent(getApplicationContext(), Profile.class);
                            intent.putExtra("farmer_data", farmer_data);
                            intent.putExtra("factory_code", factory_code);
                            intent.putExtra("village_code", village_code);
                            intent.putExtra("farmer_code", farmer_code);
                            intent.putExtra("season_code", season_code);
                            startActivity(intent);
                        }
                        return true;
                    }
                });
                popupMenu.show();
            }
        });


    }


    /**
     * Turns one payment string into rows. Entries are separated by "#-" and fields by "#". Every
     * entry but the last becomes a row from field 0 (sheet number), field 1 (date) and field 4
     * (amount), and field 4 of the last entry is the total. For example, "A##C#D#E#-F#G#H#I#J"
     * gives one row with sheet A, an empty date and amount E, and total J.
     */
    private void createPaymentList(String payment) {

        String lineSeparator = System.getProperty("line.separator");
        payment = payment.replace(lineSeparator, "");
        String sheet[] = payment.split("#-");
        String total_sheet_amt="";
        // An empty string or the exact values "nodata" or "103" show a dialog instead of being
        // parsed, but the adapter and an empty total are still set below.
        if (payment.equals("") || payment.equals("nodata") || payment.trim().equals("103")) {

            GlobalValues.showCustomDialog(getString(R.string.data_unavailable), PaymentInformation.this);

        } else {
            // the last entry holds the total amount
            total_sheet_amt = sheet[sheet.length -1].split("#")[4];
            if (sheet.length > 0) {

                // Stops before the last index because that entry carries the total, not a sheet.
                for (int i = 0; i < sheet.length - 1; i++) {
                    String str = sheet[i];
                    System.out.println(str);


                    // An entry with fewer than five fields, or whose date cannot be cut as below,
                    // throws and is skipped, while later rows still load.
                    try {


                        payment_sheet_no = sheet[i].split("#")[0];
                        date_sheet = sheet[i].split("#")[1];

                        String payment_sheet_amt = sheet[i].split("#")[4];
                        // An empty date stays an empty string instead of being cut.
                        if (date_sheet.equals("")) {
                            payment_sheet_date_split = "";
                        } else {
                            // keep day and month, shorten the year to its last two digits
                            sheet_value = date_sheet.split("/");
                            // The substring and the year cut need at least seven characters and a
                            // third "/" part of at least four characters; shorter dates throw into
                            // the catch below.
                            payment_sheet_date_replace = date_sheet.substring(0, 7);
                            payment_sheet_date_split = payment_sheet_date_replace + sheet_value[2].substring(2, 4);
                        }
                        // Any slashes left in the shortened date are shown as spaces.
                        paymentRowItems = new PaymentRowItem(payment_sheet_no, payment_sheet_date_split.replace("/", " "), payment_sheet_amt);
                        rowItems.add(paymentRowItems);
                    } catch (Exception e) {

                    }

                }

            }
        }
        // A fresh adapter is built on every call, so after several records the list shows all rows
        // gathered so far and the total from the last record parsed.
        payment_adapter = new CustomListPaymentAdapter(PaymentInformation.this, R.layout.payment_list_item, rowItems);
        listPayment.setAdapter(payment_adapter);
        linear_total.setVisibility(View.VISIBLE);
        total_amt.setText(" " + total_sheet_amt);
        // The tapped row's sheet number goes to PaymentSupplyDetails along with the five codes;
        // position indexes rowItems directly because the adapter is built on that same list.
        listPayment.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(PaymentInformation.this, PaymentSupplyDetails.class);
                paymentRowItems = rowItems.get(position);
                intent.putExtra("farmer_data", farmer_data);
                intent.putExtra("factory_code", factory_code);
                intent.putExtra("village_code", village_code);
                intent.putExtra("farmer_code", farmer_code);
                intent.putExtra("season_code", season_code);
                intent.putExtra("sheet_no",paymentRowItems.getSheetno());
                startActivity(intent);
            }
        });

    }


    /**
     * Matches the back button: returns to Dashboard rather than to whatever screen launched this
     * one.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent(PaymentInformation.this, Dashboard.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }
}
