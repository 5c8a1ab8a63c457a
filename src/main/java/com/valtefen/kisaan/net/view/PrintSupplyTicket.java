package com.valtefen.kisaan.net.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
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
    private TextView header,t_no,issu_Type,f_TN,sta_tus,issue_Date,dis_Date,spl_Des,supply_Mode;
    private TextView _tno,_issuType,_fTN,_status,_issueDate,_disDate,_splDes,_supplyMode;
    private ImageView home,back,share;
    private String[] tno,issuType,fTN,status,issueDate,disDate,splDes,supplyMode,value;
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
        t_no = findViewById(R.id.tno);
        issu_Type = findViewById(R.id.issuType);
        f_TN = findViewById(R.id.ftn);
        sta_tus = findViewById(R.id.status);
        issue_Date = findViewById(R.id.issueDate);
        dis_Date = findViewById(R.id.disDate);
        spl_Des = findViewById(R.id.splDes);
        supply_Mode = findViewById(R.id.supplyMode);
        _tno = findViewById(R.id.tno_value);
        _issuType = findViewById(R.id.value_issuType);
        _fTN = findViewById(R.id.value_ftn);
        _status = findViewById(R.id.value_status);
        _issueDate = findViewById(R.id.value_issueDate);
        _disDate = findViewById(R.id.value_disDate);
        _splDes = findViewById(R.id.value_splDes);
        _supplyMode = findViewById(R.id.value_supplyMode);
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
                        v1.setDrawingCacheEnabled(true);
                        Bitmap bitmap = Bitmap.createBitmap(v1.getDrawingCache());
                        v1.setDrawingCacheEnabled(false);
                        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 40, bytes);
                        String strDate = String.valueOf(new Date().getTime());
                        File externalStorage = Environment.getExternalStorageDirectory();
                        File myFile = new File(externalStorage, "Android/data/com.valtefen.kisaan.net/msugar/");
                        myFile.mkdirs();
                        File file = new File(myFile, strDate + "msugar.jpg");
                        try (FileOutputStream fo = new FileOutputStream(file)) {
                            fo.write(bytes.toByteArray());
                            fo.flush();
                        } catch (IOException e) {
                            e.printStackTrace();
                            Toast.makeText(getApplicationContext(), getString(R.string.unexpected_error), Toast.LENGTH_SHORT).show();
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
            value = ticket_data.split(System.getProperty("line.separator"));
            tno = value[0].split("-");
            issuType = value[1].split("-");
            fTN = value[2].split("-");
            status = value[3].split("-");
            issueDate = value[4].split("-");
            disDate = value[5].split("-");
            splDes = value[6].split("-");
            supplyMode = value[7].split("-");
            if (PreferenceManager.getDefaultSharedPreferences(getApplicationContext().getApplicationContext()).getString("force_locale", "").contains("hi")) {
                t_no.setText(tno[0].toString() + " : ");
                issu_Type.setText(issuType[0].toString() + " : ");
                f_TN.setText(fTN[0].toString() + " : ");
                sta_tus.setText(status[0].toString() + " : ");
                issue_Date.setText(issueDate[0].toString() + " : ");
                dis_Date.setText(disDate[0].toString() + " : ");
                spl_Des.setText(splDes[0].toString() + " : ");
                supply_Mode.setText(supplyMode[0].toString() + " : ");
            } else {
                t_no.setText(tno[0].toString() + " : ");
                issu_Type.setText(issuType[0].toString() + " : ");
                f_TN.setText(fTN[0].toString() + " : ");
                sta_tus.setText(status[0].toString() + " : ");
                issue_Date.setText(issueDate[0].toString() + " : ");
                dis_Date.setText(disDate[0].toString() + " : ");
                spl_Des.setText(splDes[0].toString() + " : ");
                supply_Mode.setText(supplyMode[0].toString() + " : ");
            }
            _tno.setText(tno[1].toString());
            _issuType.setText(issuType[1].toString());
            _fTN.setText(fTN[1].toString());
            _status.setText(status[1].toString());
            _issueDate.setText(issueDate[1].toString());
            _disDate.setText(disDate[1].toString());
            _splDes.setText(splDes[1].toString());
            _supplyMode.setText(supplyMode[1].toString());
        }catch (Exception e){

        }
        data.setText(farmer_data);
    }
    private void showCustomDialog(String msg) {
        final Dialog dialog = new Dialog(PrintSupplyTicket.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View dialogView = inflater.inflate(R.layout.dialog_ok2, null, false);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(dialogView);

        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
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
    @Override
    public void onBackPressed() {
        finish();
    }
}
