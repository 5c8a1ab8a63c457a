/*
 * Shows one farmer's calendar summary record. The farmer, factory, village and season codes arrive
 * as Intent extras, and a background task fetches one pipe-delimited record from a web service.
 * The record's fields are parsed into String fields and then written into a grid of labels.
 * onCreate must read the extras before it starts the task, because both the request URL and the
 * header menu's navigation read those fields. The task's background step fills the String fields.
 * Its completion step, back on the UI thread, looks up the views, binds them and closes the
 * progress dialog.
 */
package com.valtefen.kisaan.net.view;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.valtefen.kisaan.net.MainActivity;
import com.valtefen.kisaan.net.utils.GlobalValues;
import com.valtefen.kisaan.net.utils.SimpleHttpClient;
import com.e.ganna.net.R;

/**
 * Parsed response values live in plain String fields that are shared between the background task
 * and the UI binding. Each one stays null until doInBackground assigns it.
 */
public class KachaCalenderActivity extends AppCompatActivity {
    /**
     * Each of these fields is assigned from a fixed position in the split response. None is
     * converted to a number, so values appear exactly as the service sends them.
     */
    String acc_no, mem_year, bank, unicode, sup_year_2, Supply_Mode, Basic_Quota, Standard_Weight, Avg_2_Yr;
    String sup_year_4, Cult_Area, Avg_3_Yr, RA, RP, Area_9, Area_8, Yield_7, Yield_8, Yield_9, Yield_5, Yield_6, Yield_4, EffBond_7, EffBond_8, EffBond_9;

    /**
     * These start as empty strings and are overwritten by the Intent extras in onCreate.
     * getStringExtra returns null for an absent key, so a missing extra leaves the field null, and
     * string concatenation then puts the text null into the request URL.
     */
    String factory_code = "", farmer_code = "", village_code = "", farmer_data = "", season_code = "";
    String branch, father, Sup_Year_1, Ind_Cnt, Dist_Avg_Yield, Sup_Cnt, Yield_85_7, Yield_85_8, Yield_85_9, Yield_85_4;
    String Mobile, Adhar, Cane_Area, Avg_5_Yr, Yield_85_3, Yield_85_5, EffBond_5, EffBond_6, EffBond_3, Yield_85_6, EffBond_4;
    String ER, EA, EP, GA, GP, Total, GR, RR, Area_2, Area_3, Area_4, Area_5, Area_6, Area_1, Area_7, Total_Area, Yield_85_1, Yield_85_2;
    /**
     * dataNotExist is the not-found flag passed between the two task steps. Empty means a record
     * was parsed; non-empty holds the message to toast before closing.
     */
    String Yield_1, Yield_2, Yield_3, Total_Yield, Total_EffBond, sup_year_5, EffBond_1, EffBond_2, dataNotExist = "";
    String Bond_Pur_9, Bond_Pur_8, Bond_Pur_1, Bond_Pur_2, Bond_Pur_3, Bond_Pur_4, Total_Bond_Pur, Bond_Pur_5, Bond_Pur_6, Bond_Pur_7;
    String Total_Yield_85, sup_year_3;
    String Total_Purchi;

