/*
 * Walks a farmer lookup cascade. On create it fetches the factory's villages for the season from a
 * web service, picking a village fetches that village's growers, and picking a grower opens
 * ConfirmFarmer with everything chosen so far. addItemsToSocietyList and CenterAsyncTask build a
 * separate society-then-centre picker the same way. Each request runs in an AsyncTask whose
 * onPostExecute hands the tag-stripped response to a parser, which turns status codes into toasts
 * and otherwise installs a click listener that opens the list dialog. Selection state lives in
 * activity fields and is read later to build the next request or the outgoing Intent.
 */
package com.valtefen.kisaan.net.add;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.valtefen.kisaan.net.MainActivity;
import com.valtefen.kisaan.net.model.Searchmodel;
import com.valtefen.kisaan.net.utils.AppsPrefs;
import com.valtefen.kisaan.net.utils.GlobalValues;
import com.valtefen.kisaan.net.utils.LocaleHelper;
import com.valtefen.kisaan.net.utils.SimpleHttpClient;
import com.e.ganna.net.R;

import ir.mirrajabi.searchdialog.SimpleSearchDialogCompat;
import ir.mirrajabi.searchdialog.core.BaseSearchDialogCompat;
import ir.mirrajabi.searchdialog.core.SearchResultListener;

import java.util.ArrayList;

public class LoginScreenByName extends Activity {
	
