/*
 * Shows one farmer's sugarcane receipts as a list, with a total amount, parsed from text records
 * that are separated by "stop" and whose fields are separated by '#'. onCreate reads the season,
 * factory, village and farmer codes from the launching Intent. When db.checkFarmerStatus accepts
 * them, it saves them to AppsPrefs and calls checkReceipt, which gets the receipt text from the
 * database or from the Intent's "receipt_data" extra and passes it to createReceiptList.
 * createReceiptList builds a ReceiptRowItem and a detail summary for each record, adds to
 * totalAmount and rebinds the list adapter. A category dialog swaps in a filtered list through
 * filterByCategory. The shared flag field tells the item-click handler whether to read detail text
 * from list_summary or list_summary1.
 */
package com.valtefen.kisaan.net.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import com.valtefen.kisaan.net.MainActivity;
import com.valtefen.kisaan.net.database.DbHelper;
import com.valtefen.kisaan.net.database.FarmerData;
import com.valtefen.kisaan.net.utils.AppsPrefs;
import com.valtefen.kisaan.net.utils.CustomListShugarcaneReceipt;
import com.valtefen.kisaan.net.utils.GlobalValues;
import com.valtefen.kisaan.net.utils.LocaleHelper;
import com.valtefen.kisaan.net.utils.ReceiptRowItem;
import com.e.ganna.net.R;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class SugarcaneReceipt extends Activity implements AnimationListener {
	/**
	 * Reassigned by both table-cell factory methods, so it only holds the most recently created
	 * view.
	 */
	private TextView recyclableTextView;
	Animation animBlink;
	private TextView cat_dropdown;
	private String[] cat_array;
	private ReceiptRowItem receiptRowItems;
	private List<ReceiptRowItem> rowItems;
	private List<ReceiptRowItem> filter_Receipt_Items;
	private ListView receipt_list;
	/**
	 * Replaced with a new instance every time the shown list changes, rather than being notified
	 * of changes.
	 */
	CustomListShugarcaneReceipt listReceiptAdapter ;
	private TextView header,data,total_amt;
	private ImageView back, home, menu_action, share;
	private TimerTask task;
	private Timer timer;
	private LinearLayout linear_total;
	int[] fixedColumnWidths, scrollableColumnWidths;
	int fixedLength = 10;
	private DbHelper db;
	/**
	 * 0 while the full list is shown, so row clicks read list_summary; filterByCategory sets it to
	 * 1 so clicks read list_summary1.
	 */
	int flag=0;
	/**
	 * Detail text for each parsed receipt, in the same order as rowItems, so a list position
	 * indexes it directly.
	 */
	ArrayList<String> list_summary = null;
	/**
	 * Rebuilt by filterByCategory in step with the filtered rows, so filtered positions index it.
	 */
	ArrayList<String> list_summary1 = null;
	AppsPrefs prefs;
	private String[] receipt_date_split=null;
	private String language;
	/**
	 * Sum of the amounts from the last filterByCategory call; it is reset at the start of each
	 * filter.
	 */
	Double filteredTotal =0.00;
	/**
	 * Running sum over every record parsed, across all createReceiptList calls; it is never reset,
	 * so several database rows add into one total.
	 */
	Double totalAmount=0.00;
	Double receiptAmount=0.00;
	/**
	 * Formatted as "#,##0.00"; choosing "All" compares it to "0.00" to decide whether to hide the
	 * total bar.
	 */
	private String totalAmountText="";
	private String farmer_data=null,factory_code=null,season_code=null,farmer_code=null,village_code=null,receipt_data=null;
	private String category_fullname="";
	/**
	 * Picks the data source in checkReceipt (Intent extra when true, database when false) and
	 * where back navigation goes.
	 */
	private boolean isPrevious=false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_receipt); 
		// prefs must exist before initializeHeader, which reads the first-visit hint flag from it.
		prefs= new AppsPrefs(this.getApplicationContext());
		initializeHeader();
		data=findViewById(R.id.farmerData);
		db=new DbHelper(this);
		rowItems = new ArrayList<ReceiptRowItem>();
		filter_Receipt_Items = new ArrayList<ReceiptRowItem>();
		list_summary = new ArrayList<>();
		list_summary1 = new ArrayList<>();
		// Items for the category dialog; the entry equal to R.string.receipt_all restores the
		// unfiltered list.
		cat_array = getResources().getStringArray(R.array.category_array);
		Intent intent=getIntent();
		 farmer_data=intent.getStringExtra("farmer_data");
		 factory_code=intent.getStringExtra("factory_code");
		 village_code=intent.getStringExtra("village_code");
		 farmer_code=intent.getStringExtra("farmer_code");
		 season_code=intent.getStringExtra("season_code");
		 isPrevious=intent.getBooleanExtra("isPrevious",false);
		 data.setText(farmer_data);
		 
		 SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		  // An empty default means the language check in createReceiptList fails, so the weighment
		  // centre comes from field 13.
		  language = mPrefs.getString("force_locale", "");
		 
		 // The codes are stored in prefs only after the farmer check passes; otherwise a toast is
		 // shown and the user is sent back to MainActivity, with activities above it cleared and
		 // this one finished.
		 if(db.checkFarmerStatus(new FarmerData(season_code,factory_code,village_code,farmer_code))){
			prefs.setseason(season_code);
			prefs.setfcode(factory_code);
			prefs.setvcode(village_code);
			prefs.setfarmerCode(farmer_code);
			checkReceipt();
		}else{
			Toast.makeText(getApplicationContext(), getString(R.string.check_addfarmer), Toast.LENGTH_SHORT).show();
			Intent in = new Intent(getApplicationContext(), MainActivity.class);
			in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(in);
			finish();
		}     
	}
	@Override
	protected void attachBaseContext(Context newBase) {
		// On API 24 and above the base context is wrapped by LocaleHelper.onAttach; older versions
		// use it unchanged.
		if (Build.VERSION.SDK_INT>= Build.VERSION_CODES.N) {
			super.attachBaseContext(LocaleHelper.onAttach(newBase));
		} else {
			super.attachBaseContext(newBase);
		}
	}
	/**
	 * Any exception is swallowed, including one thrown by createReceiptList on a malformed record,
	 * so the screen keeps whatever rows were added before the failure.
	 */
	private void checkReceipt() {
		try {
			if (!isPrevious) {
				List<FarmerData> gData = db.getSugarReceiptData(factory_code,
						village_code, farmer_code, season_code);
				// Each database row is parsed separately; rows and totals keep accumulating
				// because createReceiptList appends to shared lists.
				for (FarmerData gds : gData) {
					String receipt_Data = gds.GetReceipts().replace("\n", "").trim();
					createReceiptList(receipt_Data);
				}
			} else {
				// Removes a fixed marker string and rewrites "aksstop" to "stop" so the extra
				// splits the same way as database text; a missing extra makes replace throw, which
				// the catch below absorbs.
				String receipt_da=getIntent().getStringExtra("receipt_data").replace("AKSAmity@@@@@@@@@@Software", "").replace("aksstop", "stop");
				createReceiptList(receipt_da);
			}
			
		} catch (Exception ex) {
		}
		
	}

	/**
	 * Binds the header views, starts the blink on the category selector, shows hint toasts on the
	 * first visit only, and wires every click handler.
	 */
	private void initializeHeader() {
		
		// set header
		header = findViewById(R.id.header_add);
		header.setText(getString(R.string.sugarcane_receipt));
		total_amt=findViewById(R.id.amount_value);
		linear_total=findViewById(R.id.linear_total);
		cat_dropdown = findViewById(R.id.category);
		
		receipt_list=findViewById(R.id.receipt_list);

		home = findViewById(R.id.kisaan_pic);
		menu_action = findViewById(R.id.menu_action);
		back = findViewById(R.id.back);
		share = findViewById(R.id.share);
		//blink image
       animBlink = AnimationUtils.loadAnimation(this.getApplicationContext(),R.anim.blink);   
       // The activity is its own listener, but its three animation callbacks are empty.
       animBlink.setAnimationListener(this);
        cat_dropdown.startAnimation(animBlink);
		
		if(!prefs.getSugar_cane_receipts()){
			// The flag is set before the toasts are shown, so the hints appear once per stored
			// preferences.
			prefs.setSugar_cane_receipts(true);
			LayoutInflater inflater = getLayoutInflater();
			View layout = inflater.inflate(R.layout.toast_module,
					findViewById(R.id.toast_layout_root));
			Toast toast = new Toast(this.getApplicationContext());
			
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.setDuration(Toast.LENGTH_SHORT);
			toast.setView(layout);
			toast.show();
			
			// Show the second hint toast after 5 seconds
			task = new TimerTask() {
	            @Override
	            public void run() {            	
	            	
	                SugarcaneReceipt.this.runOnUiThread(new Runnable() {            	  
	                    public void run() {
	                    	
	                    	LayoutInflater inflater = getLayoutInflater();
	    					View layout = inflater.inflate(R.layout.toast_receipt,
	    							findViewById(R.id.toast_layout_root));
	    					Toast toast = new Toast(getApplicationContext());
	    					toast.setGravity(Gravity.CENTER, 0, 0);
	    					toast.setDuration(Toast.LENGTH_SHORT);
	    					toast.setView(layout);
	    					toast.show();
	                    }
	                });
	            }
	        };
	        timer = new Timer();
			// The delay is 5000 ms after the first toast.
			timer.schedule(task, 5000);
		}

		home.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				if (view.equals(home)) {
					// Cancels a pending second hint so it does not appear after leaving; onDestroy
					// also cancels the timer.
					if(task!=null){
						task.cancel();
					}
					
					Intent i = new Intent(SugarcaneReceipt.this, MainActivity.class);
					i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(i);
					finish();

				}
			}
		});

		back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				if (view.equals(back)) {
					if(task!=null){
						task.cancel();
					}
					
					// In normal mode back returns to Dashboard, clearing activities above it; in
					// isPrevious mode it only finishes, returning to the caller.
					if (!isPrevious) {
						Intent i = new Intent(SugarcaneReceipt.this, Dashboard.class);
						i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(i);
						finish();
					}else {
						
						finish();
					}
					


				}
			}
		});

		// The share button is hidden; its listener would send GlobalValues.message as plain text
		// through a chooser.
		share.setVisibility(View.GONE);
		share.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				if (view.equals(share)) {
					Intent sharingIntent = new Intent(Intent.ACTION_SEND);
					sharingIntent.setType("text/plain");
					sharingIntent.putExtra(Intent.EXTRA_TEXT, GlobalValues.message);
					startActivity(Intent.createChooser(sharingIntent,"Share using"));

				}
			}
		});

		menu_action.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				PopupMenu popup = new PopupMenu(SugarcaneReceipt.this,menu_action);
				popup.getMenuInflater().inflate(R.menu.menu_receipt,popup.getMenu());
				popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
					public boolean onMenuItemClick(MenuItem item) {
						
						// Menu items are matched by their localized title text, not by id, so
						// titles in menu_receipt must equal these string resources; each target
						// gets the same five extras.
						if (item.toString().equalsIgnoreCase(getString(R.string.calendar))) {
							Intent intent = new Intent(getApplicationContext(),CalendarActivity.class);
							intent.putExtra("farmer_data", farmer_data);
							intent.putExtra("factory_code", factory_code);
							intent.putExtra("village_code", village_code);
							intent.putExtra("farmer_code", farmer_code);
							intent.putExtra("season_code", season_code);
							startActivity(intent);
						}else if (item.toString().equalsIgnoreCase(getString(R.string.supply_ticket))) {
							Intent intent = new Intent(getApplicationContext(),SupplyTicket.class);
							intent.putExtra("farmer_data", farmer_data);
							intent.putExtra("factory_code", factory_code);
							intent.putExtra("village_code", village_code);
							intent.putExtra("farmer_code", farmer_code);
							intent.putExtra("season_code", season_code);
							startActivity(intent);
						}else if (item.toString().equalsIgnoreCase(getString(R.string.payment))) {
							Intent intent = new Intent(getApplicationContext(),PaymentInformation.class);
							intent.putExtra("farmer_data", farmer_data);
							intent.putExtra("factory_code", factory_code);
							intent.putExtra("village_code", village_code);
							intent.putExtra("farmer_code", farmer_code);
							intent.putExtra("season_code", season_code);
							startActivity(intent);
						}else if (item.toString().equalsIgnoreCase(getString(R.string.cane_survey))) {
							Intent intent = new Intent(getApplicationContext(),CaneSurvey.class);
							intent.putExtra("farmer_data", farmer_data);
							intent.putExtra("factory_code", factory_code);
							intent.putExtra("village_code", village_code);
							intent.putExtra("farmer_code", farmer_code);
							intent.putExtra("season_code", season_code);
							startActivity(intent);
						}else if (item.toString().equalsIgnoreCase(getString(R.string.act_bonding))) {
							Intent intent = new Intent(getApplicationContext(),Profile.class);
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
		
		cat_dropdown.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				
					AlertDialog.Builder builder = new AlertDialog.Builder(
							SugarcaneReceipt.this);
					builder.setTitle(getString(R.string.receipt_title))
							.setItems(cat_array,
									new DialogInterface.OnClickListener() {					
										public void onClick(DialogInterface dialog, int which) {
											
											String selectedCategory = cat_array[which];
											if (selectedCategory.equalsIgnoreCase(getString(R.string.receipt_all))) {
												flag=0;
												// "All" puts the full list back by reference and
												// sets flag to 0, so clicks read list_summary again.
												filter_Receipt_Items = rowItems;
												if (totalAmountText.equalsIgnoreCase("0.00")) {
													linear_total.setVisibility(View.GONE);
												}else {
													linear_total.setVisibility(View.VISIBLE);
													total_amt.setText(" "+totalAmountText);
												}
												
											}else {
												// filterByCategory sets flag to 1 and fills
												// filteredTotal as side effects, so it must run
												// before filteredTotal is formatted. Example:
												// General rows of "1,250.50" and "300.00" give
												// 1550.5, shown as "1,550.50".
												filter_Receipt_Items = filterByCategory(rowItems, selectedCategory);
												
												DecimalFormat formatter = new DecimalFormat("#,##0.00");
												String fltr_data = formatter.format(filteredTotal);
												// A zero filtered total hides the total bar instead
												// of showing 0.00.
												if (fltr_data.equalsIgnoreCase("0.00")) {
													linear_total.setVisibility(View.GONE);
												}else {
													linear_total.setVisibility(View.VISIBLE);
													total_amt.setText(" "+fltr_data);
												}	
											}
											
											// getting adapter instance				
											listReceiptAdapter= new CustomListShugarcaneReceipt(
													getApplicationContext(),
													R.layout.receipt_row_item, filter_Receipt_Items);
											// A fresh adapter is bound for each selection.
											receipt_list.setAdapter(listReceiptAdapter);
											
								}
							});
			
					builder.show();
				}
		});
		
	}
	
