/*
 * Runs the home screen for registered growers. It reads stored grower rows through DbHelper and
 * the selected grower codes through AppsPrefs, shows the last-update time, and offers add, switch,
 * delete, language change, user manual and refresh actions. A refresh runs UpdateTask, whose
 * background call to getdetails walks every stored grower. For each one, updateGrowerData fetches
 * a delimited server response and writes it back with updateFarmer. The code, name and result
 * String fields are shared scratch state that onCreate, getdetails, updateGrowerData and the
 * dialogs all overwrite, so their contents depend on which ran last. Language switches, deletions
 * and successful updates restart the activity instead of updating views in place.
 */
package com.valtefen.kisaan.net;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valtefen.kisaan.net.database.DbHelper;
import com.valtefen.kisaan.net.database.FarmerData;
import com.valtefen.kisaan.net.utils.AppsPrefs;
import com.valtefen.kisaan.net.utils.GlobalValues;
import com.valtefen.kisaan.net.utils.LocaleHelper;
import com.valtefen.kisaan.net.view.AboutUs;
import com.valtefen.kisaan.net.view.Dashboard;
import com.valtefen.kisaan.net.view.SelectAddFarmerOption;
import com.e.ganna.net.R;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;

/**
 * Home activity. Its listeners, dialogs and two AsyncTasks all share the instance fields below,
 * and each screen change restarts the activity through refresh or setLocale.
 */
