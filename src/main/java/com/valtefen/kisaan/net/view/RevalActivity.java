/*
 * Screen that collects a dispatch date, a ticket number, a choice between two verification modes
 * and a four-character value, then sends them with intent extras as path segments of one GET
 * request and shows the reply. onCreate calls initialize, which fills the labels from the
 * launching intent and wires the listeners. Submit runs checkdata, sets verificationCode, then
 * starts SubmitReval: onPreExecute shows pd and stamps mLastClickTime, doInBackground builds the
 * URL and strips tags from the reply, and onPostExecute hands the text to submitdata. The date
 * listener writes date_dispatch before the request reads it, and pd and mLastClickTime are shared
 * between the task's steps.
 */
package com.valtefen.kisaan.net.view;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.valtefen.kisaan.net.MainActivity;
import com.valtefen.kisaan.net.utils.AppsPrefs;
import com.valtefen.kisaan.net.utils.GlobalValues;
import com.valtefen.kisaan.net.utils.SimpleHttpClient;
import com.e.ganna.net.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Expects the extras village_code, factory, factory_code, farmer_code and farmer_data in the
 * launching intent; several are read again while the request URL is built.
 */
public class RevalActivity extends AppCompatActivity {

    private LinearLayout verification;
    private Button submit;
    private ImageView back,kisaan_pic;
    protected ProgressDialog pd;
    private RadioButton bank, aadhaar;
    private TextView g_code, village_code, farmer_name, father_name, factory, header_add;
    private RadioGroup radio_verify;
    /**
     * Starts as "0" but submit always overwrites it with "1" or "2" before the task runs, so the
     * request never carries "0".
     */
    private String verificationCode = "0";
    private EditText et_date,et_tick,txt_bank_aadhaar;
    /**
     * Characters refused by the filter field; a one-character input is blocked when it appears
     * anywhere in this string.
     */
    private String blockCharacterSet = "~#^|$%&*!^,:;?{}()+=-_./@\"'\\`<>";
    private AppsPrefs prefs;
    /**
     * Elapsed-realtime stamp taken when the progress dialog opens, used to work out how long it
     * has been visible.
     */
    private long mLastClickTime = 0;
    /**
     * Holds the picked date as yyyyMMdd for the request; it stays empty until the date listener
     * runs.
     */
    private String date_dispatch = "";
    /**
     * Built once in initialize and passed to every date dialog, so each pick updates date_sel,
     * date_dispatch and et_date together.
     */
    DatePickerDialog.OnDateSetListener date;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reval);
        initialize();
    }
    /**
     * Last picked date; it starts at the current time and also seeds the dialog's initial year,
     * month and day.
     */
    Calendar date_sel = Calendar.getInstance();
    private void initialize()
    {
        back=findViewById(R.id.back);
        et_date=findViewById(R.id.et_date);
        verification=findViewById(R.id.verification);
        verification.setVisibility(View.VISIBLE);
        et_tick=findViewById(R.id.et_ticknum);
        radio_verify=findViewById(R.id.radio_verify);
        bank = findViewById(R.id.bank);
        aadhaar = findViewById(R.id.aadhaar);
        kisaan_pic = findViewById(R.id.kisaan_pic);
        txt_bank_aadhaar = findViewById(R.id.txt_bank_aadhaar);
        header_add = findViewById(R.id.header_add);
        village_code = findViewById(R.id.village_code);
        g_code = findViewById(R.id.g_code);
        factory = findViewById(R.id.factory);
        farmer_name = findViewById(R.id.farmer_name);
        father_name = findViewById(R.id.father_name);
        submit = findViewById(R.id.submit);
        prefs=new AppsPrefs(RevalActivity.this);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // Leaves the screen only when the network is up; otherwise it shows a toast and
                // the user stays here.
                if(GlobalValues.isNetworkAvailable(RevalActivity.this))
                {
                    Intent intent = new Intent(RevalActivity.this, Dashboard.class);
                    // CLEAR_TOP removes the activities above an existing Dashboard in the task, so
                    // the user does not return to this screen.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    finish();
                }
                else
                {
                    Toast.makeText(getApplicationContext(), getString(R.string.network_unavailable), Toast.LENGTH_SHORT).show();
                }
            }
        });
        kisaan_pic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(GlobalValues.isNetworkAvailable(RevalActivity.this))
                {
                    // The register status is reset before MainActivity opens.
                    prefs.setRegisterStatus(false);
                    Intent intent = new Intent(RevalActivity.this, MainActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    finish();
                }
                else
                    Toast.makeText(getApplicationContext(), getString(R.string.network_unavailable), Toast.LENGTH_SHORT).show();
            }
        });

        header_add.setText(getString(R.string.title_activity_purchy_val));
        village_code.setText(getIntent().getStringExtra("village_code"));
        factory.setText(getIntent().getStringExtra("factory"));
        g_code.setText(getIntent().getStringExtra("farmer_code"));
        // farmer_data must contain "s/o": the text before it becomes the farmer name and the text
        // after it the father name, so "A s/o B" gives "A" and "B". Without the marker, index 1 on
        // the next line is out of bounds.
        farmer_name.setText(getIntent().getStringExtra("farmer_data").split("s/o")[0].trim());
        father_name.setText(getIntent().getStringExtra("farmer_data").split("s/o")[1].trim());

        date = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                date_sel.set(Calendar.YEAR, year);
                // monthOfYear is zero-based, which matches Calendar.MONTH, so it is stored
                // unchanged.
                date_sel.set(Calendar.MONTH, monthOfYear);
                date_sel.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                SimpleDateFormat sdf_date = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
                SimpleDateFormat sdf_date_dispatch = new SimpleDateFormat("yyyyMMdd", Locale.US);
                // Two formats of the same date: for year Y, month index 0 and day 7 the field
                // shows "07-01-Y" and the request gets "Y0107".
                date_dispatch = sdf_date_dispatch.format(date_sel.getTime());
                et_date.setText(sdf_date.format(date_sel.getTime()));
            }
        };
        et_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DatePickerDialog dpDialog = new DatePickerDialog(RevalActivity.this, date, date_sel
                        .get(Calendar.YEAR), date_sel.get(Calendar.MONTH),
                        date_sel.get(Calendar.DAY_OF_MONTH));

                Calendar c = Calendar.getInstance();
                // The minimum date is now, so days before today cannot be picked.
                dpDialog.getDatePicker().setMinDate(c.getTimeInMillis());
                dpDialog.show();
            }
        });
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(checkdata())
                {
                    // checkdata has already made sure a radio button is checked, so this lookup
                    // finds a view.
                    RadioButton radiobutton = findViewById(radio_verify.getCheckedRadioButtonId());
                    // The code is chosen by the button's label: text equal to the bank_account
                    // string gives "1", and any other checked button gives "2".
                    if(radiobutton.getText().equals(getString(R.string.bank_account)))
                        verificationCode = "1";
                    else
                        verificationCode ="2";
                    new SubmitReval().execute();
                }
            }
        });
    }

    private boolean checkdata() {
        // Checks run in order, and the first failing one shows its toast and returns false, so
        // only one message appears per tap.
        if(et_date.getText().toString().isEmpty())
        {
            Toast.makeText(RevalActivity.this, getString(R.string.sel_date), Toast.LENGTH_LONG).show();
            return false;
        }
        else if(et_tick.getText().toString().isEmpty())
        {
            Toast.makeText(RevalActivity.this, getString(R.string.input_sup_tick_no), Toast.LENGTH_LONG).show();
            return false;
        }
        else if (radio_verify.getCheckedRadioButtonId() == View.NO_ID) {
            Toast.makeText(RevalActivity.this, getString(R.string.please_select_bank_aadhaar), Toast.LENGTH_LONG).show();
            return false;
        }
        else if(TextUtils.isEmpty(txt_bank_aadhaar.getText().toString()) || txt_bank_aadhaar.getText().toString().length() != 4)
        {
            Toast.makeText(RevalActivity.this, String.format(getString(R.string.please_enter_bank_aadhaar), ((RadioButton) findViewById(radio_verify.getCheckedRadioButtonId())).getText()), Toast.LENGTH_LONG).show();
            return false;
        }
        else if(TextUtils.isEmpty(txt_bank_aadhaar.getText().toString()) || txt_bank_aadhaar.getText().toString().length() != 4)
        {
            Toast.makeText(RevalActivity.this, String.format(getString(R.string.bank_aadhaar_valid), ((RadioButton) findViewById(radio_verify.getCheckedRadioButtonId())).getText()), Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
    }

    private class SubmitReval extends AsyncTask<String, Void, String>
    {
        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            pd = new ProgressDialog(RevalActivity.this);
            pd.setMessage(getString(R.string.please_wait));
            // Not cancelable, so the user cannot dismiss it while the request is running.
            pd.setCancelable(false);
            pd.show();
            mLastClickTime = SystemClock.elapsedRealtime();
        }

        @Override
        protected String doInBackground(String... params)
        {
            String return_data = "";
            // Segment order is factory_code, ticket, date_dispatch, village_code, farmer_code,
            // verificationCode, then the four-character value.
            String url = "https://api.example/service1.svc/Hayal_reval/"+
                    getIntent().getStringExtra("factory_code")+"/"+et_tick.getText().toString().trim()+"/"
                    +date_dispatch+"/"+getIntent().getStringExtra("village_code")+"/"+
                    getIntent().getStringExtra("farmer_code")
                    +"/"+verificationCode+"/"+txt_bank_aadhaar.getText().toString().trim();
            Log.d("url", url);

            try
            {
                // The second argument comes from prefs.getdefaultTime().
                return_data = SimpleHttpClient.executeHttpGet(url, prefs.getdefaultTime());
                // Removes every <...> tag, newlines inside tags included, keeping only the text
                // between them: "<string>1#Saved</string>" becomes "1#Saved".
                return_data = return_data.replaceAll("<(.|\n)*?>", "");
            }
            catch (Exception e) {
                // When the GET throws, return_data keeps "", so submitdata later also reports that
                // the server did not respond.
                if (pd != null && pd.isShowing()) {
                    pd.dismiss();
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getApplicationContext(), getText(R.string.exception_err), Toast.LENGTH_SHORT).show();
                    }
                });
            }
            return  return_data;
        }
        @Override
        protected void onPostExecute(final String result)
        {
            super.onPostExecute(result);
            if (pd != null && pd.isShowing())
            {
                // keep the progress dialog visible for at least the configured show time
                long elapsedTime = SystemClock.elapsedRealtime() - mLastClickTime;
                // The show time is stored as text and parsed on each use. With "1500" and 400 ms
                // elapsed, dismissal and handling are posted 1100 ms later; with 2000 ms elapsed
                // they run at once.
                if (elapsedTime < Long.parseLong(prefs.getShowTime())) {
                    // onPostExecute runs on the main thread, so this Handler posts to the main
                    // looper.
                    Handler mHandler = new Handler();
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            pd.dismiss();
                            submitdata(result);
                        }
                    }, Long.parseLong(prefs.getShowTime()) - elapsedTime);
                }
                else {
                    pd.dismiss();
                    submitdata(result);
                }
            }
            else
                submitdata(result);
        }
    }
    @Override
    public void onBackPressed()
    {
        // Matches the back icon: without a network the press is swallowed, since super is never
        // called.
        if(GlobalValues.isNetworkAvailable(RevalActivity.this))
        {
            Intent intent = new Intent(RevalActivity.this, Dashboard.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        }
        else
        {
            Toast.makeText(getApplicationContext(), getString(R.string.network_unavailable), Toast.LENGTH_SHORT).show();
        }
    }
    private void submitdata(final String result) {
        // The reply is "code#message". An empty reply and a reply without "#" both get the same
        // server_not_respond toast.
        if (result.isEmpty())
        {
            Toast.makeText(RevalActivity.this, getString(R.string.server_not_respond), Toast.LENGTH_SHORT).show();
        }
        else {
            if (!result.contains("#")) {
                Toast.makeText(RevalActivity.this, getString(R.string.server_not_respond), Toast.LENGTH_SHORT).show();
            }
            else
            {
                String[] details = result.split("#");
                // For code 250 a message holding "@@" shows only its last part, so "250#a@@b@@c"
                // shows "c".
                if(details[0].equals("250"))
                {
                    if(details[1].contains("@@"))
                    {
                        String[] dataDisplay = details[1].split("@@");
                        Toast.makeText(RevalActivity.this, dataDisplay[dataDisplay.length-1], Toast.LENGTH_SHORT).show();
                    }
                    else
                    {
                        Toast.makeText(RevalActivity.this, details[1], Toast.LENGTH_SHORT).show();
                        Log.d("debug", details[1]);
                    }
                }
                else if (details[0].equals("1"))
                {
                    Toast.makeText(RevalActivity.this, details[1], Toast.LENGTH_LONG).show();
                    Intent i = new Intent(RevalActivity.this, Dashboard.class);
                    i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(i);
                    finish();
                }
                else {
                    Toast.makeText(RevalActivity.this, details[1], Toast.LENGTH_SHORT).show();
                    Log.d("debug", details[1]);
                }
            }
        }
    }
    // rejects blocked punctuation as well as surrogate and other-symbol characters
    private InputFilter filter = new InputFilter() {

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend)
        {

            // The whole inserted text is tested as a substring of the blocked set, so a typed "#"
            // is refused, while "ab" passes on to the loop.
            if (source != null && blockCharacterSet.contains(("" + source))) {
                return "";
            }
            // Each inserted character from start to end is checked; surrogate halves, such as the
            // parts of emoji, and other-symbol characters reject the whole insert.
            for (int i = start; i < end; i++) {
                int type = Character.getType(source.charAt(i));
                if (type == Character.SURROGATE || type == Character.OTHER_SYMBOL) {
                    return "";
                }
            }
            // Returning null keeps the input unchanged, while returning "" drops it.
            return null;
        }
    };
}
