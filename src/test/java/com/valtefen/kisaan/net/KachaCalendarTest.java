/*
 * Opens the kacha calendar from the dashboard and checks every field it shows for the stored
 * grower. It also checks the messages shown when the grower has no calendar or the service is
 * down. texts joins the text of many views into one space-separated line, so each block of the
 * screen is compared in a single assertion.
 */
package com.valtefen.kisaan.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.e.ganna.net.R;
import com.valtefen.kisaan.net.view.Dashboard;
import com.valtefen.kisaan.net.view.KachaCalenderActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class KachaCalendarTest extends AppTestBase {

    @Test
    public void kachaCalendarShownFieldByField() {
        Dashboard dashboard = addRamSingh();
        click(dashboard, R.id.kacha_calendar);
        KachaCalenderActivity kacha = next(dashboard, KachaCalenderActivity.class);
        // The calendar is filled after a service call; the membership year becoming non-empty
        // marks that the fields are set.
        waitUntil("the kacha calendar", () -> !text(kacha, R.id.tv_membership_year_value).isEmpty());
        // The request path ends with the grower's factory, village and grower codes, 11/201/15.
        assertTrue(service.requests().contains("GET http://mobileapp.caneup.in/service1.svc/PreCalenadrData/YOUR_API_KEY/11/201/15"));
        assertEquals("Purchies of 60 quintals each", text(kacha, R.id.kc_header_purchies));
        // Values that contain spaces, such as the supply mode and bank name, stay intact because
        // texts only adds single spaces between views.
        assertEquals("2012 2031845 Bullock Cart 1 State Bank of India Gangapur 780.50 1.250 1.899 536.92", texts(kacha,
                R.id.tv_membership_year_value, R.id.tv_unicode_value, R.id.tv_supply_mode_value, R.id.tv_indcnt_value,
                R.id.tv_bank_value, R.id.tv_branch_value, R.id.tv_distt_avg_yield_value, R.id.cult_area,
                R.id.tv_cane_area_value, R.id.basic_quota_value));
        assertEquals("390.00 455.75 610.25 480.00 520.50 500.25 536.92 491.30", texts(kacha, R.id.tv_year_1617_value,
                R.id.tv_year_1718_value, R.id.tv_year_1819_value, R.id.tv_year_1920_value, R.id.tv_year_2021_value,
                R.id.avg_2_year_value, R.id.tv_avg_3_yr_value, R.id.avg_5_yr_value));
        // The nine area values add up to 1.250, which matches both the total shown and the cane
        // area above. The same string is expected again for the effective areas.
        String areas = "0.250 0.100 0.150 0.300 0.150 0.100 0.100 0.050 0.050 Total: 1.250";
        assertEquals(areas, texts(kacha, R.id.tv_area_er_value, R.id.tv_epa_area_value, R.id.tv_ep_area_value,
                R.id.tv_area_gr_value, R.id.tv_area_gpa_value, R.id.tv_area_gp_value, R.id.tv_area_rr_value,
                R.id.tv_area_rpa_value, R.id.tv_area_rp_value, R.id.tv_area_total));
        assertEquals(areas, texts(kacha, R.id.er_effect_er_value, R.id.tv_effct_epa_value, R.id.tv_effect_ep_value,
                R.id.tv_effect_gr_value, R.id.tv_effect_gpa_value, R.id.tv_effect_gp_value, R.id.tv_effect_rr_value,
                R.id.tv_effect_rpa_value, R.id.tv_effct_rp_value, R.id.tv_effect_total));
        // 3+1+2+3+2+1+1+1+1 gives the total of 15, which is repeated in the bullock-cart line
        // below.
        assertEquals("3 1 2 3 2 1 1 1 1 Total: 15", texts(kacha, R.id.tv_purch_er_value, R.id.tv_purch_epa_value,
                R.id.tv_purch_ep_value, R.id.tv_purch_gr_value, R.id.tv_purch_gpa_value, R.id.tv_purch_gp_value,
                R.id.tv_purch_rr_value, R.id.tv_purch_rpa_value, R.id.tv_purch_rp_value, R.id.tv_purchase_total));
        assertEquals("In Bullock Cart = 15", text(kacha, R.id.tv_total_purchies));
    }

    @Test
    public void noKachaCalendarOrNoServerGivesTheScreensMessage() {
        Dashboard mohan = addGrower("1", "Gangapur Sugar Mill", "201", "27");
        click(mohan, R.id.kacha_calendar);
        KachaCalenderActivity kacha = next(mohan, KachaCalenderActivity.class);
        // Grower 27 has no kacha calendar, so the screen toasts that and finishes itself.
        waitForToast("Data does not exist !");
        assertTrue(kacha.isFinishing());

        // Clearing the recorded toasts keeps the earlier toast from satisfying the next wait.
        ShadowToast.reset();
        // With the service stopped, the request fails and the screen shows its generic exception
        // message.
        service.stop();
        click(mohan, R.id.kacha_calendar);
        next(mohan, KachaCalenderActivity.class);
        waitForToast(string(R.string.exception_err));
    }

    private static String texts(KachaCalenderActivity kacha, int... ids) {
        StringBuilder out = new StringBuilder();
        for (int id : ids) {
            // A space is added before each value and trimmed once at the end, so an empty first
            // value drops out instead of leaving a gap.
            out.append(' ').append(text(kacha, id));
        }
        return out.toString().trim();
    }
}
