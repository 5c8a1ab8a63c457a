/*
 * Home screen for the current grower. onCreate reads the locale and the four grower codes from
 * AppsPrefs, checks the grower in the local database and fills the name, father, village and
 * factory lines, then wires each menu item to its screen. Most items start an activity through
 * growerIntent, which carries farmer_data and the four codes, and several first require a network
 * connection. The basic quota item runs BasicQuotaTask instead, which fetches the quota text off
 * the main thread and opens BasicQuotaActivity only when the reply has enough numeric parts. Back
 * asks to exit rather than closing.
 */
package com.valtefen.kisaan.net.view;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.valtefen.kisaan.net.MainActivity;
import com.valtefen.kisaan.net.database.FarmerData;
import com.valtefen.kisaan.net.utils.EnumSupply;
import com.valtefen.kisaan.net.utils.GlobalValues;
import com.valtefen.kisaan.net.utils.LocaleHelper;
import com.valtefen.kisaan.net.utils.SimpleHttpClient;
import com.e.ganna.net.R;

import java.util.List;

public class Dashboard extends BaseActivity {

    /**
     * Filled from the first stored row in initializeValues and sent as the factory extra to the
     * previous year and grievance screens.
     */
    private String factory_name = "";

    @Override
    protected void attachBaseContext(Context newBase) {
        // LocaleHelper wraps the context only on Android N and above, so resources load in the
        // chosen language there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            super.attachBaseContext(LocaleHelper.onAttach(newBase));
        } else {
            super.attachBaseContext(newBase);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dashboard);
        // Must be read before initializeValues, which picks Hindi or English names from it.
        language = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("force_locale", "");

