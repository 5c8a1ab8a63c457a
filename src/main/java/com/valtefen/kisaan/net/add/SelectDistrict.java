/*
 * Lets the user pick a district from a list downloaded from a web service, then opens
 * SelectFactory with that district's name and code. onCreate reads the state names and caller tag
 * from the Intent, binds the views, and starts GetDistrictListTask only when the network is
 * available. The task shows a progress dialog, fetches the response and strips its tags, and after
 * a minimum display time hands the text to setDistrict. setDistrict turns error markers into
 * toasts and otherwise builds a filterable list, whose click handler maps the chosen name back to
 * its code.
 */
package com.valtefen.kisaan.net.add;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.valtefen.kisaan.net.MainActivity;
import com.valtefen.kisaan.net.utils.AppsPrefs;
import com.valtefen.kisaan.net.utils.DistrictAdapter;
import com.valtefen.kisaan.net.utils.GlobalValues;
import com.valtefen.kisaan.net.utils.LocaleHelper;
import com.valtefen.kisaan.net.utils.SimpleHttpClient;
import com.valtefen.kisaan.net.view.SelectAddFarmerOption;
import com.e.ganna.net.R;

import java.util.ArrayList;

public class SelectDistrict extends AppCompatActivity {

    /**
     * Defaults that getValues overwrites from the Intent; getStringExtra returns null when an
     * extra is absent, so a missing extra leaves null here rather than the default.
     */
    String stateName = "Uttar pradesh";
    /**
     * Caller tag read from the "whichactivity" extra and forwarded unchanged to
     * SelectAddFarmerOption on back and to SelectFactory on selection.
     */
    String checkactivity = "";
    String stateHName = "उत्तर प्रदेश";

    TextView tv_head;

    private ListView districtList;
    private EditText searchDistrict;
    private TextView header, tv_state_value;
    private ImageView home, back;
    private AppsPrefs prefs;

