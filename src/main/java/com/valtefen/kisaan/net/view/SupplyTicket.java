/*
 * Shows a farmer's supply tickets as a list with totals of tickets, weighed tickets and
 * not-weighed tickets, and lets the user narrow the list by category and by status. onCreate wires
 * the header, popup menu and filter dialogs, then reads the farmer keys from the launching Intent;
 * when DbHelper confirms the farmer, each stored ticket string goes through createTicketTable.
 * createTicketTable splits that string into '#'-separated records, derives labels and expiry state
 * for each one, and appends rows to supplyItems with a parallel summary text in list_summary. The
 * "All" and "Supply" extras decide whether every ticket is listed or only one group: weighed,
 * expired, cancelled, valid for supply or next due. onCategory and onStatus rebuild the rows and
 * totals for a filter, and the item click handler reads whichever summary list matches the filter
 * applied last.
 */
package com.valtefen.kisaan.net.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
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
import com.valtefen.kisaan.net.utils.CustomListSupplyTicketAdapter;
import com.valtefen.kisaan.net.utils.EnumSupply;
import com.valtefen.kisaan.net.utils.GlobalValues;
import com.valtefen.kisaan.net.utils.LocaleHelper;
import com.valtefen.kisaan.net.utils.SupplyTicketRowItem;
import com.e.ganna.net.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements Animation.AnimationListener only so the activity can be passed to
 * animBlink.setAnimationListener; all three callbacks at the end of the class are empty.
 */
public class SupplyTicket extends Activity implements Animation.AnimationListener {

