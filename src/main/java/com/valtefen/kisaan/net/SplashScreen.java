/*
 * Runs the app's startup screen, from the permission prompt through to the first real screen. It
 * clears temporary farmer rows, reads the registration flag and asks for READ_PHONE_STATE. After a
 * 4-second delay it records the device id and mobile number, prompting for the number if none is
 * stored. Registered users then fetch the factory expiry date, which chains into the version
 * check; unregistered users go straight to the version check. The '#'-separated version reply is
 * saved into AppsPrefs and either shows an update dialog or passes control to Dashboard or
 * MainActivity. Most failures fall back to nextActivity, which reads the shared register_status.
 */
package com.valtefen.kisaan.net;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.valtefen.kisaan.net.database.DbHelper;
import com.valtefen.kisaan.net.database.FarmerData;
import com.valtefen.kisaan.net.utils.AppsPrefs;
import com.valtefen.kisaan.net.utils.GlobalValues;
import com.valtefen.kisaan.net.utils.SimpleHttpClient;
import com.valtefen.kisaan.net.view.Dashboard;
import com.e.ganna.net.R;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.Objects;
import java.util.TimerTask;

public class SplashScreen extends AppCompatActivity {

    /**
     * Created in values(); every server path dismisses it if showing before it navigates or opens
     * a dialog.
     */
    ProgressDialog pd;
    /**
     * Request code sent with requestPermissions and matched again in onRequestPermissionsResult.
     */
    private static final int REQUEST_PERMISSIONS = 20;
    AppsPrefs prefs;
    TextView version_name;
    /**
     * Set in initViews to the versionName with a leading space and dots removed, e.g. "1.2.3"
     * becomes " 123"; CheckAppUpdate trims it before putting it in the request path.
     */
    private String current_version = "";
    DbHelper db;
    /**
     * Public static, so both values outlive this activity instance. default_manual_version comes
     * from prefs when registered, else "0". updated_manual_version is the server's manual version
     * without dots.
     */
    public static String updated_manual_version = "",default_manual_version = "";
    private String imei = "";
    /**
     * hit_apk_version holds the version with dots turned into "$", e.g. " 1.2.3" trimmed to
     * "1$2$3"; mobile_no holds the SIM or typed number under check.
     */
    private String hit_apk_version = "",mobile_no = "";
    /**
     * Read once in values(); it picks the expiry-date path in startServerChecks and Dashboard over
     * MainActivity in nextActivity.
     */
    boolean register_status;
    /**
     * Counts presses of Retry in the permission-denied dialog; once above zero, that dialog offers
     * app settings instead of another request.
     */
    int retry = 0;
    /**
     * Fields of the last version reply after splitting on '#'; indexes are read in
     * CheckAppUpdate.onPostExecute.
     */
    String[] update;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        version_name = findViewById(R.id.version_value);
        removeStatusBar();
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
        // Topic subscription runs asynchronously and startup does not wait for it; the listener
        // reads isSuccessful but does not act on the result.
        FirebaseMessaging.getInstance().subscribeToTopic("all")
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        task.isSuccessful();
                    }
                });
        // Starts the chain values, checkPermission, initViews, readDeviceIdAndMobileNo and then
        // the server checks.
        values();
    }//onCreate


    /**
     * Prepares prefs, database and progress dialog, then asks for permission. checkPermission must
     * come last, because initViews and everything after it use prefs and db.
     */
    private void values() {
        prefs = new AppsPrefs(this);
        db = new DbHelper(this);
        pd = new ProgressDialog(SplashScreen.this);
        // A failure to clear temporary farmer rows is only printed, so startup still continues.
        try {
            db.deleteTemFarmer();
        } catch (Exception e) {
            e.printStackTrace();
        }
        register_status = prefs.getRegisterStaus();
        // Unregistered users get manual version "0", so any server manual version compares as
        // newer by string content.
        if (register_status) {
            default_manual_version = prefs.getUser_Manual_Version();
        } else {
            default_manual_version = "0";
        }
        checkPermission();
    }//values

    /**
     * Reads the installed versionName and, after a 4000 ms splash delay, moves on to
     * readDeviceIdAndMobileNo. It runs on the main thread, so the no-argument Handler posts back
     * to the main looper.
     */
    private void initViews() {
        Handler handler = new Handler();
        try {
            String version = " " + getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            version_name.setText(version);
            current_version = version;
            // Built from the untrimmed " x.y.z" string and trimmed after the replacement, so the
            // leading space is dropped.
            hit_apk_version = version.replace(".", "$").trim();
            prefs.setCurrent_version(current_version);
            // Dots are removed only after the dotted form has been saved to prefs.
            current_version = current_version.replace(".", "");
            // TimerTask implements Runnable, which is why Handler.postDelayed accepts it here.
            handler.postDelayed(new TimerTask() {
                @Override
                public void run() {
                    readDeviceIdAndMobileNo();
                }
            }, 4000);
        } catch (PackageManager.NameNotFoundException e) {
            // If this package's info cannot be found, MainActivity opens after the same delay,
            // whatever the registration state.
            handler.postDelayed(new TimerTask() {
                @Override
                public void run() {
                    Intent i = new Intent(getApplicationContext(), MainActivity.class);
                    i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(i);
                    finish();
                }
            }, 4000);
        }
    }//initViews

    //read device id and mobile number, then continue startup
    @SuppressLint("HardwareIds")
    private void readDeviceIdAndMobileNo() {
        // Returns at once if READ_PHONE_STATE is not held. Any exception thrown in the outer try
        // jumps to nextActivity, skipping the server checks.
        TelephonyManager tManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        try {
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED)
                return;
            try {
                // getDeviceId is only called up to API 28 (P). Newer versions, an empty id or any
                // exception all store "0" as the IMEI.
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
                    imei = Objects.requireNonNull(tManager).getDeviceId();
                    if(TextUtils.isEmpty(imei))
                        prefs.setIMEI("0");
                    else
                        prefs.setIMEI(imei);
                } else {
                    prefs.setIMEI("0");
                }
            } catch (Exception e) {
                prefs.setIMEI("0");
            }
            mobile_no = tManager.getLine1Number();
            // The SIM number is considered only when no number is stored yet; a stored number goes
            // straight to the network check below.
            if(prefs.getMobileNo().equals("") || prefs.getMobileNo().isEmpty()){
                if(GlobalValues.isNullOrBlank(mobile_no)){
                    EnterMobileNoDialog();
                }else{
                    // A SIM number must match Patterns.PHONE and be exactly 10 characters long.
                    // For example, "9876543210" passes, while "+919876543210" matches the pattern
                    // but has 13 characters, so a toast shows and the entry dialog opens.
                    if (Patterns.PHONE.matcher(mobile_no).matches()){
                        if(mobile_no.length()==10){
                            prefs.setMobileNo(mobile_no);
                            // Without a network connection the alert's click finishes the
                            // activity, so startup ends there.
                            if (GlobalValues.isNetworkAvailable(SplashScreen.this)) {
                                startServerChecks();
                            } else {
                                GlobalValues.showNetworkAlertDialog(SplashScreen.this,getString(R.string.network_unavailable), new GlobalValues.IClick() {
                                    @Override
                                    public void iClick() {
                                        finish();
                                    }
                                });
                            }
                        }else{
                            Toast.makeText(getApplicationContext(), getString(R.string.enter_correct_mobile_no), Toast.LENGTH_SHORT).show();
                            EnterMobileNoDialog();
                        }

                    }
                    else{
                        Toast.makeText(getApplicationContext(), getString(R.string.enter_correct_mobile_no), Toast.LENGTH_SHORT).show();
                        EnterMobileNoDialog();
                    }

                }
            }else{
                if (GlobalValues.isNetworkAvailable(SplashScreen.this)) {
                    startServerChecks();
                } else {
                    GlobalValues.showNetworkAlertDialog(SplashScreen.this,getString(R.string.network_unavailable), new GlobalValues.IClick() {
                        @Override
                        public void iClick() {
                            finish();
                        }
                    });
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            nextActivity();
        }
    }//readDeviceIdAndMobileNo

    /**
     * Public entry into the server phase, called from readDeviceIdAndMobileNo and from the
     * mobile-number dialog.
     */
    public void startServerChecks() {
        try {
            String status = "TRUE";
            status = status.replace("\n", "").trim();
            // status is the constant "TRUE", so none of these codes match and the registration
            // branch below runs.
            if(status.equals("101") || status.equals("103") || status.equals("105") || status.equals("106") || status.equals("") || status.equals("null")){
                if(pd!=null){
                    if(pd.isShowing()){
                        pd.dismiss();
                    }
                }
                nextActivity();
            }
            else{
                // Registered users run FacExpDateTask first, which in turn starts CheckAppUpdate;
                // unregistered users start CheckAppUpdate directly.
                if (register_status) {
                    if (GlobalValues.isNetworkAvailable(SplashScreen.this)) {
                        new FacExpDateTask().execute(prefs.getfcode().trim());
                    } else {
                        GlobalValues.showNetworkAlertDialog(SplashScreen.this,getString(R.string.network_unavailable), new GlobalValues.IClick() {
                            @Override
                            public void iClick() {
                                finish();
                            }
                        });
                    }

                } else {
                    if (GlobalValues.isNetworkAvailable(SplashScreen.this)) {
                        new CheckAppUpdate().execute(current_version);
                        // The flag is set on the UI thread just after the task is queued, not
                        // after it completes.
                        GlobalValues.api_flag = "true";
                    } else {
                        GlobalValues.showNetworkAlertDialog(SplashScreen.this,getString(R.string.network_unavailable), new GlobalValues.IClick() {
                            @Override
                            public void iClick() {
                                finish();
                            }
                        });
                    }
                }
            }

        } catch (Exception e) {
            if (pd != null) {
                if (pd.isShowing()) {
                    pd.dismiss();
                }
            }
            nextActivity();
        }
    }

    //launch Main or Dashboard screen
    private void nextActivity(){
        // Several paths can call this more than once. For example, a failed request posts
        // nextActivity from doInBackground, and onPostExecute then fails on the empty reply and
        // calls it again. The isFinishing check makes the second call return.
        if (isFinishing())
            return;
        if (register_status){
            Intent intent = new Intent(getApplicationContext(), Dashboard.class);
            // Tells Dashboard that it was opened from the splash screen.
            intent.putExtra("isSplash",true);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // CLEAR_TOP plus NEW_TASK, followed by finish(), keeps the splash screen out of the
            // back stack.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            finish();
        }
        else{
            Intent intent1 = new Intent(getApplicationContext(), MainActivity.class);
            intent1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent1);
            finish();
        }
    }

    //Check App Update
    private class CheckAppUpdate extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            String result = "";
            // Overwrites the shared field with the same value it was passed from the UI thread.
            current_version = params[0];
            String Url = "http://api.farmservice.example/service1.svc/Version_details1/" + current_version.trim();
            try {
                result = SimpleHttpClient.executeHttpGet1(Url);
                // Strips anything between angle brackets, e.g. "<string>NO UPDATE
                // AVAILABLE#6#...</string>" becomes "NO UPDATE AVAILABLE#6#...".
                result = result.replaceAll("<(.|\n)*?>", "");

            } catch (Exception e) {
                if (pd != null) {
                    if (pd.isShowing()) {
                        pd.dismiss();
                    }
                }
                SplashScreen.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        nextActivity();
                    }
                });
            }
            return result;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            try {
                String val = "";
                s = s.replace("\n", "").trim();
                // Field layout: 0 status, 1 server update hours, 3 ads interval, 5 grower count, 6
                // latest version, 7 ads time, 8 server time, 9 manual URL, 10 manual version, 11
                // service interval, 12 HTTP timeout. Fields 2 and 4 are not read.
                update = s.split("#");
                val = update[0].trim();

                String serverUpdateHours = update[1];
                String adsInterval = update[3];
                String noOfGrower = update[5];
                String latestVersion = update[6];
                String latestAdsDatetime = update[7];
                String serverDatetime = update[8];
                String userManualUrl = update[9];
                String userManualVersion = update[10];
                String serviceInterval = update[11];
                String httpTimeout = update[12];

                // Fields 13 to 18 are optional. 13 to 16 keep their previous prefs values when
                // absent, while 17 and 18 fall back to a single space.
                if(update.length > 13){
                    prefs.setShowDashTime(update[13]);
                }
                if(update.length > 14){
                    prefs.setUpdateDate(update[14]);
                }
                if(update.length > 15){
                    prefs.setUpdateTime(update[15]);
                }
                if (update.length > 16) {
                    String val_kisanAds = update[16];
                    // Only "1" turns the ads on; "0" or any other text turns them off.
                    if (val_kisanAds.trim().equals("0")) {
                        prefs.setShow_kis_ads(false);
                    } else if (val_kisanAds.trim().equals("1")) {
                        prefs.setShow_kis_ads(true);
                    }
                    else{
                        prefs.setShow_kis_ads(false);
                    }
                }

                if (update.length > 17) {
                    if(!TextUtils.isEmpty(update[17]))
                        prefs.setKis_ads_msg_en(update[17]);
                    else
                        prefs.setKis_ads_msg_en(" ");
                } else {
                    prefs.setKis_ads_msg_en(" ");
                }

                if (update.length > 18) {
                    if(!TextUtils.isEmpty(update[18]))
                        prefs.setKis_ads_msg_hi(update[18]);
                    else
                        prefs.setKis_ads_msg_hi(" ");
                } else {
                    prefs.setKis_ads_msg_hi(" ");
                }

                // The show time is reset to "0" on every successful parse.
                prefs.setShowTime("0");

                prefs.setlatest_adsdatetime(latestAdsDatetime);
                prefs.setServerUpdateTime(serverUpdateHours);
                prefs.setAddsTimeInterwal(adsInterval);
                prefs.setNoOfGrower(noOfGrower);
                prefs.setUpdated_version(latestVersion);
                prefs.setUser_Manual(userManualUrl);

                // Trimmed before parsing. A non-numeric interval throws NumberFormatException,
                // which lands in the catch and navigates on without saving the fields below.
                prefs.setSystemService_TimeInterwal(Integer.parseInt(serviceInterval.trim()));

                prefs.setServerDatetime(serverDatetime);

                // Parsed without trimming, so a value such as " 30" throws and ends in the catch;
                // the parsed value becomes the timeout FacExpDateTask reads from prefs.
                int default_time = Integer.parseInt(httpTimeout);
                prefs.setdefaultTime(default_time);
                // Dots are removed so the version can be compared with default_manual_version,
                // e.g. "2.1" becomes "21".
                updated_manual_version = userManualVersion.replace(".", "");
                if(s.equals("") || s.equals("101") || s.equals("103") || s.equals("105") || s.equals("106")){
                    if(pd!=null){
                        if(pd.isShowing()){
                            pd.dismiss();
                        }
                    }
                    nextActivity();
                }
                else{
                    if (GlobalValues.isNetworkAvailable(SplashScreen.this)) {
                        // The status must match exactly after trimming. "NO UPDATE AVAILABLE"
                        // navigates on, "UPDATE AVAILABLE" shows the dialog, and any other status
                        // text leaves the splash screen as it is.
                        if (val.equals("NO UPDATE AVAILABLE")) {
                            if (pd != null) {
                                if (pd.isShowing()) {
                                    pd.dismiss();
                                }
                            }
                            nextActivity();
                        } else if (val.equals("UPDATE AVAILABLE")) {
                            if (pd != null) {
                                if (pd.isShowing()) {
                                    pd.dismiss();
                                }
                            }
                            // The dialog text comes from the apk string resource rather than from
                            // the reply.
                            String apk = getString(R.string.apk);
                            versionUpdateDialog(apk);
                        }
                    }else {
                        GlobalValues.showNetworkAlertDialog(SplashScreen.this,getString(R.string.network_unavailable), new GlobalValues.IClick() {
                            @Override
                            public void iClick() {
                                finish();
                            }
                        });
                    }
                }

            } catch (Exception e) {
                if (pd != null) {
                    if (pd.isShowing()) {
                        pd.dismiss();
                    }
                }
                nextActivity();
            }
        }
    }//check apk version

    //get factory expiry date
    private class FacExpDateTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            String result = "";
            String factory_code = params[0];
            String Url = "http://api.farmservice.example/service1.svc/GetFactoryExpiryDate1/" + factory_code.trim();
            try {
                result = SimpleHttpClient.executeHttpGet(Url, prefs.getdefaultTime());
                result = result.replaceAll("<(.|\n)*?>", "");
            } catch (Exception e) {
                if (pd != null) {
                    if (pd.isShowing()) {
                        pd.dismiss();
                    }
                }
                SplashScreen.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        nextActivity();
                    }
                });
            }
            return result;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            try {
                s = s.replace("\n", "").trim();
                // The record is split on "@@". Only the first field is compared with the error
                // codes, except "102", which is searched for anywhere in the whole reply.
                String msg[] = s.split("@@");
                if (msg[0].equals("101") || s.contains("102") || msg[0].equals("103") || msg[0].equals("104") || msg[0].equals("105") || msg[0].equals("106")) {
                    if (pd != null) {
                        if (pd.isShowing()) {
                            pd.dismiss();
                        }
                    }
                    nextActivity();
                } else if (s.equals("") || s.equals("null") || s.equals("nodata")) {
                    if (pd != null) {
                        if (pd.isShowing()) {
                            pd.dismiss();
                        }
                    }
                    nextActivity();
                } else {
                    //update factory expiry date
                    String factory_expiry_date = msg[6];
                    // The outcome is only logged; the version check runs whether or not the row
                    // was updated.
                    if (db.updateFactoryExpiryDate(new FarmerData(prefs.getfcode().trim(), prefs.getvcode().trim(), prefs.getfarmerCode().trim(), msg[0], msg[1], msg[2], msg[4], msg[5], factory_expiry_date))) {
                        Log.e("update ", "Factory expiry date update successfully......");
                    } else {
                        Log.e("update ", "Factory expiry date not update ......");
                    }

                    if (GlobalValues.isNetworkAvailable(SplashScreen.this)) {
                        new CheckAppUpdate().execute(current_version);
                        GlobalValues.api_flag = "true";
                    } else {
                        GlobalValues.showNetworkAlertDialog(SplashScreen.this,getString(R.string.network_unavailable), new GlobalValues.IClick() {
                            @Override
                            public void iClick() {
                                finish();
                            }
                        });
                    }
                }
            } catch (Exception e) {
                if (pd != null) {
                    if (pd.isShowing()) {
                        pd.dismiss();
                    }
                }
                nextActivity();
            }
        }
    }

    //mobile number entry dialog
    private void EnterMobileNoDialog() {
        final Dialog dialog = new Dialog(SplashScreen.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Inflated with a null parent, then handed to the dialog as its content view.
        View dialogView = Objects.requireNonNull((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.mobileno_dialog, null, false);
        // Touches outside do not close the dialog, but setCancelable is not called, so the back
        // key can still close it.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(dialogView);
        Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        final EditText txtMobile = dialog.findViewById(R.id.txt_mobile);
        Button btnOk = dialog.findViewById(R.id.btn_ok);
        btnOk.setClickable(true);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mobile_no = txtMobile.getText().toString();
                // Accepts exactly 10 characters that also match Patterns.PHONE; otherwise a toast
                // shows and the dialog stays open for another try.
                if((!mobile_no.equals(""))&&(mobile_no.length()==10)){

                    if (Patterns.PHONE.matcher(mobile_no).matches()){
                        // The number is saved before the network check, so it is already stored
                        // the next time readDeviceIdAndMobileNo runs.
                        prefs.setMobileNo(mobile_no);
                        if (GlobalValues.isNetworkAvailable(SplashScreen.this)) {
                            dialog.dismiss();
                            startServerChecks();
                        } else {
                            dialog.dismiss();
                            GlobalValues.showNetworkAlertDialog(SplashScreen.this,getString(R.string.network_unavailable), new GlobalValues.IClick() {
                                @Override
                                public void iClick() {
                                    finish();
                                }
                            });
                        }
                    }
                    else{
                        Toast.makeText(getApplicationContext(), getString(R.string.enter_correct_mobile_no), Toast.LENGTH_SHORT).show();
                    }

                }else{
                    Toast.makeText(getApplicationContext(), getString(R.string.enter_correct_mobile_no), Toast.LENGTH_SHORT).show();
                }


            }
        });
        dialog.show();
    }

    //show version update dialog
    private void versionUpdateDialog(String msg) {
        final Dialog dialog = new Dialog(SplashScreen.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View dialogView = Objects.requireNonNull((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.dialog_ok, null, false);
        dialog.setCanceledOnTouchOutside(false);
        // With both cancel paths turned off, the button is the only way to close this dialog.
        dialog.setCancelable(false);
        dialog.setContentView(dialogView);
        Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        TextView msgBoxTitle = dialog.findViewById(R.id.txt_dialog_message);
        msgBoxTitle.setText(msg);
        Button dialogButton = dialog.findViewById(R.id.btn_ok);
        dialogButton.setText(R.string.update_now);
        dialogButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The splash activity is not finished here, so it remains behind whatever
                // goToPlayStory opens.
                dialog.dismiss();
                GlobalValues.goToPlayStory(getPackageName(),SplashScreen.this);
            }
        });
        dialog.show();
    }//versionUpdateDialog

    //================================permission related methods Start ======================================//
    private void checkPermission() {
        try {
            // Runtime permission requests exist only from API 23 (M). Below that the permission is
            // granted at install time, so initViews runs directly.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (checkSelfPermission(Manifest.permission.READ_PHONE_STATE)
                        != PackageManager.PERMISSION_GRANTED) {
                    requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE}, REQUEST_PERMISSIONS);
                } else {
                    initViews();
                }
            } else {
                initViews();
            }
        } catch (ActivityNotFoundException activityExp) {
            activityExp.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull final String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == REQUEST_PERMISSIONS) {
            boolean isPermission = true;
            for (int i = 0, len = permissions.length; i < len; i++) {
                String permission = permissions[i];
                if (Manifest.permission.READ_PHONE_STATE.equals(permission) && grantResults[i] == PackageManager.PERMISSION_DENIED) {
                    isPermission = false;
                    break;
                }
            }
            if (!isPermission) {
                // After one Retry, a further denial switches to the Settings offer, because the
                // prompt may no longer appear.
                if (retry > 0) {
                    new AlertDialog.Builder(SplashScreen.this).setTitle(getString(R.string.permission_denied)).setMessage(getString(R.string.denied_msg))
                            .setPositiveButton(getString(R.string.settings), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent intent = new Intent();
                                    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                                    // The "package:" URI points the details screen at this app;
                                    // the splash screen finishes so that startup restarts when the
                                    // app is opened again.
                                    intent.setData(Uri.parse("package:" + getPackageName()));
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                                    startActivity(intent);
                                    finish();
                                }
                            }).setNegativeButton(getString(R.string.exit).toUpperCase(), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    finish();
                                }
                            }).show();
                } else {
                    new AlertDialog.Builder(SplashScreen.this).setTitle(getString(R.string.permission_denied)).setMessage(getString(R.string.denied_msg))
                            .setPositiveButton(getString(R.string.retry), new DialogInterface.OnClickListener() {
                                @RequiresApi(api = Build.VERSION_CODES.M)
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The runtime check matches the RequiresApi annotation, since
                                    // requestPermissions exists only from API 23.
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                        // Incremented before re-requesting, so the next denial
                                        // reaches the Settings branch.
                                        retry++;
                                        requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE}, REQUEST_PERMISSIONS);
                                    }
                                }
                            }).setNegativeButton(getString(R.string.exit).toUpperCase(), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    finish();
                                }
                            }).show();

                }
            } else {
                initViews();
            }
        }
    }
    //================================permission related methods End ======================================//

    private void removeStatusBar() {
        try {
            // Hides the status bar through the window flag, and onCreate also sets the fullscreen
            // UI visibility flag.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        // Sends the user to the home screen, finishes, then ends the process with System.exit(0),
        // so the delayed startup callbacks never run.
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();
        System.exit(0);
    }
}
