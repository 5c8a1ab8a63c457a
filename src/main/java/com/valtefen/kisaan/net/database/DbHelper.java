/*
 * Keeps every stored grower in one SQLite table keyed by factory, village and grower code;
 * temp_flag separates the grower being added (1) from confirmed growers (0). ConfirmFarmer drives
 * the lifecycle: deleteTemFarmer clears leftovers, insertTempFarmer stores the fetched record,
 * confirmFarmer sets the flag to 0, and updateFactoryExpiryDate then fills the factory columns.
 * Every lookup binds the three codes trimmed and with null turned into empty, and every string
 * read back from a cursor also turns null into empty. List queries are ordered by rowid.
 */
package com.valtefen.kisaan.net.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

public class DbHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "kisaan.db";
    /**
     * Raising this number makes onUpgrade drop the table, which erases every stored grower.
     */
    private static final int DATABASE_VERSION = 1;

    private static final String TABLE_FARMER = "farmer";

    private static final String FACTORY_CODE = "factory_code";
    private static final String VILLAGE_CODE = "village_code";
    private static final String FARMER_CODE = "farmer_code";
    private static final String UPDATE_CODE = "update_code";
    private static final String FARMER_NAME = "farmer_name";
    private static final String FATHER_NAME = "father_name";
    private static final String H_FARMER_NAME = "h_farmer_name";
    private static final String H_FATHER_NAME = "h_father_name";
    private static final String STATE_NAME = "state_name";
    private static final String H_STATE_NAME = "h_state_name";
    private static final String SEASON_NAME = "season_name";
    private static final String PROFILE = "profile";
    private static final String SURVEY_PLOT_STATUS = "survey_plot_status";
    private static final String SURVEY = "survey";
    private static final String CALENDAR = "calendar";
    private static final String SUPPLY_TICKETS = "supply_tickets";
    private static final String RECEIPTS = "receipts";
    private static final String SMS = "sms";
    private static final String PAYMENT_INFO = "payment_info";
    private static final String PAYMENT_DETAILS = "payment_details";
    private static final String C_TIME = "c_time";
    private static final String C_DATE = "c_date";
    private static final String PAYMENT_LOAN = "payment_loan";
    private static final String NEXT_DUE = "next_due";
    private static final String CAL1 = "cal1";
    private static final String CAL2 = "cal2";
    private static final String FACT_EMAIL = "fact_email";
    private static final String FACT_MSG = "fact_msg";
    private static final String QR_FLAG = "qr_flag";
    private static final String PUR_EXP_DATE = "pur_exp_date";
    private static final String XBOND_FLAG = "xbond_flag";
    private static final String FACTORY_EXPIRY_DATE = "factory_expiry_date";
    /**
     * Defaults to 1, so a row inserted without the flag counts as temporary and is removed by
     * deleteTemFarmer.
     */
    private static final String TEMP_FLAG = "temp_flag";

    /**
     * The composite key allows one row per factory, village and grower code; season is a plain
     * column, so the same grower in another season maps to the same row.
     */
    private static final String CREATE_TABLE_FARMER = "CREATE TABLE " + TABLE_FARMER + " ("
            + FACTORY_CODE + " TEXT NOT NULL, "
            + VILLAGE_CODE + " TEXT NOT NULL, "
            + FARMER_CODE + " TEXT NOT NULL, "
            + UPDATE_CODE + " TEXT, "
            + FARMER_NAME + " TEXT, "
            + FATHER_NAME + " TEXT, "
            + H_FARMER_NAME + " TEXT, "
            + H_FATHER_NAME + " TEXT, "
            + STATE_NAME + " TEXT, "
            + H_STATE_NAME + " TEXT, "
            + SEASON_NAME + " TEXT, "
            + PROFILE + " TEXT, "
            + SURVEY_PLOT_STATUS + " TEXT, "
            + SURVEY + " TEXT, "
            + CALENDAR + " TEXT, "
            + SUPPLY_TICKETS + " TEXT, "
            + RECEIPTS + " TEXT, "
            + SMS + " TEXT, "
            + PAYMENT_INFO + " TEXT, "
            + PAYMENT_DETAILS + " TEXT, "
            + C_TIME + " TEXT, "
            + C_DATE + " TEXT, "
            + PAYMENT_LOAN + " TEXT, "
            + NEXT_DUE + " TEXT, "
            + CAL1 + " TEXT, "
            + CAL2 + " TEXT, "
            + FACT_EMAIL + " TEXT DEFAULT '', "
            + FACT_MSG + " TEXT DEFAULT '', "
            + QR_FLAG + " TEXT DEFAULT '', "
            + PUR_EXP_DATE + " TEXT DEFAULT '', "
            + XBOND_FLAG + " TEXT DEFAULT '', "
            + FACTORY_EXPIRY_DATE + " TEXT DEFAULT '', "
            + TEMP_FLAG + " INTEGER NOT NULL DEFAULT 1, "
            + "PRIMARY KEY (" + FACTORY_CODE + ", " + VILLAGE_CODE + ", " + FARMER_CODE + "))";

    /**
     * Each per-grower statement binds its three values through growerArgs in this column order.
     */
    private static final String GROWER_WHERE = FACTORY_CODE + " = ? AND " + VILLAGE_CODE + " = ? AND " + FARMER_CODE + " = ?";
    private static final String CONFIRMED = TEMP_FLAG + " = 0";

    public DbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_TABLE_FARMER);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_FARMER);
        onCreate(db);
    }

    /**
     * A grower already confirmed has its data columns overwritten in place and keeps temp_flag 0.
     * Otherwise a new temporary row is written with CONFLICT_REPLACE, which also replaces a
     * leftover temporary row with the same key and resets its factory columns to their empty
     * defaults.
     */
    public boolean insertTempFarmer(FarmerData data) {
        SQLiteDatabase db = getWritableDatabase();
        String[] args = growerArgs(data.factoryCode, data.villageCode, data.farmerCode);
        if (DatabaseUtils.queryNumEntries(db, TABLE_FARMER, GROWER_WHERE + " AND " + CONFIRMED, args) > 0) {
            return db.update(TABLE_FARMER, growerValues(data), GROWER_WHERE, args) > 0;
        }
        ContentValues values = growerValues(data);
        values.put(FACTORY_CODE, args[0]);
        values.put(VILLAGE_CODE, args[1]);
        values.put(FARMER_CODE, args[2]);
        values.put(TEMP_FLAG, 1);
        // insertWithOnConflict returns -1 on failure and the new rowid otherwise.
        return db.insertWithOnConflict(TABLE_FARMER, null, values, SQLiteDatabase.CONFLICT_REPLACE) != -1;
    }

    /**
     * Sets the flag to 0 on the row with these codes; returns false when no such row exists, for
     * example after the temporary row was deleted.
     */
    public boolean confirmFarmer(String factoryCode, String villageCode, String farmerCode) {
        ContentValues values = new ContentValues();
        values.put(TEMP_FLAG, 0);
        return getWritableDatabase().update(TABLE_FARMER, values, GROWER_WHERE,
                growerArgs(factoryCode, villageCode, farmerCode)) > 0;
    }

    /**
     * Rewrites the data columns of an existing row and leaves the codes, temp_flag and factory
     * columns as they are; nothing is inserted when the row is missing.
     */
    public boolean updateFarmer(FarmerData data) {
        return getWritableDatabase().update(TABLE_FARMER, growerValues(data), GROWER_WHERE,
                growerArgs(data.factoryCode, data.villageCode, data.farmerCode)) > 0;
    }

    /**
     * Writes only the factory-level columns, storing nulls as empty strings.
     */
    public boolean updateFactoryExpiryDate(FarmerData data) {
        ContentValues values = new ContentValues();
        values.put(FACT_EMAIL, text(data.factEmail));
        values.put(FACT_MSG, text(data.factMsg));
        values.put(QR_FLAG, text(data.qrFlag));
        values.put(PUR_EXP_DATE, text(data.purExpDate));
        values.put(XBOND_FLAG, text(data.xbondFlag));
        values.put(FACTORY_EXPIRY_DATE, text(data.factoryExpiryDate));
        return getWritableDatabase().update(TABLE_FARMER, values, GROWER_WHERE,
                growerArgs(data.factoryCode, data.villageCode, data.farmerCode)) > 0;
    }

    /**
     * True only for a confirmed row; a temporary row with the same codes does not count.
     */
    public boolean checkFarmerStatus(FarmerData data) {
        return DatabaseUtils.queryNumEntries(getReadableDatabase(), TABLE_FARMER, GROWER_WHERE + " AND " + CONFIRMED,
                growerArgs(data.factoryCode, data.villageCode, data.farmerCode)) > 0;
    }

    public void deleteFarmer(String factoryCode, String villageCode, String farmerCode) {
        getWritableDatabase().delete(TABLE_FARMER, GROWER_WHERE, growerArgs(factoryCode, villageCode, farmerCode));
    }

    /**
     * Deletes every temporary row whatever its codes; confirmed rows are untouched.
     */
    public void deleteTemFarmer() {
        getWritableDatabase().delete(TABLE_FARMER, TEMP_FLAG + " = 1", null);
    }

    /**
     * Counts confirmed rows only; ConfirmFarmer compares this count with the stored grower limit.
     */
    public int getUserDataCount() {
        return (int) DatabaseUtils.queryNumEntries(getReadableDatabase(), TABLE_FARMER, CONFIRMED, null);
    }

    /**
     * This getter and the two below return the same list: every confirmed row, ordered by rowid.
     */
    public List<FarmerData> getUserData() {
        return queryFarmers(CONFIRMED, null);
    }

    public List<FarmerData> getAllFarmerData() {
        return queryFarmers(CONFIRMED, null);
    }

    public List<FarmerData> getLastUpdatedDateTime() {
        return queryFarmers(CONFIRMED, null);
    }

    /**
     * This getter and the per-grower getters below return all rows matching the three codes,
     * temporary or confirmed; given the primary key that is zero or one row, and the season
     * argument plays no part in the lookup.
     */
    public List<FarmerData> getFarmerDetails(String factoryCode, String villageCode, String farmerCode, String seasonCode) {
        return queryGrower(factoryCode, villageCode, farmerCode);
    }

    public List<FarmerData> getCalendarData(String factoryCode, String villageCode, String farmerCode, String seasonCode) {
        return queryGrower(factoryCode, villageCode, farmerCode);
    }

    public List<FarmerData> getCalendar1Data(String factoryCode, String villageCode, String farmerCode, String seasonCode) {
        return queryGrower(factoryCode, villageCode, farmerCode);
    }

    public List<FarmerData> getCalendar2Data(String factoryCode, String villageCode, String farmerCode, String seasonCode) {
        return queryGrower(factoryCode, villageCode, farmerCode);
    }

    public List<FarmerData> getCaneSurveyData(String factoryCode, String villageCode, String farmerCode, String seasonCode) {
        return queryGrower(factoryCode, villageCode, farmerCode);
    }

    public List<FarmerData> getSupplyTicketsData(String factoryCode, String villageCode, String farmerCode, String seasonCode) {
        return queryGrower(factoryCode, villageCode, farmerCode);
    }

    public List<FarmerData> getSugarReceiptData(String factoryCode, String villageCode, String farmerCode, String seasonCode) {
        return queryGrower(factoryCode, villageCode, farmerCode);
    }

    public List<FarmerData> getPInfoData(String factoryCode, String villageCode, String farmerCode, String seasonCode) {
        return queryGrower(factoryCode, villageCode, farmerCode);
    }

    public ArrayList<FarmerData> getPDetailsData(String factoryCode, String villageCode, String farmerCode, String seasonCode) {
        return queryGrower(factoryCode, villageCode, farmerCode);
    }

    public List<FarmerData> getPLoanData(String factoryCode, String villageCode, String farmerCode, String seasonCode) {
        return queryGrower(factoryCode, villageCode, farmerCode);
    }

    public List<FarmerData> getExpiryDate(String factoryCode, String villageCode, String farmerCode, String seasonCode) {
        return queryGrower(factoryCode, villageCode, farmerCode);
    }

    /**
     * Reads the flag from the matching row, temporary or confirmed; it is empty when no row
     * matches or the column is null.
     */
    public String getXBOND(String factoryCode, String villageCode, String farmerCode, String seasonCode) {
        String xbond = "";
        Cursor cursor = getReadableDatabase().query(TABLE_FARMER, new String[]{XBOND_FLAG}, GROWER_WHERE,
                growerArgs(factoryCode, villageCode, farmerCode), null, null, null);
        try {
            if (cursor.moveToFirst()) {
                xbond = text(cursor.getString(0));
            }
        } finally {
            cursor.close();
        }
        return xbond;
    }

    /**
     * Uses the factory's first confirmed row by rowid and joins its QR flag, state name and
     * h-state name with a fixed separator; with no such row the result is two separators around
     * empty parts.
     */
    public String getFactQRStatus(String factoryCode) {
        String qrFlag = "", stateName = "", stateHName = "";
        Cursor cursor = getReadableDatabase().query(TABLE_FARMER, new String[]{QR_FLAG, STATE_NAME, H_STATE_NAME},
                FACTORY_CODE + " = ? AND " + CONFIRMED, new String[]{text(factoryCode).trim()}, null, null, "rowid");
        try {
            if (cursor.moveToFirst()) {
                qrFlag = text(cursor.getString(0));
                stateName = text(cursor.getString(1));
                stateHName = text(cursor.getString(2));
            }
        } finally {
            cursor.close();
        }
        return qrFlag + "aks@@##aks" + stateName + "aks@@##aks" + stateHName;
    }

    private ArrayList<FarmerData> queryGrower(String factoryCode, String villageCode, String farmerCode) {
        return queryFarmers(GROWER_WHERE, growerArgs(factoryCode, villageCode, farmerCode));
    }

    /**
     * A null argument array works with the fixed CONFIRMED filter. The finally block closes the
     * cursor even if reading a row throws.
     */
    private ArrayList<FarmerData> queryFarmers(String selection, String[] selectionArgs) {
        ArrayList<FarmerData> list = new ArrayList<>();
        Cursor cursor = getReadableDatabase().query(TABLE_FARMER, null, selection, selectionArgs, null, null, "rowid");
        try {
            while (cursor.moveToNext()) {
                list.add(readFarmer(cursor));
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    /**
     * The constructor takes the 26 data fields in the same order setGrower passes them; the six
     * factory columns are set afterwards as fields.
     */
    private FarmerData readFarmer(Cursor cursor) {
        FarmerData data = new FarmerData(
                column(cursor, UPDATE_CODE), column(cursor, FARMER_NAME), column(cursor, FATHER_NAME),
                column(cursor, H_FARMER_NAME), column(cursor, H_FATHER_NAME), column(cursor, FARMER_CODE),
                column(cursor, VILLAGE_CODE), column(cursor, FACTORY_CODE), column(cursor, STATE_NAME),
                column(cursor, H_STATE_NAME), column(cursor, SEASON_NAME), column(cursor, PROFILE),
                column(cursor, SURVEY_PLOT_STATUS), column(cursor, SURVEY), column(cursor, CALENDAR),
                column(cursor, SUPPLY_TICKETS), column(cursor, RECEIPTS), column(cursor, SMS),
                column(cursor, PAYMENT_INFO), column(cursor, PAYMENT_DETAILS), column(cursor, C_TIME),
                column(cursor, C_DATE), column(cursor, PAYMENT_LOAN), column(cursor, NEXT_DUE),
                column(cursor, CAL1), column(cursor, CAL2));
        data.factEmail = column(cursor, FACT_EMAIL);
        data.factMsg = column(cursor, FACT_MSG);
        data.qrFlag = column(cursor, QR_FLAG);
        data.purExpDate = column(cursor, PUR_EXP_DATE);
        data.xbondFlag = column(cursor, XBOND_FLAG);
        data.factoryExpiryDate = column(cursor, FACTORY_EXPIRY_DATE);
        return data;
    }

    /**
     * Holds the 23 data columns but no key columns, temp_flag or factory columns, so an insert
     * must add the keys and the flag itself.
     */
    private ContentValues growerValues(FarmerData data) {
        ContentValues values = new ContentValues();
        values.put(UPDATE_CODE, text(data.updateCode));
        values.put(FARMER_NAME, text(data.farmerName));
        values.put(FATHER_NAME, text(data.fatherName));
        values.put(H_FARMER_NAME, text(data.hFarmerName));
        values.put(H_FATHER_NAME, text(data.hFatherName));
        values.put(STATE_NAME, text(data.stateName));
        values.put(H_STATE_NAME, text(data.hStateName));
        values.put(SEASON_NAME, text(data.seasonName));
        values.put(PROFILE, text(data.profile));
        values.put(SURVEY_PLOT_STATUS, text(data.surveyPlotStatus));
        values.put(SURVEY, text(data.survey));
        values.put(CALENDAR, text(data.calendar));
        values.put(SUPPLY_TICKETS, text(data.supplyTickets));
        values.put(RECEIPTS, text(data.receipts));
        values.put(SMS, text(data.sms));
        values.put(PAYMENT_INFO, text(data.paymentInfo));
        values.put(PAYMENT_DETAILS, text(data.paymentDetails));
        values.put(C_TIME, text(data.cTime));
        values.put(C_DATE, text(data.cDate));
        values.put(PAYMENT_LOAN, text(data.paymentLoan));
        values.put(NEXT_DUE, text(data.nextDue));
        values.put(CAL1, text(data.cal1));
        values.put(CAL2, text(data.cal2));
        return values;
    }

    /**
     * Stored keys and query keys both pass through here, so " 12" and "12" bind the same value.
     */
    private static String[] growerArgs(String factoryCode, String villageCode, String farmerCode) {
        return new String[]{text(factoryCode).trim(), text(villageCode).trim(), text(farmerCode).trim()};
    }

    /**
     * getColumnIndexOrThrow throws when the cursor lacks the named column, instead of reading a
     * wrong index.
     */
    private static String column(Cursor cursor, String name) {
        return text(cursor.getString(cursor.getColumnIndexOrThrow(name)));
    }

    private static String text(String value) {
        return value == null ? "" : value;
    }
}
