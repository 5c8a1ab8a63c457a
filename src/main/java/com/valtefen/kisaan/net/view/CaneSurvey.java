/*
 * Shows a farmer's cane survey plots one at a time, with the plot count and the total cane area.
 * onCreate first wires the header, then reads the farmer and code extras from the launching
 * intent, then loads survey records from DbHelper by those codes. initializeHeader must run first
 * because it creates db and sets areaUnit, and initializeValues must run before checkPlotStatus
 * because it supplies the four codes. Each survey string is split into rows on "##" and each row
 * into fields on "#". The next and previous buttons share position and entry_rows to step through
 * the rows.
 */
package com.valtefen.kisaan.net.view;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.valtefen.kisaan.net.MainActivity;
import com.valtefen.kisaan.net.database.DbHelper;
import com.valtefen.kisaan.net.database.FarmerData;
import com.valtefen.kisaan.net.utils.GlobalValues;
import com.valtefen.kisaan.net.utils.LocaleHelper;
import com.e.ganna.net.R;

import java.text.DecimalFormat;
import java.util.List;
import java.util.Objects;

/**
 * Screen for one farmer's survey; every navigation path away from it (home, back icon, back key)
 * finishes this activity.
 */
public class CaneSurvey extends AppCompatActivity {

    /**
     * sno through area show the fields of the currently displayed row; no_of_plots and cane_area
     * show the row count and the summed area of all rows.
     */
    private TextView sno,srno,vill,plant,dim1,dim2,dim3,dim4,area,data,no_of_plots,cane_area;
    private DbHelper db;
    private ImageView back, home, menu_action,share,previous,next;
    private TextView header;

    /**
     * position is the index into entry_rows of the row on screen and no_of_rows is that array's
     * length; both are read by the next and previous click handlers.
     */
    private int position=0,no_of_rows=0;
    private String[] entry_rows=null;

    /**
     * The four codes and farmer_data come from intent extras and may be null if absent; areaUnit
     * stays empty unless initializeHeader finds farmer rows.
     */
    private String farmer_data = null, factory_code = null, season_code = null, farmer_code = null, village_code = null,language,areaUnit="";

    private LinearLayout bottom_layout;
    private RelativeLayout upper_layout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // requireNonNull throws if the theme supplies no action bar, which would stop onCreate
        // here.
        Objects.requireNonNull(getSupportActionBar()).hide();
        setContentView(R.layout.view_survey);

