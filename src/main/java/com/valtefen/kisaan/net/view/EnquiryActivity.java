/*
 * Lets a farmer file a grievance with a web service. onPostCreate starts GetComplaint, which
 * downloads the UGC value, grievance types and sub types, and setData parses them into the two
 * lists. actionGrievance and actionSubGrievance build picker dialogs from those lists, and the sub
 * type pick sets complaintCode and shows or hides the verification block. submit validates the
 * form, sets verificationCode and runs SubmitComplaint, whose reply goes through submitdata to
 * either the complaint-details dialog or an alert. Both tasks share the pd and mLastClickTime
 * fields to keep the progress dialog up for a minimum time.
 */
package com.valtefen.kisaan.net.view;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.valtefen.kisaan.net.MainActivity;
import com.valtefen.kisaan.net.utils.AppsPrefs;
import com.valtefen.kisaan.net.utils.GlobalValues;
import com.valtefen.kisaan.net.utils.LocaleHelper;
import com.valtefen.kisaan.net.utils.SimpleHttpClient;
import com.e.ganna.net.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Objects;

/**
 * Screen state lives in fields, and the AsyncTasks are inner classes, so they read the same fields
 * and the intent extras "factory_code", "village_code" and "farmer_code" directly.
 */
public class EnquiryActivity extends AppCompatActivity {

    private ImageView back;
    private EditText text_grievance, text_grievanceSubType, txt_bank_aadhaar, txt_grievance_des;
    private RadioButton bank, aadhaar;
    private RadioGroup radio_verify;
    private LinearLayout verification;
    private ImageView kisaan_pic;
    private TextView farmer_name, father_name, village_code, g_code,
            ugc_txt, factory, header_add;
    private Button submit;
    protected ProgressDialog pd;
    /**
     * Each list is replaced by setData on every load. grievance holds type names for
     * actionGrievance. grievanceSubType holds raw pipe-separated entries whose fields 0, 1 and 2
     * are read as code, label and a verification flag.
     */
    private ArrayList<String> grievance = new ArrayList<>(), grievanceSubType = new ArrayList<>();
    /**
     * verificationCode is "0" with no verification, "1" for the bank radio button and "2" for the
     * other one, and it becomes the first URL path segment. complaintCode is null until
     * actionSubGrievance first runs and is reset to "" each time that picker opens.
     */
    private String verificationCode = "0", complaintCode;
    private AppsPrefs prefs;
    private String blockCharacterSet = "~#^|$%&*!^,:;?{}()+=-_./@\"'\\`<>";
    /**
     * Set when either task shows its progress dialog; onPostExecute measures the elapsed time from
     * this point.
     */
    private long mLastClickTime = 0;

