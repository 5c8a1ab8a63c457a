/*
 * Static helpers shared by the app's screens: connectivity checks, modal dialogs that open other
 * screens or run callbacks, string and date formatting, input checks, and control of a background
 * job and service. Most methods take the caller's Activity or Context and do all their work on it,
 * so those that show dialogs or start activities must run on the UI thread. The exit dialog's OK
 * path calls deleteTempGrower. That method clears local grower rows and saved preferences, then
 * halts background work through isMySystemServiceRunning and stopService. The only instance member
 * is a handle to a private preferences file; every other member is static.
 */
package com.valtefen.kisaan.net.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.valtefen.kisaan.net.database.DbHelper;
import com.valtefen.kisaan.net.myservice.MyJobScheduler;
import com.valtefen.kisaan.net.myservice.SystemService;
import com.valtefen.kisaan.net.view.Dashboard;
import com.valtefen.kisaan.net.view.PrintSupplyTicket;
import com.e.ganna.net.R;

import java.util.Date;
import java.util.Objects;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GlobalValues {

    /**
     * Has neither a leading nor a trailing slash, unlike the ads and supply paths below, so
     * callers add their own separator before appending a file name.
     */
    public static final String apk_folder_path = "Android/data/com.valtefen.kisaan.net/apk";

    /**
     * Public and non-final, so any class can reassign it at run time.
     */
    public static String CHANNEL_1 = "com.valtefen.kissan.net.Kissan.net";
    /**
     * Name of the app-private preferences file that the constructor opens.
     */
    private static final String USER_PREFS = "USER_PREFS";
    /**
     * Set by the constructor; no method in this class reads it.
     */
    private SharedPreferences appSharedPrefs;
    /**
     * Shared by all callers; deleteTempGrower replaces it with a fresh AppsPrefs on every call.
     */
    static AppsPrefs prefs;

    /**
     * An instance exists only to hold the USER_PREFS handle; every helper below is static and
     * needs no instance.
     */
    public GlobalValues(Context context) {
        this.appSharedPrefs = context.getSharedPreferences(USER_PREFS, Activity.MODE_PRIVATE);
        this.appSharedPrefs.edit();
    }

    /**
     * Public mutable statics; api_flag holds text, so callers must compare it as a string, not as
     * a boolean.
     */
    public static String dummy_password = "8888888888",
            message = "I am using E-Ganna application and I think you might like it. Try it on your android phone : https://play.google.com/store/apps/details?id=com.e.ganna.net",
            api_flag = "false";


    /**
     * The ads and supply folder paths end in a slash, so a file name can be appended directly; the
     * user manual path does not.
     */
    public static final String
            url_server = "http://api.example/service1.svc",

            ads_folder_path = "Android/data/com.valtefen.kisaan.net/adds/", //  ADS (general)
            ads_file_folder_path = "Android/data/com.valtefen.kisaan.net/adds/files/",//ADS (general)
            ads_image_folder_path = "Android/data/com.valtefen.kisaan.net/adds/images/",// ADS (image)
            ads_video_folder_path = "Android/data/com.valtefen.kisaan.net/adds/videos/",// ADS (video)
            user_manual_folder_path = "Android/data/com.valtefen.kisaan.net/usermanual",// User Manual
            supply_folder_path = "Android/data/com.valtefen.kisaan.net/msugar/"; //  MSugar




    /**
     * Returns false when there is no active network or it is not connected; a null
     * ConnectivityManager throws from requireNonNull instead of returning false.
     */
    public static boolean isNetworkAvailable(Activity activity) {
        ConnectivityManager connectivityManager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = Objects.requireNonNull(connectivityManager).getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    public static boolean isMySystemServiceRunning(Context context) {// system service is running?
        ActivityManager systemService = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE asks for the whole list, and the match is on the fully qualified class
        // name, so only SystemService itself counts.
        for (ActivityManager.RunningServiceInfo serviceInfo : Objects.requireNonNull(systemService)
                .getRunningServices(Integer.MAX_VALUE)) {
            if (SystemService.class.getName().equals(
                    serviceInfo.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Checks Wi-Fi and mobile separately; a network counts only when it is both available and in
     * the CONNECTED state.
     */
    public static boolean isInternetConnection(Context context) {
        ConnectivityManager cmgr = (ConnectivityManager) context.getSystemService(
                Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifiInfo = Objects.requireNonNull(cmgr).getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        NetworkInfo mobileInfo = cmgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        // If Wi-Fi fails the test and the mobile NetworkInfo is null, the NullPointerException is
        // caught below and the method reports no connection.
        try {
            return (wifiInfo != null && wifiInfo.isAvailable() && wifiInfo.getState() == NetworkInfo.State.CONNECTED) || (mobileInfo.isAvailable() && mobileInfo.getState() == NetworkInfo.State.CONNECTED);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Shows an OK/Cancel dialog. OK clears temporary grower data, goes to the home screen and ends
     * the process. Cancel or a touch outside only closes the dialog.
     */
    public static void showExitDialog(String message, Activity ctx) {
        // Created before the listeners so the OK handler can reach it.
        DbHelper db = new DbHelper(ctx);
        final Dialog dialog = new Dialog(ctx);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View customView = Objects.requireNonNull(inflater).inflate(R.layout.dialog_ok_cancel, null, false);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(customView);
        Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        TextView dialog_message = dialog.findViewById(R.id.txt_dialog_message);
        dialog_message.setText(message);
        Button btn_ok = dialog.findViewById(R.id.btn_ok), btn_cancel = dialog.findViewById(R.id.btn_cancel);
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                try {
                    // Grower cleanup runs only when user rows exist; deleteTempGrower checks the
                    // count again after deleting.
                    if (db.getUserDataCount() > 0) {
                        deleteTempGrower(db, ctx);
                    }
                    // Sends the user to the home screen in a new task, then finishes this activity
                    // and ends the process. Nothing in this handler runs after System.exit(0), and
                    // any earlier failure is only printed.
                    Intent startMain = new Intent(Intent.ACTION_MAIN);
                    startMain.addCategory(Intent.CATEGORY_HOME);
                    startMain.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startMain.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                    startMain.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    ctx.startActivity(startMain);
                    ctx.finish();
                    System.exit(0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Rewrites "day/month/year, time" into a short form. Tracing "05/03/YYZZ, 10:30": the split on
     * the comma gives "05/03/YYZZ" and " 10:30"; the month "03" becomes "Mar" and the year becomes
     * "ZZ". The result is "05 Mar ZZ,  10:30". Any failure returns "".
     */
    public static String datechecker(String str_date) {
        String str_date1 = "";
        try {

            String[] arr_date = str_date.split(",");

            String date = arr_date[0].trim();
            String[] arr_date1 = date.split("/");
            String str_mnth = arr_date1[1];

            // Matching uses contains, so a one-digit month such as "3" matches nothing and passes
            // through unchanged; "01" is tested before "10".
            if (str_mnth.contains("01")) {
                str_mnth = "Jan";
            } else if (str_mnth.contains("02")) {
                str_mnth = "Feb";
            } else if (str_mnth.contains("03")) {
                str_mnth = "Mar";
            } else if (str_mnth.contains("04")) {
                str_mnth = "Apr";
            } else if (str_mnth.contains("05")) {
                str_mnth = "May";
            } else if (str_mnth.contains("06")) {
                str_mnth = "Jun";
            } else if (str_mnth.contains("07")) {
                str_mnth = "Jul";
            } else if (str_mnth.contains("08")) {
                str_mnth = "Aug";
            } else if (str_mnth.contains("09")) {
                str_mnth = "Sep";
            } else if (str_mnth.contains("10")) {
                str_mnth = "Oct";
            } else if (str_mnth.contains("11")) {
                str_mnth = "Nov";
            } else if (str_mnth.contains("12")) {
                str_mnth = "Dec";
            }

            // Only the third and fourth characters of the year are kept, so a year shorter than
            // four characters throws and the method returns "".
            String
                    str_day = arr_date1[0],
                    str_yr = arr_date1[2].substring(2,4);
            // The time keeps the space that followed the comma, which is why the output has two
            // spaces after its own comma.
            String str_time = arr_date[1];
            str_date1 = str_day + " " + str_mnth + " " + str_yr + ", " + str_time;
        } catch (ArrayIndexOutOfBoundsException e) {
            System.out.println("Array is out of Bounds" + e);
        } catch (Exception e) {
            System.out.println("Unknown Exception" + e);
        }
        return str_date1;

    }

    /**
     * Whole hours from start to end, truncated toward zero. For example, 90 minutes is 5,400,000
     * ms / 3,600,000 = 1, and an end 90 minutes before the start gives -1.
     */
    public static long hoursBetween(Date startDate, Date endDate) {
        //milliseconds
        long different = endDate.getTime() - startDate.getTime();
        long secondsInMilli = 1000;
        long minutesInMilli = secondsInMilli * 60;
        long hoursInMilli = minutesInMilli * 60;
        // total elapsed hours
        return different / hoursInMilli;
    }

    public static boolean isValidEmailAddress(String email) {
        String ePattern = "^[A-Za-z0-9._%+\\-]+@[A-Za-z0-9.\\-]+\\.[A-Za-z]{2,4}$";
        Pattern p = Pattern.compile(ePattern);
        Matcher m = p.matcher(email);
        // The pattern is anchored at both ends, so find() acts as a whole-string match.
        return m.find();
    }

    /**
     * Replaces every character at an odd index with '*' and keeps the even ones. For example,
     * "123456" becomes "1*3*5*" and "12345" becomes "1*3*5"; an empty string comes back empty.
     */
    public static String allStar(String str) {
        StringBuilder sb;
        for (int i = 0; i < str.length(); i = i + 2) {
            sb = new StringBuilder(str);
            // The bound check stops an odd-length string from writing past its last character.
            if ((i + 1) < str.length()) sb.setCharAt(i + 1, '*');
            str = sb.toString();
        }
        return str;
    }


    /**
     * Message dialog whose only exit is OK, which opens Dashboard and finishes the calling
     * activity.
     */
    public static void showCustomDialog(String message, Activity ctx) {
        final Dialog dialog = new Dialog(ctx);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View customView = inflater.inflate(R.layout.dialog_ok2, null, false);
        dialog.setCanceledOnTouchOutside(true);
        // Applied after setCanceledOnTouchOutside, so the back key cannot close the dialog.
        dialog.setCancelable(false);
        dialog.setContentView(customView);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        TextView dialog_message = dialog.findViewById(R.id.txt_dialog_message);
        dialog_message.setText(message);
        Button btn_ok = dialog.findViewById(R.id.btn_ok);
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                final Intent intent = new Intent(ctx, Dashboard.class);
                ctx.startActivity(intent);
                ctx.finish();
            }
        });
        dialog.show();
    }

    /**
     * Message dialog whose OK only closes it; the caller's screen stays as it was.
     */
    public static void showCustomokDialog(String message, Activity ctx) {
        final Dialog dialog = new Dialog(ctx);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View customView = Objects.requireNonNull(inflater).inflate(R.layout.dialog_ok2, null, false);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(customView);
        Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        TextView dialog_message = dialog.findViewById(R.id.txt_dialog_message);
        dialog_message.setText(message);
        Button btn_ok = dialog.findViewById(R.id.btn_ok);
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Message dialog with OK and Capture. Capture opens PrintSupplyTicket with the two data
     * strings; the caller is not finished, so back returns to it.
     */
    public static void showCustomDialogCapture(String message, Activity ctx, String ticket_data, String farmer_data) {
        final Dialog dialog = new Dialog(ctx);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View customView = Objects.requireNonNull(inflater).inflate(R.layout.dialog_capture_ok, null, false);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(customView);
        Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        TextView dialog_message = dialog.findViewById(R.id.txt_dialog_message);
        dialog_message.setText(message);
        Button
                btn_ok = dialog.findViewById(R.id.btn_ok),
                btn_capture = dialog.findViewById(R.id.btn_capture);
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        btn_capture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                final Intent intent = new Intent(ctx, PrintSupplyTicket.class);
                // PrintSupplyTicket must read these exact keys, "ticket_data" and "farmer_data".
                intent.putExtra("ticket_data", ticket_data);// Print receipt data
                intent.putExtra("farmer_data", farmer_data);
                ctx.startActivity(intent);
            }
        });
        dialog.show();
    }

    /**
     * Fixed job id; isJobServiceOn looks jobs up by id, and a new schedule with this id replaces
     * the pending one.
     */
    private static int Job_id = 9854;

    /**
     * Schedules a single, non-periodic run of MyJobScheduler under Job_id.
     */
    public static void scheduleJob(Context context) {

        Log.e("MyJobScheduler->", "scheduleJob");

        final ComponentName componentName = new ComponentName(context, MyJobScheduler.class);

        JobInfo.Builder info = new JobInfo.Builder(Job_id, componentName);

        // The job becomes eligible after 40 s and must run by 42 s, which gives a 2 s window; the
        // deadline must not be below the latency.
        info.setMinimumLatency(40000);
        info.setOverrideDeadline(42000);

        JobScheduler scheduler = context.getSystemService(JobScheduler.class);

        scheduler.schedule(info.build());

    }


    public static void startService(Context context, Intent i) {
        // Intentionally does nothing.
    }

    /**
     * Stops background work. On API 23 and above, it cancels every job this app has scheduled, not
     * just Job_id. Below that, it stops SystemService and cancels its alarm.
     */
    public static void stopService(Activity ctx) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            try {
                JobScheduler mJobScheduler = (JobScheduler) ctx.getSystemService(Context.JOB_SCHEDULER_SERVICE);

                mJobScheduler.cancelAll();
            } catch (Exception ex) {
                ex.printStackTrace();
            }

        } else {
            ctx.stopService(new Intent(ctx, SystemService.class));
            // The alarm is cancelled only if it was set with a PendingIntent that uses the same
            // request code, 12345, and an equal Intent for SystemService.
            PendingIntent pintent = PendingIntent.getService(ctx, 12345, new Intent(ctx, SystemService.class), 0);
            AlarmManager alarm = (AlarmManager) ctx.getSystemService(Activity.ALARM_SERVICE);
            alarm.cancel(pintent);// cancel the service's alarm
        }

    }

    /**
     * True only while a job with this id is still pending; a job that has already run is not
     * listed.
     */
    private static boolean isJobServiceOn(Context context, int jobId) {
        JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);

        for (JobInfo jobInfo : scheduler.getAllPendingJobs()) {
            if (jobInfo.getId() == jobId) {
                return true;
            }
        }
        return false;
    }

    /**
     * Fetches the URL with the given connection timeout and strips markup tags, so "<b>OK</b>"
     * becomes "OK". Any exception, including one from the fetch itself, returns "error".
     */
    public static String check_url(String urlString, int conn_timeout_millseconds) {
        String msg = "error";
        try {
            // response text with markup tags stripped
            msg = SimpleHttpClient.executeHttpGet(urlString, conn_timeout_millseconds).replaceAll("<(.|\n)*?>", "");
            return msg;
        } catch (Exception e) {
            return msg;
        }

    }

    /**
     * nextInt(8999) yields 0 to 8998, and adding 1000 gives a four-digit value from 1000 to 9998.
     */
    public static int generateRandom() {
        int max_range = 8999;
        Random rand = new Random();
        int r = rand.nextInt(max_range) + 1000;
        return r;
    }

    /**
     * Turns a season start into a span, so "7" gives "7-8". Text that is not an integer, or null,
     * throws NumberFormatException to the caller.
     */
    public static String seasonMsg(String cseason) {

        int season = Integer.valueOf(cseason);
        return String.valueOf(season) + "-" + String.valueOf(season + 1);
    }

    /**
     * True for null, "" and whitespace-only strings such as "  ".
     */
    public static boolean isNullOrBlank(String param) {
        return param == null || param.trim().equals("");
    }

    /**
     * Opens the store listing for the package id src in the store app. If no app handles market:
     * links, it opens the web page instead. The calling activity is finished either way.
     */
    public static void goToPlayStory(String src, Activity activity) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + src)));
            activity.finish();
        } catch (ActivityNotFoundException e) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + src)));
            activity.finish();
        }
    }

    /**
     * Same store lookup as goToPlayStory, but the calling activity stays open.
     */
    public static void goToPlayStory2(String src, Activity activity) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + src)));
        } catch (ActivityNotFoundException e) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + src)));
        }
    }

    /**
     * Deletes temporary farmer rows. Once no user rows remain, it resets the registration, season,
     * code, supply and QR preferences and stops the background service.
     */
    private static void deleteTempGrower(DbHelper db, Activity ctx) {
        prefs = new AppsPrefs(ctx);
        if (db.getUserDataCount() > 0) {
            db.deleteTemFarmer();
        }
        // The count is checked again after the delete, so the preferences are reset only if the
        // delete left no user rows.
        if (db.getUserDataCount() == 0) {
            prefs.setRegisterStatus(false);
            prefs.setseason("");
            prefs.setCSeason("");
            prefs.setfcode("");
            prefs.setvcode("");
            prefs.setfarmerCode("");
            prefs.setValidForSupply("");
            prefs.setQRFlag("");
            boolean status = isMySystemServiceRunning(ctx);
            // On API 23 and above this cancels all of the app's scheduled jobs.
            if (status) stopService(ctx);// Stop the service
        }
    }

    /**
     * Untitled alert with a single OK button; the empty listener is enough because AlertDialog
     * closes itself on a button click.
     */
    public static void showAlertDialog(Context context,String msg) {
        AlertDialog alertDialog = new AlertDialog.Builder(context).create();
        alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        alertDialog.setMessage(msg);
        alertDialog.setButton(context.getString(R.string.ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        alertDialog.show();
    }

    /**
     * Same as showAlertDialog, plus a title taken from R.string.txt_reason.
     */
    public static void showCanNotChangeDialog(Context context,String msg) {
        final AlertDialog alertDialog = new AlertDialog.Builder(context).create();
        alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        alertDialog.setTitle(context.getString(R.string.txt_reason));
        alertDialog.setMessage(msg);
        alertDialog.setButton(context.getString(R.string.ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        alertDialog.show();
    }

    /**
     * Alert that cannot be cancelled by back or by an outside touch; the only way out is OK, which
     * calls iClick.iClick(), so iClick must not be null.
     */
    public static void showNetworkAlertDialog(Context context,String msg, final GlobalValues.IClick iClick) {
        final AlertDialog alertDialog = new AlertDialog.Builder(context).create();
        alertDialog.setCancelable(false);
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        alertDialog.setMessage(msg);
        alertDialog.setButton(context.getString(R.string.ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        iClick.iClick();
                    }
                });
        alertDialog.show();
    }

    /**
     * Callback run when the user confirms a showNetworkAlertDialog.
     */
    public interface IClick {
        public void iClick();
    }

    /**
     * Non-cancellable dialog with two buttons: Retry calls iRefresh() and OK calls iClick(). Both
     * buttons close it, so the callbacks must handle any next step.
     */
    public static void showNetworkDialog(Context context,String msg, final GlobalValues.IRefresh iClick) {
        final AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);

        alertDialog.setCancelable(false);
        alertDialog.setMessage(msg);
        alertDialog.setPositiveButton(context.getString(R.string.retry),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        iClick.iRefresh();
                    }
                });
        alertDialog.setNegativeButton(context.getString(R.string.ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        iClick.iClick();
                    }
                });
        AlertDialog
                dialog = alertDialog.create();
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.show();
    }

    /**
     * Callbacks for showNetworkDialog: iRefresh for Retry and iClick for OK.
     */
    public interface IRefresh {
        public void iClick();

        public void iRefresh();
    }
}
