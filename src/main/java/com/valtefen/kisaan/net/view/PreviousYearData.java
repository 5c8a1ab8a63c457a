/*
 * Shows a farmer's last-year supply summary. On creation it fetches a text response over HTTP in a
 * background task and keeps a progress dialog up for a minimum time. setData then turns the
 * response into a receipt count, total weight, total amount, last supply date and last supply
 * weight. Each figure is styled afterwards: positive values get a red background and a click that
 * opens SugarcaneReceipt with the farmer identifiers and the raw receipt text. setData writes
 * receipt_data and moveToNextScreen reads it. Empty, no-data or failed responses end in a dialog
 * that returns to Dashboard.
 */
package com.valtefen.kisaan.net.view;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.valtefen.kisaan.net.utils.AppsPrefs;
import com.valtefen.kisaan.net.utils.GlobalValues;
import com.valtefen.kisaan.net.utils.LocaleHelper;
import com.valtefen.kisaan.net.utils.SimpleHttpClient;
import com.e.ganna.net.R;

import java.text.DecimalFormat;

public class PreviousYearData extends AppCompatActivity {

    ImageView kisaan_pic, back;
    TextView header_add;
    RelativeLayout header_below;
    AppsPrefs prefs;
    /**
     * Elapsed-realtime timestamp taken when the progress dialog appears; onPostExecute measures
     * against it to enforce the minimum display time.
     */
    private long mLastClickTime = 0;
    TextView last_supply_weight,treceipt,tsweight,tamount,last_supply_date;
    /**
     * Response payload after the start marker, kept so moveToNextScreen can forward it to the
     * receipt screen.
     */
    String receipt_data;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_previous_year_data);
        init();
    }

    /**
     * Binds the views before starting the fetch, because setData later writes into them and styles
     * them.
     */
    private void init() {
        prefs = new AppsPrefs(PreviousYearData.this);
        header_below = findViewById(R.id.header_below);
        last_supply_weight = findViewById(R.id.last_supply_weight);
        treceipt = findViewById(R.id.treceipt);
        tsweight = findViewById(R.id.tsweight);
        tamount = findViewById(R.id.tamount);
        last_supply_date = findViewById(R.id.last_supply_date);
        kisaan_pic = findViewById(R.id.kisaan_pic);
        back = findViewById(R.id.back);
        header_add = findViewById(R.id.header_add);
        kisaan_pic.setVisibility(View.GONE);
        header_below.setVisibility(View.GONE);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i=new Intent(PreviousYearData.this,Dashboard.class);
                // CLEAR_TOP removes the activities above an existing Dashboard, so going back does
                // not stack duplicate screens.
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
                finish();
            }
        });
        header_add.setText(getString(R.string.txt_title_previous));
        new GetPreviousYearData().execute();
    }
    @Override
    protected void attachBaseContext(Context newBase) {
        // LocaleHelper wraps the context only on API 24 and above; older devices keep the context
        // unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            super.attachBaseContext(LocaleHelper.onAttach(newBase));
        } else {
            super.attachBaseContext(newBase);
        }
    }
    /**
     * Everything after the first start marker is the payload. A failed fetch returns an empty
     * string, which splits into one piece, so the no-data dialog is shown. A payload of empty
     * text, nodata or 103 only reapplies the styling to the current view text. Any other payload
     * is a list of records separated by aksstop.
     */
    private void setData(String result) {
        String[] values = result.split("AKSAmity@@@@@@@@@@ServiceStart");
        if (values.length > 1) {
            String data=values[1];
            // A payload equal to the marker suffix, ignoring case and surrounding spaces, counts
            // as no data.
            if (data.trim().equalsIgnoreCase("AKSAmity@@@@@@@@@@Software")) {
                showDialog();
            } else {
                if(data.equals("")||data.equals("nodata")||data.equals("103")){
                    styleReceiptCount();
                    styleTotalWeight();
                    styleTotalAmount();
                    styleLastSupplyDate();
                    styleLastSupplyWeight();
                }
                else {
                    if (!TextUtils.isEmpty(data.trim())) {
                        receipt_data=data;
                        String[] rec = data.split("aksstop");
                        Double amt = 0d;
                        Double wt = 0d;
                        // The count is rec.length - 1, and the loop below covers the same
                        // segments, so the final segment is never summed; three segments display a
                        // count of 2.
                        String receipts = String.valueOf(rec.length - 1);
                        String w = "";
                        treceipt.setText(receipts);
                        // Fields are split on '#': index 1 is the amount, index 6 the weight and
                        // index 2 the date. Each pass rewrites every view with the running totals,
                        // so after the loop the views show the totals over all records that
                        // parsed.
                        for (int i = 0; i < rec.length - 1; i++) {
                            try {
                                String weight_pin = rec[i].split("#")[6];
                                String amount = rec[i].split("#")[1];
                                // The date is read from rec[0] on every pass, so the last supply
                                // date and weight shown always come from the first record.
                                String date = rec[0].split("#")[2].trim();
                                // Example: a running total of 1234.5 formats as 1,234.50. The
                                // comma is stripped before display, giving 1234.50, which the
                                // style methods can parse as a number.
                                DecimalFormat amt_s = new DecimalFormat("#,##0.00");
                                DecimalFormat wtt = new DecimalFormat("##0.00");
                                Double b = Double.valueOf(amount);
                                amt = amt + b;
                                String amounts = amt_s.format(amt);
                                wt = wt + Double.valueOf(weight_pin);
                                w = wtt.format(wt);
                                String[] parts1 = date.split("/");
                                // Example: 12/Mar/2023 keeps its first seven characters, 12/Mar/,
                                // and adds the year's last two digits to give 12/Mar/23. After the
                                // slashes are replaced it shows as 12 Mar 23. A date shorter than
                                // seven characters throws here.
                                date = (date.substring(0, 7 )) + (parts1[2].substring(2 , 4));
                                styleReceiptCount();
                                tsweight.setText(w.trim().replace(",", ""));
                                styleTotalWeight();
                                tamount.setText(amounts.trim().replace(",", ""));
                                styleTotalAmount();
                                last_supply_date.setText(date.replace("/", " "));
                                styleLastSupplyDate();
                                last_supply_weight.setText(rec[0].split("#")[6]);
                                styleLastSupplyWeight();

                            } catch (Exception ee) {
                                // A missing field, non-numeric text or short date skips only this
                                // record; the totals and views set by earlier passes stay as they
                                // are.
                                ee.printStackTrace();
                            }
                        }
                    } else {
                        showDialog();
                    }
                }
            }
        } else {
            showDialog();
        }
    }
    /**
     * The dialog's OK returns to Dashboard. AlertDialog is cancelable by default, so dismissing it
     * with back leaves this screen open.
     */
    private void showDialog() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setTitle(getString(R.string.txt_no_data_found));
        dialogBuilder.setPositiveButton(getString(R.string.ok),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Intent i=new Intent(PreviousYearData.this,Dashboard.class);
                        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(i);
                        finish();
                    }
                });
        AlertDialog alertDialog = dialogBuilder.create();
        alertDialog.show();
    }
    /**
     * super.onBackPressed finishes this activity, and Dashboard is then started with CLEAR_TOP.
     */
    public void onBackPressed() {
        super.onBackPressed();
        Intent i=new Intent(PreviousYearData.this,Dashboard.class);
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
        finish();
    }
    /**
     * The HTTP GET runs off the UI thread. onPreExecute and onPostExecute run on the UI thread and
     * bracket it with a non-cancelable progress dialog.
     */
    private class GetPreviousYearData extends AsyncTask<String, Void, String> {
        ProgressDialog pd;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            pd = new ProgressDialog(PreviousYearData.this);
            pd.setMessage(getString(R.string.please_wait));
            pd.setCancelable(false);
            pd.show();
            // Start time for the minimum-visibility check in onPostExecute.
            mLastClickTime = SystemClock.elapsedRealtime();
        }

        @Override
        protected String doInBackground(String... params) {
            String result = "";
            // Only the part of the current season before the first dash is sent, so 2023-24
            // becomes 2023. The path then carries factory, village and farmer codes in that order.
            String season=prefs.getCSeason().split("-")[0];
            String URL = "https://mobileapp.sugarservice.example/service1.svc/FetchLastYrSupply/" +
                    season + "/" + prefs.getfcode() + "/" + prefs.getvcode() + "/" + prefs.getfarmerCode();
            try {
                result = SimpleHttpClient.executeHttpGet(URL, prefs.getdefaultTime());
                // Removes every <...> span, including spans that cross newlines, so only text is
                // left for the marker splits.
                result = result.replaceAll("<(.|\n)*?>", "");
            } catch (Exception e) {
                // On failure the result stays empty. onPostExecute still runs, and setData shows
                // the no-data dialog. The toast is posted because this method runs off the UI
                // thread.
                if (pd != null && pd.isShowing()) {
                    pd.dismiss();
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getApplicationContext(), getText(R.string.exception_err),Toast.LENGTH_SHORT).show();
                    }
                });
            }
            return result;
        }

        @Override
        protected void onPostExecute(final String result) {
            super.onPostExecute(result);
            if (pd != null && pd.isShowing()) {
                long currentTimes = SystemClock.elapsedRealtime();
                long delay;
                long paststatetime = currentTimes - mLastClickTime;
                // keep the progress dialog visible for at least the configured show time
                if (paststatetime < Long.parseLong(prefs.getShowTime())) {
                    // Example: with a show time of 2000 ms and 500 ms already elapsed, dismissal
                    // and parsing wait another 1500 ms.
                    delay = Long.parseLong(prefs.getShowTime()) - paststatetime;
                    // The Handler is created in onPostExecute on the UI thread, so the delayed
                    // setData also runs there.
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            pd.dismiss();
                            setData(result);
                        }
                    }, delay);
                } else {
                    pd.dismiss();
                    setData(result);
                }
            } else {
                // The dialog is already gone, for example dismissed by the failure path, so parse
                // at once.
                setData(result);
            }
        }
    }
    /**
     * All five style methods follow this pattern. With network, empty or non-positive text gets
     * the plain background and no click, and a positive value gets the red background and opens
     * SugarcaneReceipt. Without network, each call shows its own toast and leaves the view
     * unchanged. parseDouble throws on non-numeric text, which is caught only when the call comes
     * from inside setData's loop.
     */
    private void styleReceiptCount(){
        if(GlobalValues.isNetworkAvailable(PreviousYearData.this)) {
            if (TextUtils.isEmpty(treceipt.getText().toString()) || !(Double.parseDouble(treceipt.getText().toString()) > 0)) {
                treceipt.setBackground(ContextCompat.getDrawable(this, R.drawable.textstyle));
                treceipt.setOnClickListener(null);
            } else {
                treceipt.setBackground(ContextCompat.getDrawable(PreviousYearData.this, R.drawable.textstyle_red));
                treceipt.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (view.equals(treceipt)){
                            moveToNextScreen(SugarcaneReceipt.class);
                        }
                    }
                });
            }
        }else{
            Toast.makeText(getApplicationContext(), getString(R.string.network_unavailable),Toast.LENGTH_SHORT).show();
        }
    }

    private void styleTotalWeight(){
        if(GlobalValues.isNetworkAvailable(PreviousYearData.this)) {
            if (TextUtils.isEmpty(tsweight.getText().toString()) || !(Double.parseDouble(tsweight.getText().toString()) > 0)) {
                tsweight.setBackground(ContextCompat.getDrawable(this, R.drawable.textstyle));
                tsweight.setOnClickListener(null);
            } else {
                tsweight.setBackground(ContextCompat.getDrawable(PreviousYearData.this, R.drawable.textstyle_red));
                tsweight.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (view.equals(tsweight)){
                            moveToNextScreen(SugarcaneReceipt.class);
                        }
                    }
                });
            }
        }else{
            Toast.makeText(getApplicationContext(), getString(R.string.network_unavailable),Toast.LENGTH_SHORT).show();
        }
    }


    private void styleTotalAmount(){
        if(GlobalValues.isNetworkAvailable(PreviousYearData.this)) {
            if (TextUtils.isEmpty(tamount.getText().toString()) || !(Double.parseDouble(tamount.getText().toString()) > 0)) {
                tamount.setBackground(ContextCompat.getDrawable(this, R.drawable.textstyle));
                tamount.setOnClickListener(null);
            } else {
                tamount.setBackground(ContextCompat.getDrawable(PreviousYearData.this, R.drawable.textstyle_red));
                tamount.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (view.equals(tamount)){
                            moveToNextScreen(SugarcaneReceipt.class);
                        }
                    }
                });
            }
        }else{
            Toast.makeText(getApplicationContext(), getString(R.string.network_unavailable),Toast.LENGTH_SHORT).show();
        }
    }

    private void styleLastSupplyDate(){
        if(GlobalValues.isNetworkAvailable(PreviousYearData.this)) {
            // The date has no numeric test: only empty text or NA, in any case, counts as no
            // value.
            if (TextUtils.isEmpty(last_supply_date.getText().toString()) || (last_supply_date.getText().toString().equalsIgnoreCase("NA"))) {
                last_supply_date.setBackground(ContextCompat.getDrawable(this, R.drawable.textstyle));
                last_supply_date.setOnClickListener(null);
            } else {
                last_supply_date.setBackground(ContextCompat.getDrawable(PreviousYearData.this, R.drawable.textstyle_red));
                last_supply_date.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (view.equals(last_supply_date)){
                            moveToNextScreen(SugarcaneReceipt.class);
                        }
                    }
                });
            }
        }else{
            Toast.makeText(getApplicationContext(), getString(R.string.network_unavailable),Toast.LENGTH_SHORT).show();
        }
    }

    private void styleLastSupplyWeight(){
        if(GlobalValues.isNetworkAvailable(PreviousYearData.this)) {
            if (TextUtils.isEmpty(last_supply_weight.getText().toString()) || !(Double.parseDouble(last_supply_weight.getText().toString()) > 0)) {
                last_supply_weight.setBackground(ContextCompat.getDrawable(this, R.drawable.textstyle));
                last_supply_weight.setOnClickListener(null);
            } else {
                last_supply_weight.setBackground(ContextCompat.getDrawable(PreviousYearData.this, R.drawable.textstyle_red));
                last_supply_weight.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (view.equals(last_supply_weight)){
                            moveToNextScreen(SugarcaneReceipt.class);
                        }
                    }
                });
            }
        }else{
            Toast.makeText(getApplicationContext(), getString(R.string.network_unavailable),Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Forwards the extras this activity received, together with the codes from prefs, and sets
     * isPrevious to true. If the network is unavailable, only a toast is shown.
     */
    private void moveToNextScreen(Class<?> yourClass) {
        if (GlobalValues.isNetworkAvailable(PreviousYearData.this)) {
            Intent i = new Intent(PreviousYearData.this, yourClass);
            i.putExtra("farmer_data", getIntent().getStringExtra("farmer_data"));
            i.putExtra("factory_code", prefs.getfcode());
            i.putExtra("village_code", prefs.getvcode());
            i.putExtra("farmer_code", prefs.getfarmerCode());
            i.putExtra("season_code", prefs.getseason());
            i.putExtra("isPrevious",true);
            // receipt_data is written only by setData's record-parsing branch.
            i.putExtra("receipt_data",receipt_data.replace("AKSAmity@@@@@@@@@@ServiceStart",""));
            i.putExtra("btn_name",getIntent().getStringExtra("btn_name"));
            i.putExtra("factory",getIntent().getStringExtra("factory"));
            i.putExtra("ss",getIntent().getStringExtra("ss"));
            startActivity(i);
        } else {
            Toast.makeText(getApplicationContext(), getString(R.string.network_unavailable),Toast.LENGTH_SHORT).show();
        }
    }
}
