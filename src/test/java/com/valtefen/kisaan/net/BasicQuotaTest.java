/*
 * Tests the basic-quota screen reached from the Dashboard: the request it makes for the saved
 * grower, the per-season supply rows, and the averages and basic quota exactly as the service
 * gives them. One test opens the screen directly with hand-built "waris" and "data" extras to
 * check a season whose quantity is blank. Another makes the service answer with an error and
 * checks that no screen opens.
 */
package com.valtefen.kisaan.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.e.ganna.net.R;
import com.valtefen.kisaan.net.view.BasicQuotaActivity;
import com.valtefen.kisaan.net.view.Dashboard;

import org.junit.Test;

public class BasicQuotaTest extends AppTestBase {

    /**
     * Only laid-out children of the RecyclerView can be read, so i must be a row that is on
     * screen; the result is formatted as title=value.
     */
    private static String row(RecyclerView rows, int i) {
        ViewGroup row = (ViewGroup) rows.getChildAt(i);
        return ((TextView) row.findViewById(R.id.row_quota_title)).getText() + "="
                + ((TextView) row.findViewById(R.id.row_quota_value)).getText();
    }

    @Test
    public void showsTheSupplyPerSeasonAndTheQuotaTheServiceComputed() {
        // A fixed service clock keeps the request path checked below predictable.
        service.set("now", "15/11/2025 10:00:00");
        Dashboard dash = addRamSingh();
        click(dash, R.id.basic_quota);
        BasicQuotaActivity quota = next(dash, BasicQuotaActivity.class);
        // The Dashboard passes the "waris" quantity as an extra, and the screen shows it unchanged
        // in waris_qty.
        assertEquals("0.00", quota.getIntent().getStringExtra("waris"));
        assertTrue(service.requests().stream().anyMatch(r -> r.contains("FetchBasicQuota/2025/11/201/15")));
        assertEquals("Ram Singh s/o Shyam Singh", text(quota, R.id.farmerData));
        RecyclerView rows = quota.findViewById(R.id.recycler_view);
        // Five seasons, with 2024-25 first and 2020-21 at index 4, so rows are listed newest
        // first.
        assertEquals(5, rows.getAdapter().getItemCount());
        assertEquals("2024-25=520.50", row(rows, 0));
        assertEquals("2023-24=480.00", row(rows, 1));
        assertEquals("2020-21=390.00", row(rows, 4));
        assertEquals("500.25", text(quota, R.id.txt_two_yrs));
        assertEquals("536.92", text(quota, R.id.txt_three_yrs));
        assertEquals("491.30", text(quota, R.id.txt_five_yrs));
        // Here the basic quota equals the three-year figure, 536.92.
        assertEquals("536.92", text(quota, R.id.txt_basic));
        assertEquals("0.00", text(quota, R.id.waris_qty));
    }

    @Test
    public void aSeasonWithABlankQuantityStillOpensTheScreen() {
        // This marker separates the fields inside the "data" extra; the season's quantity after
        // "2024-25#" is a single blank.
        String part = "AKSAmity@@@@@@@@@@Software";
        BasicQuotaActivity quota = open(BasicQuotaActivity.class, new Intent().putExtra("waris", "0.00")
                .putExtra("data", "2024-25# " + part + "1.00" + part + "2.00" + part + "3.00" + part + "4.00"));
        assertEquals(1, ((RecyclerView) quota.findViewById(R.id.recycler_view)).getAdapter().getItemCount());
        // The blank quantity still gives one row, and the basic quota is the last field, "4.00".
        assertEquals("4.00", text(quota, R.id.txt_basic));
    }

    @Test
    public void anErrorAnswerGivesItsToastAndNoScreen() {
        Dashboard dash = addRamSingh();
        // Leaving only grower 27 in village 201 makes the quota request for grower 15 get an error
        // answer.
        service.set("village.11.201.growers", "27");
        click(dash, R.id.basic_quota);
        waitForToast(string(R.string.data_unavailable));
        assertNull(shadowOf(dash).getNextStartedActivity());
    }
}
