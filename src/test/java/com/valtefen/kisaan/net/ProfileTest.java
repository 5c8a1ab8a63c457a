/*
 * Checks the profile screen reached from the Dashboard: every label and value line for the fixture
 * grower, the masked account number, the cane area with its unit, and the way back. The second
 * test switches the app to Hindi from the main screen and starts the app again. It then expects
 * the name, father, village and state fields in Hindi, while the bank name stays as stored.
 */
package com.valtefen.kisaan.net;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.e.ganna.net.R;
import com.valtefen.kisaan.net.view.Dashboard;
import com.valtefen.kisaan.net.view.Profile;

import org.junit.Test;

public class ProfileTest extends AppTestBase {

    /**
     * Each field reads as its label resource, then " : ", then the value. The label is taken from
     * the screen itself, so it follows the screen's current locale.
     */
    private static void assertField(Activity screen, int id, int label, String value) {
        assertEquals(screen.getString(label) + " : " + value, text(screen, id));
    }

    @Test
    public void showsTheGrowersProfileAndGoesBackToTheDashboard() {
        Dashboard dash = addRamSingh();
        click(dash, R.id.profile);
        Profile profile = next(dash, Profile.class);
        assertEquals(string(R.string.act_bonding), text(profile, R.id.header_add));
        assertEquals("Ram Singh s/o Shyam Singh", text(profile, R.id.farmerData));
        assertField(profile, R.id.profile_name, R.string.dash_name, "Ram Singh");
        assertField(profile, R.id.profile_father, R.string.dash_father, "Shyam Singh");
        assertField(profile, R.id.profile_village, R.string.dash_village, "Rajpur");
        assertField(profile, R.id.profile_factory, R.string.dash_factory, "Gangapur Sugar Mill");
        assertField(profile, R.id.profile_centre, R.string.dash_centre, "Rajpur Centre");
        assertField(profile, R.id.profile_mobile, R.string.dash_mobile, "9876543217");
        assertField(profile, R.id.profile_bank, R.string.dash_bank, "State Bank of India");
        // The account number is expected with asterisks between the shown digits.
        assertField(profile, R.id.profile_account, R.string.dash_account, "3*2*5*7*9*2");
        // The cane area keeps three decimals and is followed by the hectare unit string.
        assertField(profile, R.id.profile_cane_area, R.string.dash_cane_area, "1.899 " + string(R.string.hectare));
        click(profile, R.id.back);
        Dashboard back = next(profile, Dashboard.class);
        assertField(back, R.id.grower_name, R.string.dash_name, "Ram Singh");
    }

    @Test
    public void showsTheHindiFieldsInHindi() {
        Dashboard dash = addRamSingh();
        // The grower picture leads to the main screen, where the Hindi radio button is chosen.
        // Choosing it starts the main screen again.
        click(dash, R.id.kisaan_pic);
        MainActivity main = next(dash, MainActivity.class);
        click(main, R.id.rb_hindi);
        next(main, MainActivity.class);
        // startApp launches the app afresh, so the Dashboard and the profile are built under the
        // new language.
        Dashboard reopened = (Dashboard) startApp();
        click(reopened, R.id.profile);
        Profile profile = next(reopened, Profile.class);
        assertEquals("राम सिंह s/o श्याम सिंह", text(profile, R.id.farmerData));
        assertField(profile, R.id.profile_name, R.string.dash_name, "राम सिंह");
        assertField(profile, R.id.profile_father, R.string.dash_father, "श्याम सिंह");
        assertField(profile, R.id.profile_village, R.string.dash_village, "राजपुर");
        assertField(profile, R.id.profile_state, R.string.dash_state, "उत्तर प्रदेश");
        assertField(profile, R.id.profile_bank, R.string.dash_bank, "State Bank of India");
        // The system back action must return to the Dashboard too, just as the back button does in
        // the first test.
        profile.onBackPressed();
        next(profile, Dashboard.class);
    }
}
