/*
 * onCreate reads the factory, village, grower and season codes from the intent, clears leftover
 * temporary rows, and starts FetchGrowerTask only when the grower is not yet confirmed, the
 * confirmed count is below the stored limit, the factory date has not passed and a network is
 * present. FetchGrowerTask downloads the grower record off the UI thread and keeps its progress
 * dialog up for at least the stored show time. It then hands the text to setGrower, which parses
 * it into a temporary DbHelper row, fills the screen and enables Confirm. Confirm turns that row
 * into a confirmed one, saves the codes in AppsPrefs and opens Dashboard; cancel, back and home
 * all discard the temporary row.
 */
package com.valtefen.kisaan.net.add;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.valtefen.kisaan.net.MainActivity;
import com.valtefen.kisaan.net.database.DbHelper;
import com.valtefen.kisaan.net.database.FarmerData;
import com.valtefen.kisaan.net.utils.AppsPrefs;
import com.valtefen.kisaan.net.utils.GlobalValues;
import com.valtefen.kisaan.net.utils.LocaleHelper;
import com.valtefen.kisaan.net.utils.SimpleHttpClient;
import com.valtefen.kisaan.net.view.Dashboard;
import com.e.ganna.net.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

// Fetches the chosen grower, keeps it as a temporary row and asks the user to confirm it.
public class ConfirmFarmer extends Activity {

    private TextView header, factoryValue, farmerNameValue, fatherNameValue, villageValue;
    private ImageView home, back;
    private Button confirm, cancel;

    AppsPrefs prefs;
    DbHelper db;

    /**
     * All start empty; most reads go through nonNull, but district_code, district_name,
     * currentseason, tempName and check_activity are taken straight from the intent and can be
     * null.
     */
    private String facName = "", factory_code = "", village_name = "", village_code = "", farmer_name = "",
            farmer_code = "", season_code = "", district_code = "", district_name = "", valid_date = "",
            currentseason = "", tempName = "", check_activity = "", language = "";

