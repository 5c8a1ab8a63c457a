/*
 * Displays one supply ticket passed in through Intent extras. ticket_data is split into lines, and
 * each of the first eight lines holds a label and a value separated by a dash; farmer_data is
 * shown as it is. The header offers home (MainActivity), back and a hidden share button. A popup
 * menu saves a JPEG screenshot of the window to external storage, then shows a dialog whose OK
 * closes the screen. onCreate binds the header views first because initializeValues writes into
 * the label and value views bound there.
 */
package com.valtefen.kisaan.net.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import com.valtefen.kisaan.net.MainActivity;
import com.valtefen.kisaan.net.utils.GlobalValues;
import com.valtefen.kisaan.net.utils.LocaleHelper;
import com.e.ganna.net.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;

public class PrintSupplyTicket extends Activity {
    private String farmer_data = null;
    private String ticket_data = null;
    private TextView header,tnoLabel,issueTypeLabel,fortnightLabel,statusLabel,issueDateLabel,dispatchDateLabel,splDescLabel,supplyModeLabel;
    private TextView tnoValue,issueTypeValue,fortnightValue,statusValue,issueDateValue,dispatchDateValue,splDescValue,supplyModeValue;
    private ImageView home,back,share;
    /**
     * Results of splitting each ticket line on '-': index 0 is the label and index 1 the value.
     */
    private String[] tno,issueType,fortnight,status,issueDate,dispatchDate,splDes,supplyMode,lines;
    private TextView data;
    private ImageView menu_action;
    File file;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.print_supply_ticket);
        initializeHeader();
        initializeValues();
    }

    private void initializeHeader() {
        header = findViewById(R.id.header_add);
        tnoLabel = findViewById(R.id.tno);
        issueTypeLabel = findViewById(R.id.issuType);
        fortnightLabel = findViewById(R.id.ftn);
        statusLabel = findViewById(R.id.status);
        issueDateLabel = findViewById(R.id.issueDate);
        dispatchDateLabel = findViewById(R.id.disDate);
        splDescLabel = findViewById(R.id.splDes);
        supplyModeLabel = findViewById(R.id.supplyMode);
        tnoValue = findViewById(R.id.tno_value);
        issueTypeValue = findViewById(R.id.value_issuType);
        fortnightValue = findViewById(R.id.value_ftn);
        statusValue = findViewById(R.id.value_status);
        issueDateValue = findViewById(R.id.value_issueDate);
        dispatchDateValue = findViewById(R.id.value_disDate);
        splDescValue = findViewById(R.id.value_splDes);
        supplyModeValue = findViewById(R.id.value_supplyMode);
        header.setText(getString(R.string.supply_ticket));
        this.home = findViewById(R.id.kisaan_pic);
        this.back = findViewById(R.id.back);
        this.share = findViewById(R.id.share);
        this.home.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (v.equals(home)) {
                    Intent i = new Intent(PrintSupplyTicket.this, MainActivity.class);
                    i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(i);
                    finish();
                }
            }
        });
        this.back.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (v.equals(back)) {
                    finish();
                }
            }
        });
        // Share starts hidden; its listener sends GlobalValues.message as plain text through a
        // system chooser.
        this.share.setVisibility(View.GONE);
        this.share.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (v.equals(share)) {
                    Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                    sharingIntent.setType("text/plain");
                    String shareBody = GlobalValues.message;
                    sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                    PrintSupplyTicket.this.startActivity(Intent.createChooser(sharingIntent, "Share using"));
                }
            }
        });
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            super.attachBaseContext(LocaleHelper.onAttach(newBase));
        } else {
            super.attachBaseContext(newBase);
        }
    }

    private void initializeValues() {
        data = findViewById(R.id.farmerData);
        menu_action = findViewById(R.id.menu_action);
        menu_action.setVisibility(View.VISIBLE);
        menu_action.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                PopupMenu popup = new PopupMenu(PrintSupplyTicket.this,menu_action);
                popup.getMenuInflater().inflate(R.menu.menu_capture, popup.getMenu());

                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        // save a screenshot of the current screen as JPEG
                        View v1 = getWindow().getDecorView().getRootView();
                        // The drawing cache is enabled only long enough to copy it with
                        // createBitmap; the copy stays usable after the cache is disabled.
                        v1.setDrawingCacheEnabled(true);
                        Bitmap bitmap = Bitmap.createBitmap(v1.getDrawingCache());
                        v1.setDrawingCacheEnabled(false);
                        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                        // Quality 40 gives a smaller file at the cost of detail, and the whole
                        // JPEG is held in memory before it is written.
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 40, bytes);
                        // A millisecond timestamp prefix gives separate captures distinct file
                        // names unless they fall in the same millisecond.
                        String strDate = String.valueOf(new Date().getTime());
                        File externalStorage = Environment.getExternalStorageDirectory();
                        File myFile = new File(externalStorage, "Android/data/com.valtefen.kisaan.net/msugar/");
                        // The mkdirs result is not checked; if the folder is missing, opening the
                        // stream throws an IOException and the toast path runs.
                        myFile.mkdirs();
                        File file = new File(myFile, strDate + "msugar.jpg");
                        // try-with-resources closes the stream on both success and failure.
                        try (FileOutputStream fo = new FileOutputStream(file)) {
                            fo.write(bytes.toByteArray());
                            fo.flush();
                        } catch (IOException e) {
                            e.printStackTrace();
                            Toast.makeText(getApplicationContext(), getString(R.string.unexpected_error), Toast.LENGTH_SHORT).show();
                            // Returning true marks the menu click as handled and skips the success
                            // dialog.
                            return true;
                        }
                        String msg = getString(R.string.capture_image) + " - (  " + file.toString() + " )";
                        showCustomDialog(msg);

                        return true;
                    }
                });
                popup.show();
            }
        });

        Intent it = getIntent();

        try {
            farmer_data = it.getStringExtra("farmer_data");
            ticket_data = it.getStringExtra("ticket_data");
            // A missing extra makes split throw, and fewer than eight lines or a line without a
            // dash causes an index error. The empty catch keeps whatever views were set before the
            // failure. Example: Status-Issued shows Status : and Issued; if the value has more
            // dashes, only the text up to the second dash is shown.
            lines = ticket_data.split(System.getProperty("line.separator"));
            tno = lines[0].split("-");
            issueType = lines[1].split("-");
            fortnight = lines[2].split("-");
            status = lines[3].split("-");
            issueDate = lines[4].split("-");
            dispatchDate = lines[5].split("-");
            splDes = lines[6].split("-");
            supplyMode = lines[7].split("-");
            tnoLabel.setText(tno[0] + " : ");
            issueTypeLabel.setText(issueType[0] + " : ");
            fortnightLabel.setText(fortnight[0] + " : ");
            statusLabel.setText(status[0] + " : ");
            issueDateLabel.setText(issueDate[0] + " : ");
            dispatchDateLabel.setText(dispatchDate[0] + " : ");
            splDescLabel.setText(splDes[0] + " : ");
            supplyModeLabel.setText(supplyMode[0] + " : ");
            tnoValue.setText(tno[1]);
            issueTypeValue.setText(issueType[1]);
            fortnightValue.setText(fortnight[1]);
            statusValue.setText(status[1]);
            issueDateValue.setText(issueDate[1]);
            dispatchDateValue.setText(dispatchDate[1]);
            splDescValue.setText(splDes[1]);
            supplyModeValue.setText(supplyMode[1]);
        }catch (Exception e){

        }
        // This line runs outside the try, so the farmer text appears even when ticket parsing
        // fails.
        data.setText(farmer_data);
    }
    /**
     * The dialog has no title and a transparent window background, so the layout draws its own
     * frame. Tapping outside only dismisses it, while OK also finishes the activity.
     */
    private void showCustomDialog(String msg) {
        final Dialog dialog = new Dialog(PrintSupplyTicket.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View dialogView = inflater.inflate(R.layout.dialog_ok2, null, false);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(dialogView);

        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        TextView txt_msg = dialog.findViewById(R.id.txt_dialog_message);
        txt_msg.setText(msg);

        Button btn_Ok = dialog.findViewById(R.id.btn_ok);
        btn_Ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                finish();
            }
        });
        dialog.show();
    }
    /**
     * Finishes directly without calling super, the same as the header's back button.
     */
    @Override
    public void onBackPressed() {
        finish();
    }
}
