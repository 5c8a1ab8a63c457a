/*
 * Shows the supply lines of one payment sheet for a farmer. The launching intent carries the
 * farmer text, the factory, village, farmer and season codes, and a sheet number. onCreate reads
 * these before it queries the database, because both the query and the sheet filter depend on
 * them. Each stored payment-detail string is split into rows, and only rows whose sheet number
 * matches are kept. Those rows feed a list adapter, and running totals in instance fields fill a
 * summary strip. If the stored text matches one of the no-data values, a dialog sends the user to
 * PaymentInformation with the same extras.
 */
package com.valtefen.kisaan.net.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.valtefen.kisaan.net.MainActivity;
import com.valtefen.kisaan.net.database.DbHelper;
import com.valtefen.kisaan.net.database.FarmerData;
import com.valtefen.kisaan.net.utils.CustomListPaymentDetailsAdapter;
import com.valtefen.kisaan.net.utils.GlobalValues;
import com.valtefen.kisaan.net.utils.LocaleHelper;
import com.valtefen.kisaan.net.utils.PaymentDetailsRowItem;
import com.e.ganna.net.R;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class PaymentSupplyDetails extends Activity
{
	private TextView data, header;
	/**
	 * Running totals are shared by every call to createPaymentSupplyList, so matching rows from
	 * several database records add into one total. They start at 0.0 and are never reset.
	 */
	private Double totalNetWeight = 0.0, totalPaymentAmount = 0.0, totalLoanAmount = 0.0, totalPaidAmount = 0.0;
	private List<PaymentDetailsRowItem> rowItems;
	private PaymentDetailsRowItem paymentDetailRowItems;
	private ImageView home, back,share;
	private String farmer_data = null, factory_code = null, season_code = null;
	private String farmer_code = null, village_code = null, payment_sheet_no = null;
	private String[] date_value_split = null;
	/**
	 * Holds the shortened date of the current row. It is set to empty when the row has no date.
	 */
	private String purchy_sheet_date_split = "";
	private LinearLayout linear1;
	private TextView total_pdate_value, total_nweight_value, total_pamt_value, total_lamt_value,
					 total_paid_value;
	/**
	 * Counts matched rows across all parsed records and is shown as the first summary value.
	 */
	private int purchy_count = 0;
	private DbHelper db;
	private ListView listDetailPayment;
	
	@Override
	protected void onCreate (Bundle savedInstanceState)
	{
		super.onCreate (savedInstanceState);
		setContentView (R.layout.payment_supply_details);
		// The header must be bound first, because initializeValues writes the farmer text into the
		// data view that initializeHeader finds.
		initializeHeader ();	initializeValues ();
		
		db = new DbHelper (this);
		// Runs only after the intent extras are read, since the query and the sheet filter both
		// use them.
		checkPaymentDetails ();
	}
	
	@Override
	protected void attachBaseContext (Context newBase)
	{
		// On API 24 and above, LocaleHelper wraps the base context so resources load in the chosen
		// language. Older versions get the plain context.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
		{
			super.attachBaseContext (LocaleHelper.onAttach (newBase));
		}
		else
		{
			super.attachBaseContext (newBase);
		}
	}
	
	private void checkPaymentDetails ()
	{
		try
		{
			ArrayList <FarmerData> pdetailsData = db.getPDetailsData (factory_code, village_code,
																	  farmer_code, season_code);
			// Each returned record is parsed on its own. Every parse rebuilds the adapter from the
			// shared rowItems list, so the final list holds rows from all records. If the query
			// returns nothing, the summary strip is never filled.
			for (FarmerData fd : pdetailsData)
			{
				String payment_supply_detail = fd.getPaymentDetail ().replace ("\n", "").trim ();
				createPaymentSupplyList (payment_supply_detail);
			}
		}
		catch (Exception ex)
		{
		
		}
	}
	
	private void initializeHeader ()
	{
		data = findViewById (R.id.farmerData);
		header = findViewById (R.id.header_add);
		header.setText (getString (R.string.payment_information));
		
		home = findViewById (R.id.kisaan_pic);
		back = findViewById (R.id.back);
		share = findViewById (R.id.share);
		
		home.setOnClickListener (new OnClickListener ()
		{
			@Override
			public void onClick (View v)
			{
				if (v.equals (home))
				{
					Intent i = new Intent (PaymentSupplyDetails.this, MainActivity.class);
					// FLAG_ACTIVITY_CLEAR_TOP closes any activities above an existing MainActivity
					// in the task instead of stacking another copy on top.
					i.setFlags (Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity (i);
				}
			}
		});
		
		back.setOnClickListener (new OnClickListener ()
		{
			@Override
			public void onClick (View v)
			{
				if (v.equals (back))
				{
					finish();
				}
			}
		});
		share.setOnClickListener (new OnClickListener ()
		{
			@Override
			public void onClick (View v)
			{
				if (v.equals (share))
				{
					Intent sendIntent = new Intent ();
					sendIntent.setAction (Intent.ACTION_SEND);
					// Shares whatever text GlobalValues.message holds when the icon is tapped.
					// This screen never sets that text.
					sendIntent.putExtra (Intent.EXTRA_TEXT, GlobalValues.message);
					sendIntent.setType ("text/plain");
					startActivity (Intent.createChooser (sendIntent, "Share using"));
				}
			}
		});
	}
	
	private void initializeValues ()
	{
		linear1 = findViewById (R.id.linear1);
		total_pdate_value = findViewById (R.id.total_pdate_value);
		total_nweight_value = findViewById (R.id.total_nweight_value);
		total_pamt_value = findViewById (R.id.total_pamt_value);
		total_lamt_value = findViewById (R.id.total_lamt_value);
		total_paid_value = findViewById (R.id.total_paid_value);
		listDetailPayment = findViewById (R.id.payment_detail_list);
		
		rowItems = new ArrayList <PaymentDetailsRowItem> ();
		
		
		Intent intent = getIntent ();
		farmer_data = intent.getStringExtra ("farmer_data");
		factory_code = intent.getStringExtra ("factory_code");
		village_code = intent.getStringExtra ("village_code");
		farmer_code = intent.getStringExtra ("farmer_code");
		season_code = intent.getStringExtra ("season_code");
		// A row is listed only when its tenth field equals this value, ignoring case. If the extra
		// is absent, equalsIgnoreCase gets null and returns false, so no rows match.
		payment_sheet_no = intent.getStringExtra ("sheet_no");
		data.setText (farmer_data);
	}
	
	private void createPaymentSupplyList (String payment_supply_detail)
	{
		String purchy_no = "", purchy_sheet_date = "", nweight = "", payment_amount = "";
		String loan_amount = "", paid_amount = "", sheet_no = "";
		String total_nweight = "", total_payment = "", total_loan = "", total_paid = "";
		
		String new_line = System.getProperty ("line.separator");
		DecimalFormat formatter;
		
		
		String payment_details = payment_supply_detail.replace (new_line, "");
		String supply_data[] = payment_details.split ("@@@@@");
		
		// Empty text or the literal values "nodata" or "103" open the dialog instead of listing
		// rows. The adapter and totals below are still set afterwards.
		if (payment_details.equals ("") || payment_details.equals ("nodata") ||
			payment_details.trim ().equals ("103"))
		{
			showCustomDialog (getString (R.string.data_unavailable));
		}
		else
		{
			if (supply_data.length > 0)
			{
				// Records are "@@@@@"-separated, fields "#"-separated; the last record is skipped
				for (int i = 0; i < supply_data.length - 1; i++)
				{
					try
					{
						// Fields used are 0 number, 1 date, 2 net weight, 5 payment, 6 loan, 8
						// paid and 9 sheet; fields 3, 4 and 7 are not read. A record with fewer
						// than ten fields throws before any total changes, and the catch skips it.
						purchy_no = supply_data[i].split ("#")[0];
						purchy_sheet_date = supply_data[i].split ("#")[1];
						nweight = supply_data[i].split ("#")[2];
						payment_amount = supply_data[i].split ("#")[5];
						loan_amount = supply_data[i].split ("#")[6];
						paid_amount = supply_data[i].split ("#")[8];
						sheet_no = supply_data[i].split ("#")[9];
						
						if (purchy_sheet_date.equals (""))
						{
							purchy_sheet_date_split = "";
						}
						else
						{
							date_value_split = purchy_sheet_date.split ("/");
							// Keeps the first seven characters of the date and appends characters
							// two and three of its third slash-separated part. A date with fewer
							// parts or shorter text throws, and the record is skipped.
							purchy_sheet_date_split = purchy_sheet_date.substring (0, 7) +
													  date_value_split[2].substring (2, 4);
						}
						if (sheet_no.equalsIgnoreCase (payment_sheet_no))
						{
							
							// Weight and paid use "#0.00" without grouping, so 1234.5 becomes
							// "1234.50". Payment and loan use "#,##0.00", so 1234.5 becomes
							// "1,234.50".
							formatter = new DecimalFormat ("#0.00");
							DecimalFormat printFormat = new DecimalFormat ("#,##0.00");
									
							purchy_count = purchy_count + 1;
									// Commas are removed before parsing because the values may
									// carry grouping. A non-numeric value throws, and the catch
									// drops the rest of the row, but totals already added in the
									// earlier lines stay.
									totalNetWeight += Double.valueOf (nweight.replace (",", ""));
									totalPaymentAmount += Double.valueOf (payment_amount.replace (",", ""));
									totalLoanAmount += Double.valueOf (loan_amount.replace (",", ""));
									totalPaidAmount += Double.valueOf (paid_amount.replace (",", ""));
									total_nweight = formatter.format (totalNetWeight);
									total_payment = printFormat.format (totalPaymentAmount);
									total_loan = printFormat.format (totalLoanAmount);
									total_paid = formatter.format (totalPaidAmount);
									
									
									// Slashes in the date become spaces for display. The row gets
									// the raw field strings, not the formatted totals.
									paymentDetailRowItems = new PaymentDetailsRowItem (purchy_no,
											purchy_sheet_date_split.replace("/"," "),
											nweight, payment_amount,
											loan_amount, paid_amount);
									rowItems.add (paymentDetailRowItems);
							
									
							}
						
					}
					catch (Exception ex)
					{
					
					}
				}
			}
			
		}
		
		// Runs on every call, including the no-data branch, so the adapter is replaced each time
		// with the whole accumulated list.
		CustomListPaymentDetailsAdapter adapter = new CustomListPaymentDetailsAdapter
				(this, R.layout.payment_details_list_items, rowItems);
		listDetailPayment.setAdapter (adapter);
		linear1.setVisibility (View.VISIBLE);
		String purchy_count_str = String.valueOf (purchy_count);
		total_pdate_value.setText (String.format (" %s", purchy_count_str));
		total_nweight_value.setText (String.format (" %s", total_nweight));
		total_pamt_value.setText (String.format (" %s", total_payment));
		total_lamt_value.setText (String.format (" %s", total_loan));
		try
		{
			// total_paid was formatted without grouping, so it is parsed back and shown with
			// "#,###.00", where 0.5 shows as ".50". If no row matched, total_paid is empty,
			// parseDouble throws, and the paid view keeps its layout text.
			double round_off_value = Double.parseDouble (total_paid);
			DecimalFormat d_formatter_hg_value = new DecimalFormat ("#,###.00");
			total_paid_value.setText (String.format (" %s", d_formatter_hg_value.format (round_off_value)));
		}
		catch (Exception ex)
		{
		}
	}
	
	private void showCustomDialog (String message_text)
	{
		final Dialog dialog = new Dialog (PaymentSupplyDetails.this);
		dialog.requestWindowFeature (Window.FEATURE_NO_TITLE);
		View view = LayoutInflater.from (PaymentSupplyDetails.this).inflate (R.layout.dialog_ok2, null,
				false);
		// Touching outside only dismisses the dialog. Only the OK button navigates away.
		dialog.setCanceledOnTouchOutside (true);
		dialog.setContentView (view);
		
		dialog.getWindow ().setBackgroundDrawable (new ColorDrawable (Color.TRANSPARENT));
		TextView message = dialog.findViewById (R.id.txt_dialog_message);
		message.setText (message_text);
		Button okButton = dialog.findViewById (R.id.btn_ok);
		okButton.setOnClickListener (new OnClickListener ()
		{
			public void onClick (View v)
			{
				dialog.dismiss ();
				Intent intent = new Intent(PaymentSupplyDetails.this, PaymentInformation.class);
				// Copies every extra from this screen's intent so PaymentInformation gets the same
				// codes. finish then removes this screen from the back stack.
				intent.putExtras(getIntent());
				startActivity(intent);
				finish();
			}
		});
		dialog.show ();
	}
	
	@Override
	public void onBackPressed ()
	{
		// Back finishes this activity, the same as the back icon.
		finish ();
	}
	
}