    private TextView fName,fCode,header;
    private ImageView home,back;
    private TextView society_edit,center_edit,village_edit,farmer_edit;
    /**
     * Selection state filled in as the user moves through the pickers. Each code is the part of
     * the chosen row before "|" with spaces removed, and these values are forwarded to
     * ConfirmFarmer or back to LoginScreenByCode.
     */
    private String facName=null,factory_code=null,societyName=null,societyCode=null,centerName=null,centreCode=null,villageName=null,village_code=null,season_code=null,district_code=null,district_name=null,tempName=null;
    /**
     * output1 holds the latest response split on "#". Each parser rewrites it before its status
     * checks read element 0.
     */
    private String output1[],checkactivity="",currentseaon="",valid_date="";
    private SharedPreferences force_pref;
	private String language;
	AppsPrefs prefs;
	 /**
	  * Shared by the village and grower tasks, which set it in onPreExecute so onPostExecute can
	  * measure how long the progress dialog has been shown.
	  */
	 private long mLastClickTime = 0;
	 /**
	  * Raw rows of the latest lists. Dialog positions index straight into these, so they must keep
	  * the same order as the displayed items.
	  */
	 String society[],center[],growcode[],villcode[];
	private ImageView society_dropdown,center_dropdown,village_dropdown,farmer_dropdown;
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_by_name);
        
        initializeHeader();

        fName = findViewById(R.id.factory_name_value_options);
        fCode = findViewById(R.id.factory_code_value_options);
        
        force_pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        prefs = new AppsPrefs(this);
        Intent intent = getIntent();
        // A missing extra leaves its field null. season_code must parse as an integer wherever the
        // season text is built.
        district_code = intent.getStringExtra("district_code");
        district_name = intent.getStringExtra("district_name");
        checkactivity = intent.getStringExtra("whichactivity");
        facName = intent.getStringExtra("factory_name");
        factory_code = intent.getStringExtra("factory_code");
        season_code = intent.getStringExtra("season_code");
        valid_date = intent.getStringExtra("app_allow");
        tempName = intent.getStringExtra("fact_name");
        currentseaon=intent.getStringExtra("cseason");
        fName.setText(facName);
        fCode.setText(factory_code);
        
       
        // The village list is the first step of the cascade. Without a network nothing is
        // requested, and village_edit gets no listener.
        if (GlobalValues.isNetworkAvailable(LoginScreenByName.this)) { 
        	new VillageAsyncTask().execute(factory_code,season_code);
		}else{
			Toast.makeText(getApplicationContext(),getString(R.string.network_unavailable), Toast.LENGTH_SHORT).show();
		}
    }
    
    private void initializeHeader() {

        header = findViewById(R.id.header_add);
        header.setText(getString(R.string.search_by_name));
        
        home = findViewById(R.id.kisaan_pic);
        back = findViewById(R.id.back); 
        
        society_dropdown=findViewById(R.id.society_dropdown);
        center_dropdown=findViewById(R.id.center_dropdown);
        village_dropdown=findViewById(R.id.village_dropdown);
        farmer_dropdown=findViewById(R.id.farmer_dropdown);
        society_edit = findViewById(R.id.society_edit);
        center_edit = findViewById(R.id.center_edit);
        village_edit = findViewById(R.id.village_edit);
        farmer_edit = findViewById(R.id.farmer_edit);
        // Placeholder listener that shows an alert while no farmer is chosen. addItemsToGrowerList
        // replaces it once the grower list has been parsed.
        farmer_edit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				if(TextUtils.isEmpty(farmer_edit.getText().toString())){ 
					GlobalValues.showAlertDialog(LoginScreenByName.this, getString(R.string.select)); 
				}
			}
		});
        //for header buttons
        home.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(v.equals(home))
				{
					Intent intrnt1 = new Intent(LoginScreenByName.this,
							MainActivity.class);
					// CLEAR_TOP returns to an existing MainActivity in the task and drops the
					// activities above it.
					intrnt1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intrnt1);
	                finish();
	                   
				}
				
			}
		});
        back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(v.equals(back)){
					// Only whichactivity, district, app_allow and fact_name are passed back;
					// factory_code and season_code are not.
					Intent intrnt1 = new Intent(LoginScreenByName.this,
							LoginScreenByCode.class);
					intrnt1.putExtra("whichactivity", checkactivity);
					intrnt1.putExtra("district_code",district_code);
					intrnt1.putExtra("district_name", district_name);
					intrnt1.putExtra("app_allow", valid_date);
					intrnt1.putExtra("fact_name", tempName);
					intrnt1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intrnt1);
	                finish();
				}
			}
		});
    }
    /* applies the saved locale through LocaleHelper */
	@Override
	protected void attachBaseContext(Context newBase) {
		// Below API 24 the base context is used unchanged, so LocaleHelper is not applied there.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			super.attachBaseContext(LocaleHelper.onAttach(newBase));
		} else {
			super.attachBaseContext(newBase);
		}
	}
	
	/**
	 * Strips newlines, trims and splits on "#", then maps status replies to toasts. Any other
	 * reply, including an empty one, becomes the village list.
	 */
	private void setVillage(String output1) {
		output1 = output1.replace("\n", "").trim();
		this.output1 = output1.split("#");
		// Every code except 102 must be the whole reply. 102 is matched on the first "#" field
		// alone, so "102#..." also counts.
		if(output1.equals("101")) {
			Toast.makeText(getApplicationContext(),
					getText(R.string.server_not_respond), Toast.LENGTH_SHORT).show();
		}else if(this.output1[0].equals("102")){
			// Builds a season span from the numeric season code, for example "21" gives "21-22".
			int season = Integer.valueOf(season_code);
			String season_nxt = String.valueOf(season)+"-"+String.valueOf(season+1);
			Toast.makeText(getApplicationContext(),
					getText(R.string.not_coonected_fact_db_first)+" "+season_nxt+" "+getText(R.string.not_coonected_fact_db_second), Toast.LENGTH_SHORT).show();
		}else if(output1.equals("103")){
			Toast.makeText(getApplicationContext(),
					getText(R.string.query_err), Toast.LENGTH_SHORT).show();
		}else if(output1.equals("104")){
			Toast.makeText(getApplicationContext(),
					getText(R.string.unexpected_error), Toast.LENGTH_SHORT)
					.show();
		}else if(output1.equals("105")){
			Toast.makeText(getApplicationContext(),
					getText(R.string.server_not_respond), Toast.LENGTH_SHORT)
					.show();
		}else if(output1.equals("106")){
			int season = Integer.valueOf(season_code);
			String season_nxt = String.valueOf(season)+"-"+String.valueOf(season+1);
			Toast.makeText(getApplicationContext(),
					getText(R.string.not_coonected_fact_db_first)+" "+season_nxt+" "+getText(R.string.not_coonected_fact_db_second), Toast.LENGTH_SHORT).show();
		}else if(output1.equals("nodata")){
			int season = Integer.valueOf(season_code);
			String season_nxt = String.valueOf(season)+"-"+String.valueOf(season+1);
			Toast.makeText(getApplicationContext(),
					getText(R.string.not_coonected_fact_db_first)+" "+season_nxt+" "+getText(R.string.not_coonected_fact_db_second), Toast.LENGTH_SHORT).show();
		}
		// Repeats the conditions of the branches above, so the list is built only when no status
		// toast was shown. An empty reply passes and becomes one empty row.
		if (!output1.equals("nodata") && !output1.equals("101")
				&& !this.output1[0].equals("102") && !output1.equals("103")
				&& !output1.equals("104") && !output1.equals("105") && !output1.equals("106")) {
			addItemsToVillageList(output1);
		}
		
	}
	
	/**
	 * Same status handling as setVillage, but 102, 106 and nodata show the farmer_data message
	 * instead of the season text. Other replies go to addItemsToGrowerList.
	 */
	private void addFarmer(String output1) {
		output1 = output1.replace("\n", "").trim();
		this.output1 = output1.split("#");
		if(output1.equals("101")) {
			Toast.makeText(getApplicationContext(),
					getText(R.string.server_not_respond), Toast.LENGTH_SHORT).show();
		}else if(this.output1[0].equals("102")){
			Toast.makeText(getApplicationContext(),
					getText(R.string.farmer_data), Toast.LENGTH_SHORT).show();
		}else if(output1.equals("103")){
			Toast.makeText(getApplicationContext(),
					getText(R.string.query_err), Toast.LENGTH_SHORT).show();
		}else if(output1.equals("104")){
			Toast.makeText(getApplicationContext(),
					getText(R.string.unexpected_error), Toast.LENGTH_SHORT)
					.show();
		}else if(output1.equals("105")){
			Toast.makeText(getApplicationContext(),
					getText(R.string.server_not_respond), Toast.LENGTH_SHORT)
					.show();
		}else if(output1.equals("106")){
			Toast.makeText(getApplicationContext(),
					getText(R.string.farmer_data), Toast.LENGTH_SHORT).show();
		}else if(output1.equals("nodata")){
			Toast.makeText(getApplicationContext(),
					getText(R.string.farmer_data), Toast.LENGTH_SHORT).show();
		}
		if (!output1.equals("nodata") && !output1.equals("101")
				&& !this.output1[0].equals("102") && !output1.equals("103")
				&& !output1.equals("104") && !output1.equals("105") && !output1.equals("106")) {
			addItemsToGrowerList(output1);
		}
		
	}
	
	public void addItemsToSocietyList(String societyList) {
		try {
			// The regex also swallows spaces around each "#", so "1|A # 2|B" gives "1|A" and
			// "2|B".
			society = societyList.split("\\s*#\\s*");
			  // show only the part after "|" in the list
			  ArrayList<String> data = new ArrayList<String>();
			    for(String row: society)
			    {
			     // Only the text after the first "|" is shown. A row without "|" is shown whole.
			     if(row.contains("|"))
			    	 
			     {
			     int index = row.indexOf("|");
			     data.add(row.substring(index+1));   
			    }
			     else
			     {
			      data.add(row);
			     }
			    }
			    final String[] society_array= data.toArray(new String[data.size()]);

			    society_edit.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						 AlertDialog.Builder builderSingle = new AlertDialog.Builder(
								 LoginScreenByName.this);
						 builderSingle.setItems(society_array, new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Position 0 is never taken as a society, so the first row acts
								// only as a prompt.
								if(which>0)
								{
									try{
									String selectedText = society[which];
									society_edit.setText(society_array[which]);
									societyName=selectedText;
									// For the row "12 |North" the code is "12". If the row lacks
									// "|", substring throws and the empty catch swallows it, but
									// only after the text and name were already set, and no centre
									// request is made.
									societyCode = selectedText.substring(0, selectedText.indexOf("|"));
									societyCode = societyCode.replaceAll(" ","");

									    if (GlobalValues.isNetworkAvailable(LoginScreenByName.this)) { 
									    	// Centres for this society arrive in CenterAsyncTask
									    	// and end up in center_edit through
									    	// addItemsToCenterList.
									    	new CenterAsyncTask().execute(factory_code,societyCode,season_code);
											}else{
												Toast.makeText(getApplicationContext(),getString(R.string.network_unavailable), Toast.LENGTH_SHORT).show();
											}
								}catch(Exception e){}
								} 
								
							}
						});
						 
						 builderSingle.show();
					}
				});
		} catch (Exception ee) {
			ee.printStackTrace();
		}
	}

	public void addItemsToCenterList(String centerList) {
		try {
			// Centre rows are shown whole. Row 0 is the prompt text that CenterAsyncTask puts in
			// front of the reply.
			center = centerList.split("\\s*#\\s*");

			    center_edit.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						 AlertDialog.Builder builderSingle = new AlertDialog.Builder(
								 LoginScreenByName.this);
						 builderSingle.setItems(center, new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								if(which>0)
								{
									try{
									String selectedText = center[which];
									center_edit.setText(selectedText);
									centerName=selectedText;
									centreCode = selectedText.substring(0, selectedText.indexOf("|"));
									 centreCode = centreCode.replaceAll(" ","");

										// Choosing a centre starts no request; it only warns when
										// the network is down.
										if (!GlobalValues.isNetworkAvailable(LoginScreenByName.this)) { 
											Toast.makeText(getApplicationContext(),getString(R.string.network_unavailable), Toast.LENGTH_SHORT).show();
										}
								}catch(Exception e){}
								} 
								
								
							}
						});
						 builderSingle.show();
					}
				});

		} catch (Exception ee) {
			ee.printStackTrace();
		}
	}

	public void addItemsToVillageList(String villageList) {
		try {
			villcode = villageList.split("\\s*#\\s*");
			ArrayList<String> items = new ArrayList<>();
			for (int i = 0; i < villcode.length; i++) {
				items.add(villcode[i]);
			}

			ArrayList<Searchmodel> vil_data = new ArrayList<>();
			for (int i = 0; i < items.size(); i++) {
				// Each raw row becomes a search item title with an empty second value. The search
				// dialog filters on these titles.
				Searchmodel obj = new Searchmodel(items.get(i),"");
				vil_data.add(obj);
			}

			// setOnClickListener replaces any earlier listener, so a reload makes the dialog use
			// the newest list.
			village_edit.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					SimpleSearchDialogCompat dialog = new SimpleSearchDialogCompat(
							LoginScreenByName.this,
							getString(R.string.select_village),
							getString(R.string.select_village), null, vil_data,
							new SearchResultListener<Searchmodel>() {
								@Override
								public void onSelected(
										BaseSearchDialogCompat dialog,
										Searchmodel item, int position) {

									String selectedText = item.getTitle();
									// An empty row, as produced by an empty reply, is ignored and
									// the dialog just closes.
									if (selectedText.length() > 0) {
										try {
											village_edit.setText(selectedText);
											villageName = selectedText;
											// For "17 | East" the code is "17". It is sent with
											// the factory and season codes to GrowerAsyncTask.
											village_code = selectedText.substring(0, selectedText.indexOf("|"));
											village_code = village_code.replaceAll(" ","");

											if (GlobalValues.isNetworkAvailable(LoginScreenByName.this)) {
												new GrowerAsyncTask()
														.execute(factory_code,
																village_code,
																season_code);
											} else {
												Toast.makeText(
														getApplicationContext(),
														getString(R.string.network_unavailable),
														Toast.LENGTH_SHORT)
														.show();
											}
										}catch(Exception ee){ee.printStackTrace();}
									}

									dialog.dismiss();
								}
							});
					dialog.show();
				}
			});
		} catch (Exception e) {
			// On failure village_edit keeps whatever listener it had before.
			Log.d("KP", e.toString());
		}
	}

	public void addItemsToGrowerList(String growerList) {
		try {
			growcode = growerList.split("\\s*#\\s*");
			
			    ArrayList<Searchmodel> grw_data = new ArrayList<>();
			    for(String row: growcode)
			    {
			    	// first and last digit positions split the row into name and code parts
			    	int idxf = 0,idxl=0;
			    	// Finds the first digit, without checking the last character. If no digit is
			    	// found, idxf stays 0.
			    	for(int i=0;i<row.length()-1;i++){
			    		char c = row.charAt(i);
			    		if((c>='0') && (c<='9')){
			    			idxf=i;
			    			break;
			    		}
			    	}
			    	for(int i=row.length()-1;i>=0;i--){
			    		char c = row.charAt(i);
			    		if((c>='0') && (c<='9')){
			    			idxl=i;
			    			break;
			    		}
			    	}
			    	// Turns the last digit position into an exclusive end for substring.
			    	idxl=idxl+1;
			    	// For "Abc$12$Xyz$5" the first digit is at 4 and the last at 13. That gives
			    	// the name "Abc", the code "12" and the father "Xyz", so the title is
			    	// "Abc|12|Xyz". If idxf is 0, substring(0,-1) throws, the outer catch ends the
			    	// whole build, and farmer_edit keeps its placeholder listener.
			    	String growerName = row.substring(0,idxf-1).replace("$","");
					String growerCode = row.substring(idxf,idxl).split("\\$")[0];
					String fatherName = row.substring(idxf,idxl).split("\\$")[1];
					String title = growerName+"|"+growerCode+"|"+fatherName;

					// The title is what the dialog shows and searches. The full row is kept as the
					// second value for the selection handler.
					Searchmodel obj1 = new Searchmodel(title,row);
					grw_data.add(obj1);
			    }

			    farmer_edit.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
									SimpleSearchDialogCompat dialog = new SimpleSearchDialogCompat(
											LoginScreenByName.this,
											getString(R.string.sel_farmer),
											getString(R.string.sel_farmer), null, grw_data,
											new SearchResultListener<Searchmodel>() {
												@Override
												public void onSelected(
														BaseSearchDialogCompat dialog,
														Searchmodel item, int position) {
													// Works from the stored raw row, not the displayed
													// title.
													String selectedText = item.getRow();
													if(selectedText.length()>0){
												try{
													// Fields 0, 1 and 3 of the "$"-split row are joined
													// with spaces into the display text, which is also
													// sent as farmer_name. A row with fewer than four
													// fields throws, the empty catch leaves the screen
													// unchanged, and the dialog still closes.
													String[] fields = selectedText.split("\\$");
													String growerName = fields[0];
													String growerCode = fields[1];
													String fatherName = fields[3];
													selectedText = growerName+" "+growerCode+" "+fatherName;
													farmer_edit.setText(selectedText);
												// ConfirmFarmer receives the full selection state.
												// finish then closes this screen so back navigation
												// skips it.
												Intent intrnt1 = new Intent(
														getApplicationContext(),
														ConfirmFarmer.class);
												intrnt1.putExtra("factory_name", facName);
												intrnt1.putExtra("factory_code", factory_code);
												intrnt1.putExtra("village_name", villageName);
												intrnt1.putExtra("society_name", societyName);
												intrnt1.putExtra("center_name", centerName);
												intrnt1.putExtra("village_code", village_code);
												intrnt1.putExtra("farmer_name", selectedText);
												intrnt1.putExtra("season_name", season_code);
												intrnt1.putExtra("district_code", district_code);
												intrnt1.putExtra("district_name", district_name);
												intrnt1.putExtra("app_allow", valid_date);
												intrnt1.putExtra("cseason", currentseaon);
												intrnt1.putExtra("fact_name", tempName);
												 intrnt1.putExtra("whichactivity", checkactivity);
												intrnt1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
												startActivity(intrnt1);
								                finish();
												 
									
								}catch(Exception e){}
								} dialog.dismiss();
								}
								});
									dialog.show();
								}
							});
		} catch (Exception ee) {
			ee.printStackTrace();
		}
	}


	@Override
	protected void onResume() {
		super.onResume();
	}
	/**
	 * Goes back the same way the header back button does, with the same extras.
	 */
	@Override
    public void onBackPressed() {
		Intent intrnt1 = new Intent(LoginScreenByName.this,
				LoginScreenByCode.class);
		intrnt1.putExtra("whichactivity", checkactivity);
		intrnt1.putExtra("district_code",district_code);
		intrnt1.putExtra("district_name", district_name);
		intrnt1.putExtra("app_allow", valid_date);
		intrnt1.putExtra("fact_name", tempName);
		intrnt1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intrnt1);
        finish();
	}
	
	/**
	 * Fetches the growers of the chosen village, then passes the reply to addFarmer on the UI
	 * thread.
	 */
	private class GrowerAsyncTask extends AsyncTask<String, Void, String> {

		ProgressDialog pd;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pd = new ProgressDialog(LoginScreenByName.this);
			pd.setMessage(getString(R.string.please_wait));
			pd.setCancelable(false);
			pd.show();
			mLastClickTime = SystemClock.elapsedRealtime();
		}

		@Override
		protected String doInBackground(String... params) {
			String fact_code = params[0];
			String vill_code = params[1];
			String season_code = params[2];
			String result = "";
			// The saved forced locale picks the endpoint: any value containing "hi" selects the
			// Hindi variant of the service path.
			language = force_pref.getString("force_locale","");
			try {
				if (language.contains("hi")) {
					result = SimpleHttpClient
							.executeHttpGet(
									"http://mobileapp.cane.example/service1.svc/Fill_Grower_Hindi/"
											+ fact_code + "/0/0/" + vill_code + "/" + season_code,
									prefs.getdefaultTime());
				} else {
					result = SimpleHttpClient
							.executeHttpGet(
									"http://mobileapp.cane.example/service1.svc/Fill_Grower/" + fact_code + "/0/0/" + vill_code + "/"
											+ season_code, prefs.getdefaultTime());
				}

				// Removes everything that looks like a tag, newlines included, because the pattern
				// is non-greedy and allows "\n". Only the text content of the reply is left.
				result = result.replaceAll("<(.|\n)*?>", "");
			} catch (Exception e) {
				// The toast is posted to the UI thread because doInBackground runs off it. result
				// stays "", so the parser still runs with an empty reply.
				runOnUiThread(new Runnable() {
					public void run() {

						Toast.makeText(getApplicationContext(),
								getText(R.string.exception_err), Toast.LENGTH_SHORT)
								.show();
					}
				});

			}
			return result;
		}

		@Override
		protected void onPostExecute(final String result) {
			super.onPostExecute(result);

			try{
				// Keeps the dialog up for at least the configured show time. With a show time of
				// "1500" and dt of 400, dismissal and parsing are delayed by 1100 ms.
				if (pd != null && pd.isShowing()) {
					long ct = SystemClock.elapsedRealtime();
					long dt = ct - mLastClickTime;
					long targetDifference = Long.parseLong(prefs.getShowTime());
					if (dt < targetDifference) {

						new Handler().postDelayed(new Runnable() {

							@Override
							public void run() {

								pd.dismiss();
								addFarmer(result);

							}
						}, Long.parseLong(prefs.getShowTime()) - dt);
					} else {
						pd.dismiss();
						addFarmer(result);
					}
				} else {
					// If the dialog is no longer showing, the reply is parsed at once.
					addFarmer(result);
				}
			}catch(Exception e){
				// Reached when, for example, the show time is not a number. pd is not null here
				// because onPreExecute always creates it.
				pd.dismiss();
				Toast.makeText(getApplicationContext(),
						getText(R.string.unexpected_error), Toast.LENGTH_SHORT)
						.show();
			}
		}
	}

	/**
	 * Loads the factory's villages for the season and hands the reply to setVillage, with the same
	 * minimum dialog time as GrowerAsyncTask.
	 */
	private class VillageAsyncTask extends AsyncTask<String, Void, String> {

		ProgressDialog pd;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pd = new ProgressDialog(LoginScreenByName.this);
			pd.setMessage(getString(R.string.please_wait));
			pd.setCancelable(false);
			pd.show();
			mLastClickTime = SystemClock.elapsedRealtime();
		}

		@Override
		protected String doInBackground(String... params) {

			String fact_code = params[0];
			String season_code = params[1];
			String result = "";
			language = force_pref.getString("force_locale","");
			try {
				if (language.contains("hi")) {
					result = SimpleHttpClient.executeHttpGet("http://mobileapp.cane.example/service1.svc/Fill_Village_Hindi/"+fact_code+"/0/0/"+season_code, prefs.getdefaultTime());
				} else {
					result = SimpleHttpClient.executeHttpGet("http://mobileapp.cane.example/service1.svc/Fill_Village/"+fact_code+"/0/0/"+season_code, prefs.getdefaultTime());
				}

				result = result.replaceAll("<(.|\n)*?>", "");
			} catch (Exception e) {
				runOnUiThread(new Runnable() {
					public void run() {
						
						Toast.makeText(getApplicationContext(),
								getText(R.string.exception_err), Toast.LENGTH_SHORT).show();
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
					long ct = SystemClock.elapsedRealtime();
					long dt = ct - mLastClickTime;
					long targetDifference = Long.parseLong(prefs.getShowTime());
					if (dt < targetDifference) {

						new Handler().postDelayed(new Runnable() {

							@Override
							public void run() {

								pd.dismiss();
								setVillage(result);

							}
						}, Long.parseLong(prefs.getShowTime()) - dt);
					} else {
						pd.dismiss();
						setVillage(result);
					}
				} else {
					setVillage(result);
				}
			} catch (Exception e) {
				pd.dismiss();
				Toast.makeText(getApplicationContext(), getText(R.string.unexpected_error), Toast.LENGTH_SHORT).show();
			}
			
		}
	}
	
	/**
	 * Fetches the centres of a society. Unlike the other tasks it has no minimum dialog time and
	 * parses the reply inline.
	 */
	private class CenterAsyncTask extends AsyncTask<String, Void, String> {

		ProgressDialog pd;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pd = new ProgressDialog(LoginScreenByName.this);
			pd.setMessage(getString(R.string.please_wait));
			pd.setCancelable(false);
			pd.show();
		}

		@Override
		protected String doInBackground(String... params) {

			String fact_code = params[0];
			String soc_code = params[1];
			String season_code = params[2];
			String result = "";
			// Reads the same default preferences that force_pref points to, so the same locale
			// rule applies.
			SharedPreferences prefs2 = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
			language = prefs2.getString("force_locale","");
			try {
				if (language.contains("hi")) {
					result = SimpleHttpClient.executeHttpGet("http://mobileapp.cane.example/service1.svc/Fill_Center_Hindi/"+fact_code+"/"+soc_code+"/"+season_code, prefs.getdefaultTime());
				} else {
					result = SimpleHttpClient.executeHttpGet("http://mobileapp.cane.example/service1.svc/Fill_Center/"+fact_code+"/"+soc_code+"/"+season_code, prefs.getdefaultTime());
				}
				result = result.replaceAll("<(.|\n)*?>", "");
			} catch (Exception e) {
				runOnUiThread(new Runnable() {
					public void run() {
						
						Toast.makeText(getApplicationContext(),
								getText(R.string.exception_err), Toast.LENGTH_SHORT).show();
					}
				});
				
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			try{
				
				// Applies the same status codes and season message as setVillage before building
				// the list.
				result = result.replace("\n", "").trim();
				output1 = result.split("#");
				if(result.equals("101")) {
					Toast.makeText(getApplicationContext(),
							getText(R.string.server_not_respond), Toast.LENGTH_SHORT).show();
				}else if(output1[0].equals("102")){
					
					int season = Integer.valueOf(season_code);
					String season_nxt = String.valueOf(season)+"-"+String.valueOf(season+1);
					Toast.makeText(getApplicationContext(),
							getText(R.string.not_coonected_fact_db_first)+" "+season_nxt+" "+getText(R.string.not_coonected_fact_db_second), Toast.LENGTH_SHORT).show();
				}else if(result.equals("103")){
					Toast.makeText(getApplicationContext(),
							getText(R.string.query_err), Toast.LENGTH_SHORT).show();
				}else if(result.equals("104")){
					Toast.makeText(getApplicationContext(),
							getText(R.string.unexpected_error), Toast.LENGTH_SHORT)
							.show();
				}else if(result.equals("105")){
					Toast.makeText(getApplicationContext(),
							getText(R.string.server_not_respond), Toast.LENGTH_SHORT)
							.show();
				}else if(result.equals("106")){
					
					int season = Integer.valueOf(season_code);
					String season_nxt = String.valueOf(season)+"-"+String.valueOf(season+1);
					Toast.makeText(getApplicationContext(),
							getText(R.string.not_coonected_fact_db_first)+" "+season_nxt+" "+getText(R.string.not_coonected_fact_db_second), Toast.LENGTH_SHORT).show();
				}else if(result.equals("nodata")){
					
					int season = Integer.valueOf(season_code);
					String season_nxt = String.valueOf(season)+"-"+String.valueOf(season+1);
					Toast.makeText(getApplicationContext(),
							getText(R.string.not_coonected_fact_db_first)+" "+season_nxt+" "+getText(R.string.not_coonected_fact_db_second), Toast.LENGTH_SHORT).show();
				}
				if (!result.equals("nodata") && !result.equals("101")
						&& !output1[0].equals("102") && !result.equals("103")
						&& !result.equals("104") && !result.equals("105") && !result.equals("106")) {
					// Puts the prompt text in front as row 0, which the centre dialog skips. An
					// empty reply gives "prompt#", which splits to the prompt alone.
					String temparr = getText(R.string.select_centre_code)+"#"+result;
					addItemsToCenterList(temparr);
				}
			}catch(Exception e){
				Toast.makeText(getApplicationContext(),getText(R.string.unexpected_error), Toast.LENGTH_SHORT).show();
				
			}
			// Runs after both the success path and the catch, so the dialog is closed either way.
			if (pd != null && pd.isShowing())
				pd.dismiss();
			
		}
	}

}
