/*
 * Shows a contact form for one farmer and sends the entered email, mobile number and message to a
 * remote logging service with an HTTP GET. onCreate first sets up the views, preferences and
 * database in initializeHeader. It then reads the farmer, factory, village and season codes from
 * the launching Intent in initializeValues and looks up the factory name, village name and factory
 * email in the local database. The send button runs sendmail, which validates the fields and
 * starts ContackLogTask. The task shows a shared progress dialog, calls the service and turns its
 * reply into a toast or a success alert.
 */
package com.valtefen.kisaan.net.view;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.valtefen.kisaan.net.MainActivity;
import com.valtefen.kisaan.net.database.DbHelper;
import com.valtefen.kisaan.net.database.FarmerData;
import com.valtefen.kisaan.net.utils.AppsPrefs;
import com.valtefen.kisaan.net.utils.GlobalValues;
import com.valtefen.kisaan.net.utils.LocaleHelper;
import com.valtefen.kisaan.net.utils.SimpleHttpClient;
import com.e.ganna.net.R;

import java.util.List;
import java.util.Objects;

public class ContactUs extends AppCompatActivity {

    /**
     * Header icons: home returns to MainActivity, back returns to the screen chosen by
     * which_activity, and share stays hidden.
     */
    private ImageView home,back,share;
    private TextView header;
    /**
     * Time when the request started, set in onPreExecute and used to work out how long the
     * progress dialog has already been shown.
     */
    private long mLastClickTime = 0;
    AppsPrefs prefs;
    DbHelper db;
    /**
     * Progress dialog created by ContackLogTask and dismissed either in its error path or after
     * the minimum display time in onPostExecute.
     */
    private ProgressDialog pd;
    private String language="";
    private TextView data;
    private String season_code="",factory_name="",village_name="",cfarmer_name="";
    /**
     * which_activity decides where back navigation goes, and factory_email becomes the recipient
     * sent to the service as textTo.
     */
    private String which_activity=null,farmer_data=null,factory_code=null,
            farmer_code=null,village_code=null,factory_email="",
            msg_format="",cmessage="",contact_no="",from="",subject="",type="",textTo="";

    private EditText  smail,pno;
    private EditText  textMessage;
    private Button buttonSend;

