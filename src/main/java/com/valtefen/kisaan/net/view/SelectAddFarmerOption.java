/*
 * First step of adding a grower. One button, labelled STATE_NAME or STATE_H_NAME depending on the
 * force_locale preference, opens SelectDistrict with both names and the incoming whichactivity
 * value. Home, back and the back press all return to MainActivity with CLEAR_TOP and finish.
 */
package com.valtefen.kisaan.net.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.valtefen.kisaan.net.MainActivity;
import com.valtefen.kisaan.net.add.SelectDistrict;
import com.valtefen.kisaan.net.utils.LocaleHelper;
import com.e.ganna.net.R;

// Start of adding a grower: the state (Uttar Pradesh) leads to the district list.
public class SelectAddFarmerOption extends Activity {

    private static final String STATE_NAME = "Uttar Pradesh";
    private static final String STATE_H_NAME = "उत्तर प्रदेश";

    private TextView header;
    private ImageView home, back;
    private Button stateButton;
    /**
     * The initial empty string is replaced in onCreate by the whichactivity extra.
     */
    private String check_activity = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.select_add_farmer_option);

        initializeHeader();

        // May be null when the extra is absent; it is only passed on, unchanged, to
        // SelectDistrict.
        check_activity = getIntent().getStringExtra("whichactivity");

        String language = PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
                .getString("force_locale", "");

        stateButton = findViewById(R.id.add_state_button);
        // The label changes with the language, but both names always go to SelectDistrict, so the
        // next screen can use either.
        stateButton.setText(language.contains("hi") ? STATE_H_NAME : STATE_NAME);
        stateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(SelectAddFarmerOption.this, SelectDistrict.class);
                i.putExtra("state_name", STATE_NAME);
                i.putExtra("stateh_name", STATE_H_NAME);
                i.putExtra("whichactivity", check_activity);
                startActivity(i);
                // Finishing here means back from SelectDistrict does not return to this screen.
                finish();
            }
        });
    }

    private void initializeHeader() {
        header = findViewById(R.id.header_add);
        header.setText(getString(R.string.add_add_grower));
        home = findViewById(R.id.kisaan_pic);
        back = findViewById(R.id.back);

        // Going back to home screen
        home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToMain();
            }
        });

        // Navigating back
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToMain();
            }
        });
    }

    /**
     * CLEAR_TOP brings back an existing MainActivity and removes the screens above it, and finish
     * drops this one too.
     */
    private void goToMain() {
        Intent i = new Intent(SelectAddFarmerOption.this, MainActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
        finish();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // LocaleHelper applies the saved locale only on Android N and above; older versions use
        // the base context unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            super.attachBaseContext(LocaleHelper.onAttach(newBase));
        else
            super.attachBaseContext(newBase);
    }

    @Override
    public void onBackPressed() {
        goToMain();
    }
}
