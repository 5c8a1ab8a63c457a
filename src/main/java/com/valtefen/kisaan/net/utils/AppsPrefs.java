/*
 * Wraps one private SharedPreferences file in typed get and set methods, mostly in pairs, one key
 * each, so every instance built from any Context reads and writes the same stored values. Each
 * getter supplies a default when its key is absent, usually an empty string. Each setter writes
 * through commit, which blocks the calling thread until the value is stored. The literal key
 * string is the only link between a getter and its setter. Each key's stored type must match the
 * get method used to read it.
 */
package com.valtefen.kisaan.net.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class AppsPrefs {

    /**
     * All instances open this same file name, so a value written through one AppsPrefs is seen by
     * every other.
     */
    private static final String PREFS_NAME = "USER_PREFS";
    private final SharedPreferences appSharedPrefs;

    public AppsPrefs(Context context) {
        // MODE_PRIVATE keeps the file readable only by this app's own user ID.
        this.appSharedPrefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public String getfcode() {
        return appSharedPrefs.getString("fcode", "");
    }

    public void setfcode(String value) {
        // commit writes synchronously and reports success as a boolean, which is not passed back
        // to callers. Every setter below follows this pattern, so calling them on the main thread
        // blocks it for each write.
        appSharedPrefs.edit().putString("fcode", value).commit();
    }

    public String getvcode() {
        return appSharedPrefs.getString("vcode", "");
    }

    public void setvcode(String value) {
        appSharedPrefs.edit().putString("vcode", value).commit();
    }

    public String getfarmerCode() {
        return appSharedPrefs.getString("farmerCode", "");
    }

    public void setfarmerCode(String value) {
        appSharedPrefs.edit().putString("farmerCode", value).commit();
    }

    public String getseason() {
        return appSharedPrefs.getString("season", "");
    }

    public void setseason(String value) {
        appSharedPrefs.edit().putString("season", value).commit();
    }

    public String getCSeason() {
        return appSharedPrefs.getString("CSeason", "");
    }

    public void setCSeason(String value) {
        appSharedPrefs.edit().putString("CSeason", value).commit();
    }

    /**
     * Reads the key 'RegisterStatus', the same one setRegisterStatus writes even though the method
     * names are spelled differently; before any write it returns false.
     */
    public boolean getRegisterStaus() {
        return appSharedPrefs.getBoolean("RegisterStatus", false);
    }

    public void setRegisterStatus(boolean value) {
        appSharedPrefs.edit().putBoolean("RegisterStatus", value).commit();
    }

    public String getIMEI() {
        return appSharedPrefs.getString("IMEI", "");
    }

    public void setIMEI(String value) {
        appSharedPrefs.edit().putString("IMEI", value).commit();
    }

    public String getMobileNo() {
        return appSharedPrefs.getString("MobileNo", "");
    }

    public void setMobileNo(String value) {
        appSharedPrefs.edit().putString("MobileNo", value).commit();
    }

    public String getCurrent_version() {
        return appSharedPrefs.getString("Current_version", "");
    }

    public void setCurrent_version(String value) {
        appSharedPrefs.edit().putString("Current_version", value).commit();
    }

    public void setUpdated_version(String value) {
        appSharedPrefs.edit().putString("Updated_version", value).commit();
    }

    public String getServerDatetime() {
        return appSharedPrefs.getString("ServerDatetime", "");
    }

    public void setServerDatetime(String value) {
        appSharedPrefs.edit().putString("ServerDatetime", value).commit();
    }

    public String getServerUpdateTime() {
        // Unlike most getters this falls back to the string "24", not an empty string, when
        // nothing has been stored.
        return appSharedPrefs.getString("ServerUpdateTime", "24");
    }

    public void setServerUpdateTime(String value) {
        appSharedPrefs.edit().putString("ServerUpdateTime", value).commit();
    }

    public String getNoOfGrower() {
        // Falls back to the string "5" when the key is absent; the value is kept as text, so
        // callers needing a number must parse it.
        return appSharedPrefs.getString("NoOfGrower", "5");
    }

    public void setNoOfGrower(String value) {
        appSharedPrefs.edit().putString("NoOfGrower", value).commit();
    }

    public int getdefaultTime() {
        // Stored as an int, so 30000 is returned when absent; reading this key with getString
        // instead would throw ClassCastException.
        return appSharedPrefs.getInt("defaultTime", 30000);
    }

    public void setdefaultTime(int value) {
        appSharedPrefs.edit().putInt("defaultTime", value).commit();
    }

    public void setSystemService_TimeInterwal(int value) {
        // This key is written with putInt, so any reader must use getInt; getString on it would
        // throw ClassCastException.
        appSharedPrefs.edit().putInt("SystemService_TimeInterwal", value).commit();
    }

    public void setAddsTimeInterwal(String value) {
        appSharedPrefs.edit().putString("AddsTimeInterwal", value).commit();
    }

    public void setlatest_adsdatetime(String value) {
        appSharedPrefs.edit().putString("latest_adsdatetime", value).commit();
    }

    public String getShowTime() {
        // Defaults to the string "0" rather than an empty string, as getUser_Manual_Version also
        // does.
        return appSharedPrefs.getString("ShowTime", "0");
    }

    public void setShowTime(String value) {
        appSharedPrefs.edit().putString("ShowTime", value).commit();
    }

    public void setShowDashTime(String value) {
        appSharedPrefs.edit().putString("ShowDashTime", value).commit();
    }

    public void setUpdateDate(String value) {
        appSharedPrefs.edit().putString("UpdateDate", value).commit();
    }

    public void setUpdateTime(String value) {
        appSharedPrefs.edit().putString("UpdateTime", value).commit();
    }

    public void setShow_kis_ads(boolean value) {
        appSharedPrefs.edit().putBoolean("Show_kis_ads", value).commit();
    }

    public void setKis_ads_msg_en(String value) {
        appSharedPrefs.edit().putString("Kis_ads_msg_en", value).commit();
    }

    public void setKis_ads_msg_hi(String value) {
        appSharedPrefs.edit().putString("Kis_ads_msg_hi", value).commit();
    }

    public String getUser_Manual() {
        return appSharedPrefs.getString("User_Manual", "");
    }

    public void setUser_Manual(String value) {
        appSharedPrefs.edit().putString("User_Manual", value).commit();
    }

    public String getUser_Manual_Version() {
        return appSharedPrefs.getString("User_Manual_Version", "0");
    }

    public void setUser_Manual_Version(String value) {
        appSharedPrefs.edit().putString("User_Manual_Version", value).commit();
    }

    public void setLanguageStatus(String value) {
        appSharedPrefs.edit().putString("LanguageStatus", value).commit();
    }

    public String getFactAdminEmail() {
        return appSharedPrefs.getString("FactAdminEmail", "");
    }

    public void setFactAdminEmail(String value) {
        appSharedPrefs.edit().putString("FactAdminEmail", value).commit();
    }

    public String getFactMsg() {
        return appSharedPrefs.getString("FactMsg", "");
    }

    public void setFactMsg(String value) {
        appSharedPrefs.edit().putString("FactMsg", value).commit();
    }

    public String getPurExpDate() {
        return appSharedPrefs.getString("PurExpDate", "");
    }

    public void setPurExpDate(String value) {
        appSharedPrefs.edit().putString("PurExpDate", value).commit();
    }

    public String getQRFlag() {
        return appSharedPrefs.getString("QRFlag", "");
    }

    public void setQRFlag(String value) {
        appSharedPrefs.edit().putString("QRFlag", value).commit();
    }

    public String getXBondFlag() {
        return appSharedPrefs.getString("XBondFlag", "");
    }

    public void setXBondFlag(String value) {
        appSharedPrefs.edit().putString("XBondFlag", value).commit();
    }

    public void setValidForSupply(String value) {
        appSharedPrefs.edit().putString("ValidForSupply", value).commit();
    }

    public boolean getSugar_cane_receipts() {
        // Boolean keys default to false, so before their first setter call both this flag and
        // getSupply_ticket read false.
        return appSharedPrefs.getBoolean("Sugar_cane_receipts", false);
    }

    public void setSugar_cane_receipts(boolean value) {
        appSharedPrefs.edit().putBoolean("Sugar_cane_receipts", value).commit();
    }

    public boolean getSupply_ticket() {
        return appSharedPrefs.getBoolean("Supply_ticket", false);
    }

    public void setSupply_ticket(boolean value) {
        appSharedPrefs.edit().putBoolean("Supply_ticket", value).commit();
    }
}