/**
 * Each record's '#' fields are read by index: 0 receipt no, 1 amount, 2 date, 3 to 6 gross, tare,
 * joona and net weight, 7 category, 10 mode, 12 or 13 weighment centre, 14 shift, 15 supply ticket
 * number.
 */
private void createReceiptList(String receipt_Data) {
	String lineSep = System.getProperty("line.separator");
	String amountText="";
	String receipt_date="";
	String gross_weight = "",tare_weight="",joona_weight="",category="",net_weight="",mode="",amount="";
	String weigh_center="";
	// Removes the platform line separator so records split cleanly.
	receipt_Data = receipt_Data.replace(lineSep, "");
	
	// Java's split drops trailing empty strings, so a final "stop" does not create an empty
	// record.
	String[] receipt_bunch=receipt_Data.split("stop");
	
	// Empty text and the listed sentinel values show a "data unavailable" dialog and add no rows.
	if (receipt_Data.equals("") || receipt_Data.equals("nodata") || receipt_Data.trim().equals("103") ) {
		GlobalValues.showCustomDialog(
				getString(R.string.data_unavailable), SugarcaneReceipt.this);
	}else {
		for (int n = 0; n < receipt_bunch.length; n++) {
			 // These reads are outside the try below, so a record with fewer than 8 fields throws
			 // here. That ends this call and, through checkReceipt's catch, skips any later
			 // database rows.
			 String receipt_no = receipt_bunch[n].split("#")[0];			// Receipt Id
				receipt_date= receipt_bunch[n].split("#")[2];			// Receipt Date
				net_weight=receipt_bunch[n].split("#")[6];			// Net Weight
				amount=receipt_bunch[n].split("#")[1];			// Amount
				category=receipt_bunch[n].split("#")[7]; 			// Category
				gross_weight=receipt_bunch[n].split("#")[3]; 		//	Gross WEight
				tare_weight=receipt_bunch[n].split("#")[4]; 			// Tare WEight
				joona_weight=receipt_bunch[n].split("#")[5]; 			// Joona Weight
				
			
			try {
				DecimalFormat formatter1 = new DecimalFormat("#,##0.00"); 
				// A non-numeric amount, including one with grouping commas, throws and is caught
				// below, so that record is skipped without adding a row or summary.
				receiptAmount = Double.valueOf(amount);
				amountText = formatter1.format(receiptAmount);
				
				if (!receipt_date.equals("")) {
					
					receipt_date_split= receipt_date.split("/");
					// Keeps the first 7 characters and the last two digits of the year, so a date
					// like "05/Mar/2023" becomes "05/Mar/23"; slashes are later replaced by
					// spaces, giving "05 Mar 23".
					receipt_date=receipt_date.substring(0,7)+receipt_date_split[2].substring(2,4);
					
				}
				
				// Both short codes and full names are mapped to the localized short label, which
				// is what rows store and what the category filter matches against.
				if (category.equals("Rejected") || category.equals("Rj") || category.equals("REJECTED")) {
					category=getString(R.string.receipt_rejected);
				}else if (category.equals("General") || category.equals("Gn") || category.equals("GENERAL")) {
					category=getString(R.string.receipt_general);
				}if (category.equals("Early") || category.equals("Er") || category.equals("EARLY")) {
					category=getString(R.string.receipt_early);
				}
				
				// Reset for each record so a previous record's full name does not carry over when
				// no category matches.
				category_fullname="";
				// The Hindi locale reads the weighment centre from field 12, other locales from
				// field 13; everything else in the two branches is identical.
				if (language.contains("hi")) {
					weigh_center=receipt_bunch[n].split("#")[12];	
					mode= receipt_bunch[n].split("#")[10];				// Mode
					// Maps the localized short label to its full variety name for the detail text;
					// an unmatched category leaves it empty.
					if(category.equals(getString(R.string.receipt_early))){
						category_fullname=getString(R.string.fullname_early);
					}if(category.equals(getString(R.string.receipt_general))){
						category_fullname=getString(R.string.fullname_general);
					}if(category.equals(getString(R.string.receipt_rejected))){
						category_fullname=getString(R.string.fullname_rejected);
					}				
					
					String data = getString(R.string.receipt_no)
							+ " - "
							+ receipt_no
							+ "\n"
							+ getString(R.string.receipt_date)
							+ " - "
							+ receipt_date.replace("/", " ")
							+ "\n"
							+getString(R.string.variety)+" - "
							+ category_fullname
							+ "\n"
							+ getString(R.string.shift)
							+ " - "
							+ receipt_bunch[n].split("#")[14]
							+ "\n"
							+ getString(R.string.supply_ticket_no)
							+ " - "
							+ receipt_bunch[n].split("#")[15]
							+ "\n"
							+ getString(R.string.mode)
							+ " - "
							+ mode
							+ "\n"
							+ getString(R.string.gross_weight)
							+ " - "
							+ gross_weight
							+ "\n"
							+ getString(R.string.tare_weight)
							+ " - "
							+ tare_weight
							+ "\n"
							+ getString(R.string.joona_weight)
							+ " - "
							+ joona_weight
							+ "\n"
							+ getString(R.string.net_weight)
							+ " - "
							+ net_weight
							+ "\n"
							+ getString(R.string.amount)
							+ " - "
							+ amountText
							+ "\n"
							+ getString(R.string.weighment_centre)
							+ " - "
							+ weigh_center;
					// The summary is added just before its row, so list_summary and rowItems stay
					// index-aligned; the amount already parsed, so nothing between them can throw.
					list_summary.add(data);
					
					DecimalFormat formatter = new DecimalFormat("#,##0.00"); 
					// The amount is parsed again and added to the running total, which is
					// re-formatted for display after every record.
					totalAmount =totalAmount+ Double.valueOf(amount);
					 totalAmountText = formatter.format(totalAmount);
					
					//add row to receipt list 
					receiptRowItems = new ReceiptRowItem(receipt_no, receipt_date.replace("/", " "), category, net_weight, amountText,data);
					rowItems.add(receiptRowItems);

					
					// The adapter is rebuilt after every record; the last rebuild shows all rows
					// parsed so far.
					listReceiptAdapter= new CustomListShugarcaneReceipt(this,
							R.layout.receipt_row_item, rowItems);
					receipt_list.setAdapter(listReceiptAdapter);
					
					linear_total.setVisibility(View.VISIBLE);
					total_amt.setText(" "+totalAmountText);
					
				}else {
					weigh_center=receipt_bunch[n].split("#")[13]; 
					mode= receipt_bunch[n].split("#")[10];				// Mode
					if(category.equals(getString(R.string.receipt_early))){
						category_fullname=getString(R.string.fullname_early);
					}if(category.equals(getString(R.string.receipt_general))){
						category_fullname=getString(R.string.fullname_general);
					}if(category.equals(getString(R.string.receipt_rejected))){
						category_fullname=getString(R.string.fullname_rejected);
					}					
					
					String data = getString(R.string.receipt_no)
							+ " - "
							+ receipt_no
							+ "\n"
							+ getString(R.string.receipt_date)
							+ " - "
							+ receipt_date.replace("/", " ")
							+ "\n"
							+getString(R.string.variety)+" - "
							+ category_fullname
							+ "\n"
							+ getString(R.string.shift)
							+ " - "
							+ receipt_bunch[n].split("#")[14]
							+ "\n"
							+ getString(R.string.supply_ticket_no)
							+ " - "
							+ receipt_bunch[n].split("#")[15]
							+ "\n"
							+ getString(R.string.mode)
							+ " - "
							+ mode
							+ "\n"
							+ getString(R.string.gross_weight)
							+ " - "
							+ gross_weight
							+ "\n"
							+ getString(R.string.tare_weight)
							+ " - "
							+ tare_weight
							+ "\n"
							+ getString(R.string.joona_weight)
							+ " - "
							+ joona_weight
							+ "\n"
							+ getString(R.string.net_weight)
							+ " - "
							+ net_weight
							+ "\n"
							+ getString(R.string.amount)
							+ " - "
							+ amountText
							+ "\n"
							+ getString(R.string.weighment_centre)
							+ " - "
							+ weigh_center;
					list_summary.add(data);
					
					DecimalFormat formatter = new DecimalFormat("#,##0.00"); 
					totalAmount =totalAmount+ Double.valueOf(amount);
					 totalAmountText = formatter.format(totalAmount);
					
					//add row to receipt list 
					receiptRowItems = new ReceiptRowItem(receipt_no, receipt_date.replace("/", " "), category, net_weight, amountText,data);
					rowItems.add(receiptRowItems);

					
					listReceiptAdapter= new CustomListShugarcaneReceipt(this,
							R.layout.receipt_row_item, rowItems);
					receipt_list.setAdapter(listReceiptAdapter);
					
					linear_total.setVisibility(View.VISIBLE);
					total_amt.setText(" "+totalAmountText);
				}
				
			} catch (Exception e) {
				
			}
			
			// The listener is set again on each pass; it reads flag at click time to choose the
			// summary list that matches the rows currently shown.
			receipt_list.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
					if (flag == 0) {
						receipt_data=list_summary.get(position);
						}else {
							receipt_data=list_summary1.get(position);
						}
					
					GlobalValues.showCustomokDialog(receipt_data, SugarcaneReceipt.this);
				}
			});
			
		}
				
	}
		
	}
