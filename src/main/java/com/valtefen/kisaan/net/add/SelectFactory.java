/*
 * Lists the factories of the district chosen in SelectDistrict and, after the user taps one,
 * checks that factory's status before opening LoginScreenByCode. GetFactoryListTask picks its
 * endpoint from the saved "force_locale" preference, downloads the list and passes it through
 * setFactory to addItemsInFactoryList, which builds a filterable list and fills the static
 * list_colours. A tap stores fact_code and facName and starts MyFactoryStatusTask, whose reply
 * goes to factorySelected. On a reply containing "true", factorySelected saves fields of the
 * "@@"-separated reply in AppsPrefs and starts the login screen. Both tasks keep their progress
 * dialog visible for a minimum time read from preferences.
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
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.valtefen.kisaan.net.MainActivity;
import com.valtefen.kisaan.net.utils.AppsPrefs;
import com.valtefen.kisaan.net.utils.GlobalValues;
import com.valtefen.kisaan.net.utils.LocaleHelper;
import com.valtefen.kisaan.net.utils.SearchAdapter;
import com.valtefen.kisaan.net.utils.SimpleHttpClient;
import com.e.ganna.net.R;

import java.util.ArrayList;
import java.util.List;

public class SelectFactory extends Activity {

    /**
     * Static and public, so one list is shared across the process; it holds, in the same order as
     * the displayed names, each entry's text from "!" to the end including the "!", and it is
     * replaced each time addItemsInFactoryList parses a result.
     */
    public static List<String> list_colours;

    private ImageView home, back;
    private TextView header, stateValue;
    private ListView factoryList;
    private GetFactoryListTask myAsyncTask;

    private EditText searchFactory;

    AppsPrefs prefs;

    String ex_date_val = "";
    /**
     * fact_code and facName are set by the list click handler and read later by factorySelected to
     * build the "code|name" extra.
     */
    String fact_code = "";
    String district_code = "";
    String district_name = "";
    /**
     * Holds the "#" split of the latest response; setFactory and factorySelected both overwrite
     * it.
     */
    private String[] output1;
    String check_activity = "";
    String facName = "";

    // Time the progress dialog was shown, used to keep it visible for a minimum time.
    private long mLastClickTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.select_factory);

        // Must follow setContentView because it looks up the header views in that layout.
        initializeHeader();

        stateValue = findViewById(R.id.state_value);
        prefs = new AppsPrefs(getApplicationContext());

        Intent i = getIntent();
        // district_code is appended to the list request path in GetFactoryListTask, so it has to
        // be read before that task starts.
        district_code = i.getStringExtra("district_code");
        district_name = i.getStringExtra("district_name");
        check_activity = i.getStringExtra("whichactivity");

        stateValue.setText(district_name);
        searchFactory = findViewById(R.id.searchFactory);

        if (GlobalValues.isNetworkAvailable(SelectFactory.this)) {
            myAsyncTask = new GetFactoryListTask();
            myAsyncTask.execute();
        } else {
            Toast.makeText(getApplicationContext(), getString(R.string.network_unavailable), Toast.LENGTH_SHORT).show();
        }
    }

    private void initializeHeader() {
        header = findViewById(R.id.header_add);
        header.setText(getString(R.string.select_factory));
        home = findViewById(R.id.kisaan_pic);
        back = findViewById(R.id.back);

        // Handling click on home header
        home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.equals(home)) {
                    Intent i = new Intent(SelectFactory.this, MainActivity.class);
                    i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(i);
                    finish();
                }

            }
        });

        // Handling click on back arrow in header
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.equals(back)) {
                    Intent i = new Intent(SelectFactory.this, SelectDistrict.class);
                    i.putExtra("whichactivity", check_activity);
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(i);
                    finish();
                }
            }
        });
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            super.attachBaseContext(LocaleHelper.onAttach(newBase));
        else
            super.attachBaseContext(newBase);
    }

    /**
     * Uses the same marker checks as SelectDistrict.setDistrict but does not exclude empty text;
     * an empty result reaches addItemsInFactoryList, which returns early through
     * TextUtils.isEmpty.
     */
    private void setFactory(String result) {

        String output = result.replace("\n", "").trim();

        output1 = output.split("#");

        if (output1[0].equals("102")) {
            Toast.makeText(getApplicationContext(), getText(R.string.exception_err), Toast.LENGTH_SHORT).show();
        }
        if (output.equals("104")) {
            Toast.makeText(getApplicationContext(), getText(R.string.unexpected_error), Toast.LENGTH_SHORT).show();
        }
        if (output.equals("nodata")) {
            Toast.makeText(getApplicationContext(), getText(R.string.data_unavailable), Toast.LENGTH_SHORT).show();
        }
        if (!(output.equals("nodata") || output1[0].equals("102") || output.equals("104"))) {
            addItemsInFactoryList(output);
        }
    }

    /**
     * Every check uses contains and runs independently, so one reply can raise several toasts; for
     * example a reply containing both "104" and "true" shows unexpected_error and still proceeds
     * to the login screen.
     */
    private void factorySelected(String result) {
        String output = result.replace("\n", "").trim();
        output1 = output.split("#");

        if (output.contains("101")) {
            Toast.makeText(getApplicationContext(), getText(R.string.server_not_respond), Toast.LENGTH_SHORT).show();
        }
        if (output1[0].contains("102")) {
            Toast.makeText(getApplicationContext(), getText(R.string.exception_err), Toast.LENGTH_SHORT).show();
        }
        if (output.contains("103")) {
            Toast.makeText(getApplicationContext(), getText(R.string.query_err), Toast.LENGTH_SHORT).show();
        }
        if (output.contains("104")) {
            Toast.makeText(getApplicationContext(), getText(R.string.unexpected_error), Toast.LENGTH_SHORT).show();
        }
        if (output.contains("105")) {
            Toast.makeText(getApplicationContext(), getText(R.string.server_not_respond), Toast.LENGTH_SHORT).show();
        }
        if (output.contains("106")) {
            String s = getString(R.string.not_coonected_fact_db_first);
            s += getString(R.string.not_coonected_fact_db_second);
            Toast.makeText(getApplicationContext(), s, Toast.LENGTH_SHORT).show();
        }
        if (output.contains("nodata")) {
            Toast.makeText(getApplicationContext(), getText(R.string.data_unavailable), Toast.LENGTH_SHORT).show();
        }
        // A reply containing "false" only shows the blocked-site message and goes no further.
        if (output.contains("false")) {
            Toast.makeText(getApplicationContext(), "Site Blocked by Northwind due to Non Payment", Toast.LENGTH_SHORT).show();
        }
        if (output.contains("true")) {

            searchFactory.setText("");

            // Fields used after splitting on "@@": 1 admin email, 2 a value whose first
            // space-separated token becomes ex_date_val, 3 factory message, 5 site message (saved
            // as PurExpDate), 6 QR flag, 7 XBond flag. At least eight fields are needed; fewer
            // throw an index exception that onPostExecute catches as unexpected_error.
            String split_value[] = output.split("@@");

            String temp = split_value[2];
            // Example: a field 2 of "A B" gives ex_date_val "A", which is later trimmed and sent
            // as "app_allow".
            String split_value_temp[] = temp.split(" ");
            ex_date_val = split_value_temp[0];

            String factoryMessage = split_value[3];
            String sitemsg = split_value[5];
            String QRflag = split_value[6];


            prefs.setFactAdminEmail(split_value[1]);
            prefs.setFactMsg(factoryMessage);
            prefs.setPurExpDate(sitemsg);
            prefs.setQRFlag(QRflag);
            prefs.setXBondFlag(split_value[7]);

            Intent i = new Intent(getApplicationContext(), LoginScreenByCode.class);
            // Rebuilds the "code|name" form for the extra. Example: fact_code "7" and facName
            // "Alpha" give "7|Alpha".
            facName = fact_code + "|" + facName;
            i.putExtra("fact_name", facName);
            i.putExtra("district_name", district_name); // Putting district name
            i.putExtra("district_code", district_code); // Putting district code
            i.putExtra("app_allow", ex_date_val.trim());
            i.putExtra("whichactivity", check_activity);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
            finish();
        }
    }

    /**
     * Each entry must be "code|name!colour". Example: "7|Alpha!red" gives s "7|Alpha"; the name
     * substring uses indices measured on the whole entry, which fall inside s because s is its
     * prefix up to "!", giving "Alpha" for list; list1 gets "7|Alpha" and list_colours gets
     * "!red". An entry without "!" throws at the first substring, and the outer catch abandons the
     * whole list.
     */
    private void addItemsInFactoryList(String result) {
        String[] outputArray = null;
        try {
            if (TextUtils.isEmpty(result))
                return;
            final List<String> list = new ArrayList<String>();

            final List<String> list1 = new ArrayList<String>();

            // Reset before parsing so the colours match only the current result.
            list_colours = new ArrayList<String>();

            outputArray = result.split("\\s*#\\s*");

            // Each entry is "code|name!colour"
            for (int i = 0; i < outputArray.length; i++) {
                String s = outputArray[i].substring(0, outputArray[i].indexOf("!"));

                list.add(s.substring(outputArray[i].indexOf("|") + 1, outputArray[i].indexOf("!")));

                list1.add(s);

                String s_colour = outputArray[i].substring(outputArray[i].indexOf("!"), outputArray[i].length());

                list_colours.add(s_colour);

            }
            factoryList = findViewById(R.id.list_factory);

            final SearchAdapter<String> adapter = new SearchAdapter<String>(SelectFactory.this, android.R.layout.simple_list_item_1, list);

            factoryList.setAdapter(adapter);

            factoryList.setTextFilterEnabled(true);

            searchFactory.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count,
                                              int after) {

                }

                @Override
                public void afterTextChanged(Editable arg0) {
                    // Each edit filters with the whole current text, which reorders the visible
                    // rows; this is why the click handler maps items back by name.
                    adapter.getFilter().filter(arg0);
                }
            });

            factoryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {

                    try {
                        // The displayed name is looked up in list to find its row in list1, and
                        // the code is the text before "|" of that row; with duplicate names the
                        // first match wins. facName and fact_code are stored for factorySelected.
                        facName = factoryList.getItemAtPosition(position).toString();
                        // Getting position was selected
                        int index = list.indexOf(facName);
                        String fac_code = list1.get(index).substring(0, list1.get(index).indexOf('|'));
                        fact_code = fac_code;
                        new MyFactoryStatusTask().execute(fac_code);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        Intent i = new Intent(SelectFactory.this, SelectDistrict.class);
        i.putExtra("whichactivity", check_activity);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
        finish();
    }

    // Getting factory status from web server
    private class MyFactoryStatusTask extends AsyncTask<String, Void, String> {

        ProgressDialog pd;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(SelectFactory.this);
            pd.setMessage(getString(R.string.please_wait));
            pd.setCancelable(false);
            pd.show();

            // Remembering when the dialog was shown
            mLastClickTime = SystemClock.elapsedRealtime();
        }

        @Override
        protected String doInBackground(String... params) {
            String result = "";
            String facCode = params[0];

            try {
                // The factory code is appended as the last path segment of the status request.
                String url = "http://mobileapp.sugar-portal.example/service1.svc/GetFactoryPaymentStatus1/" + facCode;
                result = SimpleHttpClient.executeHttpGet(url, prefs.getdefaultTime());
                // Strips every "<...>" run, as in the list task, so factorySelected sees only text
                // content.
                result = result.replaceAll("<(.|\n)*?>", "");
            } catch (Exception e) {
                // Runs off the main thread, so the toast is posted to the UI thread; the empty
                // result then matches none of factorySelected's checks.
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
                    // Same minimum-display rule as the list task: with show time "1500" and a
                    // reply after 400 ms, factorySelected runs 1100 ms later.
                    if (elapsedTime < Long.parseLong(prefs.getShowTime())) {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // This method will be executed once the timer is over
                                pd.dismiss();
                                factorySelected(result);
                            }
                        }, Long.parseLong(prefs.getShowTime()) - elapsedTime);
                    } else {
                        pd.dismiss();
                        factorySelected(result);
                    }
                } else {
                    factorySelected(result);
                }
            } catch (Exception e) {
                pd.dismiss();
                Toast.makeText(getApplicationContext(), getText(R.string.unexpected_error), Toast.LENGTH_SHORT).show();
            }
        }
    }

    // Getting factory details from web service
    private class GetFactoryListTask extends AsyncTask<Void, Void, String> {

        ProgressDialog pd;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(SelectFactory.this);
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
                // A "force_locale" value containing "hi" selects the Hindi-named endpoint; an
                // unset preference gives "" and the other endpoint.
                final String lang = PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
                        .getString("force_locale", "");
                String url = "";
                if (lang.contains("hi")) {
                    url = "http://mobileapp.sugar-portal.example/service1.svc/Fill_Factory_Hindi1/" + district_code;
                    result = SimpleHttpClient.executeHttpGet(url, prefs.getdefaultTime());
                } else {
                    url = "http://mobileapp.sugar-portal.example/service1.svc/Fill_Factory1/" + district_code;
                    result = SimpleHttpClient.executeHttpGet(url, prefs.getdefaultTime());
                }
                result = result.replaceAll("<(.|\n)*?>", "");
            } catch (Exception e) {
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

                    // Delays dismissing and setFactory until the dialog has been visible for
                    // getShowTime() milliseconds; if that value does not parse as a long, the
                    // catch below handles it.
                    if (elapsedTime < Long.parseLong(prefs.getShowTime())) {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // This method will be executed once the timer is over
                                pd.dismiss();
                                setFactory(result);
                            }
                        }, Long.parseLong(prefs.getShowTime()) - elapsedTime);
                    } else {
                        pd.dismiss();
                        setFactory(result);
                    }
                } else {
                    setFactory(result);
                }
            } catch (Exception e) {
                // Reached when the show time fails to parse or setFactory throws; the dialog is
                // closed and a generic error is shown.
                pd.dismiss();
                Toast.makeText(getApplicationContext(), getText(R.string.unexpected_error), Toast.LENGTH_SHORT).show();
            }
        }
    }
}