@SuppressWarnings({"ALL", "deprecation"})
public class MainActivity extends Activity {
    // Starts as the activity's resources. On API 24 and above, setLocale replaces it with the
    // resources of the locale-wrapped context, so the strings read through it follow the chosen
    // language.
    private Resources resources;
    // Language toggles. onCreate shows only the button for the language that is not active, and
    // each click handler hides itself and shows the other before restarting.
    private LinearLayout eng_bt, hindi_bt;
    private DbHelper mDBHelper;
    private ListView farmerList;
    private ArrayAdapter<String> farmerAdapter;
    // Delete-selection marker. Any item tap in the delete list sets it to 1.
    // showDeleteGrowerDialog and showDeleteAskDialog only go ahead while it is 1, and it goes back
    // to 0 after a checked row is processed.
    private int flag = 0;
    // Codes and names of the grower currently being handled. onCreate, getdetails,
    // showChangeGrowerDialog and the delete flow all overwrite them, and updateGrowerData reads
    // the name fields as they were left.
    private String factory_code = "", village_code = "", farmer_code = "", farmer_name = " " , father_name = " " , hfarmer_name = " ", hfather_name = " ";
    // Sections parsed from the last server response by updateGrowerData. They start as " " or ""
    // and keep their previous values whenever parsing fails before reaching them.
    private String stateName =" ",stateHName =" " ,farmer = "", seasonName = "", lastdate = "", lasttime = "", profile_result = " ", survey_plot_status_result = " ",
            survey_result = " ",  calendar_result = " ", supply_result = " ", receipt_result = " ", sms_result = " ", payment_info_result = " ",
            payment_details_result = " ", current_time = " ", nextdue_result = " ", current_date = " ";
    private String udtime = "",language = "";
    private TextView lastupdate;
    private ProgressDialog pd;
    // Becomes "true" only when onCreate finds at least one stored grower. The refresh, change and
    // delete handlers check it before doing anything.
    private String fstatus="false", getdetails_result = "",payment_loan_result;
    private AppsPrefs prefs;
    private String season_code = "";
    // Filled only when the response uses the longer layout for factory codes "22" and "33".
    // Otherwise they keep their earlier values and are still passed to FarmerData.
    private String  calendar1 = "",calendar2 = "";

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_layout);
        resources = getResources();
        eng_bt = findViewById(R.id.rb_english);
        hindi_bt = findViewById(R.id.rb_hindi);
        RelativeLayout add_farmer = findViewById(R.id.add_farmer);
        RelativeLayout change_farmer = findViewById(R.id.change_farmer);
        RelativeLayout delete_farmer = findViewById(R.id.delete_farmer);
        lastupdate = findViewById(R.id.lastupdate);
        RelativeLayout ref = findViewById(R.id.refresh);
        RelativeLayout aboutus_layout = findViewById(R.id.aboutus);
        ImageView exit = findViewById(R.id.exit);
        TextView help = findViewById(R.id.help);
        prefs = new AppsPrefs(getApplicationContext());
        mDBHelper = new DbHelper(this);
        // The stored "force_locale" value decides Hindi versus English everywhere in this class
        // through contains("hi"). An empty value means English.
        language = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("force_locale", "");
        // A failing season lookup is only logged, and season_code stays "".
        try {
            season_code = prefs.getseason();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The visible button offers the other language: Hindi shows the English button, and
        // anything else shows the Hindi button.
        if (language.contains("hi")) {
            eng_bt.setVisibility(View.VISIBLE);
        } else {

            hindi_bt.setVisibility(View.VISIBLE);
        }

        try {
            // Loads grower state only when the table holds at least one grower. With no rows,
            // fstatus stays "false", so refresh, change and delete only show the add-farmer hint.
            if(mDBHelper.getUserDataCount()>0) {

                // The saved codes are trimmed before comparison because stored rows are also
                // compared in trimmed form.
                factory_code = prefs.getfcode().trim();
                village_code = prefs.getvcode().trim();
                farmer_code = prefs.getfarmerCode().trim();
                // Every row whose trimmed codes equal the saved codes copies its untrimmed codes,
                // names and state names into the fields. If several rows match, the last one wins.
                for (FarmerData cn : mDBHelper.getUserData()) {
                    if (cn.getFactoryCode().trim().equals(factory_code) && cn.getVillageCode().trim().equals(village_code) && cn.getFarmerCode().trim().equals(farmer_code)) {
                        factory_code = cn.getFactoryCode();
                        village_code = cn.getVillageCode();
                        farmer_code = cn.getFarmerCode();
                        farmer_name = cn.getFarmerName();
                        father_name = cn.getFatherName();
                        hfarmer_name = cn.getHFarmerName();
                        hfather_name = cn.getHFatherName();
                        stateName= cn.getStateName();
                        stateHName = cn.getHStateName();
                    }

                }

                //current date and time
                if (prefs.getServerDatetime().contains("@")) {
                    // Server time stored as "date@time" is split on '@'; each part is trimmed and
                    // then parsed with the dd/MM/yyyy HH:mm:ss pattern below.
                    String[] servertime = prefs.getServerDatetime().split("@");
                    current_date = servertime[0].trim();
                    current_time = servertime[1].trim();
                } else {
                    // Otherwise the text before the first space is the date and the rest,
                    // including that space, is the time. A value without a space makes indexOf
                    // return -1, substring throws, and the outer catch skips the rest of this
                    // block.
                    current_date = prefs.getServerDatetime().substring(0, prefs.getServerDatetime().indexOf(" "));
                    current_time = prefs.getServerDatetime().substring(prefs.getServerDatetime().indexOf(" "), prefs.getServerDatetime().length());
                }


                // A parse failure throws ParseException. The rest of the block, including the
                // state-name lookup below, is then skipped, but the listeners are still attached.
                SimpleDateFormat dateformat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
                Date sdate = dateformat.parse(current_date + " " + current_time);
                // Only the last row returned supplies lastdate and lasttime, because each pass of
                // the loop overwrites them.
                List<FarmerData> lastUpdated = mDBHelper.getLastUpdatedDateTime();

                if (mDBHelper.getUserDataCount() > 0) {
                    fstatus = "true";
                    for (FarmerData cl : lastUpdated) {
                        udtime = cl.getCDate() + " , " + cl.getCTime();
                        lastdate = cl.getCDate();
                        lasttime = cl.getCTime();
                    }

                    // If hoursBetween returns 7 and getServerUpdateTime is "6", then 7 > 6 and
                    // UpdateTask starts on its own; a result of exactly 6 does not start it.
                    // Offline, only a toast is shown. A non-numeric threshold throws
                    // NumberFormatException into the generic catch.
                    if (GlobalValues.hoursBetween(dateformat.parse(lastdate + " " + lasttime), sdate) > Integer.valueOf(prefs.getServerUpdateTime())) {
                        if (GlobalValues.isNetworkAvailable(MainActivity.this)) {
                            new UpdateTask().execute();

                        } else {
                            Toast.makeText(getApplicationContext(),
                                    (resources.getString(R.string.network_unavailable)), Toast.LENGTH_SHORT).show();
                        }
                    }

                }

                // The factory status string is split on its separator; parts 1 and 2 replace both
                // state names. Fewer than three parts throws ArrayIndexOutOfBoundsException, which
                // the generic catch logs.
                String fact_qr_result=  mDBHelper.getFactQRStatus(prefs.getfcode().trim());
                String []fact_result =  fact_qr_result.split("aks@@##aks");
                stateName= fact_result[1];
                stateHName = fact_result[2];

            }

        }catch (ParseException p){
            // Parse and other failures are only logged. The fields keep whatever values they
            // reached, and the listener setup below still runs.
            p.printStackTrace();

        } catch (Exception e) {
            e.printStackTrace();

        }





        exit.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                GlobalValues.showExitDialog(resources.getString(R.string.exit_app), MainActivity.this);
            }
        });



        help.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The manual is kept as UserManual.pdf in a folder on external storage, and mkdirs
                // creates the folder path when it is missing.
                File sdCard = Environment.getExternalStorageDirectory();
                File dir = new File(sdCard.getAbsolutePath() + "/" + GlobalValues.user_manual_folder_path);
                dir.mkdirs();
                final File file = new File(dir, "UserManual.pdf");
                try {
                    // Manual versions from SplashScreen are compared as integers. When the server
                    // version is newer and the device is online, the local copy is deleted and
                    // downloaded again. Offline, the older local copy is opened. Non-numeric
                    // versions throw into the catch, which opens any existing copy.
                    if (Integer.parseInt(SplashScreen.default_manual_version) < Integer.parseInt(SplashScreen.updated_manual_version)) {
                        if (file.exists()) {
                            if (GlobalValues.isNetworkAvailable(MainActivity.this)) {
                                file.delete();
                                new UserManualTask().execute(prefs.getUser_Manual(), file.toString());
                            }else{
                                ShowPdf(file.toString());
                            }
                        } else {
                            if (GlobalValues.isNetworkAvailable(MainActivity.this)) {
                                new UserManualTask().execute(prefs.getUser_Manual(), file.toString());
                            } else {
                                Toast.makeText(getApplicationContext(), resources.getString(R.string.network_unavailable), Toast.LENGTH_SHORT).show();
                            }
                        }
                    } else {
                        // When the stored version is current, the local file opens directly and is
                        // downloaded only if it is absent.
                        if (file.exists()) {
                            ShowPdf(file.toString());
                        } else {
                            if (GlobalValues.isNetworkAvailable(MainActivity.this)) {
                                new UserManualTask().execute(prefs.getUser_Manual(), file.toString());
                            } else {
                                Toast.makeText(getApplicationContext(), resources.getString(R.string.network_unavailable), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }

                } catch(Exception e){
                    if (file.exists()) {
                        ShowPdf(file.toString());
                    }

                    e.printStackTrace();
                }

            }
        });



        findViewById(R.id.about_amity).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });


        //Language setting
        eng_bt.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switching to English stores language status "true". setLocale then restarts the
                // activity, and the restart shows the buttons again from the saved locale.
                eng_bt.setVisibility(View.GONE);
                hindi_bt.setVisibility(View.VISIBLE);
                prefs.setLanguageStatus("true");
                setLocale("en");

            }
        });

        hindi_bt.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switching to Hindi stores language status "false" and restarts through
                // setLocale.
                hindi_bt.setVisibility(View.GONE);
                eng_bt.setVisibility(View.VISIBLE);
                prefs.setLanguageStatus("false");
                setLocale("hi");

            }
        });


        ref.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A manual refresh needs both a network connection and at least one grower found
                // by onCreate.
                if (GlobalValues.isNetworkAvailable(MainActivity.this)) {
                    if (fstatus.equals("true")) {
                        new UpdateTask().execute();
                    } else {
                        Toast.makeText(getApplicationContext(), (getText(R.string.check_addfarmer)), Toast.LENGTH_SHORT).show();
                    }


                } else {
                    Toast.makeText(getApplicationContext(),
                            (resources.getString(R.string.network_unavailable)), Toast.LENGTH_SHORT).show();
                }
            }
        });
        add_farmer.setOnClickListener(
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (GlobalValues.isNetworkAvailable(MainActivity.this)) {
                            // The grower limit comes from prefs as a string. With a limit of "5"
                            // and 5 stored growers, the limit dialog appears, and its OK button
                            // opens the delete list so the user can make room. A non-numeric limit
                            // throws NumberFormatException out of the click handler.
                            int noOfGrower = Integer.valueOf(prefs.getNoOfGrower());
                            if (mDBHelper.getUserDataCount() >= noOfGrower) {
                                String dialog_message = resources.getString(R.string.delete_farmer_message);

                                showCustomDialog(dialog_message);
                            } else {
                                // Passes whichactivity "2" to the add-farmer option screen, and
                                // CLEAR_TOP removes any copy of that screen already above it in
                                // the task.
                                Intent intent = new Intent(getApplicationContext(), SelectAddFarmerOption.class);
                                intent.putExtra("whichactivity", "2");
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent);
                            }
                        } else {
                            Toast.makeText(getApplicationContext(), (resources.getString(R.string.network_unavailable)), Toast.LENGTH_SHORT).show();
                        }
                    }
                }

        );

        change_farmer.setOnClickListener(
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (GlobalValues.isNetworkAvailable(MainActivity.this)) {
                            // Switching growers requires a network connection and at least one
                            // stored grower, the same checks as delete.
                            if (fstatus.equals("true")) {
                                try {
                                    showChangeGrowerDialog();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else {
                                Toast.makeText(getApplicationContext(), (getText(R.string.check_addfarmer)), Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(getApplicationContext(), (resources.getString(R.string.network_unavailable)), Toast.LENGTH_SHORT).show();
                        }
                    }
                }
        );

        delete_farmer.setOnClickListener(
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (GlobalValues.isNetworkAvailable(MainActivity.this)) {
                            if (fstatus.equals("true")) {
                                try {
                                    showDeleteGrowerDialog();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else {
                                Toast.makeText(getApplicationContext(), (getText(R.string.check_addfarmer)), Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(getApplicationContext(), (resources.getString(R.string.network_unavailable)), Toast.LENGTH_SHORT).show();
                        }
                    }
                }
        );

        aboutus_layout.setOnClickListener(new OnClickListener(){
            @Override
            public void onClick(View v){
                if (GlobalValues.isNetworkAvailable(MainActivity.this)) {
                    // Opens AboutUs with whichactivity1 "5" and finishes this screen, so going
                    // back from AboutUs does not return to this instance.
                    Intent intent = new Intent(getApplicationContext(), AboutUs.class);
                    intent.putExtra("whichactivity1", "5");
                    startActivity(intent);
                    finish();

                }else{
                    Toast.makeText(getApplicationContext(),
                            (resources.getString(R.string.network_unavailable)), Toast.LENGTH_SHORT).show();                }
            }
        });

    }

    //-----------------------------------------------------------getdetails-------------------------------------------------------------------//
    private String getdetails() {

        // Runs on UpdateTask's background thread. It first flattens every stored grower into one
        // '#'-joined string, then splits each string back into the shared fields and calls
        // updateGrowerData once per grower.
        List<String> farmerdata = new ArrayList<>();
        for (FarmerData cn : mDBHelper.getAllFarmerData()) {
            // Each field has to be free of '#' and the last one non-empty. The string is split
            // back on '#', and split drops trailing empty strings, so an empty season name leaves
            // nine parts and farmers[9] throws.
            farmer= cn.getFactoryCode()+"#"+ cn.getVillageCode()+"#"+cn.getFarmerCode()+"#"+ cn.getFarmerName()+"#"+ cn.getFatherName()+"#"+ cn.getHFarmerName()+"#"+ cn.getHFatherName()+"#"+ cn.getStateName() +"#"+ cn.getHStateName()+"#"+ cn.getSeasonName();
            farmerdata.add(farmer);
        }
        String result = "";
        // Stops at the first "nointernet", "error" or "failure" and returns it. Otherwise it
        // returns the last grower's result, and an empty table returns "", which UpdateTask's
        // switch ignores.
        for (int l = 0; l < farmerdata.size(); l++) {
            farmer = farmerdata.get(l);
            String []farmers = farmer.split("#");
            factory_code = farmers[0];
            village_code = farmers[1];
            farmer_code = farmers[2];
            farmer_name = farmers[3];
            father_name = farmers[4];
            hfarmer_name = farmers[5];
            hfather_name = farmers[6];
            stateName = farmers[7];
            stateHName = farmers[8];
            seasonName = farmers[9];
            String imei_no = prefs.getIMEI();
            // Dots in the app version become '$' so the version can be a URL path segment; "1.2.3"
            // is sent as "1$2$3".
            String version = prefs.getCurrent_version().replace(".", "$").trim();

            // The code arguments are passed explicitly, but updateGrowerData reads the name and
            // state fields just set above, so these assignments must come first.
            result = updateGrowerData(factory_code, village_code, farmer_code, seasonName, imei_no, version);
            if (result.equals("nointernet") || result.equals("error") || result.equals("failure")) {
                return result;
            }
        }
        return result;
    }

    //---------------------------------------------------Fetch Grower UpdateGrower----------------------------------------//
    private String updateGrowerData(String factory_code, String village_code, String farmer_code, String seasoncode, String imei_no, String versionCode) {
        // Builds the request URL from path segments in a fixed order: season, factory, village,
        // farmer, IMEI, then the '$'-encoded version.
        String url = "http://mobileapp.growerportal.example/service1.svc/FetchGrowerData4/" + seasoncode + "/" + factory_code + "/" + village_code + "/" + farmer_code + "/" + imei_no + "/" + versionCode.trim();

        if (GlobalValues.isNetworkAvailable(MainActivity.this)) {
            // The response from check_url, which uses the timeout from prefs, has its newlines
            // removed and is trimmed so that bare status codes match the cases below exactly.
            String result_string_updateGrower = GlobalValues.check_url(url, prefs.getdefaultTime());
            result_string_updateGrower = result_string_updateGrower.replace("\n", "").trim();
            // Response codes 101, 102, 105, 106 and the text "error" all give "error". Code 107
            // gives "success" without writing anything. Any other text is treated as a data
            // payload.
            switch (result_string_updateGrower) {
                case "101":
                case "102":
                case "105":
                case "106":
                case "error":
                    getdetails_result = "error";
                    break;
                case "107":
                    getdetails_result = "success";
                    break;
                default:
                    try {
                        // Section layout: 0 profile, 1 "status@date@time", 2 survey, 3 calendar.
                        // Factory "22" or "33" then has two extra calendar sections at 4 and 5,
                        // which moves supply from 4 to 6. The update code is read first from the
                        // last index (13 or 11), so a response that is too short throws before any
                        // field changes.
                        String[] updates = result_string_updateGrower.split("AKSAmity@@@@@@@@@@Software");
                        String udateCode = updates[(factory_code.equals("22")) || (factory_code.equals("33")) ? 13 : 11];
                        profile_result = updates[0].replace("\n", "").trim();
                        String date_result = updates[1].replace("\n", "").trim();
                        // Section 1 holds three '@'-separated parts: plot status, server date and
                        // server time.
                        String[] date = date_result.split("@");
                        survey_plot_status_result = date[0];
                        current_date = date[1];
                        current_time = date[2];
                        survey_result = updates[2].replace("\n", "").trim();
                        calendar_result = updates[3].replace("\n", "").trim();
                        if ((factory_code.equals("22"))||(factory_code.equals("33"))) {
                            calendar1 = updates[4].replace("\n", "").trim();
                            calendar2 = updates[5].replace("\n", "").trim();
                            supply_result = updates[6].replace("\n", "").trim();
                            nextdue_result = updates[7].replace("\n", "").trim();
                            receipt_result = updates[8].replace("\n", "").trim();
                            sms_result = updates[9].replace("\n", "").trim();
                            payment_info_result = updates[10].replace("\n", "").trim();
                            payment_details_result = updates[11].replace("\n", "").trim();
                            payment_loan_result = updates[12].replace("\n", "").trim();

                        } else {
                            supply_result = updates[4].replace("\n", "").trim();
                            nextdue_result = updates[5].replace("\n", "").trim();
                            receipt_result = updates[6].replace("\n", "").trim();
                            sms_result = updates[7].replace("\n", "").trim();
                            payment_info_result = updates[8].replace("\n", "").trim();
                            payment_details_result = updates[9].replace("\n", "").trim();
                            payment_loan_result = updates[10].replace("\n", "").trim();
                        }
                        // The FarmerData argument order must match the constructor exactly. The
                        // row combines the names getdetails left in the fields with the sections
                        // parsed above.
                        DbHelper dbHelper = new DbHelper(getApplicationContext());
                        boolean result_data = dbHelper.updateFarmer(new FarmerData(udateCode, farmer_name, father_name, hfarmer_name, hfather_name, farmer_code, village_code, factory_code,stateName, stateHName, seasoncode, profile_result, survey_plot_status_result, survey_result, calendar_result, supply_result, receipt_result, sms_result, payment_info_result, payment_details_result, current_time, current_date,payment_loan_result,nextdue_result,calendar1,calendar2));

                        // Whether the database write succeeds or not, udtime takes the server date
                        // and time from the response.
                        if (result_data) {
                            getdetails_result = "success";
                            udtime = current_date + "," + current_time;

                        } else {
                            getdetails_result = "failure";
                            udtime = current_date + "," + current_time;
                        }
                    } catch (Exception e) {
                        // Any parsing failure, such as a missing section or a missing '@' part,
                        // gives "failure". Fields already assigned keep their new values.
                        getdetails_result = "failure";
                        udtime = current_date + "," + current_time;
                    }
                    break;
            }
        } else {
            // Offline, nothing is requested and getdetails stops at this grower.
            getdetails_result = "nointernet";
        }
        return getdetails_result;
    }

    //--------------------------------------------------------------------------------------------------------------------------//
    private void showCustomDialog(final String dialog_message) {
        // Shown when the grower limit is reached. OK closes it and opens the delete list, and
        // Cancel only closes it.
        final Dialog dialog = new Dialog(MainActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // requireNonNull turns a missing inflater service into an immediate NullPointerException
        // instead of a later failure.
        LayoutInflater inflater = Objects.requireNonNull((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE));
        @SuppressLint("InflateParams") View layout = inflater.inflate(R.layout.dialog_ok_cancel, null, false);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(layout);
        // A transparent window background lets the inflated layout's own background and shape
        // show.
        Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        TextView message_text = dialog.findViewById(R.id.txt_dialog_message);
        message_text.setText(dialog_message);
        Button btn_ok = dialog.findViewById(R.id.btn_ok);
        Button btn_cancel = dialog.findViewById(R.id.btn_cancel);
        btn_ok.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
                showDeleteGrowerDialog();
            }
        });

        btn_cancel.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    //-----------------------------------------------Delete Grower Dialog Ask-----------------------------//
    private void showDeleteAskDialog() {
        // Confirmation step opened by the delete list's button. It reads the checked rows from
        // farmerList, which must still be the delete dialog's list.
        final Dialog dialog = new Dialog(MainActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LayoutInflater inflater = Objects.requireNonNull((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE));
        @SuppressLint("InflateParams") final View layout = inflater.inflate(R.layout.delete_growerpopup_dialog, null, false);
        dialog.setCanceledOnTouchOutside(true);

        dialog.setContentView(layout);
        Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        Button btn_ok_popup = dialog.findViewById(R.id.btn_ok);
        Button btn_cancel_poup = dialog.findViewById(R.id.btn_cancel);

        btn_ok_popup.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {

                // Nothing is deleted unless a row was tapped in the delete list. Otherwise a toast
                // asks the user to choose a farmer.
                if (flag == 1) {

                    SparseBooleanArray checkedItemPositions = farmerList.getCheckedItemPositions();
                    int itemCount = farmerList.getCount();


                    // Checked positions are visited from the last position to the first. Each
                    // checked label is then matched against the database by name.
                    for (int i = itemCount - 1; i >= 0; i--) {

                        if (checkedItemPositions.get(i)) {
                            try {

                                // The label "name s/o father" is split on "s/o", and both parts
                                // are trimmed before comparing. This matches the Hindi names or
                                // the English names depending on the language.
                                String[] farmer_fname_fatName = farmerList.getItemAtPosition(i).toString().split("s/o");

                                // Every row whose name and father's name both match is deleted, so
                                // two growers with identical names are both removed. The English
                                // branch also clears the QR flag.
                                for (FarmerData cn : mDBHelper.getAllFarmerData()) {
                                    if (language.contains("hi")) {
                                        String selectedHName = farmer_fname_fatName[0].trim();
                                        String rowHName = cn.getHFarmerName().trim();
                                        String selectedHFather = farmer_fname_fatName[1].trim();
                                        String rowHFather = cn.getHFatherName().trim();
                                        if (selectedHName.equals(rowHName) && selectedHFather.equals(rowHFather)) {
                                            String factcode = cn.getFactoryCode();
                                            String villagcode = cn.getVillageCode();
                                            String farmarcode = cn.getFarmerCode();
                                            mDBHelper.deleteFarmer( factcode, villagcode, farmarcode);
                                            prefs.setValidForSupply("");
                                        }
                                    } else {

                                        String selectedName = farmer_fname_fatName[0].trim();
                                        String rowName = cn.getFarmerName().trim();
                                        String selectedFather = farmer_fname_fatName[1].trim();
                                        String rowFather =cn.getFatherName().trim();
                                        if (selectedName.equals(rowName) && selectedFather.equals(rowFather)) {
                                            String factcode = cn.getFactoryCode();
                                            String villagcode = cn.getVillageCode();
                                            String farmarcode = cn.getFarmerCode();

                                            mDBHelper.deleteFarmer( factcode, villagcode, farmarcode);
                                            prefs.setValidForSupply("");
                                            prefs.setQRFlag("");
                                        }



                                    }
                                }

                                // The toast, the flag reset and the dismiss run once for each
                                // checked row that is processed.
                                Toast.makeText(getApplicationContext(),
                                        (getString(R.string.result_farmer)), Toast.LENGTH_SHORT).show();
                                flag = 0;
                                dialog.dismiss();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    // After the loop, the list is redrawn and its adapter is rebuilt from the
                    // remaining rows.
                    farmerList.invalidateViews();
                    refreshList();
                    // When no growers remain, the registration, season, code and supply
                    // preferences are cleared. The background service is stopped if it is running.
                    if (mDBHelper.getUserDataCount() == 0) {
                        prefs.setRegisterStatus(false);
                        prefs.setseason("");
                        prefs.setCSeason("");
                        prefs.setfcode("");
                        prefs.setvcode("");
                        prefs.setfarmerCode("");
                        prefs.setValidForSupply("");
                        if (GlobalValues.isMySystemServiceRunning(getApplicationContext())) {
                            GlobalValues.stopService(MainActivity.this);
                        }
                    } else {

                        // When growers remain, the last row returned by getAllFarmerData becomes
                        // the selected grower in prefs.
                        for (FarmerData cn : mDBHelper.getAllFarmerData()) {
                            factory_code = cn.getFactoryCode();
                            village_code = cn.getVillageCode();
                            farmer_code = cn.getFarmerCode();
                        }
                        prefs.setfcode(factory_code);
                        prefs.setfarmerCode(farmer_code);
                        prefs.setvcode(village_code);


                    }
                    // Restarts the activity so that onCreate reloads the grower, fstatus and
                    // last-update state.
                    refresh();

                } else {
                    Toast.makeText(getApplicationContext(),
                            (getString(R.string.choose_farmer)), Toast.LENGTH_SHORT).show();
                    dialog.dismiss();
                }
            }
        });


        btn_cancel_poup.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {

                dialog.dismiss();
            }
        });

        dialog.show();
    }

    //------------------------------------------------Delte Grower Dialog------------------------------//
    private void showDeleteGrowerDialog() {
        // Multi-choice list of the stored growers. Its Delete button passes control to
        // showDeleteAskDialog.
        final Dialog dialog = new Dialog(MainActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LayoutInflater inflater = Objects.requireNonNull((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE));
        @SuppressLint("InflateParams") final View layout = inflater.inflate(R.layout.delete_grower_dialog, null, false);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(layout);
        Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Overwrites the shared farmerList field, which refreshList fills and showDeleteAskDialog
        // later reads.
        farmerList = dialog.findViewById(R.id.list_farmer_delete);
        Button btn_delete = dialog.findViewById(R.id.btn_delete);
        refreshList();
        // Any tap sets the flag, and the checked state itself is tracked by the ListView's
        // multiple-choice mode.
        farmerList.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                flag = 1;


            }
        });
        btn_delete.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // This dialog closes first. The confirmation dialog opens only when a row was
                // tapped.
                dialog.dismiss();

                if (flag == 1) {
                    try {
                        showDeleteAskDialog();


                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(getApplicationContext(),
                            (getString(R.string.choose_farmer)), Toast.LENGTH_SHORT).show();
                    dialog.dismiss();
                }
            }
        });
        dialog.show();

    }

    //---------------------------------------------------Changer Grower Dialog---------------------------------//
    private void showChangeGrowerDialog() {
        // Single-choice grower list. Tapping a name makes that grower current and opens Dashboard.
        final Dialog dialog = new Dialog(MainActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LayoutInflater inflater = Objects.requireNonNull((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE));
        @SuppressLint("InflateParams") final View layout = inflater.inflate(R.layout.change_grower_dialog, null, false);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(layout);
        Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        farmerList = dialog.findViewById(R.id.list_farmer);
        // addList fills farmerList with plain "name s/o father" rows in the active language.
        addList();
        farmerList.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                dialog.dismiss();
                String slct_farmer = farmerList.getItemAtPosition(position).toString();

                try {
                    String selectedName, selectedFather, rowName, rowFather;
                    // Splits on " s/o " with spaces, the same separator addList uses when building
                    // the labels.
                    String[] farmer_fname_fatName = slct_farmer.split(" s/o ");
                    // In Hindi the loop keeps scanning, so the last match wins. In English it
                    // stops at the first match. With no match, the code fields keep their earlier
                    // values.
                    for (FarmerData cn : mDBHelper.getUserData()) {
                        if (language.contains("hi")) {
                            String selectedHName = farmer_fname_fatName[0].trim();
                            String rowHName = cn.getHFarmerName().trim();
                            String selectedHFather = farmer_fname_fatName[1].trim();
                            String rowHFather = cn.getHFatherName().trim();
                            if (selectedHName.equals(rowHName) && selectedHFather.equals(rowHFather)) {
                                factory_code = cn.getFactoryCode();
                                village_code = cn.getVillageCode();
                                farmer_code = cn.getFarmerCode();
                            }
                        } else {
                            selectedName = farmer_fname_fatName[0].trim();
                            rowName = cn.getFarmerName().trim();
                            selectedFather = farmer_fname_fatName[1].trim();
                            rowFather = cn.getFatherName().trim();
                            if (selectedName.equals(rowName) && selectedFather.equals(rowFather)) {
                                factory_code = cn.getFactoryCode();
                                village_code = cn.getVillageCode();
                                farmer_code = cn.getFarmerCode();
                                break;
                            }
                        }
                    }

                    // Saves the selected codes before starting Dashboard with isSplash true. The
                    // registration status is set to true, and this screen finishes.
                    prefs.setseason(prefs.getseason());
                    prefs.setfcode(factory_code);
                    prefs.setvcode(village_code);
                    prefs.setfarmerCode(farmer_code);
                    Intent intent = new Intent(getApplicationContext(), Dashboard.class);
                    intent.putExtra("isSplash", true);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    prefs.setRegisterStatus(true);
                    finish();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        dialog.show();
    }


    //---------------------------------------------------Show Pdf------------------------------------------//
    void ShowPdf(String filepath) {
        // Opens a local PDF through an ACTION_VIEW intent with a file Uri. A missing file gives a
        // file-not-found toast.
        try {
            File file = new File(filepath);
            if (file.exists()) {
                Uri pdfPath = Uri.fromFile(file);

                Intent pdfIntent = new Intent(Intent.ACTION_VIEW);
                pdfIntent.setDataAndType(pdfPath, "application/pdf");
                pdfIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(pdfIntent);
            } else {
                Toast.makeText(getApplicationContext(), getText(R.string.file_not_found), Toast.LENGTH_SHORT).show();

            }
        } catch (ActivityNotFoundException e) {
            // ActivityNotFoundException means no app handles the PDF intent. That case and any
            // other failure show the viewer toast.
            Toast.makeText(getApplicationContext(), getText(R.string.viewer), Toast.LENGTH_SHORT).show();

        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(getApplicationContext(), getText(R.string.viewer), Toast.LENGTH_SHORT).show();

        }
    }

    //--------------------------------------------------------------------------------------------------------//

    //-----------------------------------------------------Refresh Function --------------------------------------------------//
    private void refresh() {
        // Restarts by starting a new MainActivity and finishing this one, which runs onCreate and
        // onResume again with fresh state.
        Intent i = new Intent(getApplicationContext(), MainActivity.class);
        startActivity(i);
        finish();
    }

    //----------------------------------------------------------------------------------------------------------------------//
    private void refreshList() {
        // Builds "name s/o father" labels in the active language for the delete dialog.
        // Multiple-choice mode lets the user check several rows.
        List<String> farmerdata = new ArrayList<>();
        for (FarmerData cn : mDBHelper.getUserData()) {
            String farmer;

            if (language.contains("hi")) {
                farmer = cn.getHFarmerName() + " s/o " + cn.getHFatherName();
            } else {
                farmer = cn.getFarmerName() + " s/o " + cn.getFatherName();

            }
            farmerdata.add(farmer);
        }
        farmerAdapter = new ArrayAdapter<>(MainActivity.this, android.R.layout.simple_list_item_multiple_choice, farmerdata);
        farmerList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        farmerList.setAdapter(farmerAdapter);
    }

    //-----------------------------------Grower List--------------------------------------------------------//
    private void addList() {
        // Same labels as refreshList, shown with a single-line layout and no choice mode, for the
        // change-grower dialog.
        List<String> farmerdata = new ArrayList<>();
        for (FarmerData cn : mDBHelper.getUserData()) {
            String farmer;
            if (language.contains("hi")) {
                farmer = cn.getHFarmerName() + " s/o " + cn.getHFatherName();
            } else {
                farmer = cn.getFarmerName() + " s/o " + cn.getFatherName();

            }

            farmerdata.add(farmer);
        }
        farmerAdapter = new ArrayAdapter<>(MainActivity.this, android.R.layout.simple_list_item_1, farmerdata);
        farmerList.setAdapter(farmerAdapter);
    }
//-------------------------------------------------------------------------------------------------------------------//

    @SuppressWarnings("deprecation")
    @Override
    protected void attachBaseContext(Context newBase) {
        // On API 24 and above, LocaleHelper wraps the base context so resources follow the saved
        // locale. Older versions rely on KisaanApplication.updatelanguage, which setLocale calls.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            super.attachBaseContext(LocaleHelper.onAttach(newBase));
        } else {
            super.attachBaseContext(newBase);
        }
    }

    //--------------------------------------------------Set Locale-----------------------------------------------//

    @SuppressWarnings("deprecation")
    void setLocale(String language) {
        // Below API 24 the application context's language is updated. Otherwise the locale-wrapped
        // resources replace the resources field.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            KisaanApplication.updatelanguage(getApplicationContext(), language);
        } else {
            resources = LocaleHelper.setLocale(this, language).getResources();
        }
        // The restart applies the new language, because attachBaseContext runs again for the new
        // instance.
        Intent i = new Intent(getApplicationContext(), MainActivity.class);
        startActivity(i);
        finish();
    }

    //-----------------------------------------------------------------------------------------------------------------------//
    @Override
    public void onBackPressed() {
        // When whichactivity is "1", back returns to Dashboard with isSplash true and marks the
        // user registered. Any other value, or no value, shows the exit dialog.
        String dialog_message = resources.getString(R.string.exit_app);
        Intent intent = getIntent();
        String whichactivity = intent.getStringExtra("whichactivity");
        if (whichactivity != null && !whichactivity.isEmpty()) {
            if (whichactivity.equals("1")) {
                Intent in = new Intent(MainActivity.this, Dashboard.class);
                in.putExtra("isSplash", true);
                in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(in);
                prefs.setRegisterStatus(true);
                finish();
            } else {

                GlobalValues.showExitDialog(dialog_message, MainActivity.this);

            }
        } else {
            GlobalValues.showExitDialog(dialog_message, MainActivity.this);


        }
    }

    //--------------------------------------------------onResume------------------------------------------------------------//
    @Override
    protected void onResume() {
        super.onResume();
        // Runs after every onCreate, including restarts, and refreshes the last-update label from
        // the newest database row.
        DbHelper dbHelper = new DbHelper(this);
        try {
            if (dbHelper.getUserDataCount() > 0) {

                List<FarmerData> lastUpdated = dbHelper.getLastUpdatedDateTime();
                // The last row supplies the time, joined here as "date, time", and datechecker
                // then reformats it for display.
                for (FarmerData cl : lastUpdated) {
                    udtime = cl.getCDate() + ", " + cl.getCTime();

                }

                try {
                    lastupdate.setSelected(true);
                    udtime = GlobalValues.datechecker(udtime);
                    lastupdate.setText(resources.getString(R.string.last_update) + " " + udtime.trim());
                    // Temporary farmer rows are removed each time the label is shown. Failures are
                    // only logged.
                    dbHelper.deleteTemFarmer();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    // Downloads the manual. params[0] is the file URL and params[1] the local path, and the path
    // is kept so onPostExecute can open the file.
    private class UserManualTask extends AsyncTask<String, Void, String> {
        ProgressDialog progressdialog;
        String filepath = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The progress dialog cannot be cancelled, so the user waits until onPostExecute
            // closes it.
            progressdialog = new ProgressDialog(MainActivity.this);
            progressdialog.setMessage(getString(R.string.please_wait));
            progressdialog.setCancelable(false);
            progressdialog.show();

        }

        @Override
        protected String doInBackground(String... params) {

            String user_manual_url, path;
            user_manual_url = params[0];
            // The path goes into filepath because only the result string reaches onPostExecute.
            path = filepath = params[1];


            try {
                URL url = new URL(user_manual_url);
                URLConnection connection = url.openConnection();
                connection.connect();
                // The stream is read in 2048-byte chunks and written until read returns -1. Then
                // the output is flushed and both streams are closed.
                InputStream input = new BufferedInputStream(url.openStream());
                OutputStream output = new FileOutputStream(path);
                byte data[] = new byte[2048];
                int count;
                while ((count = input.read(data)) != -1) {
                    output.write(data, 0, count);
                }
                output.flush();
                output.close();
                input.close();
                return "success";
            } catch (FileNotFoundException f) {
                if (progressdialog != null && progressdialog.isShowing()) {
                    progressdialog.dismiss();
                }

                return "file not found";

            } catch (Exception e) {
                e.printStackTrace();
                if (progressdialog != null && progressdialog.isShowing()) {
                    progressdialog.dismiss();
                }

                return "file not download";

            }

        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            progressdialog.dismiss();

            // On success, the new manual version is saved to prefs and to SplashScreen's static
            // field, so later taps take the "current version" branch. The file then opens.
            switch (s) {
                case "success":
                    prefs.setUser_Manual_Version(SplashScreen.updated_manual_version);
                    SplashScreen.default_manual_version = SplashScreen.updated_manual_version;
                    ShowPdf(filepath);
                    break;

            }
            // Both failure results show the same server file-not-found toast.
            if (s.equals("file not found")) {
                Toast.makeText(getApplicationContext(), getText(R.string.file_not_found_server), Toast.LENGTH_SHORT).show();
            }
            if (s.equals("file not download")) {
                Toast.makeText(getApplicationContext(), getText(R.string.file_not_found_server), Toast.LENGTH_SHORT).show();
            }

            if (progressdialog != null && progressdialog.isShowing()) {
                progressdialog.dismiss();
            }
        }

    }

    // Runs getdetails in the background behind the shared pd dialog and reports the combined
    // result once it finishes.
    private class UpdateTask extends AsyncTask<String, Void, String> {
        String result_UpdateTask ="";


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // pd is an activity field, so a newer UpdateTask replaces the dialog reference held by
            // an older one.
            pd = new ProgressDialog(MainActivity.this);
            pd.setMessage(resources.getString(R.string.update_info));
            pd.setCancelable(false);
            pd.show();

        }

        @Override
        protected String doInBackground(String... params) {
            try {

                // Network and database work run off the main thread. An exception shows its toast
                // through runOnUiThread and returns "", which onPostExecute ignores.
                result_UpdateTask = getdetails();

            } catch (Exception e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getApplicationContext(), (getText(R.string.unexpected_error)), Toast.LENGTH_SHORT).show();
                    }
                });
            }
            return result_UpdateTask;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if (pd != null && pd.isShowing()) {
                pd.dismiss();
            }


            // Only "success" restarts the activity. The other known results show a toast, and ""
            // or any unknown value only closes the dialog.
            switch (s) {
                case "success":
                    Toast.makeText(getApplicationContext(), (getText(R.string.update_farmer)), Toast.LENGTH_SHORT).show();
                    // udtime is set before the restart, but the new instance reads the last-update
                    // time from the database in onResume.
                    udtime = current_date + "," + current_time;
                    refresh();
                    break;
                case "failure":
                    Toast.makeText(getApplicationContext(), (getString(R.string.unexpected_error)), Toast.LENGTH_SHORT).show();
                    break;
                case "nointernet":
                    Toast.makeText(getApplicationContext(), (getString(R.string.network_unavailable)), Toast.LENGTH_SHORT).show();

                    break;
                case "error":
                    Toast.makeText(getApplicationContext(), (getString(R.string.exception_err)), Toast.LENGTH_SHORT).show();

                    break;
            }
        }
    }


}