    /**
     * Characters the message filter rejects, checked one character at a time.
     */
    private String blockCharacterSet = "~#^|$%&*!^,:;?{}()+=-_./@\"'\\`<>";
    private InputFilter filter = new InputFilter() {

        // Returns "" to drop the whole inserted range, or null to accept it unchanged. For
        // example, pasting "hi!" is dropped entirely because '!' is in the block set; nothing is
        // trimmed out of it.
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            // Quick reject when the entire inserted text appears as a substring of the block set,
            // such as typing a single '@'.
            if (source != null && blockCharacterSet.contains(("" + source))) {
                return "";
            }
            // Reject emoji and other symbol characters
            for (int i = start; i < end; i++) {
                int type = Character.getType(source.charAt(i));
                // Surrogate halves catch emoji outside the basic plane, and OTHER_SYMBOL catches
                // most emoji inside it.
                if (type == Character.OTHER_SYMBOL || type == Character.SURROGATE || blockCharacterSet.indexOf(source.charAt(i)) >= 0) {
                    return "";
                }
            }
            return null;
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requested before setContentView, because a window feature cannot be requested after
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Objects.requireNonNull(getSupportActionBar()).hide();
        setContentView(R.layout.contactus);
        // Must run before initializeValues, because it sets db and language, which
        // getFarmerDetails reads.
        initializeHeader();
        initializeValues();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // On Android N and later the base context is wrapped by LocaleHelper, so string resources
        // follow the app's chosen locale; older versions use the context unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            super.attachBaseContext(LocaleHelper.onAttach(newBase));
        }
        else
        {
            super.attachBaseContext(newBase);
        }
    }

    private void initializeHeader(){
        header=findViewById(R.id.header_add);
        header.setText(getString(R.string.contactus));
        home= findViewById(R.id.kisaan_pic);
        back= findViewById(R.id.back);
        share= findViewById(R.id.share);

        smail = findViewById(R.id.eedit);
        pno =  findViewById(R.id.contactedit);

        textMessage= findViewById(R.id.messageedit);
        // The message accepts at most 200 characters and passes through the symbol filter above.
        textMessage.setFilters(new InputFilter[]{filter, new InputFilter.LengthFilter(200)});
        buttonSend = findViewById(R.id.sendbtn);
        prefs=new AppsPrefs(getApplicationContext());
        db=new DbHelper(ContactUs.this);

        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // The forced locale code read from preferences, or "" if none is set. getFarmerDetails
        // uses it to pick the village name language.
        language  = pref.getString("force_locale", "");

        home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(v.equals(home))
                {
                    Intent i=new Intent(ContactUs.this,MainActivity.class);
                    i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(i);
                    ContactUs.this.finish();
                }
            }
        });
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(v.equals(back))
                {
                    // A which_activity of "10" returns to MainActivity, and any other value
                    // returns to Dashboard. onBackPressed follows the same rule.
                    if(which_activity.trim().equals("10")) {
                        Intent i = new Intent(ContactUs.this, MainActivity.class);
                        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(i);
                        ContactUs.this.finish();
                    }
                    else
                    {
                        Intent i = new Intent(ContactUs.this,Dashboard.class);
                        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(i);
                        finish();
                    }
                }
            }
        });
        // The share button is hidden, so its listener only fires if something makes it visible
        // again.
        share.setVisibility(View.GONE);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(v.equals(share)){
                    Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                    sharingIntent.setType("text/plain");
                    String shareBody = GlobalValues.message;
                    sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                    startActivity(Intent.createChooser(sharingIntent, "Share using"));
                }
            }
        });

        buttonSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.equals(buttonSend)) {
                    sendmail();
                }
            }
        });
    }

    private void initializeValues(){
        data = findViewById(R.id.farmerData);
        Intent _intent = getIntent();
        // Every extra is trimmed as it is read. The values are later sent as URL segments and
        // shown in the farmer data text.
        farmer_data = _intent.getStringExtra("farmer_data").trim();
        factory_code = _intent.getStringExtra("factory_code").trim();
        farmer_code = _intent.getStringExtra("farmer_code").trim();
        village_code = _intent.getStringExtra("village_code").trim();
        season_code = _intent.getStringExtra("season_code").trim();
        which_activity = _intent.getStringExtra("whichactivity").trim();
        cfarmer_name= _intent.getStringExtra("farmer_name").trim();
        data.setText(farmer_data);
        getFarmerDetails();
    }

    private void getFarmerDetails()
    {
        try {
            // Queries by factory, village, farmer and season codes. If several rows match, the
            // last row's values are kept.
            List<FarmerData> fdata = db.getFarmerDetails(factory_code,village_code,farmer_code,season_code);
            for (FarmerData cn : fdata) {
                factory_name = cn.getFacName().replace("\n", "").trim();
                // Use the Hindi village name for a Hindi locale
                if (language.contains("hi"))
                    village_name = cn.getVillHName().replace("\n", "").trim();
                else
                    village_name = cn.getVillName().replace("\n", "").trim();

                factory_email = cn.getFactEmail().replace("\n", "").trim();
            }}
        catch(Exception e){
            // On any exception only village_name is replaced. Factory name and email keep whatever
            // values they already had, which is "" if no row was read.
            village_name = "Nothing";
        }
    }

    /**
     * Validation runs in order and stops at the first failure: email format, then a mobile number
     * of exactly 10 characters, then a non-empty message. The network check comes before all of
     * them.
     */
    private void sendmail() {
        if(GlobalValues.isNetworkAvailable(ContactUs.this))
        {
            cmessage = textMessage.getText().toString();
            contact_no = pno.getText().toString();
            from = smail.getText().toString();
            textTo = factory_email;
            subject = "Support Form";
            type = "ContactUs";

            if (!GlobalValues.isValidEmailAddress(from) || from.equals("")) {
                Toast.makeText(getApplicationContext(), getString(R.string.enter_correct_email_id), Toast.LENGTH_SHORT).show();
            } else if (contact_no.length() != 10 || contact_no.equals("")) {
                Toast.makeText(getApplicationContext(), getString(R.string.enter_correct_mobile_no), Toast.LENGTH_SHORT).show();
            } else if (cmessage.equals("")) {
                Toast.makeText(getApplicationContext(), getString(R.string.enter_message), Toast.LENGTH_SHORT).show();
            } else {
                if (db.getUserDataCount() > 0) {
                    msg_format = "Hello Sir," + System.lineSeparator() +
                            "               " + cmessage + "." + System.lineSeparator() +
                            "Regards, " + System.lineSeparator() +
                            farmer_data + System.lineSeparator() +
                            "Factory Code/Name :  " + factory_code + "/" + factory_name + System.lineSeparator() +
                            "Village Code/Name  :  " + village_code + "/" + village_name + System.lineSeparator() +
                            "Grower Code/Name :  " + farmer_code + "/" + cfarmer_name + System.lineSeparator() +
                            "Mobile :  " + contact_no + System.lineSeparator() +
                            "Email :  " + from + System.lineSeparator();
                } else {
                    msg_format = "Hello Sir," + System.lineSeparator() +
                            "               " + cmessage + "." + System.lineSeparator() +
                            "Regards, " + System.lineSeparator() +
                            "Mobile :  " + contact_no + System.lineSeparator() +
                            "Email  :  " + from + System.lineSeparator();
                }
                new ContackLogTask().execute(factory_code,village_code,farmer_code,from.replace(".","@@"),
                        contact_no,subject.replace(" ","@@"),cmessage.replace(" ","@@"),type,textTo.replace(".","@@"));
            }
        }
        else
        {
            Toast.makeText(getApplicationContext(), getString(R.string.network_unavailable), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Runs one request per send. The dialog it shows blocks further input until it is dismissed.
     */
    private class ContackLogTask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(ContactUs.this);
            pd.setMessage(getString(R.string.please_wait));
            pd.setCancelable(false);
            pd.show();
            // Marks the start time, so the dialog can be kept up for the minimum time set in
            // preferences.
            mLastClickTime = SystemClock.elapsedRealtime();
        }
        @Override
        protected String doInBackground(String... params) {

            String response = "";
            // Uri.encode leaves '@' unescaped, so the "@@" markers reach the server literally,
            // while other reserved characters are percent-encoded.
            String url = "https://service.example/service1.svc/ContactFeedback_Log/" +
                    Uri.encode(params[0], "@") + "/"+
                    Uri.encode(params[1], "@") + "/"+
                    Uri.encode(params[2], "@") + "/"+
                    Uri.encode(params[3], "@") + "/"+
                    Uri.encode(params[4], "@") + "/"+
                    Uri.encode(params[5], "@") + "/"+
                    Uri.encode(params[6], "@") + "/"+
                    Uri.encode(params[7], "@") + "/"+
                    Uri.encode(params[8], "@");

            try {
                // The timeout value comes from preferences.
                response = SimpleHttpClient.executeHttpGet(url,prefs.getdefaultTime());
                // Strips markup tags, so a reply such as an XML-wrapped "TRUE" reduces to its text
                // content.
                response = response.replaceAll("<(.|\n)*?>", "");
            } catch (Exception e) {
                // On failure the dialog is closed at once and the toast is posted to the UI
                // thread, because this method runs on a background thread; the method then returns
                // "".
                if (pd != null && pd.isShowing()) {
                    pd.dismiss();
                }
                runOnUiThread(new Runnable() {
                    public void run() {
                        Toast.makeText(getApplicationContext(), getText(R.string.exception_err), Toast.LENGTH_SHORT).show();
                    }
                });
            }
            return response;
        }
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                // Newlines are removed and the text trimmed before comparing it with the known
                // reply codes.
                final String result1 = result.replace("\n","").trim();

                // Each reply code shows its own error toast; any reply not listed shows nothing
                // but still closes the dialog below.
                if(result1.equals("101"))
                {
                    Toast.makeText(getApplicationContext(), getText(R.string.server_not_respond), Toast.LENGTH_SHORT).show();
                }
                if(result1.equals("103"))
                {
                    Toast.makeText(getApplicationContext(), getText(R.string.query_err), Toast.LENGTH_SHORT).show();
                }
                if(result1.equals("105"))
                {
                    Toast.makeText(getApplicationContext(), getText(R.string.server_not_respond), Toast.LENGTH_SHORT).show();
                }
                if(result1.equals("106"))
                {
                    Toast.makeText(getApplicationContext(), getText(R.string.server_not_respond), Toast.LENGTH_SHORT).show();
                }
                // On success the form is cleared, so a second tap cannot resend the same message.
                if (result1.equals("TRUE"))
                {
                    GlobalValues.showAlertDialog(ContactUs.this, getString(R.string.contact_send));
                    textMessage.setText("");
                    pno.setText("");
                    smail.setText("");
                }
                // Keep the progress dialog visible for at least the configured time
                if (pd != null && pd.isShowing()) {
                    long elapsedTime = SystemClock.elapsedRealtime() - mLastClickTime;
                    // The show time preference is parsed as milliseconds. For example, with a show
                    // time of 2000 and 500 ms elapsed, the dialog is dismissed after 1500 ms more.
                    if (elapsedTime < Long.parseLong(prefs.getShowTime())) {
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                pd.dismiss();
                            }
                        }, (Long.parseLong(prefs.getShowTime()) - elapsedTime));
                    }
                    else
                    {
                        pd.dismiss();
                    }
                }
            } catch (final Exception e) {
                // Any failure while handling the reply uses the same minimum display time before
                // dismissing, then shows a generic error toast.
                long elapsedTime = SystemClock.elapsedRealtime() - mLastClickTime;
                if (elapsedTime < Long.parseLong(prefs.getShowTime()))
                {
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            pd.dismiss();
                        }
                    }, (Long.parseLong(prefs.getShowTime()) - elapsedTime));
                }
                else
                {
                    pd.dismiss();
                }
                Toast.makeText(getApplicationContext(),
                        getText(R.string.unexpected_error), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Replaces the default back behaviour with the same target choice as the header's back icon,
     * clearing the activities above the target.
     */
    @Override
    public void onBackPressed() {

        if(which_activity.trim().equals("10")) {
            Intent i = new Intent(ContactUs.this, MainActivity.class);
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
            ContactUs.this.finish();
        }
        else{
            Intent i = new Intent(ContactUs.this,Dashboard.class);
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
            finish();
        }
    }
}