    /**
     * These result labels are looked up in onPostExecute rather than onCreate, so they stay null
     * until the task completes.
     */
    TextView headerPurchies, membershipYearValue, unicodeValue, supplyModeValue, indcntValue, bankValue, branchValue;
    TextView disttAvgYieldValue, cultArea, caneAreaValue, basicQuotaValue, year1617Value, year1718Value, year1819Value;
    TextView year1920Value, year2021Value, avg2YearValue, avg3YrValue, avg5YrValue, areaTotal, areaErValue, areaEpaValue;
    TextView areaEpValue, effectErValue, effectEpaValue, effectEpValue, productionErValue, productionEpaValue, productionEpValue;
    TextView effectGrValue, effectGpaValue, effectGpValue, effectRrValue, effectRpaValue, effectRpValue;
    TextView productionGrValue, productionGpaValue, productionGpValue;
    TextView prod85ErValue, prod85EpaValue, prod85EpValue, bondErValue, bondEpaValue, bondEpValue, purchErValue, purchEpaValue;
    TextView purchEpValue, totalPurchies, effectTotal, productionTotal, prod85Total, bondTotal, purchaseTotal;
    TextView areaGrValue, areaGpaValue, areaGpValue, areaRrValue, areaRpaValue, areaRpValue;
    TextView productionRrValue, productionRpaValue, productionRpValue, prod85GrValue, prod85GpaValue, prod85GpValue;
    TextView prod85RrValue, prod85RpaValue, prod85RpValue, bondRrValue, bondRpValue, bondRpaValue, bondGrValue, bondGpaValue, bondGpValue;
    TextView purchRrValue, purchRpaValue, purchRpValue, purchGrValue, purchGpaValue, purchGpValue;
    /**
     * The progress dialog is created in onPreExecute and dismissed at the end of onPostExecute.
     */
    ProgressDialog pd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kacha_calender);
        // All five extras are read before the task starts, because doInBackground builds its URL
        // from the factory, village and farmer codes. farmer_data and season_code are only
        // forwarded by the header menu.
        farmer_data = getIntent().getStringExtra("farmer_data");
        factory_code = getIntent().getStringExtra("factory_code");
        farmer_code = getIntent().getStringExtra("farmer_code");
        village_code = getIntent().getStringExtra("village_code");
        season_code = getIntent().getStringExtra("season_code");
        // Every received extra is logged at error level, including the whole farmer_data string.
        Log.e("KachaCalenderActivity", "farmer_data :" + farmer_data);
        Log.e("KachaCalenderActivity", "Factory Code :" + factory_code);
        Log.e("KachaCalenderActivity", "farmer_code  :" + farmer_code);
        Log.e("KachaCalenderActivity", "village_code :" + village_code);
        Log.e("KachaCalenderActivity", "season_code :" + season_code);
        initializeHeader();
        // The fetch starts once per creation of the activity, so each new instance issues its own
        // request.
        new GetKachaCalendarData().execute();
    }

    /**
     * Wires the header bar: the title text, home and back navigation, a hidden share button and
     * the popup menu. The views are final locals so the anonymous listeners can capture them.
     */
    private void initializeHeader() {
        Log.e("header call", "true");
        final TextView headerAdd = findViewById(R.id.header_add);
        final ImageView home = findViewById(R.id.kisaan_pic);
        final ImageView menu_action = findViewById(R.id.menu_action);
        final ImageView back = findViewById(R.id.back);
        final ImageView share = findViewById(R.id.share);

        headerAdd.setText(getString(R.string.kacha_calendar));


        // Handling click event
        home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This listener is attached only to home, so the comparison matches the tapped
                // view.
                if (view.equals(home)) {
                    Intent myIntent = new Intent(KachaCalenderActivity.this, MainActivity.class);
                    // FLAG_ACTIVITY_CLEAR_TOP reuses an existing MainActivity in the task and
                    // removes the activities above it. finish() then removes this screen too.
                    myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(myIntent);
                    finish();


                }
            }
        });
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (view.equals(back)) {
                    // Back opens Dashboard explicitly instead of just finishing, so it lands on
                    // Dashboard whichever screen launched this one.
                    Intent myIntent = new Intent(KachaCalenderActivity.this, Dashboard.class);
                    myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(myIntent);
                    finish();


                }
            }
        });
        // The button is set to GONE, so the listener below cannot fire while it stays hidden. When
        // it does fire, it sends GlobalValues.message as plain text through the system chooser.
        share.setVisibility(View.GONE);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (view.equals(share)) {

                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setType("text/plain");
                    shareIntent.putExtra(Intent.EXTRA_TEXT, GlobalValues.message);
                    startActivity(Intent.createChooser(shareIntent, "Share using"));

                }
            }
        });

        menu_action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // A new PopupMenu is built on each tap, anchored to the menu icon.
                PopupMenu popup = new PopupMenu(KachaCalenderActivity.this, menu_action);
                popup.getMenuInflater().inflate(R.menu.menu_kacha_calendar, popup.getMenu());

                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        // Items are matched by comparing their title text with localized string
                        // resources, ignoring case. A title that matches none of these strings
                        // falls through with no action.
                        if (item.toString().equalsIgnoreCase(getString(R.string.calendar))) {
                            Intent intent = new Intent(getApplicationContext(), CalendarActivity.class);
                            // Each target screen receives the same five extras this activity got,
                            // so it can issue its own requests for the same farmer.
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
                        } else if (item.toString().equalsIgnoreCase(getString(R.string.payment))) {
                            Intent intent = new Intent(getApplicationContext(), PaymentInformation.class);
                            intent.putExtra("farmer_data", farmer_data);
                            intent.putExtra("factory_code", factory_code);
                            intent.putExtra("village_code", village_code);
                            intent.putExtra("farmer_code", farmer_code);
                            intent.putExtra("season_code", season_code);

                            startActivity(intent);
                        } else if (item.toString().equalsIgnoreCase(getString(R.string.sms))) {
                            // SMS item does nothing here
                        } else if (item.toString().equalsIgnoreCase(getString(R.string.act_bonding))) {
                            Intent intent = new Intent(getApplicationContext(), Profile.class);
                            intent.putExtra("farmer_data", farmer_data);
                            intent.putExtra("factory_code", factory_code);
                            intent.putExtra("village_code", village_code);
                            intent.putExtra("farmer_code", farmer_code);
                            intent.putExtra("season_code", season_code);

                            startActivity(intent);
                        }


                        // Returning true marks the click as handled for every item, including SMS
                        // and any unmatched title.
                        return true;
                    }
                });

                popup.show();
            }
        });

    }
    /**
     * Runs the fetch off the main thread. onPreExecute and onPostExecute run on the UI thread and
     * doInBackground on a worker thread. AsyncTask makes the fields written in doInBackground
     * visible to onPostExecute.
     */
    private class GetKachaCalendarData extends AsyncTask<Void, Void, String> {
        @Override
        protected void onPreExecute() {
            // A new dialog is created on each execution and kept in the activity field pd, so
            // onPostExecute can dismiss it.
            pd = new ProgressDialog(KachaCalenderActivity.this);
            pd.setMessage(getString(R.string.dialog_please_wait));
            // The dialog is not cancelable, so back cannot close it while the request runs; only
            // onPostExecute does.
            pd.setCancelable(false);
            pd.show();
        }

        /**
         * Fetches and parses the record on the worker thread. Results are stored in the activity's
         * fields rather than returned; only the raw body is returned.
         */
        @Override
        protected String doInBackground(Void... arg0) {
            String url, dataOutput = "";
            // The path segments are factory, village and farmer code, in that order. The values
            // are concatenated as they are.
            url = "http://mobileapp.caneup.in/service1.svc/PreCalenadrData/YOUR_API_KEY/" + factory_code + "/" + village_code + "/" + farmer_code;
            try {
                dataOutput = SimpleHttpClient.executeHttpGet1(url);
                // The service reports a missing record with this marker inside the body, not with
                // an error status. contains() looks for it anywhere in the response.
                if(dataOutput.contains("#S$25|Data Does Not Exists!#E$")){
                    Log.e("Tag","Data does not exist !");
                    dataNotExist = "Data does not exist !";
                }else {
                    // Cleared explicitly on this branch so that onPostExecute treats the response
                    // as a found record.
                    dataNotExist = "";
                    // The body is an XML string array whose single element wraps the record
                    // between fixed start and end markers. These two literal replacements strip
                    // that wrapper so only the pipe-separated fields remain. If any character of
                    // the wrapper differs, replace leaves it in place, and it ends up inside the
                    // first or last field.
                    String b = dataOutput.replace("<ArrayOfstring xmlns=\"http://schemas.microsoft.com/2003/10/Serialization/Arrays\" xmlns:i=\"http://www.w3.org/2001/XMLSchema-instance\"><string>#S$#@$</string><string>|", "");
                    String c = b.replace("|#@$#E$</string></ArrayOfstring>", "");

                    Log.e("TAG", "Value output :" + dataOutput);
                    Log.e("TAG", "Value b :" + b);
                    Log.e("TAG", "Value c :" + c);

                    // split takes a regex, so the pipe is escaped; a trimmed value such as a|b|c
                    // yields d[0] to d[2]. The reads below need 85 entries, indexes 0 to 84. split
                    // with no limit drops trailing empty entries, so a record whose last fields
                    // are blank gives a shorter array. The out-of-range read then throws into the
                    // catch below.
                    String[] d = c.split("\\|");
                    // Positions are fixed by the service's field order, which interleaves
                    // unrelated values. The five supply-year fields sit at 1, 4, 7, 9 and 11,
                    // counting down from sup_year_5 to Sup_Year_1.
                    acc_no = d[0];
                    sup_year_5 = d[1];
                    unicode = d[2];
                    bank = d[3];
                    sup_year_4 = d[4];
                    mem_year = d[5];
                    branch = d[6];
                    sup_year_3 = d[7];
                    father = d[8];
                    sup_year_2 = d[9];
                    Supply_Mode = d[10];
                    Sup_Year_1 = d[11];
                    Log.e("sup_year_1", Sup_Year_1);
                    Ind_Cnt = d[12];
                    Dist_Avg_Yield = d[13];
                    Sup_Cnt = d[14];
                    Cult_Area = d[15];
                    Avg_2_Yr = d[16];
                    Mobile = d[17];
                    Adhar = d[18];
                    Cane_Area = d[19];
                    Basic_Quota = d[20];
                    Avg_3_Yr = d[21];
                    Avg_5_Yr = d[22];
                    // Indexes 23 to 31 hold nine values in three groups of three (ER, EA, EP, then
                    // GR, GA, GP, then RR, RA, RP), with their total at 32.
                    ER = d[23];
                    EA = d[24];
                    EP = d[25];
                    GR = d[26];
                    GA = d[27];
                    GP = d[28];
                    RR = d[29];
                    RA = d[30];
                    RP = d[31];
                    Total = d[32];
                    // From index 33 onward, each block is nine numbered values followed by its
                    // total: Area 33 to 42, Yield 43 to 52, Yield_85 53 to 62, EffBond 63 to 72
                    // and Bond_Pur 73 to 82.
                    Area_1 = d[33];
                    Area_2 = d[34];
                    Area_3 = d[35];
                    Area_4 = d[36];
                    Area_5 = d[37];
                    Area_6 = d[38];
                    Area_7 = d[39];
                    Area_8 = d[40];
                    Area_9 = d[41];
                    Total_Area = d[42];
                    Yield_1 = d[43];
                    Yield_2 = d[44];
                    Yield_3 = d[45];
                    Yield_4 = d[46];
                    Yield_5 = d[47];
                    Yield_6 = d[48];
                    Yield_7 = d[49];
                    Yield_8 = d[50];
                    Yield_9 = d[51];
                    Total_Yield = d[52];
                    Yield_85_1 = d[53];
                    Yield_85_2 = d[54];
                    Yield_85_3 = d[55];
                    Yield_85_4 = d[56];
                    Yield_85_5 = d[57];
                    Yield_85_6 = d[58];
                    Yield_85_7 = d[59];
                    Yield_85_8 = d[60];
                    Yield_85_9 = d[61];
                    Total_Yield_85 = d[62];
                    EffBond_1 = d[63];
                    EffBond_2 = d[64];
                    EffBond_3 = d[65];
                    EffBond_4 = d[66];
                    EffBond_5 = d[67];
                    EffBond_6 = d[68];
                    EffBond_7 = d[69];
                    EffBond_8 = d[70];
                    EffBond_9 = d[71];
                    Log.e("effbond_8", EffBond_8);
                    Log.e("effbond_9", EffBond_9);
                    Total_EffBond = d[72];
                    Bond_Pur_1 = d[73];
                    Bond_Pur_2 = d[74];
                    Bond_Pur_3 = d[75];
                    Bond_Pur_4 = d[76];
                    Bond_Pur_5 = d[77];
                    Bond_Pur_6 = d[78];
                    Bond_Pur_7 = d[79];
                    Bond_Pur_8 = d[80];
                    Bond_Pur_9 = d[81];
                    Total_Bond_Pur = d[82];
                    // The last two positions, 83 and 84, feed the footer sentence and the header
                    // text in onPostExecute.
                    Total_Purchi = d[83];
                    Standard_Weight = d[84];

                }

            } catch (Exception e) {
                // Any failure in the try block lands here, whether from the network call or an
                // out-of-range index. The toast has to be posted with runOnUiThread because this
                // code runs on the worker thread. dataNotExist is left unchanged, so onPostExecute
                // still binds whatever fields were assigned before the failure.
                e.printStackTrace();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getApplicationContext(), getText(R.string.exception_err), Toast.LENGTH_SHORT).show();
                    }
                });
            }
            // Returns the raw body, or the initial empty string if the call threw before assigning
            // it. onPostExecute uses the result only in its non-null check before closing the
            // dialog.
            return dataOutput;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            // finish() only requests that the activity close and does not return from this method.
            // The binding below still runs over the unset fields before the screen goes away.
            if(!dataNotExist.isEmpty()){
                Toast.makeText(KachaCalenderActivity.this,dataNotExist,Toast.LENGTH_LONG).show();
                finish();
            }

            // The views are looked up here, once the data has arrived, on the UI thread where
            // touching them is allowed.
            headerPurchies = findViewById(R.id.kc_header_purchies);
            membershipYearValue = findViewById(R.id.tv_membership_year_value);
            unicodeValue = findViewById(R.id.tv_unicode_value);
            supplyModeValue = findViewById(R.id.tv_supply_mode_value);
            indcntValue = findViewById(R.id.tv_indcnt_value);
            bankValue = findViewById(R.id.tv_bank_value);
            branchValue = findViewById(R.id.tv_branch_value);
            disttAvgYieldValue = findViewById(R.id.tv_distt_avg_yield_value);
            cultArea = findViewById(R.id.cult_area);
            caneAreaValue = findViewById(R.id.tv_cane_area_value);
            basicQuotaValue = findViewById(R.id.basic_quota_value);
            year1617Value = findViewById(R.id.tv_year_1617_value);
            year1718Value = findViewById(R.id.tv_year_1718_value);
            year1819Value = findViewById(R.id.tv_year_1819_value);
            year1920Value = findViewById(R.id.tv_year_1920_value);
            year2021Value = findViewById(R.id.tv_year_2021_value);
            avg2YearValue = findViewById(R.id.avg_2_year_value);
            avg3YrValue = findViewById(R.id.tv_avg_3_yr_value);
            avg5YrValue = findViewById(R.id.avg_5_yr_value);
            //TextViews for area header
            areaErValue = findViewById(R.id.tv_area_er_value);
            areaEpaValue = findViewById(R.id.tv_epa_area_value);
            areaEpValue = findViewById(R.id.tv_ep_area_value);
            areaGrValue = findViewById(R.id.tv_area_gr_value);
            areaGpaValue = findViewById(R.id.tv_area_gpa_value);
            areaGpValue = findViewById(R.id.tv_area_gp_value);
            areaRrValue = findViewById(R.id.tv_area_rr_value);
            areaRpaValue = findViewById(R.id.tv_area_rpa_value);
            areaRpValue = findViewById(R.id.tv_area_rp_value);
            //Effect header texts
            effectErValue = findViewById(R.id.er_effect_er_value);
            effectEpaValue = findViewById(R.id.tv_effct_epa_value);
            effectEpValue = findViewById(R.id.tv_effect_ep_value);
            effectGrValue = findViewById(R.id.tv_effect_gr_value);
            effectGpaValue = findViewById(R.id.tv_effect_gpa_value);
            effectGpValue = findViewById(R.id.tv_effect_gp_value);
            effectRrValue = findViewById(R.id.tv_effect_rr_value);
            effectRpaValue = findViewById(R.id.tv_effect_rpa_value);
            effectRpValue = findViewById(R.id.tv_effct_rp_value);
            //Production header texts
            productionErValue = findViewById(R.id.tv_production_er_value);
            productionEpaValue = findViewById(R.id.tv_production_epa_value);
            productionEpValue = findViewById(R.id.tv_production_ep_value);
            productionGrValue = findViewById(R.id.tv_production_gr_value);
            productionGpaValue = findViewById(R.id.tv_producton_gpa_value);
            productionGpValue = findViewById(R.id.tv_production_gp_value);
            productionRrValue = findViewById(R.id.tv_production_rr_value);
            productionRpaValue = findViewById(R.id.tv_production_rpa_value);
            productionRpValue = findViewById(R.id.tv_production_rp_value);
            //85 prod layout
            prod85ErValue = findViewById(R.id.tv_85prod_er_value);
            prod85EpaValue = findViewById(R.id.tv_85prod_epa_value);
            prod85EpValue = findViewById(R.id.tv_85prod_ep_value);
            prod85GrValue = findViewById(R.id.tv_85prod_gr);
            prod85GpaValue = findViewById(R.id.tv_85prod_gpa_value);
            prod85GpValue = findViewById(R.id.tv_85prod_gp_value);
            prod85RrValue = findViewById(R.id.tv_85prod_rr_value);
            prod85RpaValue = findViewById(R.id.tv_85prod_rpa_value);
            prod85RpValue = findViewById(R.id.tv_85prod_rp_value);
            //Bond pur header
            bondErValue = findViewById(R.id.tv_bond_er_value);
            bondEpaValue = findViewById(R.id.tv_bond_epa_value);
            bondEpValue = findViewById(R.id.tv_bond_ep_value);
            bondGrValue = findViewById(R.id.tv_bond_gr_value);
            bondGpaValue = findViewById(R.id.tv_bond_gpa_value);
            bondGpValue = findViewById(R.id.tv_bond_gp_value);
            bondRrValue = findViewById(R.id.tv_bond_rr_value);
            bondRpValue = findViewById(R.id.tv_bond_rp_value);
            bondRpaValue = findViewById(R.id.tv_bond_rpa_value);
            //purch values
            purchErValue = findViewById(R.id.tv_purch_er_value);
            purchEpaValue = findViewById(R.id.tv_purch_epa_value);
            purchEpValue = findViewById(R.id.tv_purch_ep_value);
            purchGrValue = findViewById(R.id.tv_purch_gr_value);
            purchGpaValue = findViewById(R.id.tv_purch_gpa_value);
            purchGpValue = findViewById(R.id.tv_purch_gp_value);
            purchRrValue = findViewById(R.id.tv_purch_rr_value);
            purchRpaValue = findViewById(R.id.tv_purch_rpa_value);
            purchRpValue = findViewById(R.id.tv_purch_rp_value);
            //Footer Values
            areaTotal = findViewById(R.id.tv_area_total);
            effectTotal = findViewById(R.id.tv_effect_total);
            productionTotal = findViewById(R.id.tv_production_total);
            prod85Total = findViewById(R.id.tv_85prod_total);
            bondTotal = findViewById(R.id.tv_bond_total);
            purchaseTotal = findViewById(R.id.tv_purchase_total);
            totalPurchies = findViewById(R.id.tv_total_purchies);

            // Standard_Weight is spliced between two localized strings, with a space before the
            // closing part. If it was never parsed, string concatenation inserts the text null.
            headerPurchies.setText(getString(R.string.kc_header_purchies_start) + Standard_Weight +
                    " " + getString(R.string.kc_header_purchies_end));

            membershipYearValue.setText(mem_year);
            unicodeValue.setText(unicode);
            supplyModeValue.setText(Supply_Mode);
            indcntValue.setText(Ind_Cnt);
            bankValue.setText(bank);
            // Only a non-null empty branch is replaced by NA. A null branch goes straight to
            // setText.
            if(branch != null && branch.isEmpty()){
                branchValue.setText("NA");
            }else {
                branchValue.setText(branch);
            }
            disttAvgYieldValue.setText(Dist_Avg_Yield);
            cultArea.setText(Cult_Area);
            caneAreaValue.setText(Cane_Area);
            basicQuotaValue.setText(Basic_Quota);
            // The year labels are bound in ascending order of their id suffixes, while the fields
            // run the other way. The first label gets sup_year_5 and the last gets Sup_Year_1.
            year1617Value.setText(sup_year_5);
            year1718Value.setText(sup_year_4);
            year1819Value.setText(sup_year_3);
            year1920Value.setText(sup_year_2);
            year2021Value.setText(Sup_Year_1);
            avg2YearValue.setText(Avg_2_Yr);
            avg3YrValue.setText(Avg_3_Yr);
            avg5YrValue.setText(Avg_5_Yr);

            //Area
            areaErValue.setText(ER);
            areaEpaValue.setText(EA);
            areaEpValue.setText(EP);
            areaGrValue.setText(GR);
            areaGpaValue.setText(GA);
            areaGpValue.setText(GP);
            areaRrValue.setText(RR);
            areaRpaValue.setText(RA);
            areaRpValue.setText(RP);
            // Each total label is prefixed with the kc_total string and a space. A Total of 12.5
            // therefore shows as that word followed by 12.5.
            areaTotal.setText( getString(R.string.kc_total)+" "+Total);
            //effect
            effectErValue.setText(Area_1);
            effectEpaValue.setText(Area_5);
            effectEpValue.setText(Area_2);
            effectGrValue.setText(Area_3);
            effectGpaValue.setText(Area_6);
            effectGpValue.setText(Area_4);
            effectRrValue.setText(Area_7);
            effectRpaValue.setText(Area_9);
            effectRpValue.setText(Area_8);
            effectTotal.setText( getString(R.string.kc_total)+" "+Total_Area);

            //Production
            productionErValue.setText(Yield_1);
            productionEpaValue.setText(Yield_5);
            productionEpValue.setText(Yield_2);
            productionGrValue.setText(Yield_3);
            productionGpaValue.setText(Yield_6);
            productionGpValue.setText(Yield_4);
            productionRrValue.setText(Yield_7);
            productionRpaValue.setText(Yield_9);
            productionRpValue.setText(Yield_8);
            productionTotal.setText( getString(R.string.kc_total)+" "+Total_Yield);

            //85
            prod85ErValue.setText(Yield_85_1);
            prod85EpaValue.setText(Yield_85_5);
            prod85EpValue.setText(Yield_85_2);
            prod85GrValue.setText(Yield_85_3);
            prod85GpaValue.setText(Yield_85_6);
            prod85GpValue.setText(Yield_85_4);
            prod85RrValue.setText(Yield_85_7);
            prod85RpaValue.setText(Yield_85_9);
            prod85RpValue.setText(Yield_85_8);
            prod85Total.setText( getString(R.string.kc_total)+" "+Total_Yield_85);

            //bond
            bondErValue.setText(EffBond_1);
            bondEpaValue.setText(EffBond_5);
            bondEpValue.setText(EffBond_2);
            bondGrValue.setText(EffBond_3);
            bondGpaValue.setText(EffBond_6);
            bondGpValue.setText(EffBond_4);
            bondRrValue.setText(EffBond_7);
            bondRpaValue.setText(EffBond_9);
            bondRpValue.setText(EffBond_8);
            bondTotal.setText( getString(R.string.kc_total)+" "+Total_EffBond);

            //purchase
            purchErValue.setText(Bond_Pur_1);
            purchEpaValue.setText(Bond_Pur_5);
            purchEpValue.setText(Bond_Pur_2);
            purchGrValue.setText(Bond_Pur_3);
            purchGpaValue.setText(Bond_Pur_6);
            purchGpValue.setText(Bond_Pur_4);
            purchRrValue.setText(Bond_Pur_7);
            purchRpaValue.setText(Bond_Pur_9);
            purchRpValue.setText(Bond_Pur_8);
            purchaseTotal.setText( getString(R.string.kc_total)+" "+Total_Bond_Pur);

            //total purchies
            totalPurchies.setText("In "+Supply_Mode+" = "+Total_Purchi);


            // The dialog is closed only when the result returned by doInBackground is non-null and
            // the dialog is still showing.
            if(result != null){
                if(pd.isShowing()){
                    pd.dismiss();
                }
            }
        }
    }


}