    private LinearLayout relative,layout_weight,layout_unweight;
    private TextView header,data,cat_dropdown,status_dropdown,total_tickets_value,total_weight_value,total_remain_value;
    private ListView listSupply;
    private ImageView home,back,share,menu_action;
    /**
     * Working values for the record being decoded in createTicketTable. They are instance fields,
     * so when a code matches none of the known cases, type, status and spl_desc keep whatever the
     * previous record left (the empty string before the first record).
     */
    private String type = "", status = "", spl_desc = "", mode_value = "",dispatch_value = "" , data1 = "";
    private SupplyTicketRowItem supplyRowItems;
    /**
     * supplyItems is the master row list, filled once by createTicketTable. The two filter lists
     * hold the most recent output of onCategory and onStatus and start empty.
     */
    private List<SupplyTicketRowItem> supplyItems,filter_category_supplyItems,filter_status_supplyItems;
    private DbHelper db;
    private String ticket_no = "" , ticket_data = ""  ,type_fullname = "";
    /**
     * Farmer keys copied from the launching Intent in initializeValues. They are null until then,
     * and each popup menu entry forwards them to the next screen.
     */
    private String farmer_data =null, factory_code = null, season_code = null,
            farmer_code = null, village_code = null;
    /**
     * ticketRecords holds one entry per ticket after createTicketTable splits the input on its
     * record separator; the two date arrays are scratch space for splitting a single date on "/".
     */
    private String[] ticketRecords = null, dispatch_date_split = null, issue_date_split = null,supply_cat_array,supply_status_array;
    /**
     * k is the last filter index chosen. cat_flag and sta_flag change from 0 to 1 on the first
     * pick in each dialog and are never reset, so later picks chain onto the other filter's
     * output. categoryListShown and statusListShown tell the item click handler which summary list
     * lines up with the adapter on screen. ttickets, tweight and tunweight are working counters,
     * and onCategory and onStatus zero and overwrite them.
     */
    int k = 0 , cat_flag = 0 , sta_flag = 0, categoryListShown = 0 , statusListShown = 0 , ttickets =0 , tweight =0 , tunweight = 0;
    /**
     * Snapshot of the unfiltered totals, written by every setDataBottom call and shown again
     * whenever "All" is picked in either dialog.
     */
    int ttickets_all =0 , tweight_all =0 , tunweight_all = 0 ;
    /**
     * Dispatch date of the first ticket accepted in NEXT_DUE mode. Each later ticket is listed
     * only when its dispatch date equals this one.
     */
    private Date thisDate;
    /**
     * Timer and task that show the second first-run toast after a delay. They are cancelled on
     * leaving the screen so the toast does not appear over another activity.
     */
    private TimerTask task;
    private Timer timer;
    private Toast toast;
    /**
     * Display flag handed to CustomListSupplyTicketAdapter. setDataBottom sets it to true in the
     * all-tickets mode and false in the single-group modes, and the filter dialogs reuse it when
     * they rebuild the adapter.
     */
    private boolean isShow;
    AppsPrefs prefs;
    ArrayAdapter<String> categorySpinnerAdapter,statusSpinnerAdapter;
    private List<SupplyTicketRowItem> categoryFiltered,statusFiltered; // Last lists filtered by category and by status
    private CustomListSupplyTicketAdapter ticket_Adapter;
    Animation animBlink;
    /**
     * True unless the launcher passes "All" as false. In that case the "Supply" extra picks which
     * EnumSupply group createTicketTable keeps.
     */
    private Boolean isAll = true;
    /**
     * list_summary is index-aligned with supplyItems. list_summary_cat and list_summary_sta are
     * index-aligned with the latest onCategory or onStatus output. The click handler relies on
     * this alignment to map a list position to its summary text.
     */
    private ArrayList<String> list_summary = null , list_summary_cat = null , list_summary_sta = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_ticket);

        // prefs must exist before initializeHeader, which reads the first-run flag.
        // initializeHeader must run before initializeValues, because createTicketTable uses
        // animBlink and the total views that initializeHeader looks up.
        prefs = new AppsPrefs(getApplicationContext());
        initializeHeader();
        initializeValues();
    }

    /**
     * Loads every stored ticket string for the current farmer keys and feeds each one to
     * createTicketTable. Any exception, such as a record with too few '#' fields or a non-numeric
     * category, leaves this loop through the empty catch. Rows already added stay on screen, and
     * the remaining strings are not processed.
     */
    private void checkSupplyTickets(){
        try {
            for (FarmerData data : db.getSupplyTicketsData(factory_code, village_code,
                    farmer_code, season_code)) {

                // Newlines are removed so a ticket string wrapped over several lines still splits
                // into the same records and fields.
                String supply_ticket_list = data.getSupplyTickets()
                        .replace("\n", "").trim();

                    createTicketTable(supply_ticket_list);

            }
        }catch (Exception e){

        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // From Android N (API 24) onward the base context is wrapped by LocaleHelper. Every
        // getString in this class then returns text in the chosen language, and the status and
        // category comparisons below depend on that text.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            super.attachBaseContext(LocaleHelper.onAttach(newBase));
        } else {
            super.attachBaseContext(newBase);
        }
    }


    /**
     * Looks up the views, allocates the lists, loads the filter choices and starts the blink. It
     * also shows the first-run hint toasts and installs every click listener, including the two
     * filter dialogs.
     */
    private void initializeHeader(){
        header = findViewById(R.id.header_add);
        header.setText(getString(R.string.supply_ticket));
        total_tickets_value = findViewById(R.id.total_tickets_value);
        total_weight_value = findViewById(R.id.total_weight_value);
        total_remain_value = findViewById(R.id.total_remain_value);
        relative = findViewById(R.id.relative);
        layout_unweight = findViewById(R.id.layout_unweight);
        layout_weight = findViewById(R.id.layout_weight);
        cat_dropdown = findViewById(R.id.category);
        status_dropdown = findViewById(R.id.status);
        home = findViewById(R.id.kisaan_pic);
        menu_action = findViewById(R.id.menu_action);
        back = findViewById(R.id.back);
        share = findViewById(R.id.share);
        supplyItems = new ArrayList<>();
        filter_category_supplyItems = new ArrayList<>();
        filter_status_supplyItems = new ArrayList<>();
        categoryFiltered = new ArrayList<>();
        statusFiltered = new ArrayList<>();
        // Dialog entries come from resource arrays. A selection is identified by comparing its
        // text with specific string resources, not by its position in the array.
        supply_cat_array = getResources().getStringArray(R.array.category_array);
        supply_status_array = getResources().getStringArray(R.array.supply_status_array);
        list_summary = new ArrayList<>();
        list_summary_cat = new ArrayList<>();
        list_summary_sta = new ArrayList<>();

        // load the animation
        animBlink = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.blink);
        // set animation listener
        animBlink.setAnimationListener(this);





        // The category label blinks from the start. The status label starts blinking only once
        // createTicketTable adds a row in the all-tickets mode.
        cat_dropdown.startAnimation(animBlink);
        // The first visit flips the stored flag at once, so both hint toasts appear only on the
        // first visit to this screen.
        if(!prefs.getSupply_ticket()) {
            prefs.setSupply_ticket(true);

            LayoutInflater inflater = getLayoutInflater();
            View layout = inflater.inflate(R.layout.toast_module,findViewById(R.id.toast_layout_root));
            toast = new Toast(getApplicationContext());
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.setDuration(Toast.LENGTH_SHORT);
            toast.setView(layout);
            toast.show();
            // The task runs on the Timer's background thread. runOnUiThread moves the inflation
            // and the Toast onto the main thread.
            task =  new TimerTask() {
                @Override
                public void run() {
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            LayoutInflater inflater = getLayoutInflater();
                            View layout = inflater.inflate(R.layout.toast_supply,findViewById(R.id.toast_layout_root));
                            toast = new Toast(getApplicationContext());
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.setDuration(Toast.LENGTH_SHORT);
                            toast.setView(layout);
                            toast.show();
                        }
                    });
                }
            };
            timer =  new Timer();
            // The second toast appears 5000 ms after the first, unless home, back or the system
            // back key cancels the task before then.
            timer.schedule(task,5000);
        }
        home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancelling the pending task here stops the delayed toast from firing after the
                // activity has finished.
                if (v.equals(home)){
                    if(task !=null) {
                        task.cancel();
                    }
                    Intent intent = new Intent(SupplyTicket.this, MainActivity.class);
                    // FLAG_ACTIVITY_CLEAR_TOP drops any activities stacked above an existing
                    // MainActivity instance. finish() then removes this screen as well.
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
                    if(task !=null) {
                        task.cancel();
                    }
                    Intent intent = new Intent(SupplyTicket.this, Dashboard.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    finish();
                }

            }
        });
        // The share button is hidden, so its listener, which sends GlobalValues.message as plain
        // text through a chooser, cannot be reached unless the view is made visible again.
        share.setVisibility(View.GONE);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.equals(share)){
                    Intent sendIntent = new Intent();
                    sendIntent.setAction(Intent.ACTION_SEND);
                    sendIntent.putExtra(Intent.EXTRA_TEXT, GlobalValues.message);
                    sendIntent.setType("text/plain");
                    startActivity(Intent.createChooser(sendIntent, "Share using"));
                }

            }
        });

        menu_action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PopupMenu popup = new PopupMenu(SupplyTicket.this, menu_action);
                // Menu entries are matched by their title text against string resources. Each
                // target activity receives the same five farmer extras that this screen was
                // started with.
                MenuInflater inflater = popup.getMenuInflater(); inflater.inflate(R.menu.menu_supply, popup.getMenu());

                //adding click listener
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

                    @Override
                    public boolean onMenuItemClick(MenuItem item) { //noinspection SimplifiableIfStatement
                        // equalsIgnoreCase on localized titles means renaming a string resource
                        // also changes which branch handles the item. A title that matches no
                        // branch is still consumed, because the method returns true.
                        if (item.toString().equalsIgnoreCase(getString(R.string.calendar))) {
                            Intent intent = new Intent(getApplicationContext(), CalendarActivity.class);
                            intent.putExtra("farmer_data",farmer_data);
                            intent.putExtra("factory_code",factory_code);
                            intent.putExtra("village_code",village_code);
                            intent.putExtra("farmer_code",farmer_code);
                            intent.putExtra("season_code",season_code);
                            startActivity(intent);
                        }else if(item.toString().equalsIgnoreCase(getString(R.string.payment))){
                            Intent intent = new Intent(getApplicationContext(), PaymentInformation.class);
                            intent.putExtra("farmer_data",farmer_data);
                            intent.putExtra("factory_code",factory_code);
                            intent.putExtra("village_code",village_code);
                            intent.putExtra("farmer_code",farmer_code);
                            intent.putExtra("season_code",season_code);
                            startActivity(intent);
                        }else if (item.toString().equalsIgnoreCase(getString(R.string.sugarcane_receipt))) {
                            Intent intent = new Intent(getApplicationContext(), SugarcaneReceipt.class);
                            intent.putExtra("farmer_data",farmer_data);
                            intent.putExtra("factory_code",factory_code);
                            intent.putExtra("village_code",village_code);
                            intent.putExtra("farmer_code",farmer_code);
                            intent.putExtra("season_code",season_code);
                            startActivity(intent);
                        }else if (item.toString().equalsIgnoreCase(getString(R.string.cane_survey))) {
                            Intent intent = new Intent(getApplicationContext(), CaneSurvey.class);
                            intent.putExtra("farmer_data",farmer_data);
                            intent.putExtra("factory_code",factory_code);
                            intent.putExtra("village_code",village_code);
                            intent.putExtra("farmer_code",farmer_code);
                            intent.putExtra("season_code",season_code);
                            startActivity(intent);
                        }else if (item.toString().equalsIgnoreCase(getString(R.string.act_bonding))) {
                            Intent intent = new Intent(getApplicationContext(), Profile.class);
                            intent.putExtra("farmer_data",farmer_data);
                            intent.putExtra("factory_code",factory_code);
                            intent.putExtra("village_code",village_code);
                            intent.putExtra("farmer_code",farmer_code);
                            intent.putExtra("season_code",season_code);
                            startActivity(intent);
                        }
                        return true; }

                });

                popup.show();
            }
        });

        cat_dropdown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) { // Create the instance of AlertDialog Builder
                AlertDialog.Builder builder = new AlertDialog.Builder(SupplyTicket.this);
                // Choosing a category marks the category list as the current one for item clicks
                // and sets cat_flag, so later status picks filter within this category's result.
                builder.setTitle(getString(R.string.receipt_title)) .setItems(supply_cat_array, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String selected = supply_cat_array[which];
                        categoryListShown = 1;
                        statusListShown = 0;
                        cat_flag = 1;

                        // Before any status pick, each category is filtered from the full ticket
                        // list. The independent ifs test every entry, but each entry text can
                        // match at most one category string.
                        if (sta_flag == 0) {

                            if (selected.equalsIgnoreCase(getString(R.string.supply_all))) {
                                k = 0;
                                // "All" shows the unfiltered totals from setDataBottom. onCategory
                                // with index 0 zeroes the working counters and copies every row
                                // without writing the labels.
                                total_tickets_value.setText(" " + String.valueOf(ttickets_all)); total_weight_value.setText(" " + String.valueOf(tweight_all)); total_remain_value.setText(" " + String.valueOf(tunweight_all));
                                filter_category_supplyItems = onCategory(supplyItems, k);
                            } if (selected.equalsIgnoreCase(getString(R.string.supply_early))) {
                                k = 1; filter_category_supplyItems = onCategory(supplyItems, k);
                            } if (selected.equalsIgnoreCase(getString(R.string.supply_general))) {
                                k = 2; filter_category_supplyItems = onCategory(supplyItems, k);
                            } if (selected.equalsIgnoreCase(getString(R.string.supply_rejected))) {
                                k = 3; filter_category_supplyItems = onCategory(supplyItems, k);
                            }

                        } else {

                            // After a status pick, "All" still resets to the full list. Early,
                            // general and rejected instead filter the last status result, so for
                            // example "weighed" followed by "early" shows only early weighed
                            // tickets.
                            if (selected.equalsIgnoreCase(getString(R.string.supply_all))) {
                                k = 0; total_tickets_value.setText(" " + String.valueOf(ttickets_all));
                                total_weight_value.setText(" " + String.valueOf(tweight_all)); total_remain_value.setText(" " + String.valueOf(tunweight_all));
                                filter_category_supplyItems = onCategory(supplyItems, k); // Final category supply items
                            }

                            if (selected.equalsIgnoreCase(getString(R.string.supply_early))) {

                                k = 1; filter_category_supplyItems = onCategory(statusFiltered, k);
                            }
                            if (selected.equalsIgnoreCase(getString(R.string.supply_general))) {

                                k = 2; filter_category_supplyItems = onCategory(statusFiltered, k);
                            } if (selected.equalsIgnoreCase(getString(R.string.supply_rejected))) {

                                k = 3; filter_category_supplyItems = onCategory(statusFiltered, k);
                            }

                        }
                        categoryFiltered = filter_category_supplyItems; // Store category supply order in a global list, used for filtering status
                        // The adapter is rebuilt over the filtered list with the same display flag
                        // that setDataBottom chose. If the pick matched none of the branches, the
                        // previous filter result is shown again.
                        ticket_Adapter = new CustomListSupplyTicketAdapter(SupplyTicket.this,
                                R.layout.supply_ticket_list_item, categoryFiltered, isShow);
                        listSupply.setAdapter(ticket_Adapter);


                    }
                });

                builder.show();
            }
        });

        status_dropdown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Create the instance of AlertDialog Builder
                AlertDialog.Builder builder = new AlertDialog.Builder(SupplyTicket.this);
                // Mirrors the category dialog: it sets sta_flag and routes item clicks to
                // list_summary_sta. Once a category has been picked, each status other than "All"
                // filters the last category result.
                builder.setTitle(getString(R.string.supply_status_title)) .setItems(supply_status_array, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String selected = supply_status_array[which];
                        statusListShown = 1;
                        categoryListShown = 0;
                        sta_flag = 1;

                        if (cat_flag == 1) {
                            if (selected.equalsIgnoreCase(getString(R.string.supply_all))) {
                                k = 0;
                                // "All" always resets to the full list, even after a category
                                // pick, and restores the snapshot totals.
                                filter_status_supplyItems = onStatus(supplyItems, k);
                                total_tickets_value.setText(" " + String.valueOf(ttickets_all)); total_weight_value.setText(" " + String.valueOf(tweight_all)); total_remain_value.setText(" " + String.valueOf(tunweight_all));
                            }
                            if (selected.equalsIgnoreCase(getString(R.string.supply_weighed))) {
                                k = 1; filter_status_supplyItems = onStatus(categoryFiltered, k);
                            } if (selected.equalsIgnoreCase(getString(R.string.supply_not_weighed))) {
                                k = 2; filter_status_supplyItems = onStatus(categoryFiltered, k);
                            } if (selected.equalsIgnoreCase(getString(R.string.expired))) {
                                k = 3; filter_status_supplyItems = onStatus(categoryFiltered, k);
                            } if (selected.equalsIgnoreCase(getString(R.string.cancel))) {
                                k = 4; filter_status_supplyItems = onStatus(categoryFiltered, k);
                            }

                        } else {
                            if (selected.equalsIgnoreCase(getString(R.string.supply_all))) {
                                k = 0; filter_status_supplyItems = onStatus(supplyItems, k);
                                total_tickets_value.setText(" " + String.valueOf(ttickets_all));
                                total_weight_value.setText(" " + String.valueOf(tweight_all));
                                total_remain_value.setText(" " + String.valueOf(tunweight_all));
                            }
                            if (selected.equalsIgnoreCase(getString(R.string.supply_weighed))) {
                                k = 1;
                                filter_status_supplyItems = onStatus(supplyItems, k);
                            } if (selected.equalsIgnoreCase(getString(R.string.supply_not_weighed))) {
                                k = 2; filter_status_supplyItems = onStatus(supplyItems, k);
                            } if (selected.equalsIgnoreCase(getString(R.string.expired))) {
                                k = 3; filter_status_supplyItems = onStatus(supplyItems, k);
                            } if (selected.equalsIgnoreCase(getString(R.string.cancel))) {
                                k = 4; filter_status_supplyItems = onStatus(supplyItems, k);
                            }
                        }
                        // statusFiltered is what a later category pick filters, so the two dialogs
                        // narrow each other's results in turn.
                        statusFiltered = filter_status_supplyItems; //Refreshing data as per status
                        ticket_Adapter = new CustomListSupplyTicketAdapter(SupplyTicket.this,
                                R.layout.supply_ticket_list_item, statusFiltered,
                                isShow);
                        listSupply.setAdapter(ticket_Adapter);

                    }
                });
                builder.show();
            }
        });
    }

    /**
     * Reads the farmer keys and mode flags from the Intent and shows the farmer text. It then
     * either loads tickets or, when DbHelper does not find the farmer, returns to MainActivity.
     */
    private void initializeValues() {
        data = findViewById(R.id.farmerData);
        listSupply = findViewById(R.id.supply_list);
        db = new DbHelper(this);


        Intent intent = getIntent();
        farmer_data =  intent.getStringExtra("farmer_data");
        factory_code =  intent.getStringExtra("factory_code");
        season_code =  intent.getStringExtra("season_code");
        farmer_code =  intent.getStringExtra("farmer_code");
        village_code =  intent.getStringExtra("village_code");
        // Defaults to true, so a launcher that sends no "All" extra gets every ticket, and the
        // "Supply" extra is not consulted.
        isAll = intent.getBooleanExtra("All",true); // To display data according to modules

        data.setText(farmer_data);

        // Only a farmer that checkFarmerStatus accepts has their keys saved into prefs and their
        // tickets loaded.
        if(db.checkFarmerStatus(new FarmerData(season_code,factory_code,village_code,farmer_code))) {

            prefs.setseason(season_code);
            prefs.setfcode(factory_code);
            prefs.setvcode(village_code);
            prefs.setfarmerCode(farmer_code);
            checkSupplyTickets();
        }else{
            // For an unknown farmer the screen shows a toast, clears back to MainActivity and
            // finishes without reading any tickets.
            Toast.makeText(getApplicationContext(),getString(R.string.check_addfarmer),Toast.LENGTH_SHORT).show();
            Intent intent1 = new Intent(getApplicationContext(),MainActivity.class);
            intent1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent1);
            finish();
        }

    }


    /**
     * Decodes one stored ticket string into list rows. Records are separated by "aks#stop" and
     * fields by '#'. Only records that pass the mode chosen by "All" and "Supply" are appended,
     * each with a short row item in supplyItems and a full multi-line summary in list_summary.
     */
    private void createTicketTable(String tickets) {

        // The system line separator is removed as well, so a string that still has a carriage
        // return before its newline also splits cleanly.
        tickets = tickets.replace(System.getProperty("line.separator"), "");
        ticketRecords = tickets.split("aks#stop");
        // An empty string, the text "nodata" or a trimmed value of "103" is treated as having no
        // tickets: the data-unavailable dialog appears and no records are processed.
        if(tickets.equals("") || tickets.equals("nodata") || tickets.trim().equals("103")) {
            GlobalValues.showCustomDialog(getString(R.string.data_unavailable), SupplyTicket.this);
        }else {
            for (int i = 0; i < ticketRecords.length; i++) {
                // Overwritten on every pass and again whenever a row is added, so only the later
                // assignments from supplyItems.size() reach the totals.
                ttickets = ticketRecords.length;
                // Field layout used below: 0 ticket number, 1 fortnight, 2 issue date, 3 dispatch
                // date, 4 calendar type, 5 and 10 supply mode, 6 weighing status, 7 special code,
                // 9 category number. These splits sit outside the inner try, so a record with
                // fewer than ten fields throws out of this method entirely.
                String status_check = ticketRecords[i].split("#")[7];
                String sstatus = ticketRecords[i].split("#")[6];
                String dispatch_date = ticketRecords[i].split("#")[3];
                String fortnight = ticketRecords[i].split("#")[1];
                String stype = ticketRecords[i].split("#")[4];
                // Integer.parseInt also runs outside the inner try. A category that is not a
                // number ends the whole ticket string and lands in checkSupplyTickets' empty
                // catch.
                int cat = Integer.parseInt(ticketRecords[i].split("#")[9]);
                try {
                    String dispatch_date1 = "";
                    // The literal text "NULL" stands for an absent value and is displayed as an
                    // empty string. The same rule applies to the dispatch date, ticket number,
                    // issue date and supply mode.
                    if(fortnight.equals("NULL")){
                        fortnight = "";
                    }
                    if (dispatch_date.equals("NULL")) {
                        dispatch_value = "";
                        dispatch_date1 = "";
                    } else {
                        dispatch_value = dispatch_date;
                        // Dates arrive as a two-digit day, a three-letter month and a four-digit
                        // year separated by "/". The short form keeps the first seven characters
                        // (day, slash, month, slash) and appends characters 2 and 3 of the year,
                        // its last two digits. A day or year of any other width produces a shifted
                        // result or an exception.
                        dispatch_date_split = dispatch_date.split("/");
                        String short_year = dispatch_date_split[2].substring(2, 4);
                        dispatch_date1 = dispatch_value.substring(0, 7);
                        dispatch_date1 = dispatch_date1 + short_year;
                    }
                    // The special code maps to a description: 0 general, 1 or 5 additional weight
                    // adjustment, 2 burnt, 3 crop cutting, 6 cancelled ticket, 9 loan ticket. Code
                    // 6 also decides the cancelled handling in every mode below.
                    if (status_check.equals("0")) {
                        spl_desc = getString(R.string.fullname_general);
                    } else if (status_check.equals("1") || status_check.equals("5")) {
                        spl_desc = getString(R.string.additional_weight_adjustment);
                    } else if (status_check.equals("2")) {
                        spl_desc = getString(R.string.burnt);
                    } else if (status_check.equals("3")) {
                        spl_desc = getString(R.string.crop_cutting);
                    } else if (status_check.equals("6")) {
                        spl_desc = getString(R.string.cancelled_ticket);
                    } else if (status_check.equals("9")) {
                        spl_desc = getString(R.string.loan_ticket);
                    }

                    // Weighing status 0 is not weighed, 5 is weighed and 6 is cancelled. The
                    // all-tickets mode may later replace this text with expired.
                    if (sstatus.equals("0")) {
                        status = getString(R.string.supply_not_weighed);
                    } else if (sstatus.equals("5")) {
                        status = getString(R.string.supply_weighed);
                    } else if (sstatus.equals("6")) {
                        status = getString(R.string.cancelled);
                    }

                    // The category number picks the group by range. For example, 15 is early, 25
                    // is general and 35 is rejected. A value outside 11 to 40 keeps the previous
                    // record's type.
                    if (cat >= 11 && cat <= 20) {
                        type = getString(R.string.supply_early);
                    } else if (cat >= 21 && cat <= 30) {
                        type = getString(R.string.supply_general);
                    } else if (cat >= 31 && cat <= 40) {
                        type = getString(R.string.supply_rejected);
                    }




                    ticket_no = ticketRecords[i].split("#")[0];
                    if(ticket_no.equals("NULL")){
                        ticket_no = "";
                    }
                    String issue_date = ticketRecords[i].split("#")[2];
                    String short_year = "", issue_date_short = "";
                    // The issue date is shortened the same way as the dispatch date, and its
                    // slashes become spaces only inside the summary text.
                    if (issue_date.equals("NULL")) {
                        issue_date_short = "";
                    } else {
                        issue_date_split = issue_date.split("/");
                        short_year = issue_date_split[2].substring(2, 4);
                        issue_date_short = issue_date.substring(0, 7);
                        issue_date_short = issue_date_short + short_year;
                    }

                    // The locale comes straight from the default shared preferences under
                    // "force_locale". Any value containing "hi" selects the branch that prefers
                    // field 5 for the supply mode.
                    String language = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("force_locale", "");
                    if (language.contains("hi")) {
                        // In this locale field 5 is used when present, and field 10 fills in when
                        // field 5 is "NULL" or empty.
                        mode_value = ticketRecords[i].split("#")[5];
                        if (mode_value.equals("NULL") || mode_value.equals("")) {
                            mode_value = ticketRecords[i].split("#")[10];

                        }
                        if (type.equals(getString(R.string.supply_early))) {
                            type_fullname = getString(R.string.fullname_early);
                        }
                        if (type.equals(getString(R.string.supply_general))) {
                            type_fullname = getString(R.string.fullname_general);
                        }
                        if (type.equals(getString(R.string.supply_rejected))) {
                            type_fullname = getString(R.string.fullname_rejected);
                        }

                        // The summary is one line per label, in this order: ticket number, type,
                        // fortnight, status, issue date, dispatch date, special description, mode
                        // and calendar type. Calendar type "0" shows the display calendar text and
                        // any other value shows the additional calendar text. The click handler
                        // later searches this text for the not-weighed string.
                        data1 = getString(R.string.ticket_number) + " - " + ticket_no + "\n" + getString(R.string.issued_type) + " - " + type_fullname + "\n" + getString(R.string.fortnight) + " - " + fortnight + "\n" + getString(R.string.status) + " - " + status + "\n" + getString(R.string.issue_date) + " - " + issue_date_short.replace("/", " ") + "\n" + getString(R.string.dispatch_date) + " - " + dispatch_date1.replace("/", " ") + "\n" + getString(R.string.spl_desc) + " - " + spl_desc + "\n" + getString(R.string.supply_mode) + " - " + mode_value + "\n" + getString(R.string.type_txt) + " - " + (stype.equalsIgnoreCase("0") ? getString(R.string.display_calendar) : getString(R.string.additional_calendar));
                    } else {

                        // Outside that locale only field 10 supplies the mode, and "NULL" or an
                        // empty value leaves it blank.
                        mode_value = ticketRecords[i].split("#")[10];
                        if (mode_value.equals("NULL") || mode_value.equals("")) {
                            mode_value = "";
                        }

                        if (type.equals(getString(R.string.supply_early))) {
                            type_fullname = getString(R.string.fullname_early);
                        }
                        if (type.equals(getString(R.string.supply_general))) {
                            type_fullname = getString(R.string.fullname_general);
                        }
                        if (type.equals(getString(R.string.supply_rejected))) {
                            type_fullname = getString(R.string.fullname_rejected);
                        }

                        data1 = getString(R.string.ticket_number) + " - " + ticket_no + "\n" + getString(R.string.issued_type) + " - " + type_fullname + "\n" + getString(R.string.fortnight) + " - " + fortnight + "\n" + getString(R.string.status) + " - " + status + "\n" + getString(R.string.issue_date) + " - " + issue_date_short.replace("/", " ") + "\n" + getString(R.string.dispatch_date) + " - " + dispatch_date1.replace("/", " ") + "\n" + getString(R.string.spl_desc) + " - " + spl_desc + "\n" + getString(R.string.supply_mode) + " - " + mode_value + "\n" + getString(R.string.type_txt) + " - " + (stype.equalsIgnoreCase("0") ? getString(R.string.display_calendar) : getString(R.string.additional_calendar));
                    }

                    // The test reads dispatch_value, which is set to "" for a "NULL" dispatch
                    // date. Such records fall through to the later branches, and in the
                    // all-tickets mode their date parse then fails.
                    if (dispatch_value.equalsIgnoreCase("01/Jan/1900")){
                        // Tickets carrying the placeholder dispatch date are not listed
                    } else if (isAll){

                        // The three-letter month is replaced by its two-digit number so that
                        // "dd/MM/yyyy" can parse the date. The else-if chain replaces only the
                        // first month name found.
                        String dispatchdate = dispatch_date;
                        if (dispatchdate.contains("Jan")){
                            dispatchdate = dispatchdate.replace("Jan","01");
                        }
                        else if (dispatchdate.contains("Feb")){
                            dispatchdate = dispatchdate.replace("Feb","02");
                        }
                        else if (dispatchdate.contains("Mar")){
                            dispatchdate = dispatchdate.replace("Mar","03");
                        }else if (dispatchdate.contains("Apr")){
                            dispatchdate = dispatchdate.replace("Apr","04");
                        }else if (dispatchdate.contains("May")){
                            dispatchdate = dispatchdate.replace("May","05");
                        }else if (dispatchdate.contains("Jun")){
                            dispatchdate = dispatchdate.replace("Jun","06");
                        }else if (dispatchdate.contains("Jul")){
                            dispatchdate = dispatchdate.replace("Jul","07");
                        }else if (dispatchdate.contains("Aug")){
                            dispatchdate = dispatchdate.replace("Aug","08");
                        }else if (dispatchdate.contains("Sep")){
                            dispatchdate = dispatchdate.replace("Sep","09");
                        }else if (dispatchdate.contains("Oct")){
                            dispatchdate = dispatchdate.replace("Oct","10");
                        }else if (dispatchdate.contains("Nov")){
                            dispatchdate = dispatchdate.replace("Nov","11");
                        }else if (dispatchdate.contains("Dec")){
                            dispatchdate = dispatchdate.replace("Dec","12");
                        }

                        // SimpleDateFormat is lenient by default, so an out-of-range day or month
                        // rolls over into the next month or year instead of throwing.
                        SimpleDateFormat formt = new SimpleDateFormat("dd/MM/yyyy");
                        Date todaydate;
                        // The server date is the text before the first "@", trimmed, or otherwise
                        // the text before the first space. With neither present, substring(0, -1)
                        // throws, the inner catch prints the trace, and this record is skipped.
                        if(prefs.getServerDatetime().contains("@")){
                            String datatime = prefs.getServerDatetime();
                            String server_datetime[] = datatime.split("@");
                            todaydate = formt.parse(server_datetime[0].trim());
                        }else{
                            String datatime = prefs.getServerDatetime();
                            int index = prefs.getServerDatetime().indexOf(" ");
                            todaydate = formt.parse(datatime.substring(0,index));
                        }
                        Date dt = formt.parse(dispatchdate);

                        // If several expiry rows come back, the last one wins. With no rows the
                        // expiry stays "0", so the cutoff equals the server date itself.
                        List<FarmerData> values = db.getExpiryDate(factory_code, village_code, farmer_code, season_code);
                        String expiry = "0";
                        for (FarmerData exp :values){
                            expiry = exp.getPurExpDate().trim();
                        }
                        int expiry_days = Integer.parseInt(expiry);
                        Calendar c = Calendar.getInstance();
                        c.setTime(todaydate);
                        // The cutoff is the server date moved back by the expiry days. With an
                        // expiry of 7, a ticket dispatched 8 days before the server date falls
                        // before the cutoff and counts as expired. A ticket dispatched exactly 7
                        // days before lands on the cutoff and does not.
                        c.add(Calendar.DAY_OF_MONTH, -1 * expiry_days);
                        Date resultdate = c.getTime();

                        // Expiry applies only to tickets that are neither cancelled (special code
                        // 6) nor weighed (status 5). Expired tickets add to neither the weighed
                        // nor the not-weighed count, although they still count toward the ticket
                        // total.
                        if (resultdate.compareTo(dt) > 0 && (!status_check.equals("6") && !sstatus.equals("5"))) {
                            if (sstatus.equals("0")) {
                                status = getString(R.string.expired);
                            } else if (sstatus.equals("5")) {
                                status = getString(R.string.expired);
                            } else if (sstatus.equals("6")) {
                                status = getString(R.string.cancelled);
                            }
                        } else if (sstatus.equals("0") && !status_check.equals("6")) {
                            status = getString(R.string.supply_not_weighed);
                            tunweight++;
                        } else if (sstatus.equals("5")) {
                            status = getString(R.string.supply_weighed);
                            tweight++;
                        } else if (status_check.equals("6")) {
                            status = getString(R.string.cancelled);
                        }

                        // Set to the count the list will have after the following add, so the
                        // label shown by setDataBottom equals the number of rows.
                        ttickets = supplyItems.size() + 1;
                        supplyRowItems = new SupplyTicketRowItem(ticket_no, type, dispatch_date1.replace("/", " "), status, data1);
                        supplyItems.add(supplyRowItems);
                        list_summary.add(data1);
                        // setDataBottom runs once per accepted ticket, so the totals, the snapshot
                        // and the adapter are all rebuilt after every row.
                        setDataBottom(true);
                        status_dropdown.startAnimation(animBlink);
                        status_dropdown.setVisibility(View.VISIBLE);

                    } else if (getIntent().getIntExtra("Supply", 0) == EnumSupply.ISSUED.getType()){
                            // Issued mode keeps only weighed tickets (status 5), with no date
                            // checks.
                            if (sstatus.equalsIgnoreCase("5") && sstatus.equals("5")){
                                status = getString(R.string.supply_weighed);
                            tweight++;
                            ttickets = supplyItems.size()+1;
                            supplyRowItems = new SupplyTicketRowItem(ticket_no,type, dispatch_date1.replace("/"," "),status, data1);
                            supplyItems.add(supplyRowItems); list_summary.add(data1);
                            // In the single-group modes the status dialog is disabled by removing
                            // its listener, and the weighed and not-weighed total panels are made
                            // invisible, leaving only the ticket count.
                            setDataBottom(false); status_dropdown.setVisibility(View.VISIBLE); status_dropdown.setOnClickListener(null);
                            layout_unweight.setVisibility(View.INVISIBLE);
                            layout_weight.setVisibility(View.INVISIBLE);
                        }
                    } else if (getIntent().getIntExtra("Supply", 0) == EnumSupply.EXPIRED.getType()){

                        // Same month-name conversion as in the all-tickets branch.
                        String dispatchdate = dispatch_date;
                        if (dispatchdate.contains("Jan")){
                            dispatchdate = dispatchdate.replace("Jan","01");
                        }
                        else if (dispatchdate.contains("Feb")){
                            dispatchdate = dispatchdate.replace("Feb","02");
                        }
                        else if (dispatchdate.contains("Mar")){
                            dispatchdate = dispatchdate.replace("Mar","03");
                        }else if (dispatchdate.contains("Apr")){
                            dispatchdate = dispatchdate.replace("Apr","04");
                        }else if (dispatchdate.contains("May")){
                            dispatchdate = dispatchdate.replace("May","05");
                        }else if (dispatchdate.contains("Jun")){
                            dispatchdate = dispatchdate.replace("Jun","06");
                        }else if (dispatchdate.contains("Jul")){
                            dispatchdate = dispatchdate.replace("Jul","07");
                        }else if (dispatchdate.contains("Aug")){
                            dispatchdate = dispatchdate.replace("Aug","08");
                        }else if (dispatchdate.contains("Sep")){
                            dispatchdate = dispatchdate.replace("Sep","09");
                        }else if (dispatchdate.contains("Oct")){
                            dispatchdate = dispatchdate.replace("Oct","10");
                        }else if (dispatchdate.contains("Nov")){
                            dispatchdate = dispatchdate.replace("Nov","11");
                        }else if (dispatchdate.contains("Dec")){
                            dispatchdate = dispatchdate.replace("Dec","12");
                        }

                        // Expired mode considers only not-weighed, non-cancelled tickets whose
                        // dispatch text does not contain "1900". A record is added only when its
                        // dispatch date falls before the cutoff.
                        if (sstatus.equalsIgnoreCase("0") && !status_check.equals("6") && !dispatch_date.contains("1900")) {

                            SimpleDateFormat formt = new SimpleDateFormat("dd/MM/yyyy");
                            Date todaydate;
                            if(prefs.getServerDatetime().contains("@")){
                                String datatime = prefs.getServerDatetime();
                                String server_datetime[] = datatime.split("@");
                                todaydate = formt.parse(server_datetime[0].trim());
                            }else{
                                String datatime = prefs.getServerDatetime();
                                int index = prefs.getServerDatetime().indexOf(" ");
                                todaydate = formt.parse(datatime.substring(0,index));
                            }
                            Date dt = formt.parse(dispatchdate);

                            List<FarmerData> values = db.getExpiryDate(factory_code, village_code, farmer_code, season_code);
                            String expiry = "0";
                            for (FarmerData exp :values){
                                expiry = exp.getPurExpDate().trim();
                            }
                            int expiry_days = Integer.parseInt(expiry);
                            Calendar c = Calendar.getInstance();
                            c.setTime(todaydate);
                            c.add(Calendar.DAY_OF_MONTH, -1 * expiry_days);
                            Date resultdate = c.getTime();
                            // Only the "0" case can be reached here because of the guard above, so
                            // every row added by this mode reads expired.
                            if (resultdate.compareTo(dt) > 0) {
                                if (sstatus.equals("0")) {
                                    status = getString(R.string.expired);
                                } else if (sstatus.equals("5")) {
                                    status = getString(R.string.expired);
                                } else if (sstatus.equals("6")) {
                                    status = getString(R.string.cancelled);
                                }
                                ttickets = supplyItems.size()+1;
                                supplyRowItems = new SupplyTicketRowItem(ticket_no,type, dispatch_date1.replace("/"," "),status, data1);
                                supplyItems.add(supplyRowItems); list_summary.add(data1);
                                setDataBottom(false); status_dropdown.setVisibility(View.VISIBLE); status_dropdown.setOnClickListener(null);
                            }
                            // These panels are hidden whenever a record passes the guard, even if
                            // it turns out not to be expired.
                            layout_unweight.setVisibility(View.INVISIBLE);
                            layout_weight.setVisibility(View.INVISIBLE);
                        }
                    } else if (getIntent().getIntExtra("Supply", 0) == EnumSupply.CANCEL.getType()){

                        String dispatchdate = dispatch_date;
                        if (dispatchdate.contains("Jan")){
                            dispatchdate = dispatchdate.replace("Jan","01");
                        }
                        else if (dispatchdate.contains("Feb")){
                            dispatchdate = dispatchdate.replace("Feb","02");
                        }
                        else if (dispatchdate.contains("Mar")){
                            dispatchdate = dispatchdate.replace("Mar","03");
                        }else if (dispatchdate.contains("Apr")){
                            dispatchdate = dispatchdate.replace("Apr","04");
                        }else if (dispatchdate.contains("May")){
                            dispatchdate = dispatchdate.replace("May","05");
                        }else if (dispatchdate.contains("Jun")){
                            dispatchdate = dispatchdate.replace("Jun","06");
                        }else if (dispatchdate.contains("Jul")){
                            dispatchdate = dispatchdate.replace("Jul","07");
                        }else if (dispatchdate.contains("Aug")){
                            dispatchdate = dispatchdate.replace("Aug","08");
                        }else if (dispatchdate.contains("Sep")){
                            dispatchdate = dispatchdate.replace("Sep","09");
                        }else if (dispatchdate.contains("Oct")){
                            dispatchdate = dispatchdate.replace("Oct","10");
                        }else if (dispatchdate.contains("Nov")){
                            dispatchdate = dispatchdate.replace("Nov","11");
                        }else if (dispatchdate.contains("Dec")){
                            dispatchdate = dispatchdate.replace("Dec","12");
                        }


                        // Cancel mode lists not-weighed records whose special code is 6, with the
                        // date guard on "1900". The parsing below still runs, so a record whose
                        // dates fail to parse is skipped by the catch.
                        if (sstatus.equalsIgnoreCase("0") && status_check.equals("6") && !dispatch_date.contains("1900")) {

                            SimpleDateFormat formt = new SimpleDateFormat("dd/MM/yyyy");
                            Date todaydate;
                            if(prefs.getServerDatetime().contains("@")){
                                String datatime = prefs.getServerDatetime();
                                String server_datetime[] = datatime.split("@");
                                todaydate = formt.parse(server_datetime[0].trim());
                            }else{
                                String datatime = prefs.getServerDatetime();
                                int index = prefs.getServerDatetime().indexOf(" ");
                                todaydate = formt.parse(datatime.substring(0,index));
                            }
                            Date dt = formt.parse(dispatchdate);



                            List<FarmerData> values = db.getExpiryDate(factory_code, village_code, farmer_code, season_code);
                            String expiry = "0";
                            for (FarmerData exp :values){
                                expiry = exp.getPurExpDate().trim();
                            }
                            int expiry_days = Integer.parseInt(expiry);
                            Calendar c = Calendar.getInstance();
                            c.setTime(todaydate);
                            c.add(Calendar.DAY_OF_MONTH, -1 * expiry_days);

                            // Every accepted record here is labelled cancelled regardless of its
                            // expiry, and none of the weighed or not-weighed counters change.
                            status = getString(R.string.cancelled);
                            ttickets = supplyItems.size()+1;
                            supplyRowItems = new SupplyTicketRowItem(ticket_no,type, dispatch_date1.replace("/"," "),status, data1);
                            supplyItems.add(supplyRowItems); list_summary.add(data1);
                            setDataBottom(false); status_dropdown.setVisibility(View.VISIBLE); status_dropdown.setOnClickListener(null);
                            layout_unweight.setVisibility(View.INVISIBLE);
                            layout_weight.setVisibility(View.INVISIBLE);
                        }
                    } else if (getIntent().getIntExtra("Supply", 0) == EnumSupply.VALID_FOR_SUPPLY.getType() ){

                        String dispatchdate = dispatch_date;
                        if (dispatchdate.contains("Jan")){
                            dispatchdate = dispatchdate.replace("Jan","01");
                        }
                        else if (dispatchdate.contains("Feb")){
                            dispatchdate = dispatchdate.replace("Feb","02");
                        }
                        else if (dispatchdate.contains("Mar")){
                            dispatchdate = dispatchdate.replace("Mar","03");
                        }else if (dispatchdate.contains("Apr")){
                            dispatchdate = dispatchdate.replace("Apr","04");
                        }else if (dispatchdate.contains("May")){
                            dispatchdate = dispatchdate.replace("May","05");
                        }else if (dispatchdate.contains("Jun")){
                            dispatchdate = dispatchdate.replace("Jun","06");
                        }else if (dispatchdate.contains("Jul")){
                            dispatchdate = dispatchdate.replace("Jul","07");
                        }else if (dispatchdate.contains("Aug")){
                            dispatchdate = dispatchdate.replace("Aug","08");
                        }else if (dispatchdate.contains("Sep")){
                            dispatchdate = dispatchdate.replace("Sep","09");
                        }else if (dispatchdate.contains("Oct")){
                            dispatchdate = dispatchdate.replace("Oct","10");
                        }else if (dispatchdate.contains("Nov")){
                            dispatchdate = dispatchdate.replace("Nov","11");
                        }else if (dispatchdate.contains("Dec")){
                            dispatchdate = dispatchdate.replace("Dec","12");
                        }

                        try {
                            if ((sstatus.equalsIgnoreCase("0") && !status_check.equals("6") && !dispatch_date.contains("1900"))) {

                                SimpleDateFormat formt = new SimpleDateFormat("dd/MM/yyyy");
                                Date todaydate;

                                if(prefs.getServerDatetime().contains("@")){
                                    String datatime = prefs.getServerDatetime();
                                    String server_datetime[] = datatime.split("@");
                                    todaydate = formt.parse(server_datetime[0].trim());
                                }else{
                                    String datatime = prefs.getServerDatetime();
                                    int index = prefs.getServerDatetime().indexOf(" ");
                                    todaydate = formt.parse(datatime.substring(0,index));
                                }
                                Date dt = formt.parse(dispatchdate);

                                List<FarmerData> values = db.getExpiryDate(factory_code, village_code, farmer_code, season_code);
                                String expiry = "0";
                                for (FarmerData exp :values){
                                    expiry = exp.getPurExpDate().trim();
                                }
                                int expiry_days = Integer.parseInt(expiry);
                                Calendar c = Calendar.getInstance();
                                c.setTime(todaydate);
                                c.add(Calendar.DAY_OF_MONTH, -1 * expiry_days);
                                Date resultdate = c.getTime();

                                // The check is the complement of the expiry test. With an expiry
                                // of 7, a ticket dispatched exactly 7 days before the server date
                                // is still valid, while one dispatched 8 days before is left out.
                                if (resultdate.compareTo(dt) <= 0 && sstatus.equals("0")) {
                                    status = getString(R.string.supply_not_weighed);
                                    tunweight++;
                                    ttickets = supplyItems.size()+1;
                                    supplyRowItems = new SupplyTicketRowItem(ticket_no,type, dispatch_date1.replace("/"," "),status, data1);
                                    supplyItems.add(supplyRowItems); list_summary.add(data1);
                                    setDataBottom(false); status_dropdown.setVisibility(View.VISIBLE); status_dropdown.setOnClickListener(null);
                                    layout_unweight.setVisibility(View.INVISIBLE);
                                    layout_weight.setVisibility(View.INVISIBLE);
                                }
                            }
                        } catch (Exception e1) {

                        }
                    } else if (getIntent().getIntExtra("Supply", 0) == EnumSupply.NEXT_DUE.getType()){

                        // Same month-name conversion as in the all-tickets branch.
                        String dispatchdate = dispatch_date;
                        if (dispatchdate.contains("Jan")){
                            dispatchdate = dispatchdate.replace("Jan","01");
                        }
                        else if (dispatchdate.contains("Feb")){
                            dispatchdate = dispatchdate.replace("Feb","02");
                        }
                        else if (dispatchdate.contains("Mar")){
                            dispatchdate = dispatchdate.replace("Mar","03");
                        }else if (dispatchdate.contains("Apr")){
                            dispatchdate = dispatchdate.replace("Apr","04");
                        }else if (dispatchdate.contains("May")){
                            dispatchdate = dispatchdate.replace("May","05");
                        }else if (dispatchdate.contains("Jun")){
                            dispatchdate = dispatchdate.replace("Jun","06");
                        }else if (dispatchdate.contains("Jul")){
                            dispatchdate = dispatchdate.replace("Jul","07");
                        }else if (dispatchdate.contains("Aug")){
                            dispatchdate = dispatchdate.replace("Aug","08");
                        }else if (dispatchdate.contains("Sep")){
                            dispatchdate = dispatchdate.replace("Sep","09");
                        }else if (dispatchdate.contains("Oct")){
                            dispatchdate = dispatchdate.replace("Oct","10");
                        }else if (dispatchdate.contains("Nov")){
                            dispatchdate = dispatchdate.replace("Nov","11");
                        }else if (dispatchdate.contains("Dec")){
                            dispatchdate = dispatchdate.replace("Dec","12");
                        }

                        try {
                            // Next-due mode applies the same not-weighed, non-cancelled, non-1900
                            // guard as the expired and valid modes.
                            if ((sstatus.equalsIgnoreCase("0") &&
                                    !status_check.equals("6") && !dispatch_date.contains("1900"))) {

                                SimpleDateFormat formt = new SimpleDateFormat("dd/MM/yyyy");
                                Date dt = formt.parse(dispatchdate);
                                // This mode compares against the device clock, not the stored
                                // server date. The current time of day makes todaydate later than
                                // a dispatch date of today at midnight, so only later dispatch
                                // dates pass.
                                Date todaydate = Calendar.getInstance().getTime();
                                if(todaydate.compareTo(dt)<=0)
                                {

                                    // The first record in input order that passes fixes thisDate.
                                    // That need not be the earliest future date, because records
                                    // are not sorted.
                                    if(thisDate==null) {
                                        thisDate = dt;
                                        if (sstatus.equals("0")) {
                                            status = getString(R.string.supply_not_weighed);
                                            tunweight++;
                                        } else if (sstatus.equals("5")) {
                                            status = getString(R.string.supply_weighed);
                                            tweight++;

                                        } else if (sstatus.equals("6")) {
                                            status = getString(R.string.cancelled);
                                        }
                                        ttickets = supplyItems.size() + 1;
                                        supplyRowItems = new SupplyTicketRowItem(ticket_no, type, dispatch_date1.replace("/", " "), status, data1);
                                        supplyItems.add(supplyRowItems);
                                        list_summary.add(data1);
                                        setDataBottom(false); status_dropdown.setVisibility(View.VISIBLE); status_dropdown.setOnClickListener(null);
                                        layout_unweight.setVisibility(View.INVISIBLE);
                                        layout_weight.setVisibility(View.INVISIBLE);
                                    }
                                    else{
                                        // Later records are listed only when they share thisDate.
                                        // The result is every ticket due on that one dispatch
                                        // date.
                                        if(thisDate.compareTo(dt)==0) {
                                            if (sstatus.equals("0")) {
                                                status = getString(R.string.supply_not_weighed);
                                                tunweight++;
                                            } else if (sstatus.equals("5")) {
                                                status = getString(R.string.supply_weighed);
                                                tweight++;

                                            } else if (sstatus.equals("6")) {
                                                status = getString(R.string.cancelled);
                                            }
                                            ttickets = supplyItems.size() + 1;
                                            supplyRowItems = new SupplyTicketRowItem(ticket_no, type, dispatch_date1.replace("/", " "), status, data1);
                                            supplyItems.add(supplyRowItems);
                                            list_summary.add(data1);
                                            setDataBottom(false); status_dropdown.setVisibility(View.VISIBLE); status_dropdown.setOnClickListener(null);
                                            layout_unweight.setVisibility(View.INVISIBLE);
                                            layout_weight.setVisibility(View.INVISIBLE);


                                        }
                                    }
                                }
                            }
                        } catch (Exception e1) {

                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The listener is replaced on every loop pass, and only the instance installed
                // last stays active. It picks the summary list that matches the adapter on screen,
                // so a position indexes the same row in both.
                listSupply.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                        // A status pick sets statusListShown and clears categoryListShown, and a
                        // category pick does the reverse. When neither dialog has been used, the
                        // unfiltered list_summary is read.
                        if (statusListShown == 1){
                            ticket_data = list_summary_sta.get(position);
                        }
                        if (categoryListShown == 1){
                            ticket_data = list_summary_cat.get(position);
                        }
                        if (categoryListShown == 0 && statusListShown == 0){
                            ticket_data = list_summary.get(position);
                        }

                        // Tickets whose summary contains the not-weighed text open the capture
                        // dialog, which also receives the farmer text. All other tickets open the
                        // plain OK dialog.
                        if (ticket_data.contains(getString(R.string.not_weighed))) {
                            GlobalValues.showCustomDialogCapture(ticket_data,SupplyTicket.this,
                                    ticket_data,farmer_data);
                        } else {
                            GlobalValues.showCustomokDialog(ticket_data,SupplyTicket.this);
                        }
                    }
                });

                // After the last record, an empty supplyItems means no ticket in any of the
                // strings passed its mode. Because supplyItems is shared across strings, the
                // dialog can appear only while no rows exist at all.
                if (i == ticketRecords.length - 1 && supplyItems.size() <= 0) {
                    GlobalValues.showCustomDialog(getString(R.string.data_unavailable), SupplyTicket.this);
                }
            }
        }
    }

    /**
     * Writes the working counters to the three total labels, copies them into the snapshot used by
     * the "All" choices, and rebinds the list to the full supplyItems.
     */
    private void setDataBottom(boolean show){
        total_tickets_value.setText(" "+String.valueOf(ttickets));
        total_weight_value.setText(" "+String.valueOf(tweight));
        total_remain_value.setText(" "+String.valueOf(tunweight));
        // Because the snapshot is taken on every call, it always reflects the last row added by
        // createTicketTable. Filtering never calls this method, so it does not disturb the
        // snapshot.
        ttickets_all = ttickets; tweight_all = tweight; tunweight_all = tunweight;
        isShow = show;
        // A new adapter is built over supplyItems on every call instead of notifying the existing
        // one.
        ticket_Adapter = new CustomListSupplyTicketAdapter(this,
                R.layout.supply_ticket_list_item, supplyItems,show);
        listSupply.setAdapter(ticket_Adapter);
    }

    /**
     * Returns new row objects for the chosen category (0 all, 1 early, 2 general, 3 rejected),
     * built from the fields of each source row, so the source list itself is never modified.
     */
    private List<SupplyTicketRowItem> onCategory(List<SupplyTicketRowItem> items, int categoryIndex) {
        List<SupplyTicketRowItem> filtered = new ArrayList<SupplyTicketRowItem>();
        // Both filtered summary lists are cleared, and list_summary_cat is refilled in step with
        // the returned rows, which keeps click positions aligned with the list shown.
        int categorysize = items.size(); list_summary_sta.clear();list_summary_cat.clear();
        // The counters are zeroed before counting. For index 0 they stay zero because the caller
        // writes the snapshot totals to the labels instead.
        ttickets = 0; tweight = 0; tunweight = 0; // Don't Change
        // A categoryIndex outside 0 to 3 returns an empty list, and the labels keep their previous
        // text.
        if (categoryIndex == 0) {
            for (int j = 0; j < categorysize; j++) {
                String ticket_no = items.get(j).getTno();
                String category = items.get(j).getCategory();
                String dispatch_date = items.get(j).getDispatch_Date();
                String status = items.get(j).getStatus();
                String data = items.get(j).getData();
                filtered.add(new SupplyTicketRowItem(ticket_no, category, dispatch_date, status, data));
                list_summary_cat.add(data);
            }

        } else if (categoryIndex == 1) {
            for (int j = 0; j < categorysize; j++) {
                String ticket_no = items.get(j).getTno();
                String category = items.get(j).getCategory();
                String dispatch_date = items.get(j).getDispatch_Date();
                String status = items.get(j).getStatus();
                String data = items.get(j).getData();
                // Rows are matched by the localized category text set in createTicketTable. For
                // example, two early rows, one weighed and one expired, give a total of 2, weighed
                // 1 and not weighed 0.
                if (category.equalsIgnoreCase(getString(R.string.supply_early))) {
                    if (status.equalsIgnoreCase(getString(R.string.supply_weighed))) {
                        tweight = tweight + 1;
                    }
                    if (status.equalsIgnoreCase(getString(R.string.supply_not_weighed))) {
                        tunweight = tunweight + 1;
                    }
                    ttickets = ttickets + 1;
                    filtered.add(new SupplyTicketRowItem(ticket_no, category, dispatch_date, status, data));
                    list_summary_cat.add(data);
                }
            }total_tickets_value.setText(" " + String.valueOf(ttickets));total_weight_value.setText(" "+String.valueOf(tweight));
            // Only tickets whose status text is exactly weighed or not weighed add to those two
            // counts. Expired and cancelled rows add only to the ticket total.
            total_remain_value.setText(" "+String.valueOf(tunweight));
        } else if (categoryIndex == 2) {
            for (int j = 0; j < categorysize; j++) {
                String ticket_no = items.get(j).getTno();
                String category = items.get(j).getCategory();
                String dispatch_date = items.get(j).getDispatch_Date();
                String status = items.get(j).getStatus();
                String data = items.get(j).getData();
                // Same counting as the early case, applied to rows whose category text is general.
                if (category.equalsIgnoreCase(getString(R.string.supply_general))) {
                    if (status.equalsIgnoreCase(getString(R.string.supply_weighed))) {
                        tweight = tweight + 1;
                    }
                    if (status.equalsIgnoreCase(getString(R.string.supply_not_weighed))) {
                        tunweight = tunweight + 1;
                    }
                    ttickets = ttickets + 1;
                    filtered.add(new SupplyTicketRowItem(ticket_no, category, dispatch_date, status, data)); list_summary_cat.add(data);

                }
            }total_tickets_value.setText(" " + String.valueOf(ttickets));
            total_weight_value.setText(" "+String.valueOf(tweight));
            total_remain_value.setText(" "+String.valueOf(tunweight));
        } else if (categoryIndex == 3) {
            for (int j = 0; j < categorysize; j++) {
                String ticket_no = items.get(j).getTno();
                String category = items.get(j).getCategory();
                String dispatch_date = items.get(j).getDispatch_Date();
                String status = items.get(j).getStatus();
                String data = items.get(j).getData();
                // Same counting as the early case, applied to rows whose category text is
                // rejected.
                if (category.equalsIgnoreCase(getString(R.string.supply_rejected))) {
                    if (status.equalsIgnoreCase(getString(R.string.supply_weighed))) {
                        tweight = tweight + 1;
                    }
                    if (status.equalsIgnoreCase(getString(R.string.supply_not_weighed))) {
                        tunweight = tunweight + 1;
                    }
                    ttickets = ttickets + 1;

                    filtered.add(new SupplyTicketRowItem(ticket_no, category, dispatch_date, status, data));
                    list_summary_cat.add(data);
                }
            } total_tickets_value.setText(" " + String.valueOf(ttickets));
            total_weight_value.setText(" "+String.valueOf(tweight));
            total_remain_value.setText(" "+String.valueOf(tunweight));
        }
        return filtered;
    }





    /**
     * Returns new row objects whose status text matches the chosen index (0 all, 1 weighed, 2 not
     * weighed, 3 expired, 4 the R.string.cancel text) and refills list_summary_sta in step with
     * them.
     */
    private List<SupplyTicketRowItem> onStatus(List<SupplyTicketRowItem> items1,int statusIndex){
        List<SupplyTicketRowItem> filtered = new ArrayList<SupplyTicketRowItem>();
        int statussize = items1.size();
        // Clearing list_summary_cat here too means only the summary list of the last filter holds
        // data. The click handler's flags select that list.
        list_summary_cat.clear(); list_summary_sta.clear();
        ttickets = 0; tweight = 0; tunweight = 0; // Don't Change
        // Index 0 copies every row and leaves the counters at zero. The caller then shows the
        // snapshot totals.
        if (statusIndex == 0){
            for (int j = 0;j<statussize;j++){

                String ticket_no = items1.get(j).getTno();
                String category = items1.get(j).getCategory();
                String dispatch_date = items1.get(j).getDispatch_Date();
                String status = items1.get(j).getStatus();
                String data = items1.get(j).getData();
                filtered.add(new SupplyTicketRowItem(ticket_no,category,dispatch_date,status,data));
                list_summary_sta.add(data);

            }
        } else if (statusIndex == 1){
            for (int j = 0;j<statussize;j++){

                String ticket_no = items1.get(j).getTno();
                String category = items1.get(j).getCategory();
                String dispatch_date = items1.get(j).getDispatch_Date();
                String status = items1.get(j).getStatus();
                String data = items1.get(j).getData();
                // For weighed rows the ticket and weighed counts move together, and the
                // not-weighed count stays 0. Three weighed rows therefore show 3, 3 and 0.
                if (status.equalsIgnoreCase(getString(R.string.supply_weighed))){
                    ttickets = ttickets + 1;tweight = tweight + 1;
                    tunweight = 0;filtered.add(new SupplyTicketRowItem(ticket_no,category,dispatch_date,status,data));
                    list_summary_sta.add(data);

                }
            }
            total_tickets_value.setText(" " + String.valueOf(ttickets));
            total_weight_value.setText(" "+String.valueOf(tweight));
            total_remain_value.setText(" "+String.valueOf(tunweight));
        } else if (statusIndex == 2) {
            for (int j = 0; j < statussize; j++) {

                String ticket_no = items1.get(j).getTno();
                String category = items1.get(j).getCategory();
                String dispatch_date = items1.get(j).getDispatch_Date();
                String status = items1.get(j).getStatus();
                String data = items1.get(j).getData();
                if (status.equalsIgnoreCase(getString(R.string.supply_not_weighed))) {
                    // The mirror of the weighed case: three not-weighed rows show 3, 0 and 3.
                    ttickets = ttickets + 1; tweight = 0; tunweight = tunweight + 1;
                    filtered.add(new SupplyTicketRowItem(ticket_no, category, dispatch_date, status, data));
                    list_summary_sta.add(data);

                }
            }total_tickets_value.setText(" " + String.valueOf(ttickets));
            total_weight_value.setText(" "+String.valueOf(tweight));
            total_remain_value.setText(" "+String.valueOf(tunweight));
        }
        else if (statusIndex == 3){
            for (int j = 0;j<statussize;j++){

                String ticket_no = items1.get(j).getTno();
                String category = items1.get(j).getCategory();
                String dispatch_date = items1.get(j).getDispatch_Date();
                String status = items1.get(j).getStatus();
                String data = items1.get(j).getData();
                // Expired rows add only to the ticket total, so the weighed and not-weighed labels
                // show 0.
                if (status.equalsIgnoreCase(getString(R.string.expired))){
                    ttickets = ttickets + 1;filtered.add(new SupplyTicketRowItem(ticket_no,category,dispatch_date,status,data));
                    list_summary_sta.add(data);

                }
            }total_tickets_value.setText(" " + String.valueOf(ttickets));
            total_weight_value.setText(" "+String.valueOf(tweight));
            total_remain_value.setText(" "+String.valueOf(tunweight));
        }
        else if (statusIndex == 4){
            for (int j = 0;j<statussize;j++){

                String ticket_no = items1.get(j).getTno();
                String category = items1.get(j).getCategory();
                String dispatch_date = items1.get(j).getDispatch_Date();
                String status = items1.get(j).getStatus();
                String data = items1.get(j).getData();
                // Rows are kept when their status text equals R.string.cancel. Only the ticket
                // count rises, and the other two labels show 0.
                if (status.equalsIgnoreCase(getString(R.string.cancel))){
                    ttickets = ttickets + 1;filtered.add(new SupplyTicketRowItem(ticket_no,category,dispatch_date,status,data));
                    list_summary_sta.add(data);

                }
            }total_tickets_value.setText(" "+String.valueOf(ttickets));
            total_weight_value.setText(" "+String.valueOf(tweight));
            total_remain_value.setText(" "+String.valueOf(tunweight));
        }
        return filtered;
    }



    /**
     * Cancelling the Timer discards any toast task still pending and stops its thread when the
     * activity goes away by any route.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(timer !=null) {
            timer.cancel();
        }
    }

    /**
     * System back goes to the Dashboard rather than the previous activity, clearing anything above
     * an existing Dashboard, after cancelling the pending toast task.
     */
    @Override
    public void onBackPressed() {
        if(task !=null) {
            task.cancel();
        }
        Intent intent = new Intent(this, Dashboard.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    /**
     * Empty because the activity registers as the blink listener only to satisfy
     * setAnimationListener, and nothing reacts to the animation's start, end or repeat.
     */
    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {

    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }




}
