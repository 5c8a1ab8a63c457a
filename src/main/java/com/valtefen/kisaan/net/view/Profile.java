/*
 * Shows the stored profile for the grower named by the intent's codes, in Hindi or English
 * depending on the force_locale preference. onCreate reads the five extras and checks that the
 * grower exists in the local database. It then writes the codes to AppsPrefs before checkProfile
 * fills the views, so the Dashboard reached by back reads this grower from prefs. checkProfile
 * splits the stored profile text on "#", and part picks each field with an English fallback. A
 * grower that is not found sends the user to MainActivity instead.
 */
package com.valtefen.kisaan.net.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.valtefen.kisaan.net.MainActivity;
import com.valtefen.kisaan.net.database.DbHelper;
import com.valtefen.kisaan.net.database.FarmerData;
import com.valtefen.kisaan.net.utils.AppsPrefs;
import com.valtefen.kisaan.net.utils.GlobalValues;
import com.valtefen.kisaan.net.utils.LocaleHelper;
import com.e.ganna.net.R;

public class Profile extends Activity {

    private AppsPrefs prefs;
    private DbHelper db;
    private TextView header, data, name, father, village, factory, state, centre, mobile, bank, account, cane_area;
    private ImageView home, back;
    private String farmer_data = null, factory_code = null, season_code = null, farmer_code = null, village_code = null, language = "";
    private String[] profile = new String[0];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.profile);
        initializeHeader();

        data = findViewById(R.id.farmerData);
        name = findViewById(R.id.profile_name);
        father = findViewById(R.id.profile_father);
        village = findViewById(R.id.profile_village);
        factory = findViewById(R.id.profile_factory);
        state = findViewById(R.id.profile_state);
        centre = findViewById(R.id.profile_centre);
        mobile = findViewById(R.id.profile_mobile);
        bank = findViewById(R.id.profile_bank);
        account = findViewById(R.id.profile_account);
        cane_area = findViewById(R.id.profile_cane_area);
        prefs = new AppsPrefs(getApplicationContext());
        db = new DbHelper(Profile.this);
        language = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("force_locale", "");

        Intent intent = getIntent();
        farmer_data = intent.getStringExtra("farmer_data");
        factory_code = intent.getStringExtra("factory_code");
        village_code = intent.getStringExtra("village_code");
        farmer_code = intent.getStringExtra("farmer_code");
        season_code = intent.getStringExtra("season_code");
        data.setText(farmer_data);

        if (db.checkFarmerStatus(new FarmerData(season_code, factory_code, village_code, farmer_code))) {
            // Storing the codes makes them the current grower for screens that read AppsPrefs,
            // such as Dashboard.
            prefs.setseason(season_code);
            prefs.setfcode(factory_code);
            prefs.setvcode(village_code);
            prefs.setfarmerCode(farmer_code);
            checkProfile();
        } else {
            // A missing grower shows a toast and returns to MainActivity with CLEAR_TOP, finishing
            // so this screen does not stay on the stack.
            Toast.makeText(getApplicationContext(), getString(R.string.check_addfarmer), Toast.LENGTH_SHORT).show();
            Intent in = new Intent(getApplicationContext(), MainActivity.class);
            in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(in);
            finish();
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // LocaleHelper wraps the context only on Android N and above; older versions keep the base
        // context.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            super.attachBaseContext(LocaleHelper.onAttach(newBase));
        } else {
            super.attachBaseContext(newBase);
        }
    }

    private void initializeHeader() {
        header = findViewById(R.id.header_add);
        header.setText(getString(R.string.act_bonding));
        home = findViewById(R.id.kisaan_pic);
        back = findViewById(R.id.back);

        home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.equals(home)) {
                    Intent intent = new Intent(Profile.this, MainActivity.class);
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
                    // Back leads to Dashboard rather than the previous screen, matching
                    // onBackPressed.
                    Intent intent = new Intent(Profile.this, Dashboard.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    finish();
                }
            }
        });
    }

    private void checkProfile() {
        // With several matching rows the loop keeps the last row's profile. If the lookup throws,
        // the value from any earlier row stays, and with no earlier row it is empty.
        String profile_data = "";
        try {
            for (FarmerData cn : db.getFarmerDetails(factory_code, village_code, farmer_code, season_code)) {
                profile_data = cn.getProfile().replace("\n", "").trim();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Empty, "nodata" and "103" all count as no profile: a dialog is shown and the views keep
        // their layout text.
        if (profile_data.equals("") || profile_data.equals("nodata") || profile_data.equals("103")) {
            GlobalValues.showCustomDialog(getString(R.string.data_unavailable), Profile.this);
            return;
        }
        // name#father#name Hindi#father Hindi#village#village Hindi#factory#state#state Hindi#centre#mobile#bank#account#cane area
        profile = profile_data.split("#");
        // Only the name, father, village and state have Hindi fields; factory, centre, mobile,
        // bank, account and cane area use the same index in both languages.
        boolean hindi = language.contains("hi");
        name.setText(getString(R.string.dash_name) + " : " + part(hindi ? 2 : 0, 0));
        father.setText(getString(R.string.dash_father) + " : " + part(hindi ? 3 : 1, 1));
        village.setText(getString(R.string.dash_village) + " : " + part(hindi ? 5 : 4, 4));
        factory.setText(getString(R.string.dash_factory) + " : " + part(6, 6));
        state.setText(getString(R.string.dash_state) + " : " + part(hindi ? 8 : 7, 7));
        centre.setText(getString(R.string.dash_centre) + " : " + part(9, 9));
        mobile.setText(getString(R.string.dash_mobile) + " : " + part(10, 10));
        bank.setText(getString(R.string.dash_bank) + " : " + part(11, 11));
        account.setText(getString(R.string.dash_account) + " : " + GlobalValues.allStar(part(12, 12)));
        cane_area.setText(getString(R.string.dash_cane_area) + " : " + part(13, 13) + " " + getString(R.string.hectare));
    }

    // the profile field at index, or the one at fallback (the English field) when it is empty
    private String part(int index, int fallback) {
        // String.split drops trailing empty fields, so a profile ending in "##" has fewer than 14
        // parts, and the length checks then return "" instead of throwing. With Hindi on and field
        // 2 blank, part(2, 0) gives field 0.
        String value = index < profile.length ? profile[index].trim() : "";
        if (value.equals("") && fallback < profile.length) {
            value = profile[fallback].trim();
        }
        return value;
    }

    @Override
    public void onBackPressed() {
        // Back press also restarts Dashboard with CLEAR_TOP and finishes this screen.
        Intent intent = new Intent(Profile.this, Dashboard.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }
}
