/*
 * An Android screen that shows the installed app version and the farmer text passed in by the
 * caller, and lets the user ask a server whether a newer version exists. onCreate binds the views
 * and listeners in initializeHeader, then reads the intent extras in initializeValues. A tap on
 * the update label strips the dots from the version name and starts CheckAppUpdate. That task
 * shows the shared progress dialog pd, fetches and de-tags the reply off the UI thread, and then
 * shows a toast or the update dialog. The back arrow and the system back key both pick a
 * destination from the caller code "5" or "6".
 */
package com.valtefen.kisaan.net.view;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.valtefen.kisaan.net.MainActivity;
import com.valtefen.kisaan.net.utils.AppsPrefs;
import com.valtefen.kisaan.net.utils.GlobalValues;
import com.valtefen.kisaan.net.utils.LocaleHelper;
import com.valtefen.kisaan.net.utils.SimpleHttpClient;
import com.e.ganna.net.R;

import java.util.Objects;

public class AboutUs extends AppCompatActivity {
	private AppsPrefs prefs;
private ProgressDialog pd;
/**
 * checkactivity holds the caller code read from the "whichactivity1" extra. vname first holds the
 * displayed version name, and an update tap overwrites it with the dot-stripped form.
 */
private String farmer_data=null,checkactivity="",check_update="",vname="";
private TextView version,header,app_update,version_value,data;
private PackageManager manager;
private PackageInfo info;
private ImageView home,back,share;

	@Override
	protected void attachBaseContext(Context newBase) {
		// On API 24 and above, the base context is wrapped by LocaleHelper.onAttach. Older
		// versions attach the context unchanged.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			super.attachBaseContext(LocaleHelper.onAttach(newBase));
		} else {
			super.attachBaseContext(newBase);
		}
	}

