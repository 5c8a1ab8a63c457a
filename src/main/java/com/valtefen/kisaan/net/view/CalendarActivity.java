/*
 * Shows a farmer's season calendar as a colour-coded grid with per-category totals, built from a
 * delimited string stored in the local database. Start-up has three steps: onCreate shows a
 * blocking progress dialog, onPostCreate binds views, database and preferences and wires the
 * buttons, and onStart hands off to setCalender on the UI thread. setCalender reads the farmer
 * keys and view options from the launching intent, checks the farmer in the database, and sends
 * the chosen calendar text through checkCalendar to createCalendarTable. createCalendarTable
 * parses that text into header, body and total tables and fills the summary counters. Picking
 * another calendar type or a menu entry starts a new activity with the same farmer keys as extras.
 */
package com.valtefen.kisaan.net.view;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.valtefen.kisaan.net.MainActivity;
import com.valtefen.kisaan.net.database.DbHelper;
import com.valtefen.kisaan.net.database.FarmerData;
import com.valtefen.kisaan.net.utils.AppsPrefs;
import com.valtefen.kisaan.net.utils.GlobalValues;
import com.valtefen.kisaan.net.utils.LocaleHelper;
import com.e.ganna.net.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

public class CalendarActivity extends AppCompatActivity{
	private ImageView home,back,share,menu_action;
    private TextView recyclableTextView,text_calender;
	/**
	 * Farmer keys are filled from intent extras in setCalender and forwarded to every activity
	 * this screen starts; ss holds the optional "ss" extra read in initializeHeader.
	 */
	private String farmer_data =null,factory_code = null,season_code = null,farmer_code = null,village_code =null,ss;
	/**
	 * Row and header heights in pixels, chosen from screen density in createCalendarTable before
	 * any row is built.
	 */
	private int fixedRowHeight = 0,fixedHeaderHeight = 0,fixedRowHeight1 = 0;
	private TextView data,header_text;
	private LinearLayout parent;
	protected ProgressDialog pd;
	private TextView total_receipts,de_receipt,re_receipt,to_receipt,remaining_receipts,delivered_receipts;
	private DbHelper db;
	AppsPrefs prefs;
    private TextView overweight,early,general,rejected,_early,_general,_overweight,_rejected,tv_cal;
    private RelativeLayout cal_spinner,des_one,des_two;
    /**
     * Read from the database for the current farmer; only the value "1" reveals the calendar type
     * selector.
     */
    private String x_bond=null;
    /**
     * Selects which stored calendar checkCalendar renders; "3" applies when the intent has no
     * "which" extra and reads the same data as "0" without setting tv_cal.
     */
    private String select_which="3";
    private String select_name="";
    /**
     * Sums of the result column for early, general and rejected rows; they are reset at the start
     * of each table build so repeated builds don't add up.
     */
    private int gcount = 0,rcount = 0,ecount;



