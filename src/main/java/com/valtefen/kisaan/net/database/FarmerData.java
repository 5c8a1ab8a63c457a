/*
 * Holds one farmer record as plain strings, filled by whichever of three constructors the caller
 * uses: four codes only; the codes plus factory settings such as email, message, flags and expiry
 * dates; or the full record of names, profile, survey, calendar, tickets, receipts, payment and
 * timestamp fields. Any field a constructor does not take stays null, and its getter returns null.
 * The village and factory name getters have no fields of their own. They cut their values out of
 * the '#'-separated profile string instead.
 */
package com.valtefen.kisaan.net.database;

public class FarmerData {

    /**
     * Fields are package-private and non-final, so other classes in this package can read or
     * overwrite them directly, bypassing the getters.
     */
    String updateCode, farmerName, fatherName, hFarmerName, hFatherName, farmerCode, villageCode, factoryCode,
            stateName, hStateName, seasonName, profile, surveyPlotStatus, survey, calendar, supplyTickets, receipts,
            sms, paymentInfo, paymentDetails, cTime, cDate, paymentLoan, nextDue, cal1, cal2;
    String factEmail, factMsg, qrFlag, purExpDate, xbondFlag, factoryExpiryDate;

    /**
     * Sets only the four codes; every other field, including profile, stays null, so getVillName,
     * getVillHName and getFacName return an empty string for an object built here.
     */
    public FarmerData(String seasonName, String factoryCode, String villageCode, String farmerCode) {
        this.seasonName = seasonName;
        this.factoryCode = factoryCode;
        this.villageCode = villageCode;
        this.farmerCode = farmerCode;
    }

    /**
     * Leaves seasonName and all name, profile and payment fields null; only the three codes and
     * the six factory-setting fields are set.
     */
    public FarmerData(String factoryCode, String villageCode, String farmerCode, String factEmail, String factMsg,
                      String qrFlag, String purExpDate, String xbondFlag, String factoryExpiryDate) {
        this.factoryCode = factoryCode;
        this.villageCode = villageCode;
        this.farmerCode = farmerCode;
        this.factEmail = factEmail;
        this.factMsg = factMsg;
        this.qrFlag = qrFlag;
        this.purExpDate = purExpDate;
        this.xbondFlag = xbondFlag;
        this.factoryExpiryDate = factoryExpiryDate;
    }

    /**
     * Takes all 26 record fields by position, all typed String, so swapping two neighbouring
     * arguments still compiles and stores the values in the wrong fields.
     */
    public FarmerData(String updateCode, String farmerName, String fatherName, String hFarmerName, String hFatherName,
                      String farmerCode, String villageCode, String factoryCode, String stateName, String hStateName,
                      String seasonName, String profile, String surveyPlotStatus, String survey, String calendar,
                      String supplyTickets, String receipts, String sms, String paymentInfo, String paymentDetails,
                      String cTime, String cDate, String paymentLoan, String nextDue, String cal1, String cal2) {
        this.updateCode = updateCode;
        this.farmerName = farmerName;
        this.fatherName = fatherName;
        this.hFarmerName = hFarmerName;
        this.hFatherName = hFatherName;
        this.farmerCode = farmerCode;
        this.villageCode = villageCode;
        this.factoryCode = factoryCode;
        this.stateName = stateName;
        this.hStateName = hStateName;
        this.seasonName = seasonName;
        this.profile = profile;
        this.surveyPlotStatus = surveyPlotStatus;
        this.survey = survey;
        this.calendar = calendar;
        this.supplyTickets = supplyTickets;
        this.receipts = receipts;
        this.sms = sms;
        this.paymentInfo = paymentInfo;
        this.paymentDetails = paymentDetails;
        this.cTime = cTime;
        this.cDate = cDate;
        this.paymentLoan = paymentLoan;
        this.nextDue = nextDue;
        this.cal1 = cal1;
        this.cal2 = cal2;
    }

    public String getFactoryCode() {
        return factoryCode;
    }

    public String getVillageCode() {
        return villageCode;
    }

    public String getFarmerCode() {
        return farmerCode;
    }

    public String getFarmerName() {
        return farmerName;
    }

    public String getFatherName() {
        return fatherName;
    }

    public String getHFarmerName() {
        return hFarmerName;
    }

    public String getHFatherName() {
        return hFatherName;
    }

    public String getStateName() {
        return stateName;
    }

    public String getHStateName() {
        return hStateName;
    }

    public String getSeasonName() {
        return seasonName;
    }

    public String getProfile() {
        return profile;
    }

    public String getSurvey() {
        return survey;
    }

    public String getCalendar() {
        return calendar;
    }

    public String getCal1() {
        return cal1;
    }

    public String getCal2() {
        return cal2;
    }

    public String getSupplyTickets() {
        return supplyTickets;
    }

    public String GetReceipts() {
        return receipts;
    }

    public String getPaymentInfo() {
        return paymentInfo;
    }

    public String getPaymentDetail() {
        return paymentDetails;
    }

    public String getPaymentLoan() {
        return paymentLoan;
    }

    public String getCTime() {
        return cTime;
    }

    public String getCDate() {
        return cDate;
    }

    public String getFactEmail() {
        return factEmail;
    }

    public String getPurExpDate() {
        return purExpDate;
    }

    /**
     * Reads slot 4 of the profile string; profilePart does the split and the fallback.
     */
    public String getVillName() {
        return profilePart(4);
    }

    public String getVillHName() {
        return profilePart(5);
    }

    public String getFacName() {
        return profilePart(6);
    }

    /**
     * Splits profile on '#' and returns the piece at index, or an empty string if profile is null
     * or has no such piece. For example, 'a#b#c#d#e#f#g' gives 'e', 'f' and 'g' for indexes 4, 5
     * and 6. String.split drops trailing empty pieces, so 'a#b#c#d#e##' yields only five parts and
     * indexes 5 and 6 both return an empty string. Only the upper bound is checked, so a negative
     * index would throw ArrayIndexOutOfBoundsException.
     */
    private String profilePart(int index) {
        if (profile == null) {
            return "";
        }
        String[] parts = profile.split("#");
        return index < parts.length ? parts[index] : "";
    }
}
