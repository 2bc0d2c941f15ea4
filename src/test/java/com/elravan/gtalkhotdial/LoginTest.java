/*
 * Checks the login screen against the API used by the tests. setUp writes an accepted agreement
 * and country index 2 into preferences before any activity exists. login() opens LoginActivity,
 * waits for the country spinner and dial code to load, types the credentials and clicks login,
 * leaving the outcome to the caller. One test follows a successful login into the saved account
 * preferences and into FrontView's ten hot numbers. The other expects the server's error message
 * and nothing saved.
 */
package com.elravan.gtalkhotdial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.valtetro.commonlib.NetHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        TestSupport.startApiStandIn();
        // Constructed before preferences are touched, since the next line writes through
        // NetHelper.prefsEditor.
        new NetHelper(app);
        NetHelper.prefsEditor.putBoolean("agreementChecked", true).putInt("country", 2).commit();
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.READ_CONTACTS);
    }

    /**
     * The country list and dial code load after the activity is set up, so the method waits for
     * four countries and "+44" before typing. Typing earlier could submit a number without its
     * dial code.
     */
    private LoginActivity login(String mobile, String password) throws Exception {
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        final Spinner countries = (Spinner) login.findViewById(R.id.spnCountry);
        TestSupport.waitFor(() -> countries.getAdapter() != null && countries.getAdapter().getCount() == 4);
        assertEquals(2, countries.getSelectedItemPosition());
        TestSupport.waitFor(() -> "+44".equals(((TextView) login.findViewById(R.id.tvDialCode)).getText().toString()));
        ((EditText) login.findViewById(R.id.etMobileNo)).setText(mobile);
        ((EditText) login.findViewById(R.id.etPassword)).setText(password);
        login.findViewById(R.id.btn_login).performClick();
        return login;
    }

    @Test
    public void loginSavesTheAccountAndOpensItsHotNumbers() throws Exception {
        // The mobile number is typed with a space. The saved lphone is the dial code followed by
        // the digits alone: "44" plus "7700900123" gives "447700900123".
        final LoginActivity login = login("7700 900123", "secret1");
        TestSupport.waitFor(login::isFinishing);
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(FrontView.class.getName(), next.getComponent().getClassName());
        assertTrue(NetHelper.prefs.getBoolean("loggedIn", false));
        assertEquals("447700900123", NetHelper.prefs.getString("lphone", ""));
        assertEquals("442031234567", NetHelper.prefs.getString("accessNumber", ""));
        assertEquals(10, NetHelper.prefs.getInt("hotNumberCount", 0));
        assertEquals("UK", NetHelper.prefs.getString("countrycode", ""));

        // FrontView is built from the intent the login actually started, as a real launch would
        // do.
        FrontView front = Robolectric.buildActivity(FrontView.class, next).setup().get();
        final RecyclerView list = (RecyclerView) front.findViewById(R.id.listCallHistory);
        TestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 10);
    }

    @Test
    public void wrongPasswordShowsTheServersMessageAndStays() throws Exception {
        // The caller does not wait: login() returns after the click, and the dialog message is
        // read straight away.
        LoginActivity login = login("7700900123", "wrong");
        assertEquals("Invalid password", TestSupport.dialogMessage());
        assertFalse(login.isFinishing());
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(NetHelper.prefs.getBoolean("loggedIn", false));
    }
}
