/*
 * Checks both ways FrontView can start. With no login, FrontView finishes and hands over to
 * LoginActivity, whose agreement dialog either closes the login screen or records acceptance. With
 * stored login prefs, it builds the toolbar, the drawer and a four-page pager restored to the
 * saved tab. The tests share preferences through NetHelper's static prefs, so the second test
 * creates a NetHelper before writing to them.
 */
package com.elravan.gtalkhotdial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.valtetro.commonlib.NetHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void loggedOutStartOpensLoginWithTheAgreement() {
        FrontView front = Robolectric.buildActivity(FrontView.class).setup().get();
        Intent next = shadowOf(front).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(front.isFinishing());

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        Dialog agreement = ShadowDialog.getLatestDialog();
        assertTrue(agreement.isShowing());
        // Declining the agreement finishes the login screen rather than leaving it open behind the
        // dialog.
        agreement.findViewById(R.id.btn_hup).performClick();
        assertTrue(login.isFinishing());

        // A fresh login screen is built from the same intent because the first has finished;
        // acceptance was never stored, so the latest dialog is the agreement again.
        login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_answer).performClick();
        // Accepting is what persists agreementChecked, and the login form's button is then
        // present.
        assertTrue(NetHelper.prefs.getBoolean("agreementChecked", false));
        assertNotNull(login.findViewById(R.id.btn_login));
    }

    @Test
    public void loggedInStartShowsToolbarDrawerAndTabs() {
        new NetHelper(app);
        // Tab index 2 is stored so the pager must reopen on it, checked below as the current item.
        NetHelper.prefsEditor.putBoolean("loggedIn", true).putInt("lasttab", 2).commit();
        ActivityController<FrontView> controller = Robolectric.buildActivity(FrontView.class).setup();
        // Runs work FrontView posted during setup before its views are inspected.
        shadowOf(Looper.getMainLooper()).idle();
        FrontView front = controller.get();
        assertEquals("GTalk HotDial", ((TextView) front.findViewById(R.id.txtAppName)).getText().toString());
        assertNotNull(front.findViewById(R.id.fragment_drawer));
        ViewPager pager = (ViewPager) front.findViewById(R.id.viewPager);
        assertEquals(4, pager.getAdapter().getCount());
        assertEquals(2, pager.getCurrentItem());
        assertEquals(4, front.tabItems.size());
        assertNotNull(front.getSupportActionBar());
    }
}