    // Time the progress dialog was shown, used to keep it visible for a minimum time.
    private long mLastClickTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.confirm_farmer);

        initializeHeader();

        prefs = new AppsPrefs(getApplicationContext());
        db = new DbHelper(this);
        // Same key that KisaanApplication.updatelanguage writes; it is empty when no language was
        // ever chosen, and setGrower then shows the plain, non-h names.
        language = PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
                .getString("force_locale", "");

        Intent i = getIntent();
        facName = nonNull(i.getStringExtra("factory_name"));
        factory_code = nonNull(i.getStringExtra("factory_code")).trim();
        village_name = nonNull(i.getStringExtra("village_name"));
        village_code = nonNull(i.getStringExtra("village_code")).trim();
        farmer_name = nonNull(i.getStringExtra("farmer_name"));
        // The extra named season_name carries the season code that LoginScreenByCode computed.
        season_code = nonNull(i.getStringExtra("season_name")).trim();
        district_code = i.getStringExtra("district_code");
        district_name = i.getStringExtra("district_name");
        valid_date = nonNull(i.getStringExtra("app_allow")).trim();
        currentseason = i.getStringExtra("cseason");
        tempName = i.getStringExtra("fact_name");
        check_activity = i.getStringExtra("whichactivity");

        // farmer_name is "name code father" (search by name) or the typed grower code
        Matcher m = Pattern.compile("\\d+").matcher(farmer_name);
        // Only the first run of digits is kept: "Ram 1234 Shyam" gives "1234", a typed "0045"
        // stays "0045", and text with no digits gives an empty code.
        farmer_code = m.find() ? m.group() : "";

        factoryValue = findViewById(R.id.add_factory_value);
        farmerNameValue = findViewById(R.id.add_farmer_name_value);
        fatherNameValue = findViewById(R.id.add_father_name_value);
        villageValue = findViewById(R.id.add_village_value);
        confirm = findViewById(R.id.add_confirm_button);
        cancel = findViewById(R.id.add_cancel_button);

        factoryValue.setText(facName);
        // Confirm stays off until setGrower has stored a temporary row and filled the screen, so
        // it can only be pressed after this visit's fetch succeeded.
        confirm.setEnabled(false);

        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmGrower();
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelGrower();
            }
        });

        // a temporary row left from an earlier attempt is not kept
        db.deleteTemFarmer();

        // Each check below ends onCreate with a message, leaving Confirm disabled and sending no
        // request, in this order: grower already confirmed, limit reached, factory date passed, no
        // network.
        if (db.checkFarmerStatus(new FarmerData(season_code, factory_code, village_code, farmer_code))) {
            Toast.makeText(getApplicationContext(), getString(R.string.add_farmer_already_added), Toast.LENGTH_LONG).show();
            return;
        }
        // A limit that does not parse as an integer ends the flow with the generic error.
        int noOfGrower;
        try {
            noOfGrower = Integer.parseInt(prefs.getNoOfGrower().trim());
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), getText(R.string.unexpected_error), Toast.LENGTH_SHORT).show();
            return;
        }
        // Only confirmed rows are counted: with a limit of 3 and three confirmed growers, 3 >= 3
        // blocks a fourth.
        if (db.getUserDataCount() >= noOfGrower) {
            Toast.makeText(getApplicationContext(), getString(R.string.add_max_growers, String.valueOf(noOfGrower)), Toast.LENGTH_LONG).show();
            return;
        }
        if (isFactoryExpired()) {
            Toast.makeText(getApplicationContext(), getString(R.string.add_factory_expired), Toast.LENGTH_LONG).show();
            return;
        }

        if (GlobalValues.isNetworkAvailable(ConfirmFarmer.this)) {
            new FetchGrowerTask().execute();
        } else {
            Toast.makeText(getApplicationContext(), getString(R.string.network_unavailable), Toast.LENGTH_SHORT).show();
        }
    }

    private static String nonNull(String s) {
        return s == null ? "" : s;
    }

    // The factory's subscription (app_allow) must not end before the server date.
    // A date that cannot be read counts as expired.
    private boolean isFactoryExpired() {
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH);
        // Strict parsing rejects impossible days such as 31/02 instead of rolling them into the
        // next month.
        sdf.setLenient(false);
        String server = prefs.getServerDatetime().trim();
        // The stored server value can carry a time after "@" or a space; only the leading part is
        // kept, so "dd/MM/yyyy@time" becomes "dd/MM/yyyy".
        if (server.contains("@")) {
            server = server.substring(0, server.indexOf("@"));
        } else if (server.contains(" ")) {
            server = server.substring(0, server.indexOf(" "));
        }
        try {
            Date allowDate = sdf.parse(valid_date);
            Date serverDate;
            try {
                serverDate = sdf.parse(server.trim());
            } catch (Exception e) {
                // no server date kept: the phone's date
                serverDate = sdf.parse(sdf.format(new Date()));
            }
            // An expiry that falls on the same day as the server date is not before it, so the
            // factory still counts as valid on its last day.
            return allowDate.before(serverDate);
        } catch (Exception e) {
            return true;
        }
    }

    private void initializeHeader() {
        header = findViewById(R.id.header_add);
        header.setText(getString(R.string.add_confirm_grower));
        home = findViewById(R.id.kisaan_pic);
        back = findViewById(R.id.back);

        // Going back to home screen
        home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Going home discards the unconfirmed row, as cancel does, but skips the code
                // login screen.
                db.deleteTemFarmer();
                Intent i = new Intent(ConfirmFarmer.this, MainActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
                finish();
            }
        });

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelGrower();
            }
        });
    }

    /**
     * The row is turned into a confirmed one first; only when that succeeds are the factory
     * columns written and the codes saved in AppsPrefs as the active grower, with registration
     * marked done. A failure leaves prefs unchanged and the screen open.
     */
    private void confirmGrower() {
        if (!db.confirmFarmer(factory_code, village_code, farmer_code)) {
            Toast.makeText(getApplicationContext(), getText(R.string.unexpected_error), Toast.LENGTH_SHORT).show();
            return;
        }
        // A failure here is only logged; the confirmation is not undone.
        if (!db.updateFactoryExpiryDate(new FarmerData(factory_code, village_code, farmer_code, prefs.getFactAdminEmail(),
                prefs.getFactMsg(), prefs.getQRFlag(), prefs.getPurExpDate(), prefs.getXBondFlag(), valid_date))) {
            Log.e("update ", "Factory expiry date not update ......");
        }
        prefs.setfcode(factory_code);
        prefs.setvcode(village_code);
        prefs.setfarmerCode(farmer_code);
        prefs.setseason(season_code);
        prefs.setCSeason(currentseason);
        prefs.setRegisterStatus(true);

        Intent intent = new Intent(ConfirmFarmer.this, Dashboard.class);
        intent.putExtra("isSplash", true);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    /**
     * Returns to LoginScreenByCode with the same factory, district, date and caller extras it
     * received, so that screen can rebuild its factory code, name and season from fact_name.
     */
    private void cancelGrower() {
        db.deleteTemFarmer();
        Intent i = new Intent(ConfirmFarmer.this, LoginScreenByCode.class);
        i.putExtra("fact_name", tempName);
        i.putExtra("district_code", district_code);
        i.putExtra("district_name", district_name);
        i.putExtra("app_allow", valid_date);
        i.putExtra("whichactivity", check_activity);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
        finish();
    }

    /**
     * System back behaves like cancel, so the temporary row is dropped on this path too.
     */
    @Override
    public void onBackPressed() {
        cancelGrower();
    }

    /**
     * From API 24 the base context is wrapped by LocaleHelper so this screen's resources follow
     * the chosen language; older versions keep the context as given.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            super.attachBaseContext(LocaleHelper.onAttach(newBase));
        else
            super.attachBaseContext(newBase);
    }

    // Parses the FetchGrowerData4 answer as MainActivity.updateGrowerData does and keeps it as a temporary row.
    private void setGrower(String result) {
        // Newlines are removed before the status match so a code sent with trailing line breaks
        // still hits its case.
        String output = result.replace("\n", "").trim();
        if (output.isEmpty()) {
            return; // the request itself failed and has been reported
        }
        // A short status reply ends the flow with a message and keeps Confirm disabled; any other
        // text is treated as the full record.
        switch (output) {
            case "101":
            case "105":
                Toast.makeText(getApplicationContext(), getText(R.string.server_not_respond), Toast.LENGTH_SHORT).show();
                return;
            case "102":
            case "106":
            case "nodata":
                Toast.makeText(getApplicationContext(), getText(R.string.farmer_data), Toast.LENGTH_SHORT).show();
                return;
            case "103":
                Toast.makeText(getApplicationContext(), getText(R.string.query_err), Toast.LENGTH_SHORT).show();
                return;
            case "104":
                Toast.makeText(getApplicationContext(), getText(R.string.unexpected_error), Toast.LENGTH_SHORT).show();
                return;
        }

        String name, father, hname, hfather, village, hvillage, stateName, stateHName;
        boolean stored;
        try {
            // The record is split on a fixed separator. Factory codes 22 and 33 get two extra
            // calendar sections after section 3, which moves every later section by two; the
            // update code is therefore section 13 for them and section 11 otherwise.
            String[] updates = output.split("AKSAmity@@@@@@@@@@Software");
            String udateCode = updates[(factory_code.equals("22")) || (factory_code.equals("33")) ? 13 : 11];
            String profile_result = updates[0].replace("\n", "").trim();
            // Section 1 holds three @-joined parts in this order: survey plot status, current
            // date, current time.
            String[] date = updates[1].replace("\n", "").trim().split("@");
            String survey_plot_status_result = date[0];
            String current_date = date[1];
            String current_time = date[2];
            String survey_result = updates[2].replace("\n", "").trim();
            String calendar_result = updates[3].replace("\n", "").trim();
            String calendar1 = "", calendar2 = "";
            String supply_result, nextdue_result, receipt_result, sms_result, payment_info_result,
                    payment_details_result, payment_loan_result;
            if ((factory_code.equals("22")) || (factory_code.equals("33"))) {
                calendar1 = updates[4].replace("\n", "").trim();
                calendar2 = updates[5].replace("\n", "").trim();
                supply_result = updates[6].replace("\n", "").trim();
                nextdue_result = updates[7].replace("\n", "").trim();
                receipt_result = updates[8].replace("\n", "").trim();
                sms_result = updates[9].replace("\n", "").trim();
                payment_info_result = updates[10].replace("\n", "").trim();
                payment_details_result = updates[11].replace("\n", "").trim();
                payment_loan_result = updates[12].replace("\n", "").trim();
            } else {
                supply_result = updates[4].replace("\n", "").trim();
                nextdue_result = updates[5].replace("\n", "").trim();
                receipt_result = updates[6].replace("\n", "").trim();
                sms_result = updates[7].replace("\n", "").trim();
                payment_info_result = updates[8].replace("\n", "").trim();
                payment_details_result = updates[9].replace("\n", "").trim();
                payment_loan_result = updates[10].replace("\n", "").trim();
            }

            // The profile is #-separated and index 6 is not read; fewer than nine fields or too
            // few sections throws and ends in the catch below.
            String[] profile = profile_result.split("#");
            name = profile[0].trim();
            father = profile[1].trim();
            hname = profile[2].trim();
            hfather = profile[3].trim();
            village = profile[4].trim();
            hvillage = profile[5].trim();
            stateName = profile[7].trim();
            stateHName = profile[8].trim();

            // The row is stored as temporary; if the grower is already confirmed, DbHelper updates
            // that row in place instead.
            stored = db.insertTempFarmer(new FarmerData(udateCode, name, father, hname, hfather, farmer_code, village_code,
                    factory_code, stateName, stateHName, season_code, profile_result, survey_plot_status_result,
                    survey_result, calendar_result, supply_result, receipt_result, sms_result, payment_info_result,
                    payment_details_result, current_time, current_date, payment_loan_result, nextdue_result,
                    calendar1, calendar2));
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(getApplicationContext(), getText(R.string.unexpected_error), Toast.LENGTH_SHORT).show();
            return;
        }
        // False means neither the insert nor the update touched a row.
        if (!stored) {
            Toast.makeText(getApplicationContext(), getText(R.string.unexpected_error), Toast.LENGTH_SHORT).show();
            return;
        }

        // A saved locale containing "hi" shows the h-prefixed name, father and village fields; any
        // other setting, including an empty one, shows the plain fields.
        if (language.contains("hi")) {
            farmerNameValue.setText(hname);
            fatherNameValue.setText(hfather);
            villageValue.setText(hvillage);
        } else {
            farmerNameValue.setText(name);
            fatherNameValue.setText(father);
            villageValue.setText(village);
        }
        confirm.setEnabled(true);
    }

    // Getting the grower's data from web service
    private class FetchGrowerTask extends AsyncTask<Void, Void, String> {

        ProgressDialog pd;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(ConfirmFarmer.this);
            pd.setMessage(getString(R.string.please_wait));
            pd.setCancelable(false);
            pd.show();

            // Remembering when the dialog was shown
            mLastClickTime = SystemClock.elapsedRealtime();
        }

        @Override
        protected String doInBackground(Void... params) {
            String result = "";
            try {
                // Each dot in the version becomes $ before it is sent as the last path segment, so
                // 2.1 becomes 2$1.
                String version = String.valueOf(prefs.getCurrent_version()).replace(".", "$").trim();
                // Path segments in order: season, factory, village, grower, the id from getIMEI,
                // version. The codes are inserted as they are, without encoding.
                String url = "http://mobileapp.growerportal.example/service1.svc/FetchGrowerData4/" + season_code + "/"
                        + factory_code + "/" + village_code + "/" + farmer_code + "/" + prefs.getIMEI() + "/" + version;
                result = SimpleHttpClient.executeHttpGet(url, prefs.getdefaultTime());
                // Markup tags, including tags that span lines, are stripped so only the plain
                // record text reaches setGrower.
                result = result.replaceAll("<(.|\n)*?>", "");
            } catch (Exception e) {
                // On failure the empty result makes setGrower return at once. The toast is posted
                // to the UI thread because this runs on a worker thread.
                result = "";
                runOnUiThread(new Runnable() {
                    public void run() {
                        Toast.makeText(getApplicationContext(), getText(R.string.exception_err), Toast.LENGTH_SHORT).show();
                    }
                });
            }
            return result;
        }

        @Override
        protected void onPostExecute(final String result) {
            super.onPostExecute(result);
            try {
                if (pd != null && pd.isShowing()) {
                    // Comparing elapsed time and show time to delay screen
                    long elapsedTime = SystemClock.elapsedRealtime() - mLastClickTime;
                    if (elapsedTime < Long.parseLong(prefs.getShowTime())) {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                pd.dismiss();
                                setGrower(result);
                            }
                        }, Long.parseLong(prefs.getShowTime()) - elapsedTime);
                    } else {
                        pd.dismiss();
                        setGrower(result);
                    }
                } else {
                    setGrower(result);
                }
            } catch (Exception e) {
                if (pd != null && pd.isShowing()) pd.dismiss();
                Toast.makeText(getApplicationContext(), getText(R.string.unexpected_error), Toast.LENGTH_SHORT).show();
            }
        }
    }
}