        if (!initializeValues()) {
            // the prefs codes name no stored grower
            Intent intent = new Intent(Dashboard.this, MainActivity.class);
            // CLEAR_TOP returns to an existing MainActivity, and the return skips header and
            // button setup for a screen that is finishing.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
            return;
        }
        initializeHeader();
        initializeButtons();
    }

    //------------------------------------------------Current Grower--------------------------------------------//
    private boolean initializeValues() {
        // Trimmed once here and then reused unchanged by every intent and by the quota URL.
        factory_code = prefs.getfcode().trim();
        village_code = prefs.getvcode().trim();
        farmer_code = prefs.getfarmerCode().trim();
        season_code = prefs.getseason().trim();

        // If no users are stored, or nothing matches these codes, the caller goes back to
        // MainActivity; the check uses season_code as stored, before the fallback below.
        if (db.getUserDataCount() <= 0
                || !db.checkFarmerStatus(new FarmerData(season_code, factory_code, village_code, farmer_code))) {
            return false;
        }
        List<FarmerData> rows = db.getFarmerDetails(factory_code, village_code, farmer_code, season_code);
        // An empty detail list is treated the same as an unknown grower.
        if (rows.isEmpty()) {
            return false;
        }
        // Only the first matching row is used.
        FarmerData cn = rows.get(0);
        // A blank stored season is replaced by the row's season name, which then goes into every
        // intent and into the quota URL.
        if (GlobalValues.isNullOrBlank(season_code)) {
            season_code = cn.getSeasonName().trim();
        }

        String village_name;
        // contains rather than equals, so any locale value containing "hi" selects the Hindi
        // fields.
        if (language.contains("hi")) {
            ufarmer_name = cn.getHFarmerName().trim();
            ufather_name = cn.getHFatherName().trim();
            village_name = cn.getVillHName().trim();
        } else {
            ufarmer_name = cn.getFarmerName().trim();
            ufather_name = cn.getFatherName().trim();
            village_name = cn.getVillName().trim();
        }
        // cfarmer_name always holds the English name, whatever the language; openContact sends it.
        cfarmer_name = cn.getFarmerName().trim();
        factory_name = cn.getFacName().trim();
        // For example, names A and B give "A s/o B", the header text passed to the other screens.
        farmer_data = ufarmer_name + " s/o " + ufather_name;

        // A season that seasonMsg cannot turn into text leaves currentseaon empty instead of
        // stopping the screen.
        try {
            currentseaon = GlobalValues.seasonMsg(season_code);
        } catch (Exception e) {
            currentseaon = "";
        }

        grower_name = findViewById(R.id.grower_name);
        father_name = findViewById(R.id.father_name);
        village = findViewById(R.id.village);
        factory_data_value = findViewById(R.id.factory_data_value);
        // Labels come from string resources, so they follow the attached locale; the values are
        // the names picked for that language above.
        grower_name.setText(getString(R.string.dash_name) + " : " + ufarmer_name);
        father_name.setText(getString(R.string.dash_father) + " : " + ufather_name);
        village.setText(getString(R.string.dash_village) + " : " + village_name);
        factory_data_value.setText(getString(R.string.dash_factory) + " : " + factory_name);
        return true;
    }

    private void initializeHeader() {
        header = findViewById(R.id.header_add);
        header.setText(getString(R.string.app_name));
        home = findViewById(R.id.kisaan_pic);
        home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends whichactivity "1" with CLEAR_TOP, then finishes so Dashboard leaves the
                // stack.
                if (v.equals(home)) {
                    Intent intent = new Intent(Dashboard.this, MainActivity.class);
                    intent.putExtra("whichactivity", "1");
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    finish();
                }
            }
        });
    }

    //------------------------------------------------Grower Screens--------------------------------------------//
    private void initializeButtons() {
        // Some views go into inherited fields and the rest into locals, because only their
        // listeners need them.
        display_calendar = findViewById(R.id.display_calendar);
        addi_calendar = findViewById(R.id.addi_calendar);
        TextView cane_survey = findViewById(R.id.cane_survey);
        TextView supply_ticket = findViewById(R.id.supply_ticket);
        issued = findViewById(R.id.supply_issued);
        expire = findViewById(R.id.supply_expired);
        cancel = findViewById(R.id.supply_cancel);
        validsupply = findViewById(R.id.supply_valid);
        nextdue = findViewById(R.id.supply_next_due);
        TextView sugarcane_receipt = findViewById(R.id.sugarcane_receipt);
        TextView payment_information = findViewById(R.id.payment_information);
        TextView payment_loan = findViewById(R.id.payment_loan);
        TextView kacha_calendar = findViewById(R.id.kacha_calendar);
        TextView previous_year = findViewById(R.id.previous_year);
        bquota = findViewById(R.id.basic_quota);
        TextView enquiry = findViewById(R.id.enquiry);
        TextView reval = findViewById(R.id.reval);
        TextView contact_us = findViewById(R.id.contact_us);
        TextView feedback = findViewById(R.id.feedback);
        TextView about_us = findViewById(R.id.about_us);
        TextView profile = findViewById(R.id.profile);

        display_calendar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // false opens the regular calendar and true the additional one; openCalendar
                // passes the flag as btn_name.
                openCalendar(false);
            }
        });
        addi_calendar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openCalendar(true);
            }
        });
        cane_survey.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(growerIntent(CaneSurvey.class));
            }
        });
        supply_ticket.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = growerIntent(SupplyTicket.class);
                // All set to true asks SupplyTicket for every ticket; the status buttons below
                // send false plus one EnumSupply type.
                intent.putExtra("All", true);
                startActivity(intent);
            }
        });
        issued.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSupplyTicket(EnumSupply.ISSUED);
            }
        });
        expire.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSupplyTicket(EnumSupply.EXPIRED);
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSupplyTicket(EnumSupply.CANCEL);
            }
        });
        validsupply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSupplyTicket(EnumSupply.VALID_FOR_SUPPLY);
            }
        });
        nextdue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSupplyTicket(EnumSupply.NEXT_DUE);
            }
        });
        sugarcane_receipt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(growerIntent(SugarcaneReceipt.class));
            }
        });
        payment_information.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(growerIntent(PaymentInformation.class));
            }
        });
        payment_loan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(growerIntent(PaymentLoan.class));
            }
        });
        kacha_calendar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Screens that use the network check connectivity first and show a toast instead
                // of opening when offline.
                if (GlobalValues.isNetworkAvailable(Dashboard.this)) {
                    startActivity(growerIntent(KachaCalenderActivity.class));
                } else {
                    Toast.makeText(getApplicationContext(), getString(R.string.network_unavailable), Toast.LENGTH_SHORT).show();
                }
            }
        });
        previous_year.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (GlobalValues.isNetworkAvailable(Dashboard.this)) {
                    // Previous year data gets the factory name and the season text instead of the
                    // four codes.
                    Intent intent = new Intent(Dashboard.this, PreviousYearData.class);
                    intent.putExtra("farmer_data", farmer_data);
                    intent.putExtra("btn_name", getString(R.string.txt_title_previous));
                    intent.putExtra("factory", factory_name);
                    intent.putExtra("ss", currentseaon);
                    startActivity(intent);
                } else {
                    Toast.makeText(getApplicationContext(), getString(R.string.network_unavailable), Toast.LENGTH_SHORT).show();
                }
            }
        });
        bquota.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (GlobalValues.isNetworkAvailable(Dashboard.this)) {
                    // A new task on each click, since an AsyncTask instance can run only once.
                    new BasicQuotaTask().execute();
                } else {
                    Toast.makeText(getApplicationContext(), getString(R.string.network_unavailable), Toast.LENGTH_SHORT).show();
                }
            }
        });
        enquiry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openGrievance(EnquiryActivity.class);
            }
        });
        reval.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openGrievance(RevalActivity.class);
            }
        });
        contact_us.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openContact(ContactUs.class);
            }
        });
        feedback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openContact(Feedback.class);
            }
        });
        about_us.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (GlobalValues.isNetworkAvailable(Dashboard.this)) {
                    Intent intent = new Intent(Dashboard.this, AboutUs.class);
                    // About us gets whichactivity1 "6" and farmer_data only, with no grower codes.
                    intent.putExtra("whichactivity1", "6");
                    intent.putExtra("farmer_data", farmer_data);
                    startActivity(intent);
                } else {
                    Toast.makeText(getApplicationContext(), getString(R.string.network_unavailable), Toast.LENGTH_SHORT).show();
                }
            }
        });
        profile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(growerIntent(Profile.class));
            }
        });
    }

    // farmer_data and the four codes, as the grower screens read them
    private Intent growerIntent(Class<?> screen) {
        Intent intent = new Intent(Dashboard.this, screen);
        intent.putExtra("farmer_data", farmer_data);
        intent.putExtra("factory_code", factory_code);
        intent.putExtra("village_code", village_code);
        intent.putExtra("farmer_code", farmer_code);
        intent.putExtra("season_code", season_code);
        // Callers add their own extras to the returned intent before starting it.
        return intent;
    }

    private void openCalendar(boolean additional) {
        Intent intent = growerIntent(CalendarActivity.class);
        intent.putExtra("ss", currentseaon);
        // btn_name is a boolean here, whereas the previous year screen gets a string under the
        // same key.
        intent.putExtra("btn_name", additional);
        startActivity(intent);
    }

    private void openSupplyTicket(EnumSupply supply) {
        Intent intent = growerIntent(SupplyTicket.class);
        intent.putExtra("All", false);
        // Supply carries the enum's getType value rather than the enum itself.
        intent.putExtra("Supply", supply.getType());
        startActivity(intent);
    }

    private void openGrievance(Class<?> screen) {
        // Grievance screens need a connection, and they get the factory name and three codes but
        // no season code.
        if (GlobalValues.isNetworkAvailable(Dashboard.this)) {
            Intent intent = new Intent(Dashboard.this, screen);
            intent.putExtra("farmer_data", farmer_data);
            intent.putExtra("factory", factory_name);
            intent.putExtra("factory_code", factory_code);
            intent.putExtra("village_code", village_code);
            intent.putExtra("farmer_code", farmer_code);
            startActivity(intent);
        } else {
            Toast.makeText(getApplicationContext(), getString(R.string.network_unavailable), Toast.LENGTH_SHORT).show();
        }
    }

    private void openContact(Class<?> screen) {
        Intent intent = growerIntent(screen);
        // farmer_name is the English name even in Hindi; whichactivity "11" is added on top of
        // growerIntent's extras.
        intent.putExtra("farmer_name", cfarmer_name);
        intent.putExtra("whichactivity", "11");
        startActivity(intent);
    }

    //------------------------------------------------Basic Quota--------------------------------------------//
    private class BasicQuotaTask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // A non-cancelable dialog kept in the inherited pd field, so onPostExecute can dismiss
            // it.
            pd = new ProgressDialog(Dashboard.this);
            pd.setMessage(getString(R.string.please_wait));
            pd.setCancelable(false);
            pd.show();
        }

        @Override
        protected String doInBackground(String... params) {
            String result = "";
            // The four codes become path segments in season, factory, village, farmer order.
            String url = "http://mobileapp.growerportal.example/service1.svc/FetchBasicQuota/" + season_code + "/"
                    + factory_code + "/" + village_code + "/" + farmer_code;
            try {
                // The timeout comes from AppsPrefs; on any failure result stays "", which
                // onPostExecute ignores after the toast below.
                result = SimpleHttpClient.executeHttpGet(url, prefs.getdefaultTime());
                // Strips markup tags, including ones spanning lines, so a reply such as
                // <string>nodata</string> becomes nodata.
                result = result.replaceAll("<(.|\n)*?>", "");
            } catch (Exception e) {
                // A toast has to be shown on the main thread, so it is posted there from this
                // background thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getApplicationContext(), getText(R.string.exception_err), Toast.LENGTH_SHORT).show();
                    }
                });
            }
            // Returns "" on failure and never null, so onPostExecute can call replace on it
            // directly.
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Dismissed first, so every outcome clears the dialog, including the empty reply.
            if (pd != null && pd.isShowing()) {
                pd.dismiss();
            }
            // Newlines are removed before matching, so "nodata\n" still matches the nodata case.
            String output = result.replace("\n", "").trim();
            if (output.equals("")) {
                return;
            }
            switch (output) {
                // Numeric codes and nodata are status replies from the service, and each is mapped
                // to a toast.
                case "101":
                case "105":
                case "106":
                    Toast.makeText(getApplicationContext(), getText(R.string.server_not_respond), Toast.LENGTH_SHORT).show();
                    break;
                case "102":
                    Toast.makeText(getApplicationContext(), getText(R.string.exception_err), Toast.LENGTH_SHORT).show();
                    break;
                case "103":
                    Toast.makeText(getApplicationContext(), getText(R.string.query_err), Toast.LENGTH_SHORT).show();
                    break;
                case "104":
                    Toast.makeText(getApplicationContext(), getText(R.string.unexpected_error), Toast.LENGTH_SHORT).show();
                    break;
                case "nodata":
                    Toast.makeText(getApplicationContext(), getText(R.string.data_unavailable), Toast.LENGTH_SHORT).show();
                    break;
                default:
                    try {
                        // [0] supplies, [1] 2-year, [2] 3-year, [3] 5-year average, [4] basic quota, [5] waris quantity
                        String[] parts = output.split("AKSAmity@@@@@@@@@@Software");
                        // Parts 1 to 4 must parse as numbers. A reply with fewer than five parts,
                        // or a non-number, throws, and the catch shows unexpected_error. Part 0 is
                        // not checked.
                        for (int i = 1; i <= 4; i++) {
                            Double.parseDouble(parts[i].trim());
                        }
                        // Waris is optional: a reply with exactly five parts gives an empty
                        // string.
                        String waris = parts.length > 5 ? parts[5].trim() : "";
                        Intent intent = new Intent(Dashboard.this, BasicQuotaActivity.class);
                        // The whole cleaned reply goes as data, with waris also passed separately.
                        intent.putExtra("data", output);
                        intent.putExtra("farmer_data", farmer_data);
                        intent.putExtra("waris", waris);
                        startActivity(intent);
                    } catch (Exception e) {
                        Toast.makeText(getApplicationContext(), getText(R.string.unexpected_error), Toast.LENGTH_SHORT).show();
                    }
                    break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back shows the exit dialog through GlobalValues instead of finishing.
        GlobalValues.showExitDialog(getString(R.string.exit_app), Dashboard.this);
    }
}