@Override
protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	// The no-title feature must be requested before setContentView, because Android rejects
	// feature requests once content has been added.
	this.requestWindowFeature(Window.FEATURE_NO_TITLE);
	Objects.requireNonNull(getSupportActionBar()).hide();
		setContentView(R.layout.aboutus);
	prefs=new AppsPrefs(AboutUs.this);
		// initializeHeader has to run first, because initializeValues writes into the data view
		// that it binds.
		initializeHeader();	
		initializeValues();
	}

	@SuppressLint("SetTextI18n")
	private void initializeHeader() {
		header=findViewById(R.id.header_add);
		header.setText(getString(R.string.aboutus));
		version=findViewById(R.id.version);
		version_value=findViewById(R.id.version_value);
		app_update=findViewById(R.id.check_app_update);
		home=findViewById(R.id.kisaan_pic);
		back=findViewById(R.id.back);
		share=findViewById(R.id.share);
		data=findViewById(R.id.farmerData);
		try {
			manager = AboutUs.this.getPackageManager();
			// If the package lookup fails, the exception is only printed, and version_value keeps
			// the text from its layout.
			info = manager.getPackageInfo(this.getPackageName(), 0);
			vname = info.versionName;
			version_value.setText(" "+vname);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// LinkMovementMethod makes any links in the update label's text respond to taps.
		app_update.setMovementMethod(LinkMovementMethod.getInstance());
		home.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(v.equals(home)){
					Intent i=new Intent(AboutUs.this,MainActivity.class);
					// FLAG_ACTIVITY_CLEAR_TOP removes every activity above an existing
					// MainActivity in the task instead of stacking a new copy on top.
					i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); 
					startActivity(i);
					AboutUs.this.finish();
				}
			}
		});
		
		app_update.setOnClickListener(new OnClickListener() {
			
			@SuppressLint("SetTextI18n")
			@Override
			public void onClick(View v) {
				// For example, versionName "1.2.3" becomes "123", which is later appended to the
				// request URL.
				vname = String.valueOf(info.versionName).replace(".", "");
				// The task is started only when GlobalValues reports a network. Otherwise any
				// progress dialog left open is closed and a network toast is shown.
				if(GlobalValues.isNetworkAvailable(AboutUs.this)){
					new CheckAppUpdate().execute(vname);
				}else{
					if (pd != null && pd.isShowing()) {
	                    pd.dismiss();
	                }
					Toast.makeText(getApplicationContext(), getString(R.string.network_unavailable), Toast.LENGTH_SHORT).show();
				}				
			}
		});
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(v.equals(back)){
					// Caller code "5" leads to MainActivity and "6" to Dashboard. Any other code
					// makes the tap do nothing.
					if(checkactivity.equals("5")){
						Intent i=new Intent(AboutUs.this,MainActivity.class);
						i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); 
						startActivity(i);
						AboutUs.this.finish();
					}else if(checkactivity.equals("6")){
						Intent i=new Intent(AboutUs.this,Dashboard.class);
						i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); 
						startActivity(i);
						AboutUs.this.finish();
					}
				}
			}
		});
		// The share button is hidden, so its listener fires only if some code makes it visible
		// again.
		share.setVisibility(View.GONE);
		share.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(v.equals(share)){
					Intent i=new Intent(Intent.ACTION_SEND);
					   i.setType("text/plain");
					   i.putExtra(Intent.EXTRA_TEXT, GlobalValues.message);
					   startActivity(Intent.createChooser(i, "Share using"));
				}
			}
		});
	}

	private void initializeValues() {
		Intent i=getIntent();
		checkactivity=i.getStringExtra("whichactivity1");
		farmer_data=i.getStringExtra("farmer_data");
		// The farmer text is shown only when the caller code is "6".
		if(checkactivity.equals("6")){
			data.setText(farmer_data);
		}
	}

	/**
	 * Builds a borderless dialog from apk_dialog that shows msg. OK closes it and hands the
	 * package name to GlobalValues.goToPlayStory. Cancel closes it and also closes pd if that is
	 * still showing.
	 */
	private void versionUpdateDialog(String msg) {
		final Dialog dialog_apk = new Dialog(AboutUs.this);
		dialog_apk.requestWindowFeature(Window.FEATURE_NO_TITLE);
		final LayoutInflater inflater1 = (LayoutInflater) AboutUs.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View dialogView = inflater1.inflate(R.layout.apk_dialog, null, false);
		dialog_apk.setCanceledOnTouchOutside(true);
		dialog_apk.setContentView(dialogView);
		// A transparent window background lets only the inflated layout's own drawing show.
		dialog_apk.getWindow().setBackgroundDrawable(
				new ColorDrawable(Color.TRANSPARENT));

		TextView txt1 = dialog_apk.findViewById(R.id.txt_dialog_message);
		txt1.setText(msg);
		Button ok = dialog_apk.findViewById(R.id.btn_ok);
		Button cancel = dialog_apk.findViewById(R.id.btn_cancel);
		ok.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog_apk.dismiss();
				GlobalValues.goToPlayStory(AboutUs.this.getPackageName(),AboutUs.this);
			}
		});
		cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog_apk.dismiss();
				if (pd != null && pd.isShowing()) {
                    pd.dismiss();
                }
			}
		});
		dialog_apk.show();
	}
	
/**
 * super is not called here, so for a caller code other than "5" or "6" the back key leaves the
 * screen in place.
 */
