/*
 * Checks the cane survey screen: the grower line, the plot count and total area, and paging
 * through plots one at a time with Previous and Next, which stop at the first and last plot. A
 * second test removes the grower's plots from the service and checks that the screen shows a
 * message dialog, hides and disables its content, and returns to the Dashboard when OK is pressed.
 */
package com.valtefen.kisaan.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.TextView;

import com.e.ganna.net.R;
import com.valtefen.kisaan.net.view.CaneSurvey;
import com.valtefen.kisaan.net.view.Dashboard;

import org.junit.Test;

public class CaneSurveyTest extends AppTestBase {

    @Test
    public void plotsOneByOneWithTheTotalArea() {
        Dashboard dashboard = addRamSingh();
        click(dashboard, R.id.cane_survey);
        CaneSurvey survey = next(dashboard, CaneSurvey.class);
        assertEquals("Ram Singh s/o Shyam Singh", text(survey, R.id.farmerData));
        assertEquals("3", text(survey, R.id.no_of_plots).trim());
        // The total area here is the three plot areas added: 1.017+0.566+0.316 = 1.899, shown with
        // two spaces before the unit.
        assertEquals("1.899  Hectare", text(survey, R.id.cane_area).trim());
        assertEquals("1 1411 Rajpur Plant 120 85 118 86 1.017 Hectare", plot(survey));
        // Previous on the first plot stays on plot 1.
        click(survey, R.id.previous);
        assertEquals("1 1411 Rajpur Plant 120 85 118 86 1.017 Hectare", plot(survey));

        click(survey, R.id.next);
        assertEquals("2 1412 Rajpur Ratoon 95 60 97 58 0.566 Hectare", plot(survey));
        click(survey, R.id.next);
        // The second Next is at the last plot and has no effect, so plot 3 stays shown.
        click(survey, R.id.next);
        assertEquals("3 1413 Sarai Plant 70 45 72 44 0.316 Hectare", plot(survey));
        click(survey, R.id.previous);
        assertEquals("2 1412 Rajpur Ratoon 95 60 97 58 0.566 Hectare", plot(survey));
    }

    @Test
    public void growerWithoutSurveyGetsTheScreensMessage() {
        // Removing the plots of grower 8 in village 202 from the service gives the screen no
        // survey to show.
        service.set("grower.11.202.8.plots", null);
        Dashboard suresh = addGrower("1", "Gangapur Sugar Mill", "202", "8");
        click(suresh, R.id.cane_survey);
        CaneSurvey none = next(suresh, CaneSurvey.class);
        Dialog dialog = latestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(string(R.string.data_unavailable), ((TextView) dialog.findViewById(R.id.txt_dialog_message)).getText().toString());
        assertFalse(none.findViewById(R.id.bottom_layout).isShown());
        assertFalse(none.findViewById(R.id.upper_layout).isShown());
        // Both paging buttons must be disabled, so neither can step through an empty list.
        assertFalse(none.findViewById(R.id.previous).isEnabled() || none.findViewById(R.id.next).isEnabled());
        dialog.findViewById(R.id.btn_ok).performClick();
        next(none, Dashboard.class);
        // Pressing OK starts the Dashboard and also finishes the survey screen.
        assertTrue(none.isFinishing());
    }

    /**
     * Joins the nine plot fields in screen order (serial, plot number, village, crop type, four
     * dimensions, area) with single spaces.
     */
    private static String plot(CaneSurvey survey) {
        StringBuilder out = new StringBuilder();
        for (int id : new int[]{R.id.et_sno, R.id.et_plotsrno, R.id.et_vill, R.id.et_plant, R.id.et_dim1,
                R.id.et_dim2, R.id.et_dim3, R.id.et_dim4, R.id.et_area}) {
            out.append(' ').append(text(survey, id));
        }
        return out.toString().trim();
    }
}