/**
 * Width is a percentage of the screen width, multiplied before dividing so integer division keeps
 * precision; for example, 25 on a 1080-pixel screen gives 270 pixels.
 */
public TextView makeTableHeaderRowWithText(String text, int widthInPercentOfScreenWidth, int height) {
	int screenWidth = getResources().getDisplayMetrics().widthPixels;
	recyclableTextView = new TextView(this);
	recyclableTextView.setText(text);
	recyclableTextView.setTextColor(Color.parseColor("#5b39c6"));
	recyclableTextView.setTextSize(16);
	recyclableTextView.setWidth(widthInPercentOfScreenWidth * screenWidth/ 100);
	recyclableTextView.setHeight(height);
	return recyclableTextView;
}

/**
 * Same sizing as the header cell, but with smaller text in a different colour.
 */
public TextView makeTableRowWithText(String text, int widthInPercentOfScreenWidth, int height) {
	int screenWidth = getResources().getDisplayMetrics().widthPixels;
	recyclableTextView = new TextView(this);
	recyclableTextView.setText(text);
	recyclableTextView.setTextColor(Color.parseColor("#FF0000"));
	recyclableTextView.setTextSize(14);
	recyclableTextView.setWidth(widthInPercentOfScreenWidth * screenWidth/ 100);
	recyclableTextView.setHeight(height);
	return recyclableTextView;
}

	/**
	 * Matches the selected dialog item against each row's stored localized label, ignoring case,
	 * so the entries of cat_array must equal those labels. Matching rows are copied, list_summary1
	 * is rebuilt to match them, and amounts are summed after removing grouping commas, for example
	 * "1,250.50" to 1250.5.
	 */
	private List<ReceiptRowItem> filterByCategory(List<ReceiptRowItem> items, String category) {
		flag=1; 
		filteredTotal=0.00;
		List<ReceiptRowItem> filtered = new ArrayList<ReceiptRowItem>();
		
		int size=items.size();
		list_summary1.clear();
		for (int i = 0; i < size; i++) {
			String rowCategory=items.get(i).getCategory();
				
			if (rowCategory.equalsIgnoreCase(category)) {
				
			String rno=items.get(i).getRno();
			String data1=items.get(i).getData();
			String receipt_Date=items.get(i).getReceipt_Date();
			String netWgt=items.get(i).getNetWgt();
			String amt=items.get(i).getAmount();
			
			
			//add row to receipt list 
			receiptRowItems = new ReceiptRowItem(rno, receipt_Date, rowCategory, netWgt, amt,data1);
			filtered.add(receiptRowItems);
			list_summary1.add(data1);
			
			filteredTotal=filteredTotal+ Double.valueOf(amt.replace(",", ""));	
			}
		}
		return filtered;
	}
	

	/**
	 * Same navigation as the on-screen back button, including cancelling the pending hint task.
	 */
	@Override
	public void onBackPressed() {
		if(task!=null){
			task.cancel();
		}
		if (!isPrevious) {
			Intent i = new Intent(SugarcaneReceipt.this, Dashboard.class);
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
			finish();
		}else {
			
			finish();
		}
		
	}
	@Override
	protected void onDestroy() {
		// Stops the timer so a pending hint toast cannot fire after the activity is gone.
		if (timer != null) {
			timer.cancel();
		}
		super.onDestroy();
	}
	/**
	 * Required by AnimationListener; no action is needed when the blink ends, repeats or starts.
	 */
	@Override
	public void onAnimationEnd(Animation anim) {
		
		
		
	}
	@Override
	public void onAnimationRepeat(Animation anim) {
		
	}

	@Override
	public void onAnimationStart(Animation anim) {
		
	}
}
