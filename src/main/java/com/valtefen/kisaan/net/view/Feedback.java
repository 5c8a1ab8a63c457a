/*
 * Shows a feedback form for a grower, validates the entered email, mobile number, subject and
 * message, and sends them to a remote service as path segments of a GET request. onCreate first
 * wires the views and listeners, then reads the grower's codes from the launching Intent and looks
 * up factory name, village name and factory email in the local database. Those values sit in
 * fields that sendmail reads later. The send button runs sendmail, which starts ContackLogTask to
 * show a progress dialog, call the service off the main thread and turn the reply into a toast or
 * a success dialog. The header back button and the system back key both choose MainActivity or
 * Dashboard from the same intent extra.
 */
package com.valtefen.kisaan.net.view;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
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
import com.e.ganna.net.R;

import java.util.List;

public class Feedback extends Activity {
    private ImageView home, share, back;
    EditText smail, pno, textMessage, textSubject;
    private ProgressDialog pd;
    Button buttonSend;
    private TextView header, data;
    private String language = "";
    /**
     * Lookup results and the last submitted form values; the lookup fields start as empty strings,
     * so they stay empty if the database returns no row.
     */
    private String factory_name = "", village_name = "", cfarmer_name = "",which_activity= null,farmer_data = null,season_code = "",factory_code = null,farmer_code = null,village_code = null, factory_email = "", msg_format = "", cmessage = "", contact_no = "", from = "", subject = "", type = "",textTo = "";
    AppsPrefs prefs;
    DbHelper db;
    /**
     * Characters the message filter refuses; they are checked both against the whole inserted text
     * and one character at a time.
     */
    private String blockCharacterSet = "~#^|$%&*!^,:;?{}()+=-_./@\"'\\`<>";
    private InputFilter filter = new InputFilter() {

        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {

            // Whole-text check: a single typed character such as '#' is a substring of the block
            // set and is dropped at once; a longer paste only matches here if it appears inside
            // the set verbatim.
            if (source != null && blockCharacterSet.contains(("" + source))) {
                return "";
            }

            // Per-character check over the inserted range: one surrogate half of an emoji, an
            // other-symbol character or a blocked character rejects the whole insertion, so
            // pasting "hi!" inserts nothing rather than "hi".
            for (int i = start; i < end; i++) {
                int type = Character.getType(source.charAt(i));

                if (type == Character.SURROGATE ||type == Character.OTHER_SYMBOL || blockCharacterSet.indexOf(source.charAt(i)) >= 0) { // reject emoji and other symbol characters
                    return "";
                }
            }

            // Null tells the framework to keep the inserted text unchanged.
            return null;
        }
    };

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.feedback);
        initializeHeader();
        initializeValues();
    }

    @Override
    protected void attachBaseContext(Context base) {
        // From API 24 the base context passes through LocaleHelper before the activity uses it;
        // older versions keep the base context as given.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            super.attachBaseContext(LocaleHelper.onAttach(base));
        } else {
            super.attachBaseContext(base);
        }
    }

    private void initializeHeader() {

        header = findViewById(R.id.header_add);
        header.setText(getString(R.string.feedback));
        home = findViewById(R.id.kisaan_pic);
        back = findViewById(R.id.back);
        share = findViewById(R.id.share);
        smail = findViewById(R.id.cemailedit);
        pno = findViewById(R.id.cmobileedit);
        textMessage = findViewById(R.id.messageedit);

        // The symbol filter runs before the 200-character length cap, and only the message field
        // gets either; the subject accepts any characters.
        textMessage.setFilters(new InputFilter[]{ filter ,  new InputFilter.LengthFilter(200) });

        textSubject = findViewById(R.id.subjectedit);
        buttonSend = findViewById(R.id.sendbtn);
        prefs = new AppsPrefs(getApplicationContext());
        db = new DbHelper(this);
        SharedPreferences sharedPref = PreferenceManager
                .getDefaultSharedPreferences(getApplicationContext());
        // Stored locale choice; getFarmerDetails later reads it to pick the Hindi or default
        // village name, so it must be set before initializeValues runs.
        language = sharedPref.getString("force_locale", "");

        home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.equals(home)) {
                    Intent j = new Intent(Feedback.this, MainActivity.class);
                    j.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(j);
                    finish();
                }
            }
        });
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.equals(back)) {
                    // The return screen comes from the whichactivity extra: "10" goes back to
                    // MainActivity and any other value to Dashboard, each with CLEAR_TOP and
                    // finishing this screen.
                    if (which_activity.trim().equals("10")) {
                        Intent j = new Intent(Feedback.this, MainActivity.class);
                        j.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(j);
                        finish();
                    } else {
                        Intent j = new Intent(Feedback.this, Dashboard.class);
                        j.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(j);
                        finish();
                    }
                }
            }
        });
        // The view is hidden, so the click handler below cannot fire while it stays gone.
        share.setVisibility(View.GONE);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.equals(share)) {

                    Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                    sharingIntent.setType("text/plain");
                    sharingIntent.putExtra(Intent.EXTRA_TEXT, GlobalValues.message);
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

    private void initializeValues() {
        data =  findViewById(R.id.farmerData);

        Intent i = getIntent();
        // Each extra is trimmed directly, so these keys must be present in the launching Intent;
        // the codes read here key both the database lookup and the service request.
        farmer_data = i.getStringExtra("farmer_data").trim();
        factory_code = i.getStringExtra("factory_code").trim();
        farmer_code = i.getStringExtra("farmer_code").trim();
        village_code = i.getStringExtra("village_code").trim();
        season_code = i.getStringExtra("season_code").trim();
        which_activity = i.getStringExtra("whichactivity").trim();
        cfarmer_name = i.getStringExtra("farmer_name").trim();
        data.setText(farmer_data);
        getFarmerDetails();
    }


    /**
     * Copies factory name, village name and factory email from the matching rows, stripping
     * newlines. With several rows the last one wins, and with none the fields keep their empty
     * defaults. Any exception keeps the values already copied and sets the village name to
     * "Nothing".
     */
    private void getFarmerDetails(){
        try {
            List<FarmerData> farmerdata = db.getFarmerDetails(factory_code,village_code, farmer_code,season_code);
            for (FarmerData cn : farmerdata) {
                factory_name = cn.getFacName().replace("\n", "").trim();
                if(language.contains("hi")){
                    village_name = cn.getVillHName().replace("\n", "").trim();
                    }else{
                    village_name = cn.getVillName().replace("\n", "").trim();
                }

                factory_email = cn.getFactEmail().replace("\n","").trim();
            }
        } catch (Exception e) {
            e.printStackTrace();
            village_name = "Nothing";
        }
    }
    private void sendmail() {
        // Checks run in a fixed order: network, email, mobile, subject, message. The first failure
        // shows its toast and nothing is sent.
        if (GlobalValues.isNetworkAvailable(this)) {

            cmessage = textMessage.getText().toString();
            contact_no = pno.getText().toString();
            from = smail.getText().toString();
            textTo = factory_email;
            subject = textSubject.getText().toString();
            type = "Feedback";
            if (GlobalValues.isValidEmailAddress(from) && !from.equals("")) {
                // Only the length is compared, so exactly ten characters pass. For example,
                // "9876543210" passes, while "98765" shows the mobile-number toast.
                if (contact_no.length() == 10 && !contact_no.equals("")) {
                    if (!subject.equals("")) {
                        if (!cmessage.equals("")) {
                            // With at least one stored user row, the text also carries the farmer
                            // details and the factory, village and grower code/name pairs;
                            // otherwise it holds only the message, mobile and email.
                            if (db.getUserDataCount() > 0) {
                                msg_format = "Hello Sir,"+ System.lineSeparator() + "               "
                                        + cmessage + "." + System.lineSeparator() + "Regards, " + System.lineSeparator() + farmer_data+System.lineSeparator() + "Factory Code/Name :  "
                                        + factory_code+"/"+factory_name+System.lineSeparator() + "Village Code/Name  :  "
                                        + village_code+"/"+village_name
                                        + System.lineSeparator()+ "Grower Code/Name :  "+farmer_code+"/"+cfarmer_name + System.lineSeparator()
                                        + "Mobile :  "+contact_no + System.lineSeparator() + "Email :  "
                                        + from + System.lineSeparator();
                            }else{
                                msg_format = "Hello Sir,"+ System.lineSeparator() + "               "
                                        + cmessage + "." + System.lineSeparator() + "Regards, " + System.lineSeparator() + "Mobile :  "
                                        + contact_no + System.lineSeparator() + "Email  :  " + from + System.lineSeparator();
                            }
                            new ContackLogTask().execute(factory_code,village_code, farmer_code,from.replace(
                                    ".", "@@"), contact_no,subject.replace(" ","@@"),cmessage.replace(" ","@@"),type,textTo.replace(".","@@"));
                        } else {
                            Toast.makeText(getApplicationContext(), getString(R.string.enter_message), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(getApplicationContext(), getString(R.string.enter_subject), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(getApplicationContext(), getString(R.string.enter_correct_mobile_no), Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(getApplicationContext(), getString(R.string.enter_correct_email_id), Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(getApplicationContext(), getString(R.string.network_unavailable), Toast.LENGTH_SHORT).show();
        }

    }
    /**
     * Runs one feedback request: the dialog is shown on the main thread, the network call runs in
     * the background, and the reply is handled back on the main thread.
     */
    private class ContackLogTask extends AsyncTask<String, Void, String> {

        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(Feedback.this);
            pd.setMessage(getString(R.string.please_wait));
            pd.setCancelable(false);
            pd.show();
        }

        protected String doInBackground(final String... param) {
            String ret = "";
            // Each of the nine parameters becomes one path segment, in the order sendmail passes
            // them.
            String url = "https://mobileapp.feedback-service.example/service1.svc/ContactFeedback_Log/" + segment(param[0]) + "/" + segment(param[1]) + "/" + segment(param[2]) + "/"
                    + segment(param[3]) + "/" + segment(param[4]) + "/" + segment(param[5]) + "/" + segment(param[6]) + "/" + segment(param[7]) + "/" + segment(param[8]);
            try {
                ret = SimpleHttpClient.executeHttpGet(url, prefs.getdefaultTime());
                // Removes each tag, including tags spanning lines, so a reply such as
                // "<string>TRUE</string>" leaves "TRUE" for onPostExecute to compare.
                ret = ret.replaceAll("<(.|\n)*?>", "");

            } catch (Exception ex) {
                // On failure the error toast is posted to the main thread and ret stays empty, so
                // onPostExecute matches none of the known replies.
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

            return ret;
        }

        private String segment(String value) {
            // Uri.encode with '@' allowed keeps the "@@" markers literal while encoding remaining
            // spaces and characters such as '/' that would split the path.
            return value == null ? null : Uri.encode(value, "@");
        }


        protected void onPostExecute(String response) {
            super.onPostExecute(response);
            pd.dismiss();
            try {
                // Newlines are removed and the text trimmed before comparing, so a reply of
                // "TRUE\n" still counts as success.
                response = response.replace("\n", "").trim();
                // 101, 105 and 106 all show the same server message, 103 shows the query message,
                // and any other text shows nothing beyond closing the dialog.
                if (response.equals("101")) {
                    Toast.makeText(getApplicationContext(), getText(R.string.server_not_respond), Toast.LENGTH_SHORT).show();
                }
                if (response.equals("103")) {
                    Toast.makeText(getApplicationContext(), getText(R.string.query_err), Toast.LENGTH_SHORT).show();
                }
                if (response.equals("105")) {
                    Toast.makeText(getApplicationContext(), getText(R.string.server_not_respond), Toast.LENGTH_SHORT).show();
                }
                if (response.equals("106")) {
                    Toast.makeText(getApplicationContext(), getText(R.string.server_not_respond), Toast.LENGTH_SHORT).show();
                }
                // The four input fields are cleared only on success, so a failed send keeps what
                // the user typed.
                if (response.equals("TRUE")) {
                    GlobalValues.showAlertDialog(Feedback.this, getString(R.string.feedback_send));
                    textMessage.setText("");
                    pno.setText("");
                    smail.setText("");
                    textSubject.setText("");
                }
                if (pd != null && pd.isShowing()) {
                    pd.dismiss();
                }

            } catch (Exception e) {
                // A null response or an error while showing messages ends here with the generic
                // error toast.
                if (pd != null && pd.isShowing()) {
                    pd.dismiss();
                }
                Toast.makeText(getApplicationContext(), getText(R.string.unexpected_error), Toast.LENGTH_SHORT).show();

            }

        }
    }
    @Override
    public void onBackPressed() {
        // Same choice as the header back button: "10" returns to MainActivity, and anything else
        // to Dashboard.
        if (which_activity.trim().equals("10")) {
            Intent j = new Intent(Feedback.this, MainActivity.class);
            j.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(j);
            finish();
        } else {
            Intent j = new Intent(Feedback.this, Dashboard.class);
            j.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(j);
            finish();
        }
    }
}