	@Override
	protected void attachBaseContext(Context base) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			super.attachBaseContext(LocaleHelper.onAttach(base));
		} else {
			super.attachBaseContext(base);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to come before setContentView or Android throws; requireNonNull
		// turns a missing action bar into a NullPointerException here.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		Objects.requireNonNull(getSupportActionBar()).hide();
		setContentView(R.layout.view_calendar);
		// The non-cancellable dialog stays up until setCalender dismisses it, blocking input while
		// the table is built.
		pd = new ProgressDialog(CalendarActivity.this);
		pd.setMessage("Please wait");
		pd.setCancelable(false);
		pd.show();
		parent = findViewById(R.id.parent);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// initializeHeader creates db and prefs and binds the views that setCalender and
		// createCalendarTable use, so it must have run before them.
		initializeHeader();
	}

	@Override
	protected void onStart() {
		super.onStart();

		// runOnUiThread from a background thread posts the work to the main thread's queue, so it
		// runs after the framework finishes the current start-up steps, which include
		// onPostCreate. Because onStart runs again whenever the activity returns to the
		// foreground, the extras are re-read and the table rebuilt on every return.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Thread.sleep(35);
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							parent.setVisibility(View.VISIBLE);
							setCalender();
						}
					});
				} catch (InterruptedException e) {
					e.printStackTrace();
				}				
			}
		}).start();

	}

	private void setCalender() {
        // ss is filled into the localized calendar caption; when it is null or empty the caption
        // is hidden instead.
        if(!TextUtils.isEmpty(ss)){
            text_calender.setText(String.format(getString(R.string.calender_txt),ss));
        }else{
            text_calender.setVisibility(View.GONE);
        }

        des_one.setVisibility(View.VISIBLE);des_two.setVisibility(View.VISIBLE);
        // Each extra is copied only when present, so a missing key keeps the field's current
        // value: null for the farmer keys, "3" for which and "" for name.
        Bundle extras = getIntent().getExtras();
        try{
        	if(extras!=null){
				if(extras.getString("farmer_data")!=null) {
					farmer_data = extras.getString("farmer_data");
					data.setText(farmer_data);
				}
				if(extras.getString("factory_code")!=null)
					factory_code = extras.getString("factory_code");
				if(extras.getString("season_code")!=null)
					season_code = extras.getString("season_code");
				if(extras.getString("farmer_code")!=null)
					farmer_code = extras.getString("farmer_code");
				if(extras.getString("village_code")!=null)
					village_code = extras.getString("village_code");
				if(extras.getString("which")!=null)
					select_which = extras.getString("which");
				if(extras.getString("name")!=null)
					select_name = extras.getString("name");

			}
        	// When the farmer exists, the keys are saved to preferences and the calendar is drawn;
        	// otherwise a toast is shown and MainActivity is reopened with CLEAR_TOP while this
        	// screen finishes.
        	if(db.checkFarmerStatus(new FarmerData(season_code, factory_code, village_code, farmer_code))){
				prefs.setseason(season_code);prefs.setfcode(factory_code);prefs.setvcode(village_code);prefs.setfarmerCode(farmer_code);
				 x_bond = db.getXBOND(factory_code,village_code,farmer_code,season_code);
				// A null or blank value leaves the selector as initializeHeader left it (hidden);
				// "1" shows it and any other value hides it.
				if(!GlobalValues.isNullOrBlank(x_bond)) {
					if(x_bond.equals("1"))
					{
						cal_spinner.setVisibility(View.VISIBLE);
					}else
					{
						cal_spinner.setVisibility(View.GONE);
					}
				}
				checkCalendar(select_which);
			}else
			{
				Toast.makeText(getApplicationContext(), getString(R.string.check_addfarmer), Toast.LENGTH_SHORT).show();
				Intent intent = new Intent(getApplicationContext(), MainActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
			}

        }catch (Exception e) {
			// Errors while reading or rendering are only printed; the dismiss below sits outside
			// the try, so the dialog closes either way.
			e.printStackTrace();

		}
		pd.dismiss();
	}

	private void checkCalendar(String which) {
try {

	if(which.equals("0")){
		tv_cal.setText(select_name);
	List<FarmerData> data =db.getCalendarData(factory_code,village_code,farmer_code,season_code);

	// Each createCalendarTable call clears the tables first, so when several records come back
	// only the last record's table and totals remain on screen.
	for(FarmerData cn : data){
		String calendar = cn.getCalendar();
		String calendar1 = calendar.replace("\n", "");
		String calendar2 = calendar1.trim();
		// If the text has no "@@@AKS" separator and btn_name is true, index 1 throws
		// ArrayIndexOutOfBoundsException; the outer catch prints it and no table is built.
		if(getIntent().getBooleanExtra("btn_name",false)) {
			createCalendarTable(calendar2.split("@@@AKS")[1]);
		}
		else{
			createCalendarTable(calendar2.split("@@@AKS")[0]);
		}
	}
	}else if(which.equals("1")){
		tv_cal.setText(select_name);
		List<FarmerData> data =db.getCalendar1Data(factory_code,village_code,farmer_code,season_code);
		for(FarmerData cn : data){
			String calendar = cn.getCal1();
			String calendar1 = calendar.replace("\n", "");
			String calendar2 = calendar1.trim();
			if(getIntent().getBooleanExtra("btn_name",false)) {
				createCalendarTable(calendar2.split("@@@AKS")[1]);
			}
			else{
				createCalendarTable(calendar2.split("@@@AKS")[0]);
			}
		}
	}else if(which.equals("2")){
		tv_cal.setText(select_name);
		List<FarmerData> data =db.getCalendar2Data(factory_code,village_code,farmer_code,season_code);
		for(FarmerData cn : data){
			String calendar = cn.getCal2();
			String calendar1 = calendar.replace("\n", "");
			String calendar2 = calendar1.trim();
			if(getIntent().getBooleanExtra("btn_name",false)) {
				createCalendarTable(calendar2.split("@@@AKS")[1]);
			}
			else{
				createCalendarTable(calendar2.split("@@@AKS")[0]);
			}
		}
	}else if(which.equals("3")){
		// Same data path as "0", but tv_cal keeps its layout text because select_name is not
		// applied.
		List<FarmerData> data =db.getCalendarData(factory_code,village_code,farmer_code,season_code);

		for(FarmerData cn : data){
			String calendar = cn.getCalendar();
			String calendar1 = calendar.replace("\n", "");
			String calendar2 = calendar1.trim();
			if(getIntent().getBooleanExtra("btn_name",false)) {
				createCalendarTable(calendar2.split("@@@AKS")[1]);
			}
			else{
				createCalendarTable(calendar2.split("@@@AKS")[0]);
			}
		}

	}
}catch (Exception e) {
e.printStackTrace();

}
	}

	/**
	 * Binds every view the later steps use and creates db and prefs; des_one, des_two and
	 * cal_spinner start hidden, and setCalender later reveals them as the data allows.
	 */
	private void initializeHeader() {
		data = findViewById(R.id.farmerData);
		prefs = new AppsPrefs(getApplicationContext());
		total_receipts = findViewById(R.id.total_receipts);
		remaining_receipts = findViewById(R.id.remaining_receipts);
		delivered_receipts = findViewById(R.id.delivered_receipts);
		db = new DbHelper(this);
		header_text = findViewById(R.id.header_add);
		early = findViewById(R.id.early_value);
		general = findViewById(R.id.general_value);
		rejected = findViewById(R.id.rejected_value);
		des_one = findViewById(R.id.des_one);
		des_two = findViewById(R.id.des_two);
		des_one.setVisibility(View.GONE);
		des_two.setVisibility(View.GONE);
		overweight = findViewById(R.id.overweight_value);
		text_calender = findViewById(R.id.text_calender);
        // Read here rather than in setCalender, so the caption always comes from the intent that
        // launched this instance.
        ss = getIntent().getStringExtra("ss");
        tv_cal = findViewById(R.id.tv_cal);
        cal_spinner = findViewById(R.id.cal_spinner);
        cal_spinner.setVisibility(View.GONE);
        to_receipt = findViewById(R.id.to_receipt);
        re_receipt = findViewById(R.id.re_receipt);
        de_receipt = findViewById(R.id.de_receipt);
		_early = findViewById(R.id.early);
		_general = findViewById(R.id.general);
		_rejected = findViewById(R.id.reject);
		_overweight = findViewById(R.id.overweight);
        header_text.setText(getString(R.string.calendar));
		home = findViewById(R.id.kisaan_pic);
		menu_action = findViewById(R.id.menu_action);
		back= findViewById(R.id.back);
		share= findViewById(R.id.share);
        // The selector lists R.array.cal_spinner; the tapped index becomes the new "which" value
        // through showCommonDropdown and refresh.
        cal_spinner.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                showCommonDropdown(getString(R.string.calendar_type), getResources().getStringArray(R.array.cal_spinner));

			}
		});
		home.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (v.equals(home)){
					// CLEAR_TOP removes activities above an existing MainActivity in the task, and
					// finish drops this screen as well.
					Intent intent = new Intent(CalendarActivity.this, MainActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
		            finish();
				}
			}
		});
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (v.equals(back)){
					Intent intent = new Intent(CalendarActivity.this, Dashboard.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
		            finish();
				}
			}
		});
		// The share button is hidden but keeps its listener; once shown, it sends
		// GlobalValues.message as plain text through a system chooser.
		share.setVisibility(View.GONE);
		share.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (v.equals(share)){
					Intent sendIntent = new Intent();
					sendIntent.setAction(Intent.ACTION_SEND);
					sendIntent.setType("text/plain");
					sendIntent.putExtra(Intent.EXTRA_TEXT, GlobalValues.message);
					startActivity(Intent.createChooser(sendIntent, "Share using"));
				}
			}
		});
		
		menu_action.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				PopupMenu popup = new PopupMenu(CalendarActivity.this, menu_action);
				MenuInflater menuInflater = popup.getMenuInflater();
				menuInflater.inflate(R.menu.menu_calendar, popup.getMenu());
				// Entries are matched by their displayed title against localized strings, so a
				// menu title that differs from these strings does nothing. Each navigation passes
				// the five farmer extras and leaves this activity on the back stack. The SMS entry
				// does nothing, and every click returns true, so it counts as handled even when no
				// branch matches.
				popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
					public boolean onMenuItemClick(MenuItem item) {
						if(item.toString().equalsIgnoreCase(getString(R.string.kacha_calendar))){
							Intent intent = new Intent(getApplicationContext(), KachaCalenderActivity.class);
							intent.putExtra("farmer_data", farmer_data);
							intent.putExtra("season_code", season_code);
							intent.putExtra("factory_code", factory_code);
							intent.putExtra("village_code", village_code);
							intent.putExtra("farmer_code", farmer_code);
							startActivity(intent);
						}else if(item.toString().equalsIgnoreCase(getString(R.string.cane_survey))){
							Intent intent = new Intent(getApplicationContext(), CaneSurvey.class);
							intent.putExtra("farmer_data", farmer_data);
						    intent.putExtra("factory_code", factory_code);
						    intent.putExtra("village_code", village_code);
						    intent.putExtra("farmer_code", farmer_code);
						    intent.putExtra("season_code", season_code);
						    startActivity(intent);
						}else if(item.toString().equalsIgnoreCase(getString(R.string.supply_ticket))){
							Intent intent = new Intent(getApplicationContext(), SupplyTicket.class);
							intent.putExtra("farmer_data", farmer_data);
						    intent.putExtra("factory_code", factory_code);
						    intent.putExtra("village_code", village_code);
						    intent.putExtra("farmer_code", farmer_code);
						    intent.putExtra("season_code", season_code);
						    startActivity(intent);
						}else if(item.toString().equalsIgnoreCase(getString(R.string.sugarcane_receipt))){
							Intent intent = new Intent(getApplicationContext(), SugarcaneReceipt.class);
							intent.putExtra("farmer_data", farmer_data);
						    intent.putExtra("factory_code", factory_code);
						    intent.putExtra("village_code", village_code);
						    intent.putExtra("farmer_code", farmer_code);
						    intent.putExtra("season_code", season_code);
						    startActivity(intent);
						}else if(item.toString().equalsIgnoreCase(getString(R.string.payment))){
							Intent intent = new Intent(getApplicationContext(), PaymentInformation.class);
							intent.putExtra("farmer_data", farmer_data);
						    intent.putExtra("factory_code", factory_code);
						    intent.putExtra("village_code", village_code);
						    intent.putExtra("farmer_code", farmer_code);
						    intent.putExtra("season_code", season_code);
						    startActivity(intent);
						}else if(item.toString().equalsIgnoreCase(getString(R.string.sms))){
							// the SMS entry has no action
						}else if(item.toString().equalsIgnoreCase(getString(R.string.act_bonding))){
							Intent intent = new Intent(getApplicationContext(), Profile.class);
							intent.putExtra("farmer_data", farmer_data);
						    intent.putExtra("factory_code", factory_code);
						    intent.putExtra("village_code", village_code);
						    intent.putExtra("farmer_code", farmer_code);
						    intent.putExtra("season_code", season_code);
						    startActivity(intent);
						}
						return true;
					}
				});

				popup.show();
			}
		});
	}
	/**
	 * The calendar text holds rows separated by "-" and fields within a row separated by "#", with
	 * 18 fields per row; rows cycle through early, general and rejected by index mod 3. An empty
	 * string, "103" after trimming, or "nodata" shows a toast and leaves the tables untouched.
	 */
	private void createCalendarTable(String calendar) {
		if(calendar.equals("")||calendar.trim().equals("103")||calendar.equals("nodata")){
			Toast.makeText(getApplicationContext(), getText(R.string.data_unavailable),Toast.LENGTH_SHORT).show();
		}else{
            _early.setVisibility(View.VISIBLE);
            _general.setVisibility(View.VISIBLE);
            _rejected.setVisibility(View.VISIBLE);
            _overweight.setVisibility(View.VISIBLE);
            to_receipt.setVisibility(View.VISIBLE);
            re_receipt.setVisibility(View.VISIBLE);
            de_receipt.setVisibility(View.VISIBLE);
			try{
                // Strips the platform line separator ("\n" on Android), which would otherwise end
                // up inside the first or last field.
                calendar = calendar.replace(System.getProperty("line.separator"), "");
                // Example: "1#e#…#4-1#g#…#7-1#r#…#0" gives three rows, early with result 4,
                // general with 7 and rejected with 0.
                String[] rows = calendar.split("-");
                TableRow.LayoutParams params = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT);
                // Every ratio is 10 and the cell makers divide by 180, so each of the 18 columns
                // gets 1/18 of the screen width; a 1080 px screen gives 60 px cells.
                int[] widthRatioForHeader = new int[] { 10,10,10,10,10,10,10,10,10,10,10,10,10,10,10,10,10,10};
                int[] widthRatioForRows = new int[] { 10,10,10,10,10,10,10,10,10,10,10,10,10,10,10,10,10,10};
                DisplayMetrics metrics = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(metrics);
                float logicalDensity = getResources().getDisplayMetrics().density;
                // dpi is density times 160: a density of 3.0 gives 480, which is over 400 and
                // picks 90 px body rows with 60 px header and total rows; 2.0 gives 320 and picks
                // 40/50/50.
                int dpi = (int) (logicalDensity * DisplayMetrics.DENSITY_DEFAULT);
                int height = metrics.heightPixels;
                int width = metrics.widthPixels;
                int densityDpi = metrics.densityDpi;
                float xdpi = metrics.xdpi;
                float ydpi = metrics.ydpi;
                Log.i("", "widthPixels  = " + width);
                Log.i("", "heightPixels = " + height);
                Log.i("", "densityDpi   = " + densityDpi);
                Log.i("", "xdpi         = " + xdpi);
                Log.i("", "ydpi         = " + ydpi);
                // Screens 480 px wide or narrower get smaller summary labels (14) and values (13).
                if(width<=480){
                    to_receipt.setTextSize(14);
                    re_receipt.setTextSize(14);
                    de_receipt.setTextSize(14);
                    total_receipts.setTextSize(13);
                    remaining_receipts.setTextSize(13);
                    delivered_receipts.setTextSize(13);
                    _early.setTextSize(14);
                    _general.setTextSize(14);
                    _rejected.setTextSize(14);
                    _overweight.setTextSize(14);
                    early.setTextSize(13);
                    general.setTextSize(13);
                    rejected.setTextSize(13);
                    overweight.setTextSize(13);
                }
                if(dpi>400) {
                    fixedRowHeight = 90;fixedHeaderHeight = 60;fixedRowHeight1 = 60;
                }else {
                    fixedRowHeight = 40;fixedHeaderHeight = 50;fixedRowHeight1 = 50;
                }
                TableRow tableRowHeader = new TableRow(this);
                TableLayout header = findViewById(R.id.header_table);
                TableLayout content_table = findViewById(R.id.content_table) ;
                TableLayout sum_content_table = findViewById(R.id.sum_content_table) ;
                // The old tables are cleared and the counters reset, so a rebuild replaces the
                // grid instead of appending to it.
                header.removeAllViews();
                content_table.removeAllViews();
                sum_content_table.removeAllViews();
                ecount = 0;
                gcount = 0;
                rcount = 0;
                tableRowHeader.setLayoutParams(params);
                tableRowHeader.setGravity(Gravity.CENTER);
                tableRowHeader.setBackgroundColor(Color.parseColor("#8C886C"));
                tableRowHeader.addView(makeTableHeaderRowWithText(getString(R.string.serial_number), widthRatioForHeader[0],fixedHeaderHeight));
                tableRowHeader.addView(makeTableHeaderRowWithText(getString(R.string.type), widthRatioForHeader[1],fixedHeaderHeight));
                // The header has serial, type, days 1 to 15 and result, which makes 18 cells to
                // match the 18 cells of each body row; i+1 uses ratio indices 2 to 16.
                for(int i=1;i<16;i++) tableRowHeader.addView(makeTableHeaderRowWithText1(i, widthRatioForHeader[i+1],fixedHeaderHeight));
                tableRowHeader.addView(makeTableHeaderRowWithText(getString(R.string.result), widthRatioForHeader[17],fixedHeaderHeight));
                header.addView(tableRowHeader);
				// These are local to one build: total sums the result column, and delivery and
				// over sum the digits of cells marked "*" and "^".
				int total_count = 0,delivery_count = 0,over_count = 0;
                for (int i = 0; i < rows.length; i++)
                {
    				TableRow row = new TableRow(this);
                    for(int j=0;j<18;j++){
                        TextView myText1 = new TextView(this);
                        // Row colour follows the category cycle: green for early (i%3==0), yellow
                        // for general (1) and red for rejected (2).
                        if(i % 3 == 0){
                        	myText1.setTypeface(Typeface.DEFAULT_BOLD);
                            myText1.setBackgroundColor(Color.parseColor("#b2ffb2"));
    					}
    					else if(i % 3 == 1){
    						myText1.setTypeface(Typeface.DEFAULT_BOLD);
    						myText1.setBackgroundColor(Color.parseColor("#FFFF8C"));
    					}
                        else{
                        	myText1.setTypeface(Typeface.DEFAULT_BOLD);myText1.setBackgroundColor(Color.parseColor("#FFADA9"));
    					}
    					// Column 1 shows a localized category label instead of the field at index
    					// 1, so that field is never displayed.
    					if((i % 3) == 0 && j==1){
    						myText1.setText(getResources().getString(R.string.early));
    						myText1.setWidth(130);
    					}else if((i % 3) == 1 && j==1){
    						myText1.setText(getResources().getString(R.string.general));
    						myText1.setWidth(130);
    					}else if((i % 3) == 2 && j==1){
    						myText1.setText(getResources().getString(R.string.rejected));
    						myText1.setWidth(130);
    					}
                        // Column 0 and columns 2 to 17 take the field at the same index; a row
                        // with fewer than 18 fields throws ArrayIndexOutOfBoundsException, which
                        // the catch logs, leaving the table partly built.
                        if(j==0){
                            myText1.setText(rows[i].split("#")[j]);
                        }else if(j>1){
                            myText1.setText(rows[i].split("#")[j]);
        					// Field 17 is the row's result. It is parsed as an integer and added
        					// to both its category sum and the grand total; a non-numeric result
        					// throws NumberFormatException and ends the build through the catch.
        					if(j==17){
        						if((i % 3)==0)
        							ecount = ecount+Integer.parseInt(myText1.getText().toString());
        						else if((i % 3)==1)
        							gcount = gcount+Integer.parseInt(myText1.getText().toString());
        						else
        							rcount = rcount+Integer.parseInt(myText1.getText().toString());
        						total_count = total_count+Integer.parseInt(myText1.getText().toString());
        					}
                            String string = myText1.getText().toString();
                            int len = string.length();
                            // Cells longer than one character that carry "*" count as delivered
                            // and those that carry "^" count as overweight. All digits in the cell
                            // are joined and parsed, so "*12" adds 12 to delivery_count and "^3"
                            // adds 3 to over_count. A cell with both marks adds to both counts,
                            // and a marked cell with no digits makes parseInt("") throw.
                            if (len > 1) {
                                char[] chars = string.toCharArray();
                                Iterator temp_iterator = null;
                                List<String> strings = new ArrayList<String>();
                                if (string.contains("*")) {
                                    for (int d = 0; d < len; d++) {
                                        if (chars[d] >= '0' && chars[d] <= '9') {
                                            strings.add(String.valueOf(chars[d]));
                                        }
                                    }
                                    temp_iterator = strings.iterator();
                                    StringBuilder sam1 = new StringBuilder();
                                    while (temp_iterator.hasNext()) {
                                        sam1.append(temp_iterator.next());
                                    }
                                    delivery_count = delivery_count + Integer.parseInt(sam1.toString());
                                }
                                if (string.contains("^")) {
                                    // The digit list is shared with the "*" branch and is emptied
                                    // so those digits are not joined twice.
                                    strings.clear();
                                    for (int d = 0; d < len; d++) {
                                        if (chars[d] >= '0' && chars[d] <= '9') {
                                            strings.add(String.valueOf(chars[d]));
                                        }
                                    }
                                    temp_iterator = strings.iterator();
                                    StringBuilder sam1 = new StringBuilder();
                                    while (temp_iterator.hasNext()) {
                                        sam1.append(temp_iterator.next());
                                    }
                                    over_count = over_count + Integer.parseInt(sam1.toString());
                                }
                            }
    						myText1.setWidth(50);
    					}
        				//for border of text view
    				    View v = new View(this);
                        v.setLayoutParams(new TableRow.LayoutParams(
                                1, TableRow.LayoutParams.MATCH_PARENT));
                        v.setBackgroundColor(Color.parseColor("#C2BEBF"));
        				
        				String text = myText1.getText().toString();
        				row.addView(v);
        				row.setLayoutParams(params);
        				row.setGravity(Gravity.CENTER);
        				row.setBackgroundColor(Color.WHITE);
        				// Only the text and background drawable of myText1 go into a fresh cell
        				// from makeTableRowWithText; every body cell uses ratio 10 and height
        				// fixedRowHeight.
        				row.addView(makeTableRowWithText(text, widthRatioForRows[0],fixedRowHeight,myText1.getBackground()));
    				}
    				content_table.addView(row);
                }
                // The total row has 18 cells, with a bold "Total" first, the grand total last and
                // blanks between; unlike the body rows it has no border views.
                TableRow row = new TableRow(this);
                for(int j=0;j<18;j++){
                    TextView myText1 = new TextView(this);
                    if(j==0) myText1.setText(Html.fromHtml("<b>"+getString(R.string.Total)+"</b>"));
                    else if(j==17){
                        // A single-digit total gets two leading spaces, so 7 shows as "  7".
                        if(String.valueOf(total_count).length()<2)
                        	myText1.setText("  "+String.valueOf(total_count).trim());
                        else
                        	myText1.setText(String.valueOf(total_count).trim());
                    }
                    else myText1.setText("");
                    String text = myText1.getText().toString();
                    row.setLayoutParams(params);
                    row.setGravity(Gravity.END);
                    row.setBackgroundColor(Color.parseColor("#c3bf97"));
                    row.addView(makeTableRowWithText(text, widthRatioForRows[0],fixedRowHeight1,myText1.getBackground()));
				}
                sum_content_table.addView(row);
                total_receipts.setText(String.valueOf(total_count).trim());
                // Remaining is total minus delivered minus overweight; for example, 20 total, 5
                // delivered and 2 overweight gives 13.
                remaining_receipts.setText(String.valueOf(total_count-delivery_count-over_count));
                delivered_receipts.setText(String.valueOf(delivery_count));
                early.setText(String.valueOf(ecount));
                general.setText(String.valueOf(gcount));
                rejected.setText(String.valueOf(rcount));
                overweight.setText(String.valueOf(over_count));
			}catch(Exception e){
				// Errors are only logged. Rows already added stay on screen, and the summary
				// values keep their earlier text because they are set only after every row has
				// parsed.
				Log.e("",e.toString());
			}
		}
	}
	/**
	 * Cell width is widthRatio * screenWidth / 180 px. recyclableTextView gets a new view on each
	 * call, so it only refers to the latest cell made.
	 */
	public TextView makeTableHeaderRowWithText(String value, int widthRatio,int fixedHeaderHeight) {
        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        recyclableTextView = new TextView(this);
        recyclableTextView.setText(value);
        recyclableTextView.setGravity(Gravity.CENTER);
        recyclableTextView.setTextColor(Color.BLACK);
        recyclableTextView.setTextSize(16);
        recyclableTextView.setWidth((widthRatio*screenWidth)/180);
        recyclableTextView.setHeight(fixedHeaderHeight);
        return recyclableTextView;
    }
    /**
     * Same sizing as the text header cell, but labelled with a number; it is used for the day
     * columns 1 to 15.
     */
    public TextView makeTableHeaderRowWithText1(int value, int widthRatio,int fixedHeaderHeight) {
        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        recyclableTextView = new TextView(this);
        recyclableTextView.setGravity(Gravity.CENTER);
        recyclableTextView.setText(Integer.toString(value));
        recyclableTextView.setTextColor(Color.BLACK);
        recyclableTextView.setTextSize(16);
        recyclableTextView.setWidth((widthRatio*screenWidth)/180);
        recyclableTextView.setHeight(fixedHeaderHeight);
        return recyclableTextView;
    }
   /**
    * Builds a body or total cell that uses the given drawable as its background, with text size 14
    * and the same width formula as the header cells.
    */
   public TextView makeTableRowWithText(String text, int widthRatio,int fixedHeaderHeight,Drawable drawable) {
		int screenWidth = getResources().getDisplayMetrics().widthPixels;
		recyclableTextView = new TextView(this);
		recyclableTextView.setGravity(Gravity.CENTER);
		recyclableTextView.setBackgroundDrawable(drawable);
		recyclableTextView.setText(text);
		recyclableTextView.setTextColor(Color.BLACK);
		recyclableTextView.setTextSize(14);
		recyclableTextView.setWidth((widthRatio*screenWidth)/180);
		recyclableTextView.setHeight(fixedHeaderHeight);
		return recyclableTextView;
	}
	/**
	 * Tapping an item passes its index as text and its label to refresh; for example, the second
	 * item gives "1", which checkCalendar maps to getCal1.
	 */
	public void showCommonDropdown(String msg, String[] items) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(msg);
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                refresh(String.valueOf(which),items[which]);
            }
        });
        builder.show();
    }
    private void refresh(String select_which, String select_name) {
        this.select_which = select_which;
        this.select_name = select_name;
        Intent intent = new Intent(getApplicationContext(), CalendarActivity.class);
        intent.putExtra("farmer_data", farmer_data);
        intent.putExtra("factory_code", factory_code);
        intent.putExtra("village_code", village_code);
        intent.putExtra("farmer_code", farmer_code);
        intent.putExtra("season_code", season_code);
        intent.putExtra("which", this.select_which);
        intent.putExtra("name", this.select_name);
        intent.putExtra("btn_name", getIntent().getBooleanExtra("btn_name", false));
        startActivity(intent);
        finish();
    }

	@Override
	public void onBackPressed() {
		Intent intent = new Intent(this, Dashboard.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
	}
}