    /**
     * Any blocked character in an inserted chunk drops the whole chunk by returning ""; returning
     * null accepts the text unchanged. For example, pasting "ab#" fails the substring test but the
     * loop finds '#' at index 2, so none of the three characters are inserted.
     */
    private InputFilter filter = new InputFilter() {
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            // This is true only when the whole source is a substring of the block set, such as a
            // single typed "#". It is also true for a deletion, whose source is empty, and then
            // returning "" still removes the text as requested.
            if (source != null && blockCharacterSet.contains(source)) {
                return "";
            }
            else {
                for (int i = start; i < end; i++) {
                    // OTHER_SYMBOL and SURROGATE reject symbol characters and any character
                    // outside the basic plane, which arrives as surrogate pairs.
                    int type = Character.getType(source.charAt(i));
                    if (type == Character.OTHER_SYMBOL || type == Character.SURROGATE || blockCharacterSet.indexOf(source.charAt(i)) >= 0) {
                        return "";
                    }
                }
            }
            return null;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_enquiry);
        initialize();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Options are loaded only after the views are bound. Without network only a toast appears,
        // the lists stay empty and both pickers open with no items.
        if (GlobalValues.isNetworkAvailable(EnquiryActivity.this)) {
            new GetComplaint().execute();
        }
        else
            Toast.makeText(EnquiryActivity.this, getString(R.string.network_unavailable), Toast.LENGTH_LONG).show();
    }

    private void initialize() {
        back = findViewById(R.id.back);
        text_grievance = findViewById(R.id.text_grievance);
        verification = findViewById(R.id.verification);
        // The block starts visible, so submit requires verification input until a sub type with
        // flag other than "1" hides it.
        verification.setVisibility(View.VISIBLE);
        text_grievanceSubType = findViewById(R.id.text_grievanceSubType);
        radio_verify = findViewById(R.id.radio_verify);
        bank = findViewById(R.id.bank);
        aadhaar = findViewById(R.id.aadhaar);
        kisaan_pic = findViewById(R.id.kisaan_pic);
        txt_bank_aadhaar = findViewById(R.id.txt_bank_aadhaar);
        txt_grievance_des = findViewById(R.id.txt_grievance_des);
        // The filter runs first, and the length filter then caps the description at 200
        // characters.
        txt_grievance_des.setFilters(new InputFilter[]{filter, new InputFilter.LengthFilter(200)});
        // Returning false from onCreateActionMode suppresses the cut/copy/paste menu. Together
        // with the two lines that follow, text cannot be pasted through selection and reaches the
        // field only through typing, which passes the filters.
        txt_grievance_des.setCustomSelectionActionModeCallback(new ActionMode.Callback() {
            @Override
            public boolean onCreateActionMode(ActionMode actionMode, Menu menu) {
                return false;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {
                return false;
            }

            @Override
            public boolean onActionItemClicked(ActionMode actionMode, MenuItem menuItem) {
                return false;
            }

            @Override
            public void onDestroyActionMode(ActionMode actionMode) {
            }
        });
        txt_grievance_des.setLongClickable(false);
        txt_grievance_des.setTextIsSelectable(false);
        header_add = findViewById(R.id.header_add);
        village_code = findViewById(R.id.village_code);
        g_code = findViewById(R.id.g_code);
        ugc_txt = findViewById(R.id.ugc_txt);
        factory = findViewById(R.id.factory);
        farmer_name = findViewById(R.id.farmer_name);
        father_name = findViewById(R.id.father_name);
        submit = findViewById(R.id.submit);

        prefs = new AppsPrefs(EnquiryActivity.this);

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Leaving requires network. CLEAR_TOP removes any activities above an existing
                // Dashboard instead of stacking a new one.
                if (GlobalValues.isNetworkAvailable(EnquiryActivity.this)) {
                    Intent l = new Intent(EnquiryActivity.this, Dashboard.class);
                    l.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(l);
                    finish();
                }
                else
                    Toast.makeText(getApplicationContext(), getString(R.string.network_unavailable), Toast.LENGTH_SHORT).show();
            }
        });

        kisaan_pic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (GlobalValues.isNetworkAvailable(EnquiryActivity.this)) {
                    // The register status is cleared before returning to MainActivity.
                    prefs.setRegisterStatus(false);
                    Intent l = new Intent(EnquiryActivity.this, MainActivity.class);
                    l.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(l);
                    finish();
                } else
                    Toast.makeText(getApplicationContext(), getString(R.string.network_unavailable), Toast.LENGTH_SHORT).show();
            }
        });

        header_add.setText(getString(R.string.grievance_text));
        village_code.setText(getIntent().getStringExtra("village_code"));
        factory.setText(getIntent().getStringExtra("factory"));
        g_code.setText(getIntent().getStringExtra("farmer_code"));
        // The "farmer_data" extra must contain the literal "s/o". The text before it becomes the
        // farmer name and the text after it the father name, so "Ram s/o Shyam" gives "Ram" and
        // "Shyam". Without the separator, reading index 1 throws ArrayIndexOutOfBoundsException.
        farmer_name.setText(getIntent().getStringExtra("farmer_data").split("s/o")[0].trim());
        father_name.setText(getIntent().getStringExtra("farmer_data").split("s/o")[1].trim());
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // The context is wrapped by LocaleHelper only on API 24 and above; older versions get the
        // base context unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            super.attachBaseContext(LocaleHelper.onAttach(newBase));
        } else {
            super.attachBaseContext(newBase);
        }
    }

    /**
     * Receives the reply already split on "|" and reads "#"-fields 1 to 8 of its second element,
     * so that element needs at least nine "#"-fields. The dialog cannot be cancelled, so its OK
     * button, which goes to Dashboard, is the only exit.
     */
    private void showDialog(String[] result) {
        Dialog dialog = new Dialog(EnquiryActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The transparent window background lets the layout's own background shape show through.
        Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.enquiry_dialog_layout);

        // for adjusting the width of the dialog according to screen size
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = dialog.getWindow();
        lp.copyFrom(window.getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        dialog.setCancelable(false);
        dialog.show();

        TextView txt_complaint_number = dialog.findViewById(R.id.txt_complaint_number);
        TextView txt_complaint_data = dialog.findViewById(R.id.txt_complaint_data);
        TextView txt_profile_to = dialog.findViewById(R.id.txt_profile_to);
        TextView txt_jurisdiction_to = dialog.findViewById(R.id.txt_jurisdiction_to);
        TextView txt_profile_cc = dialog.findViewById(R.id.txt_profile_cc);
        TextView txt_jurisdiction_cc = dialog.findViewById(R.id.txt_jurisdiction_cc);
        TextView txt_profile_cc_two_cc = dialog.findViewById(R.id.txt_profile_cc_two_cc);
        TextView txt_jurisdiction_cc_two_cc = dialog.findViewById(R.id.txt_jurisdiction_cc_two_cc);

        // second "|" field of the response holds the "#"-separated complaint details
        txt_complaint_number.setText(result[1].split("#")[1]);
        txt_complaint_data.setText(result[1].split("#")[2]);
        txt_profile_to.setText(result[1].split("#")[3]);
        txt_jurisdiction_to.setText(result[1].split("#")[4]);
        txt_profile_cc.setText(result[1].split("#")[5]);
        txt_jurisdiction_cc.setText(result[1].split("#")[6]);
        txt_profile_cc_two_cc.setText(result[1].split("#")[7]);
        txt_jurisdiction_cc_two_cc.setText(result[1].split("#")[8]);

        Button ok_button = dialog.findViewById(R.id.ok_button);
        ok_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent l = new Intent(EnquiryActivity.this, Dashboard.class);
                l.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(l);
                finish();
            }
        });
    }

    /**
     * Parses the Fill_Complaint reply after removing newlines. For example,
     * "5@1|Complaints@C1|Late Complaint|1#C2|Other Complaint|0" sets the UGC text to "5",
     * grievance to ["Complaints"] and grievanceSubType to the two "C…" entries. An empty reply
     * splits into [""], so the UGC text becomes empty and both lists stay empty.
     */
    private void setData(String result) {
        grievance = new ArrayList<>();
        grievanceSubType = new ArrayList<>();
        String[] arr = result.replace("\n", "").trim().split("@");
        if (arr.length > 0) {
            // Parsing runs on a new thread, and the UGC text is posted back with runOnUiThread
            // because views may only be changed on the main thread.
            new Thread(new Runnable() {
                public void run() {
                    // first part is the UGC value, then odd parts are grievance types and even parts their sub types
                    for (int i = 0; i < arr.length; i++) {
                        if (i == 0) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // A UGC value of "0", in any case, is shown as "NA".
                                    if (arr[0].equalsIgnoreCase("0")) {
                                        ugc_txt.setText("NA");
                                    } else
                                        ugc_txt.setText(arr[0]);
                                }
                            });
                        } else if (i % 2 != 0) {
                            // Only field 1 after "|" is kept as the type name, so each odd part
                            // needs at least one "|".
                            grievance.add(arr[i].split("\\|")[1]);
                        } else {
                            grievanceSubType.addAll(Arrays.asList(arr[i].split("#")));
                        }
                    }
                }
            }).start();
        }
    }

    /**
     * Lists the grievance types. Picking one also clears the sub type text, so a sub type chosen
     * for an earlier type cannot remain with the new one.
     */
    public void actionGrievance(final View view) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(EnquiryActivity.this);
                builder.setTitle("Grievance Type");
                builder.setItems(grievance.toArray(new CharSequence[grievance.size()]), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        text_grievance.setText(grievance.get(which));
                        text_grievanceSubType.setText("");
                    }
                });
                builder.show();
            }
        });
    }

    /**
     * complaintCode and the sub type text are cleared first, so a picker closed without a choice
     * leaves nothing selected and submit stops at the sub type check. The three parallel lists are
     * filled in the same order, so the dialog's which index selects the label, the flag and the
     * code together.
     */
    public void actionSubGrievance(View v) {
        complaintCode = "";
        text_grievanceSubType.setText("");
        if (text_grievance.getText().toString().trim().length() > 0) {
            final ArrayList<String> list = new ArrayList<>();
            final ArrayList<String> listCode = new ArrayList<>();
            final ArrayList<Boolean> listflag = new ArrayList<>();
            // The match is exact and case-sensitive after trimming; any other type name falls to
            // the "Complaint" branch. Both branches test contains on the whole raw entry, code and
            // flag included.
            if (text_grievance.getText().toString().trim().equals("Data Corrections")) {
                for (String str : grievanceSubType) {
                    if (str.contains("Correction")) {
                        listflag.add(str.split("\\|")[2].equalsIgnoreCase("1"));
                        list.add(str.split("\\|")[1]);
                        listCode.add(str.split("\\|")[0]);
                    }
                }
            } else {
                for (String str : grievanceSubType) {
                    if (str.contains("Complaint")) {
                        listflag.add(str.split("\\|")[2].equalsIgnoreCase("1"));
                        list.add(str.split("\\|")[1]);
                        listCode.add(str.split("\\|")[0]);
                    }
                }
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(EnquiryActivity.this);
            builder.setTitle("Grievance Sub Type");
            builder.setItems(list.toArray(new CharSequence[list.size()]), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    text_grievanceSubType.setText(list.get(which));
                    // Flag "1" shows the verification block, and any other value hides it. submit
                    // checks verification.isShown(), so a hidden block skips the radio and digit
                    // checks.
                    if (listflag.get(which))
                        verification.setVisibility(View.VISIBLE);
                    else
                        verification.setVisibility(View.GONE);
                    complaintCode = listCode.get(which);
                }
            });
            builder.show();
        } else {
            Toast.makeText(EnquiryActivity.this, getString(R.string.select_grievance), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Behaves like the back image: it leaves for Dashboard only with network and otherwise stays
     * on this screen.
     */
    @Override
    public void onBackPressed() {
        if (GlobalValues.isNetworkAvailable(EnquiryActivity.this)) {
            Intent l = new Intent(EnquiryActivity.this, Dashboard.class);
            l.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(l);
            finish();
        } else
            Toast.makeText(getApplicationContext(), getString(R.string.network_unavailable), Toast.LENGTH_SHORT).show();
    }

    /**
     * Checks run in order, and the first failure shows its toast and stops. The verification
     * checks apply only while the block is shown, and the digits must be exactly 4 characters. For
     * example, "123" shows bank_aadhaar_valid with the checked radio button's label formatted in.
     */
    public void submit(View v) {
        if (GlobalValues.isNetworkAvailable(EnquiryActivity.this)) {
            if (TextUtils.isEmpty(text_grievance.getText().toString())) {
                Toast.makeText(EnquiryActivity.this, getString(R.string.please_select_grievance), Toast.LENGTH_LONG).show();
            }
            else if (TextUtils.isEmpty(text_grievanceSubType.getText().toString()))
                Toast.makeText(EnquiryActivity.this, getString(R.string.please_select_sub_grievance), Toast.LENGTH_LONG).show();
            else if (verification.isShown() && radio_verify.getCheckedRadioButtonId() == View.NO_ID)
                Toast.makeText(EnquiryActivity.this, getString(R.string.please_select_bank_aadhaar), Toast.LENGTH_LONG).show();
            else if (verification.isShown() && radio_verify.getCheckedRadioButtonId() != View.NO_ID &&
                    TextUtils.isEmpty(txt_bank_aadhaar.getText().toString()))
                Toast.makeText(EnquiryActivity.this, String.format(getString(R.string.please_enter_bank_aadhaar), ((RadioButton) findViewById(radio_verify.getCheckedRadioButtonId())).getText()), Toast.LENGTH_LONG).show();
            else if (verification.isShown() && radio_verify.getCheckedRadioButtonId() != View.NO_ID &&
                    !TextUtils.isEmpty(txt_bank_aadhaar.getText().toString()) && txt_bank_aadhaar.getText().toString().length() != 4)
                Toast.makeText(EnquiryActivity.this, String.format(getString(R.string.bank_aadhaar_valid),((RadioButton) findViewById(radio_verify.getCheckedRadioButtonId())).getText()), Toast.LENGTH_LONG).show();
            else if (TextUtils.isEmpty(txt_grievance_des.getText().toString().trim()))
                Toast.makeText(EnquiryActivity.this, getString(R.string.please_enter_grievance_des), Toast.LENGTH_LONG).show();
            else {
                // The checked radio button's label is compared with the bank_account string: a
                // match gives "1", the other button gives "2", and a hidden block gives "0".
                if (verification.isShown() && radio_verify.getCheckedRadioButtonId() != View.NO_ID)
                    verificationCode = ((RadioButton) findViewById(radio_verify.getCheckedRadioButtonId())).getText().equals(getString(R.string.bank_account)) ? "1" : "2";
                else
                    verificationCode = "0";
                new SubmitComplaint().execute();
            }
        } else
            Toast.makeText(EnquiryActivity.this, getString(R.string.network_unavailable), Toast.LENGTH_LONG).show();
    }

    /**
     * A first "|"-field of "1" means success and opens the details dialog. Otherwise the alert
     * shows field 1 if present, else field 0, else please_enter_correct_text. For example,
     * "0|Already filed" alerts "Already filed", and an empty reply alerts
     * please_enter_correct_text.
     */
    private void submitdata(String result) {
        String[] arr = result.replace("\n", "").trim().split("\\|");
        if (arr[0].equalsIgnoreCase("1"))
            showDialog(arr);
        else {
            if (arr.length > 1)
                GlobalValues.showAlertDialog(EnquiryActivity.this, arr[1]);
            else
                GlobalValues.showAlertDialog(EnquiryActivity.this, TextUtils.isEmpty(arr[0]) ? getString(R.string.please_enter_correct_text) : arr[0]);
        }
    }

    /**
     * Files the complaint with a GET request whose path segments are verificationCode, the digits,
     * complaintCode, the three intent codes and the description.
     */
    private class SubmitComplaint extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(EnquiryActivity.this);
            pd.setMessage(getString(R.string.please_wait));
            pd.setCancelable(false);
            pd.show();
            mLastClickTime = SystemClock.elapsedRealtime();
        }

        @Override
        protected String doInBackground(String... params) {
            String result = "";
            // Newlines become spaces, and spaces are the only characters percent-encoded. The
            // input filter on this field blocks characters such as '/', '?', '#' and '%' as they
            // are typed.
            String desc = txt_grievance_des.getText().toString().replaceAll("\n", " ").trim();
            String bank_aadhaar = txt_bank_aadhaar.getText().toString();
            // "0" stands in for the digits so that this path segment is never empty while
            // verification is hidden.
            if (bank_aadhaar.isEmpty())
                bank_aadhaar = "0";
            String url = "https://mobileapp.service.example/service1.svc/File_COMPLAINT/" +
                    verificationCode + "/" + bank_aadhaar + "/" + complaintCode
                    + "/" + getIntent().getStringExtra("factory_code")
                    + "/" + getIntent().getStringExtra("village_code")
                    + "/" + getIntent().getStringExtra("farmer_code")
                    + "/" + desc.replaceAll(" ", "%20").trim();

            try {
                result = SimpleHttpClient.executeHttpGet(url, prefs.getdefaultTime());
                // The non-greedy pattern deletes every "<...>" run, even across newlines, so
                // "<string>1|a#b</string>" becomes "1|a#b".
                result = result.replaceAll("<(.|\n)*?>", "");
            } catch (Exception e) {
                // On failure the progress dialog is dismissed and a toast is shown. result stays
                // "", so onPostExecute sees pd not showing and passes "" straight to submitdata.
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
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Keeps the progress dialog up for at least getShowTime milliseconds after
            // onPreExecute. For example, with a show time of 1500 and a 400 ms request, the diff
            // is 400, so dismissal and submitdata wait another 1100 ms.
            if (pd != null) {
                if (pd.isShowing()) {
                    long now = SystemClock.elapsedRealtime();
                    long diff = now - mLastClickTime;
                    // getShowTime is parsed as a long each time, so a non-numeric value throws
                    // NumberFormatException.
                    if (diff < Long.parseLong(prefs.getShowTime())) {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                pd.dismiss();
                                submitdata(result);
                            }
                        }, Long.parseLong(prefs.getShowTime()) - diff);
                    } else {
                        pd.dismiss();
                        submitdata(result);
                    }
                } else
                    submitdata(result);
            } else {
                submitdata(result);
            }
        }
    }

    /**
     * Loads the grievance options from Fill_Complaint using the factory, village and farmer codes
     * and hands the stripped reply, or "" on error, to setData.
     */
    private class GetComplaint extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Replaces the shared pd field, so pd always refers to whichever task started last.
            pd = new ProgressDialog(EnquiryActivity.this);
            pd.setMessage(getString(R.string.please_wait));
            pd.setCancelable(false);
            pd.show();
            mLastClickTime = SystemClock.elapsedRealtime();
        }

        @Override
        protected String doInBackground(String... params) {
            String result = "";
            String url = "https://mobileapp.service.example/service1.svc/Fill_Complaint/" + getIntent().getStringExtra("factory_code")
                    + "/" + getIntent().getStringExtra("village_code")
                    + "/" + getIntent().getStringExtra("farmer_code");

            try {
                result = SimpleHttpClient.executeHttpGet(url, prefs.getdefaultTime());
                result = result.replaceAll("<(.|\n)*?>", "");
            } catch (Exception e) {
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
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (pd != null) {
                if (pd.isShowing()) {
                    long now = SystemClock.elapsedRealtime();
                    long diff = now - mLastClickTime;
                    // Uses the same minimum-display timing as SubmitComplaint, measured from this
                    // task's own onPreExecute.
                    if (diff < Long.parseLong(prefs.getShowTime())) {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                pd.dismiss();
                                setData(result);
                            }
                        }, Long.parseLong(prefs.getShowTime()) - diff);
                    } else {
                        pd.dismiss();
                        setData(result);
                    }
                } else
                    setData(result);
            } else {
                setData(result);
            }
        }
    }
}