    // Time the progress dialog was shown, used to keep it visible for a minimum time.
    private long mLastClickTime = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_district);
        prefs = new AppsPrefs(getApplicationContext());

        // getValues must run before setValues, which shows stateName, and initialize must run
        // before setValues so that tv_state_value is already bound.
        getValues();
        initialize();
        setValues();

        if (GlobalValues.isNetworkAvailable(SelectDistrict.this)) {
            GetDistrictListTask task = new GetDistrictListTask();
            task.execute();
        } else {
            Toast.makeText(getApplicationContext(), getString(R.string.network_unavailable), Toast.LENGTH_SHORT).show();
        }

    }

    private void setValues() {
        tv_state_value.setText(stateName);
    }

    private void getValues() {
        stateName = getIntent().getStringExtra("state_name");
        stateHName = getIntent().getStringExtra("stateh_name");
        checkactivity = getIntent().getStringExtra("whichactivity");
    }

    /**
     * On API 24 (N) and later the base context is first passed through LocaleHelper.onAttach, so
     * the getString calls in this activity resolve through the wrapped context; older versions
     * attach the context unchanged.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            super.attachBaseContext(LocaleHelper.onAttach(newBase));
        else
            super.attachBaseContext(newBase);
    }

    private void initialize() {
        searchDistrict = findViewById(R.id.searchFactory);
        tv_state_value = findViewById(R.id.state_value);
        tv_head = findViewById(R.id.heading_text);
        tv_head.setVisibility(View.GONE);
        // INVISIBLE keeps the label's space in the layout, unlike GONE used for the heading; the
        // label still receives the state name in setValues.
        tv_state_value.setVisibility(View.INVISIBLE);
        searchDistrict.setHint(getString(R.string.title_activity_select_district));
        initializeHeader();

    }

    private void initializeHeader() {
        header = findViewById(R.id.header_add);
        header.setText(getString(R.string.title_activity_select_district));
        home = findViewById(R.id.kisaan_pic);
        back = findViewById(R.id.back);

        // Going back to home screen
        home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.equals(home)) {
                    Intent i = new Intent(SelectDistrict.this, MainActivity.class);
                    // With FLAG_ACTIVITY_CLEAR_TOP, activities above an existing MainActivity in
                    // the task are removed instead of another copy being stacked on top.
                    i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(i);
                    finish();
                }

            }
        });

        // Navigating back
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(SelectDistrict.this, SelectAddFarmerOption.class);
                i.putExtra("whichactivity", checkactivity);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
                finish();
            }
        });
    }

    /**
     * Newlines are removed first so the status markers can be compared exactly. A first "#"
     * segment of "102" (for example "102#details") shows exception_err, the whole text "104" shows
     * unexpected_error, and "nodata" shows data_unavailable; an empty result, which the task
     * returns when the request throws, shows nothing here.
     */
    private void setDistrict(String result) {
        String output = result.replace("\n", "").trim();
        String op[] = output.split("#");
        if (op[0].equals("102")) {
            Toast.makeText(getApplicationContext(), getText(R.string.exception_err), Toast.LENGTH_SHORT).show();
        }
        if (output.equals("104")) {
            Toast.makeText(getApplicationContext(), getText(R.string.unexpected_error), Toast.LENGTH_SHORT).show();
        }
        if (output.equals("nodata")) {
            Toast.makeText(getApplicationContext(), getText(R.string.data_unavailable), Toast.LENGTH_SHORT).show();
        }
        // Repeats the three marker checks plus the empty case, so the list is built only from text
        // that is none of them.
        if (!(output.isEmpty() || output.equals("nodata") || op[0].equals("102") || output.equals("104"))) {
            addItemsInDistrictList(output);
        }

    }

    @Override
    public void onBackPressed() {

        super.onBackPressed();

        Intent i = new Intent(SelectDistrict.this, SelectAddFarmerOption.class);
        i.putExtra("whichactivity", checkactivity);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
        finish();
    }

    /**
     * Splits on "#" with surrounding whitespace dropped; each piece must be "code|name". Names go
     * to list for display and codes to list1 at the same index. Example: "12|Agra # 15|Meerut"
     * gives list [Agra, Meerut] and list1 [12, 15]. A piece without "|" makes indexOf return -1,
     * so substring(0, -1) throws and no list is built.
     */
    private void addItemsInDistrictList(String result) {

        String[] outputArray = result.split("\\s*#\\s*");
        final ArrayList<String> list = new ArrayList<String>();
        final ArrayList<String> list1 = new ArrayList<String>();

        // Each entry is "code|name"
        for (int i = 0; i < outputArray.length; i++) {

            String s = outputArray[i];

            list.add(s.substring(outputArray[i].indexOf("|") + 1, outputArray[i].length()));

            list1.add(s.substring(0, outputArray[i].indexOf("|")));
        }

        districtList = findViewById(R.id.list_factory);


        final DistrictAdapter<String> adapter = new DistrictAdapter<String>(SelectDistrict.this, android.R.layout.simple_list_item_1, list);

        districtList.setAdapter(adapter);

        districtList.setTextFilterEnabled(true);


        searchDistrict.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable arg0) {
                // Each edit filters the adapter with the whole current text, so item positions in
                // the ListView change; this is why the click handler looks items up by name rather
                // than by position.
                adapter.getFilter().filter(arg0);
            }
        });


        districtList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                try {
                    // position refers to the filtered rows, so the displayed name is read back and
                    // list.indexOf recovers its original index to pick the code from list1; with
                    // duplicate names the first match's code is used, and a -1 index throws inside
                    // this try.
                    String selectedFromList = districtList.getItemAtPosition(position).toString();
                    int p = list.indexOf(selectedFromList);

                    Intent i = new Intent(getApplicationContext(), SelectFactory.class);
                    i.putExtra("state_name", stateName);
                    i.putExtra("stateh_name", stateHName);
                    i.putExtra("district_name", selectedFromList);
                    i.putExtra("district_code", list1.get(p));
                    i.putExtra("whichactivity", checkactivity);
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(i);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    private class GetDistrictListTask extends AsyncTask<Void, Void, String> {
        ProgressDialog pd;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(SelectDistrict.this);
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
                String url = "http://mobileapp.sugar-portal.example/service1.svc/Fill_District";
                result = SimpleHttpClient.executeHttpGet(url, prefs.getdefaultTime());
                // The lazy pattern removes each "<...>" run, including tags that span a newline,
                // leaving only the text between them. Example:
                // "<string>12|Agra#15|Meerut</string>" becomes "12|Agra#15|Meerut".
                result = result.replaceAll("<(.|\n)*?>", "");
            } catch (Exception e) {
                // doInBackground runs off the main thread, so the toast is posted to the UI
                // thread; result stays "" and setDistrict adds nothing for it.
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
                    // Keeps the dialog up for at least getShowTime() milliseconds. Example: show
                    // time "1500" and a reply after 400 ms, so dismiss and setDistrict run 1100 ms
                    // later on the main thread; a reply after 2000 ms is handled at once. A show
                    // time that does not parse as a long throws into the catch below.
                    if (elapsedTime < Long.parseLong(prefs.getShowTime())) {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // This method will be executed once the timer is over
                                pd.dismiss();
                                setDistrict(result);
                            }
                        }, Long.parseLong(prefs.getShowTime()) - elapsedTime);
                    } else {
                        pd.dismiss();
                        setDistrict(result);
                    }
                } else {
                    // No visible dialog means no minimum time to honour, so the result is handled
                    // immediately.
                    setDistrict(result);
                }
            } catch (Exception e) {
                // Reached when the show time fails to parse or setDistrict throws; the dialog is
                // closed and a generic error is shown.
                pd.dismiss();
                Toast.makeText(getApplicationContext(), getText(R.string.unexpected_error), Toast.LENGTH_SHORT).show();

            }


        }

    }

}