@Override
public void onBackPressed() {
	if(checkactivity.equals("5")){
		Intent i=new Intent(AboutUs.this,MainActivity.class);
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); 
		startActivity(i);
		AboutUs.this.finish();
	}else if(checkactivity.equals("6")){
		Intent i=new Intent(AboutUs.this,Dashboard.class);
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); 
		startActivity(i);
		AboutUs.this.finish();
	}
	}  
	
	/**
	 * Takes the dot-stripped version as its single parameter and returns the server reply with
	 * markup removed. It returns an empty string if the request throws.
	 */
	private class CheckAppUpdate extends AsyncTask<String, Void, String> {
		@SuppressLint("ShowToast")
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// pd is stored in the activity field so that the update dialog's Cancel button and the
			// no-network path can also close it. It cannot be cancelled, so it stays up until code
			// dismisses it.
			pd = new ProgressDialog(AboutUs.this);
			pd.setMessage(getString(R.string.please_wait));
			pd.setCancelable(false);
			pd.show();

		}
		@Override
		protected String doInBackground(String... params) {
			String res = "";
			String url = "http://mobileapp.service.example/service1.svc/Version_details1/" + params[0];
			try {
				// The second argument passes the value from prefs.getdefaultTime() to
				// SimpleHttpClient.
				res = SimpleHttpClient.executeHttpGet(url,prefs.getdefaultTime());
				// The non-greedy pattern removes each tag, even across newlines. For example,
				// "<string>UPDATE AVAILABLE#x</string>" becomes "UPDATE AVAILABLE#x".
				res = res.replaceAll("<(.|\n)*?>", "");
			} catch (Exception e) {
				if (pd != null && pd.isShowing()) {
                    pd.dismiss();
                }
				// doInBackground runs on a worker thread, so the toast is posted to the UI thread.
				// Because res stays "", onPostExecute then also shows the data-unavailable toast.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(getApplicationContext(), getText(R.string.exception_err),Toast.LENGTH_SHORT).show();
					}
				});
			}
			return res;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			try {
				// Newlines are removed and the text is trimmed. The whole string is then compared
				// with the codes 101, 103, 105 and 106 and with the empty string, while the first
				// "#" field alone is kept in check_update for the status test.
				String data = result.replace("\n", "");
				data = data.trim();
				String[] result_array = data.split("#");
				check_update = result_array[0].trim();
				if (data.equals("101")) {
					if (pd != null && pd.isShowing()) {
                        pd.dismiss();
                    }
					Toast.makeText(getApplicationContext(), getText(R.string.server_not_respond), Toast.LENGTH_SHORT).show();
				} else if (data.equals("103")) {
					if (pd != null && pd.isShowing()) {
                        pd.dismiss();
                    }
					Toast.makeText(getApplicationContext(), getText(R.string.query_err), Toast.LENGTH_SHORT).show();
				} else if (data.equals("105")) {
					Toast.makeText(getApplicationContext(), getText(R.string.server_not_respond), Toast.LENGTH_SHORT).show();
				} else if (data.equals("106")) {
					if (pd != null && pd.isShowing()) {
                        pd.dismiss();
                    }
					Toast.makeText(getApplicationContext(), getText(R.string.query_err), Toast.LENGTH_SHORT).show();
				} else if (data.equals("")) {
					if (pd != null && pd.isShowing()) {
                        pd.dismiss();
                    }
					Toast.makeText(getApplicationContext(), getText(R.string.data_unavailable), Toast.LENGTH_SHORT).show();
				} else {
					// For example, "UPDATE AVAILABLE#x" gives check_update "UPDATE AVAILABLE" and
					// opens the update dialog. A status matching neither phrase shows nothing.
					if(check_update.equals("NO UPDATE AVAILABLE")){
						if (pd != null && pd.isShowing()) {
	                        pd.dismiss();
	                    }
						Toast.makeText(getApplicationContext(), getText(R.string.no_update_apk), Toast.LENGTH_SHORT).show();
					}else if(check_update.equals("UPDATE AVAILABLE")){
						if (pd != null && pd.isShowing()) {
                            pd.dismiss();
                        }
						String apk_msg = getString(R.string.apk);
						versionUpdateDialog(apk_msg);
					}
				}
				// This final dismiss closes pd on paths that leave it open, such as "105" or an
				// unmatched status.
				if (pd != null && pd.isShowing()) {
                    pd.dismiss();
                }
			} catch (Exception e) {
				if (pd != null && pd.isShowing()) {
                    pd.dismiss();
                }
				Toast.makeText(getApplicationContext(), getText(R.string.unexpected_error), Toast.LENGTH_SHORT).show();
			}
		}
	}
}
