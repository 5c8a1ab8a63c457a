/*
 * Displays a farmer's quota breakdown taken entirely from intent extras. The "data" extra is split
 * on a fixed separator: its first segment is a "#"-separated list of title and value pairs, and
 * segments one to four are single numbers. The pairs become Model rows shown through
 * RecyclerViewAdapter in a vertical RecyclerView. The four numbers, the farmer text and the
 * "waris" text fill plain text views. The home, back and system back actions leave for
 * MainActivity or Dashboard and finish this screen.
 */
package com.valtefen.kisaan.net.view;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valtefen.kisaan.net.MainActivity;
import com.valtefen.kisaan.net.utils.GlobalValues;
import com.valtefen.kisaan.net.utils.LocaleHelper;
import com.e.ganna.net.R;

import java.util.ArrayList;

public class BasicQuotaActivity extends AppCompatActivity {
    private TextView header, txt_two_yrs, txt_three_yrs, txt_five_yrs, txt_basic,farmer_tv,waris_qty;
    private ImageView back, home, share,menu_action;
    private String farmer_data,data,waris;
    private ArrayList<Model> arrayList;
    private RecyclerView recycler_view;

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
        setContentView(R.layout.content_basic_quota);
        arrayList = new ArrayList<>();
        data = getIntent().getStringExtra("data");
        farmer_data = getIntent().getStringExtra("farmer_data");
        waris = getIntent().getStringExtra("waris");
        // "data" must contain at least five separator-delimited segments, because segments 1 to 4
        // are read further down without a length check.
        String[] arrdata = data.split("AKSAmity@@@@@@@@@@Software");
        String[] arr = arrdata[0].split("#");

            // Pairs of title and value, read from the end; an empty value shifts the pair back by one
            for (int i = arr.length-1; i >0; ) {
                // Trace: for arr ["x","A","1.5","B","2"], i=4 adds B with "2.00", and i=2 adds A
                // with "1.50". At i=0 the loop stops, so index 0 is never read and the rows come
                // out in reverse order.
                Model m = new Model();
                if (TextUtils.isEmpty(arr[i].trim())) {
                    i--;
                    continue;
                }
                m.setTitle(arr[i-1]);
                // "%.2f" rounds to two decimals using the default locale, so the decimal mark
                // follows the device settings.
                m.setValue(String.format("%.2f",!TextUtils.isEmpty(arr[i])?Double.valueOf(arr[i].trim()):Double.valueOf(0)));
                arrayList.add(m);
                i = i - 2;
            }

        // When no pair was found, a single blank row is added so the list still has one entry.
        if(arrayList.size()<=0) {
            Model m = new Model();
            m.setTitle("");
            m.setValue("");
            arrayList.add(m);
        }
        header = findViewById(R.id.header_add);
        header.setText(getString(R.string.act_quota));

        farmer_tv = findViewById(R.id.farmerData);
        farmer_tv.setText(farmer_data);

        share = findViewById(R.id.share);
        waris_qty = findViewById(R.id.waris_qty);
        back = findViewById(R.id.back);
        home = findViewById(R.id.kisaan_pic);
        // The share button is hidden, so its listener only fires if some code makes it visible
        // again.
        share.setVisibility(View.GONE);
        home.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (v.equals(home)) {
                    Intent i = new Intent(BasicQuotaActivity.this, MainActivity.class);
                    i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(i);
                    BasicQuotaActivity.this.finish();
                }
            }
        });
        share.setOnClickListener(new View.OnClickListener() {
                           @Override
                           public void onClick(View v) {
                               if (v.equals(share)) {
                                   Intent i = new Intent(Intent.ACTION_SEND);
                                   i.setType("text/plain");
                                   i.putExtra(Intent.EXTRA_TEXT, GlobalValues.message);
                                   startActivity(Intent.createChooser(i, "Share using"));
                               }
                           }
                       }
        );
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.equals(back)) {
                    // The back arrow always returns to Dashboard with CLEAR_TOP, which removes the
                    // activities stacked above it.
                    Intent i = new Intent(BasicQuotaActivity.this, Dashboard.class);
                    i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(i);
                    BasicQuotaActivity.this.finish();
                }
            }
        });
        recycler_view = findViewById(R.id.recycler_view);
        recycler_view.setLayoutManager(new LinearLayoutManager(this));
        // The adapter is created only after arrayList is fully built, so no change notification is
        // needed.
        RecyclerViewAdapter adapter = new RecyclerViewAdapter(this, arrayList);
        recycler_view.setAdapter(adapter);
        // Nested scrolling is turned off for the list.
        recycler_view.setNestedScrollingEnabled(false);
        recycler_view.addItemDecoration(new DividerItemDecoration(recycler_view.getContext(), DividerItemDecoration.VERTICAL));

        txt_two_yrs = findViewById(R.id.txt_two_yrs);
        txt_three_yrs = findViewById(R.id.txt_three_yrs);
        txt_five_yrs = findViewById(R.id.txt_five_yrs);
        txt_basic = findViewById(R.id.txt_basic);

        // Each value is parsed and shown with two decimals, so for example "3" is displayed as
        // "3.00". A segment that is not a number throws here.
        txt_two_yrs.setText(String.format("%.2f", Double.parseDouble(arrdata[1])));
        txt_three_yrs.setText(String.format("%.2f", Double.parseDouble(arrdata[2])));
        txt_five_yrs.setText(String.format("%.2f", Double.parseDouble(arrdata[3])));
        txt_basic.setText(String.format("%.2f", Double.parseDouble(arrdata[4])));
        waris_qty.setText(waris);
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed runs first, and then Dashboard is started with CLEAR_TOP before this
        // activity finishes.
        super.onBackPressed();
        Intent i = new Intent(BasicQuotaActivity.this, Dashboard.class);
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
        BasicQuotaActivity.this.finish();
    }

}