        initializeHeader();
        initializeValues();
        checkPlotStatus();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // LocaleHelper.onAttach wraps the base context only on API 24 and above; older devices get
        // the base context unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            super.attachBaseContext(LocaleHelper.onAttach(newBase));
        } else {
            super.attachBaseContext(newBase);
        }
    }

    /**
     * Queries survey records by factory, village, farmer and season code and passes each record's
     * survey text to createSurveyEntries. With several records, each call overwrites entry_rows,
     * the labels and the listeners, so the last record is what stays on screen. An empty result
     * shows nothing and no dialog, and any exception is caught here, leaving the layout as
     * inflated.
     */
    private void checkPlotStatus(){
        try {
            List<FarmerData> v = db.getCaneSurveyData(factory_code, village_code, farmer_code, season_code);
            String survey_data = "";
            for (FarmerData d : v) {
                survey_data = d.getSurvey();
                // Embedded "\n" characters and surrounding blanks are removed so that the sentinel
                // comparisons in createSurveyEntries match exactly.
                survey_data = survey_data.replace("\n","").trim();
                createSurveyEntries(survey_data);
            }
        }catch (Exception ex){}
    }
    private void initializeHeader() {
        header = findViewById(R.id.header_add);
        header.setText(getString(R.string.cane_survey));
        home = findViewById(R.id.kisaan_pic);
        menu_action = findViewById(R.id.menu_action);
        back = findViewById(R.id.back);
        share = findViewById(R.id.share);

        // db is created here because checkPlotStatus later queries through it.
        db = new DbHelper(this);
        language =  PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("force_locale", "");
        home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (view.equals(home)) {
                    Intent i = new Intent(CaneSurvey.this, MainActivity.class);
                    // FLAG_ACTIVITY_CLEAR_TOP closes any activities above an existing MainActivity
                    // in the task; finish() then removes this screen as well.
                    i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(i);
                    finish();
                }
            }
        });
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (view.equals(back)) {
                    Intent i = new Intent(CaneSurvey.this, Dashboard.class);
                    i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(i);
                    finish();
                }
            }
        });

        // The share button is hidden, so its listener only fires if the view is made visible
        // elsewhere; it sends GlobalValues.message as plain text through a chooser.
        share.setVisibility(View.GONE);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.equals(share)) {
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setType("text/plain");
                    shareIntent.putExtra(Intent.EXTRA_TEXT, GlobalValues.message);
                    startActivity(Intent.createChooser(shareIntent, "Share using"));
                }
            }
        });


        menu_action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Menu items are matched by their title text against localized strings,
                // case-insensitively, so titles in menu_survey must equal these strings. Each
                // branch forwards the same five extras to its target screen.
                PopupMenu popupMenu = new PopupMenu(CaneSurvey.this, menu_action);
                popupMenu.getMenuInflater().inflate(R.menu.menu_survey, popupMenu.getMenu());
                popupMenu.setOnMenuItemClickListener(
                        new PopupMenu.OnMenuItemClickListener() {
                            public boolean onMenuItemClick(MenuItem item) {
                                if (item.toString().equalsIgnoreCase(getString(R.string.kacha_calendar))) {
                                    Intent calender = new Intent(getApplicationContext(), KachaCalenderActivity.class);
                                    calender.putExtra("farmer_data", farmer_data);
                                    calender.putExtra("season_code", season_code);
                                    calender.putExtra("factory_code", factory_code);
                                    calender.putExtra("village_code", village_code);
                                    calender.putExtra("farmer_code", farmer_code);
                                    startActivity(calender);
                                } else if (item.toString().equalsIgnoreCase(getString(R.string.calendar))) {
                                    Intent calender = new Intent(getApplicationContext(), CalendarActivity.class);
                                    calender.putExtra("farmer_data", farmer_data);
                                    calender.putExtra("factory_code", factory_code);
                                    calender.putExtra("village_code", village_code);
                                    calender.putExtra("farmer_code", farmer_code);
                                    calender.putExtra("season_code", season_code);
                                    startActivity(calender);
                                } else if (item.toString().equalsIgnoreCase(getString(R.string.supply_ticket))) {
                                    Intent supply_ticket = new Intent(getApplicationContext(), SupplyTicket.class);
                                    supply_ticket.putExtra("farmer_data", farmer_data);
                                    supply_ticket.putExtra("factory_code", factory_code);
                                    supply_ticket.putExtra("village_code", village_code);
                                    supply_ticket.putExtra("farmer_code", farmer_code);
                                    supply_ticket.putExtra("season_code", season_code);
                                    startActivity(supply_ticket);
                                } else if (item.toString().equalsIgnoreCase(getString(R.string.sugarcane_receipt))) {
                                    Intent receipt = new Intent(getApplicationContext(), SugarcaneReceipt.class);
                                    receipt.putExtra("farmer_data", farmer_data);
                                    receipt.putExtra("factory_code", factory_code);
                                    receipt.putExtra("village_code", village_code);
                                    receipt.putExtra("farmer_code", farmer_code);
                                    receipt.putExtra("season_code", season_code);
                                    startActivity(receipt);
                                } else if (item.toString().equalsIgnoreCase(getString(R.string.payment))) {
                                    Intent pay = new Intent(getApplicationContext(), PaymentInformation.class);
                                    pay.putExtra("farmer_data", farmer_data);
                                    pay.putExtra("factory_code", factory_code);
                                    pay.putExtra("village_code", village_code);
                                    pay.putExtra("farmer_code", farmer_code);
                                    pay.putExtra("season_code", season_code);
                                    startActivity(pay);
                                } else if (item.toString().equalsIgnoreCase(getString(R.string.act_bonding))) {
                                    Intent profile = new Intent(getApplicationContext(), Profile.class);
                                    profile.putExtra("farmer_data", farmer_data);
                                    profile.putExtra("factory_code", factory_code);
                                    profile.putExtra("village_code", village_code);
                                    profile.putExtra("farmer_code", farmer_code);
                                    profile.putExtra("season_code", season_code);
                                    startActivity(profile);
                                }
                                // Returns true for every item, including titles that match no
                                // branch.
                                return true;
                            }
                        });
                popupMenu.show();
            }
        });

        // Sets areaUnit to the hectare string once per stored farmer row. With no farmer rows it
        // stays empty, and areas then show without a unit.
        List<FarmerData> array = db.getAllFarmerData();
        for (FarmerData data : array){
            areaUnit = getString(R.string.hectare);
        }
    }
    /**
     * Binds the survey views and reads the launching intent's extras; these must be set before
     * checkPlotStatus uses the codes.
     */
    private void initializeValues() {
        upper_layout = findViewById(R.id.upper_layout);
        bottom_layout = findViewById(R.id.bottom_layout);

        previous = findViewById(R.id.previous);
        next = findViewById(R.id.next);

        data = findViewById(R.id.farmerData);

        sno = findViewById(R.id.et_sno);
        vill = findViewById(R.id.et_vill);
        srno = findViewById(R.id.et_plotsrno);
        plant = findViewById(R.id.et_plant);
        dim1 = findViewById(R.id.et_dim1);
        dim2 = findViewById(R.id.et_dim2);
        dim3 = findViewById(R.id.et_dim3);
        dim4 = findViewById(R.id.et_dim4);
        area = findViewById(R.id.et_area);

        no_of_plots = findViewById(R.id.no_of_plots);
        cane_area = findViewById(R.id.cane_area);

        Intent intent = getIntent();
        farmer_data = intent.getStringExtra("farmer_data");
        factory_code = intent.getStringExtra("factory_code");
        season_code = intent.getStringExtra("season_code");
        farmer_code = intent.getStringExtra("farmer_code");
        village_code = intent.getStringExtra("village_code");

        data.setText(farmer_data);

        language =  PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("force_locale", "");
    }

    /**
     * Parses one survey string and shows its first row. Field indexes are 0 to sno, 1 to srno, 2
     * or 3 to vill (3 when language contains "hi"), 4 to plant, 5 to 8 to dim1 through dim4, and 9
     * to area as a number. It then registers the next and previous handlers over the parsed rows.
     */
    private void createSurveyEntries(String survey_data){
        // Removes the platform line separator, which may differ from the "\n" already stripped by
        // the caller.
        survey_data = survey_data.replace(System.getProperty("line.separator"), "");
        // For example, "1#..##2#..##3#.." gives three rows. A string without "##", including the
        // empty string, still gives one element, so no_of_rows is never 0.
        entry_rows = survey_data.split ("##");
        no_of_rows = entry_rows.length;
        // The count is written before the sentinel check; in the no-data branch the label is then
        // hidden.
        no_of_plots.setText("  "+no_of_rows);
        Double cane_area_total = 0.0;
        // The literal values "", "nodata" and "103" all mean there is no survey to show. Both
        // layouts and every field view are hidden and a data-unavailable dialog is shown.
        if(survey_data.equals("") || survey_data.equals("nodata") || survey_data.trim().equals("103")){
            upper_layout.setVisibility(View.GONE);
            bottom_layout.setVisibility(View.GONE);
            // None of these sentinels contains "##", so no_of_rows is 1 here and both buttons are
            // disabled.
            if(no_of_rows == 0 || no_of_rows == 1) {
                previous.setEnabled(false);
                next.setEnabled(false);
            }

            no_of_plots.setVisibility(View.GONE);
            srno.setVisibility(View.GONE);
            vill.setVisibility(View.GONE);
            plant.setVisibility(View.GONE);
            dim1.setVisibility(View.GONE);
            dim2.setVisibility(View.GONE);
            dim3.setVisibility(View.GONE);
            dim4.setVisibility(View.GONE);
            area.setVisibility(View.GONE);

            cane_area_total = Double.valueOf(Math.round(cane_area_total * 1000)) / 1000;
            cane_area.setVisibility(View.GONE);

            GlobalValues.showCustomDialog(getString(R.string.data_unavailable), CaneSurvey.this);
        }else {
            // The first row is shown directly. next is enabled only when more rows exist, and
            // previous keeps its layout state.
            String[] current_row = entry_rows[0].split("#");
            // A row with fewer than ten fields, or a non-numeric field 9, throws here. The catch
            // then stops filling the remaining views and the total, leaving whatever was already
            // set.
            try {
                if(no_of_rows > 1){
                    next.setEnabled(true);
                }
                sno.setText(current_row[0]);
                srno.setText(current_row[1]);
                if(language.contains("hi")){
                    vill.setText(current_row[3]);
                }else{
                    vill.setText(current_row[2]);
                }
                plant.setText(current_row[4]);
                dim1.setText(current_row[5]);
                dim2.setText(current_row[6]);
                dim3.setText(current_row[7]);
                dim4.setText(current_row[8]);
                area.setText(current_row[9]+" "+areaUnit);

                // Sums field 9 of every row. For example, areas 0.4, 1.25 and 0.3 give 1.95.
                for (int i = 0; i < no_of_rows; i++) {
                    current_row = entry_rows[i].split("#");
                    cane_area_total = cane_area_total + Double.parseDouble(current_row[9]);
                }
                // Rounds to three decimals, so 1.23456 becomes 1234.56, then 1235, then 1.235. The
                // "#0.000" pattern then pads the result, giving "2.500" for 2.5 and "0.500" for
                // 0.5.
                cane_area_total = Double.valueOf(Math.round(cane_area_total * 1000)) / 1000;
                String c_total = new DecimalFormat("#0.000").format(cane_area_total);
                cane_area.setText("  "+c_total+"  "+areaUnit);
            }catch (Exception ex){}
        }
        // Advances only while position + 1 < no_of_rows. At the last row the button stays enabled
        // and further clicks do nothing.
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if((position + 1) < no_of_rows) {
                    position += 1;
                    String[] current_row = entry_rows[position].split("#");
                    // previous is enabled from field 0 parsed as an integer, not from position.
                    // For example, reaching a row whose sno is "2" enables it.
                    if(Integer.parseInt(current_row [0]) > 1){
                        previous.setEnabled(true);
                    }
                    sno.setText(current_row[0]);
                    srno.setText(current_row[1]);
                    if(language.contains("hi")){
                        vill.setText(current_row[3]);
                    }else{
                        vill.setText(current_row[2]);
                    }
                    plant.setText(current_row[4]);
                    dim1.setText(current_row[5]);
                    dim2.setText(current_row[6]);
                    dim3.setText(current_row[7]);
                    dim4.setText(current_row[8]);
                    area.setText(current_row[9]+" "+areaUnit);
                }
            }
        });

        // Steps back only while position > 0, using the same field layout. It never changes either
        // button's enabled state.
        previous.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(position > 0) {
                    position -= 1;
                    String[] current_row = entry_rows[position].split("#");
                    sno.setText(current_row[0]);
                    srno.setText(current_row[1]);
                    if(language.contains("hi")){
                        vill.setText(current_row[3]);
                    }else{
                        vill.setText(current_row[2]);
                    }
                    plant.setText(current_row[4]);
                    dim1.setText(current_row[5]);
                    dim2.setText(current_row[6]);
                    dim3.setText(current_row[7]);
                    dim4.setText(current_row[8]);
                    area.setText(current_row[9]+" "+areaUnit);
                }
            }
        });

    }
    /**
     * The back key goes to Dashboard with CLEAR_TOP, matching the back icon, instead of just
     * popping this activity.
     */
    @Override
    public void onBackPressed() {
        Intent i = new Intent(CaneSurvey.this, Dashboard.class);
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
        finish();
    }
}
