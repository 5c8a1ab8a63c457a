/*
 * A base activity that subclasses extend to share a large set of view, text and state fields. On
 * creation it hides the title and action bar, creates the preference and database helpers, and
 * reads the package version name. When the database holds user data, it also builds udtime from
 * the stored last-update date and time. Subclasses are expected to bind the views and fill in the
 * fields themselves.
 */
package com.valtefen.kisaan.net.view;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.valtefen.kisaan.net.database.DbHelper;
import com.valtefen.kisaan.net.database.FarmerData;
import com.valtefen.kisaan.net.utils.AppsPrefs;
import com.valtefen.kisaan.net.utils.GlobalValues;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;

/**
 * Suppresses lint's check that an activity class be registered in the manifest.
 */
@SuppressLint("Registered")
public class BaseActivity extends AppCompatActivity {
    /**
     * None of these views are bound here. A subclass must call findViewById for each one before
     * using it.
     */
    protected TextView grower_name,father_name,village,center,total_carea,pamount,tpaid,nweight,tpurchy,nextdue,fortnight,
            lbalance,canearea,cancel,bquota,display_calendar,addi_calendar;
    protected ImageView scan_card,menu_action,home,add_farmer,eng_bt,hindi_bt,exit,image;
    protected RadioGroup seasonGroup;
    protected RadioButton selectedSeason,current,prev,prevtoprev;
    protected LinearLayout change_farmer,delete_farmer,about_amity,refresh;
    protected ListView farmerList;
    protected ArrayAdapter<String> farmerAdapter;
    protected EditText edt_user;
    protected List<Integer> pos;
    protected TextView txt,header,lastupdate,treceipt,tsupplyamount,tsupplytickets,lastsupplydate,lastsupplyweight,lastpayment,totalbonding,validsupply,
    mode, issued, ldeduction, bankname, expire,account_txt_value,mobile_value_value;
    /**
     * Many of these strings start as a single space rather than as empty text. farmer_data,
     * factory_code, season_code, farmer_code and village_code start as null, and udtime has no
     * initializer, so it is null.
     */
    protected String ufactory_code="",uvillage_code="",ufarmer_code="",ufarmer_name=" ",ufather_name=" ",uhfarmer_name=" ",uhfather_name=" ",ustateName=" ",ustateHName=" ",ufarmer="",useasonName="",hfdata="",fdata="",firstftncol="",secondftncol="",udtime,currentseaon="",prevseason="",
    prevtoprevseason="",lastdate="",lasttime="",farmer_data=null,factory_code=null,season_code=null, farmer_code=null,village_code=null, language="",profile_result=" ",survey_plot_status_result=" ", survey_result=" ", calendar_result=" ", advance_calender_result=" ", supply_result=" ", receipt_result=" ", sms_result=" ", payment_info_result=" ", payment_loan_result=" ", payment_details_result=" ", update_current_time=" ", update_current_date=" ", nextdue_result=" ";
    protected String cfarmer_name="",getdetails_result="";
    protected AppsPrefs prefs;
    protected DbHelper db;
    protected ProgressDialog pd;
    protected String[] entry_rows1;
    protected String [] split_farmer_data;
    protected String [] c_DateTime;
    protected String [] ufarmerarray;
    TextView bounded_area,bounded_area_value;
    TextView general_fortnight,general_fortnight_value;
    TextView early_fortnight_value,early_fortnight;
    ArrayList nextduedate=null;
    protected int ftn=0,x=0;
    Date current_date = null;
    Date expirydate = null;
    TextView factory_data_value;
    protected final int OTP_VERIFY=1001;
    protected String fact_qr_flag="",pur_exp_date="",calendar1="", calendar2="";
    protected int flag=0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A subclass must call super.onCreate before its own setContentView, because the no-title
        // request is rejected once content exists.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Objects.requireNonNull(getSupportActionBar()).hide();
        // The preferences are created with the application context rather than the activity.
        prefs = new AppsPrefs(getApplicationContext());
        db = new DbHelper(this);
        String version = "";
        PackageInfo packageInfo;
        PackageManager manager = this.getPackageManager();
        try {
            packageInfo = manager.getPackageInfo(this.getPackageName(), 0);
            // The version name goes into a local variable only. It stays "" if the lookup fails.
            version = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        List<FarmerData> farmerData1 = db.getLastUpdatedDateTime();
        int getfarmer = db.getUserDataCount();
        // udtime is built only when at least one user row exists, so with an empty table it stays
        // null.
        if(getfarmer>0){
            for (FarmerData datepicked : farmerData1) {
                // Each record overwrites udtime, so only the last one counts. For example,
                // getCDate "d1" with getCTime "t1" gives "d1, t1".
                udtime = datepicked.getCDate() + ", "+datepicked.getCTime();
            }
            // The joined string is then passed through GlobalValues.datechecker, and its return
            // value replaces udtime.
            udtime = GlobalValues.datechecker(udtime);

        }

    }

}
