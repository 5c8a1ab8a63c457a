/*
 * Shows the factory chosen earlier and a season worked out from the stored server date, and
 * collects a village code and a grower code. Submit requires both fields and forwards them, with
 * the factory, district, date and caller extras, to ConfirmFarmer. Search by name passes the same
 * context to LoginScreenByName instead. Back returns to SelectFactory with only the district and
 * caller extras, home clears to MainActivity, and each of these paths finishes this screen.
 */
package com.valtefen.kisaan.net.add;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.valtefen.kisaan.net.MainActivity;
import com.valtefen.kisaan.net.utils.AppsPrefs;
import com.valtefen.kisaan.net.utils.GlobalValues;
import com.valtefen.kisaan.net.utils.LocaleHelper;
import com.e.ganna.net.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

// Grower login for the chosen factory: village code + grower code, or search by name.
public class LoginScreenByCode extends Activity {

    private TextView header, fName, fCode, seasonValue;
    private ImageView home, back;
    private EditText villageCodeEdit, growerCodeEdit;
    private Button submit, searchByName;

    AppsPrefs prefs;

    private String tempName = "", facName = "", factory_code = "", district_code = "", district_name = "",
            valid_date = "", check_activity = "", season_code = "", currentseason = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_by_code);

        initializeHeader();

        prefs = new AppsPrefs(getApplicationContext());

        Intent i = getIntent();
        tempName = i.getStringExtra("fact_name");
        district_code = i.getStringExtra("district_code");
        district_name = i.getStringExtra("district_name");
        valid_date = i.getStringExtra("app_allow");
        check_activity = i.getStringExtra("whichactivity");

        // fact_name is "code|name"
        if (tempName != null && tempName.contains("|")) {
            // "12|Central" gives code 12 and name Central; text without a bar is taken whole as
            // the code and leaves the name empty; a null extra leaves both empty.
            factory_code = tempName.substring(0, tempName.indexOf("|")).trim();
            facName = tempName.substring(tempName.indexOf("|") + 1).trim();
        } else if (tempName != null) {
            factory_code = tempName.trim();
        }

        // The season code comes from the saved server date, or from the phone's clock when that
        // cannot be read; currentseason is the text GlobalValues.seasonMsg gives for that code.
        season_code = getSeasonCode(prefs.getServerDatetime());
        currentseason = GlobalValues.seasonMsg(season_code);

        fName = findViewById(R.id.factory_name_value_options);
        fCode = findViewById(R.id.factory_code_value_options);
        seasonValue = findViewById(R.id.add_season_value);
        villageCodeEdit = findViewById(R.id.add_village_code_edit);
        growerCodeEdit = findViewById(R.id.add_grower_code_edit);
        submit = findViewById(R.id.add_submit_button);
        searchByName = findViewById(R.id.add_search_by_name_button);

        fName.setText(facName);
        fCode.setText(factory_code);
        seasonValue.setText(currentseason);

        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both fields are trimmed, so input made only of spaces counts as empty.
                String village = villageCodeEdit.getText().toString().trim();
                String grower = growerCodeEdit.getText().toString().trim();
                if (TextUtils.isEmpty(village)) {
                    Toast.makeText(getApplicationContext(), getString(R.string.add_enter_village_code), Toast.LENGTH_SHORT).show();
                    return;
                }
                if (TextUtils.isEmpty(grower)) {
                    Toast.makeText(getApplicationContext(), getString(R.string.add_enter_grower_code), Toast.LENGTH_SHORT).show();
                    return;
                }

                Intent intent = new Intent(getApplicationContext(), ConfirmFarmer.class);
                intent.putExtra("factory_name", facName);
                intent.putExtra("factory_code", factory_code);
                // The typed village code is sent as both village name and village code, since this
                // screen collects no village name.
                intent.putExtra("village_name", village);
                intent.putExtra("village_code", village);
                // The grower code travels in farmer_name; ConfirmFarmer takes its first run of
                // digits as the grower code.
                intent.putExtra("farmer_name", grower);
                intent.putExtra("season_name", season_code);
                intent.putExtra("district_code", district_code);
                intent.putExtra("district_name", district_name);
                intent.putExtra("app_allow", valid_date);
                intent.putExtra("cseason", currentseason);
                intent.putExtra("fact_name", tempName);
                intent.putExtra("whichactivity", check_activity);
                startActivity(intent);
                // finish removes this screen; ConfirmFarmer rebuilds it on cancel from fact_name
                // and the other extras.
                finish();
            }
        });

        searchByName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), LoginScreenByName.class);
                intent.putExtra("factory_name", facName);
                intent.putExtra("factory_code", factory_code);
                intent.putExtra("season_code", season_code);
                intent.putExtra("cseason", currentseason);
                intent.putExtra("app_allow", valid_date);
                intent.putExtra("fact_name", tempName);
                intent.putExtra("district_code", district_code);
                intent.putExtra("district_name", district_name);
                intent.putExtra("whichactivity", check_activity);
                startActivity(intent);
                finish();
            }
        });
    }

    // The crushing season starts in October: its code is the season's first year.
    private static String getSeasonCode(String serverDatetime) {
        // The date part before "@" or a space is parsed strictly; any failure leaves date null,
        // and the phone's current date is used instead.
        Date date = null;
        try {
            String day = serverDatetime.trim();
            if (day.contains("@")) {
                day = day.substring(0, day.indexOf("@"));
            } else if (day.contains(" ")) {
                day = day.substring(0, day.indexOf(" "));
            }
            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH);
            sdf.setLenient(false);
            date = sdf.parse(day.trim());
        } catch (Exception e) {
            e.printStackTrace();
        }
        Calendar cal = Calendar.getInstance();
        if (date != null) {
            cal.setTime(date);
        }
        int year = cal.get(Calendar.YEAR);
        // Calendar months count from 0, so the +1 makes October equal 10.
        int month = cal.get(Calendar.MONTH) + 1;
        // Month 11 of year Y gives Y, while month 3 of year Y gives Y - 1.
        return String.valueOf(month >= 10 ? year : year - 1);
    }

    private void initializeHeader() {
        header = findViewById(R.id.header_add);
        header.setText(getString(R.string.add_login_by_code));
        home = findViewById(R.id.kisaan_pic);
        back = findViewById(R.id.back);

        // Going back to home screen
        home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(LoginScreenByCode.this, MainActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
                finish();
            }
        });

        // Navigating back to the factory list
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });
    }

    /**
     * SelectFactory receives only the district and caller extras; the chosen factory and the typed
     * codes are not carried back.
     */
    private void goBack() {
        Intent i = new Intent(LoginScreenByCode.this, SelectFactory.class);
        i.putExtra("district_code", district_code);
        i.putExtra("district_name", district_name);
        i.putExtra("whichactivity", check_activity);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
        finish();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            super.attachBaseContext(LocaleHelper.onAttach(newBase));
        else
            super.attachBaseContext(newBase);
    }

    /**
     * System back follows the same path as the header back button.
     */
    @Override
    public void onBackPressed() {
        goBack();
    }
}
