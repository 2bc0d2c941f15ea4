/*
 * Checks how Main handles an ACTION_DIAL intent according to prefs written through NetHelper. When
 * logged in with an access number, it starts an ACTION_CALL, opens FrontView, posts one
 * notification and finishes. With an empty access number it shows a toast instead, then opens
 * FrontView and finishes. When logged out it opens FrontView without finishing, and with setting
 * false it opens Setting. A second test checks that the menu-key receiver is unregistered on pause
 * and registered again on resume.
 */
package com.elravan.gtalkhotdial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.valtetro.commonlib.NetHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DialInterceptTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * setup runs create, start and resume, so each call returns a fresh Main that has already
     * acted on the dial intent.
     */
    private Main dial(String number) {
        return Robolectric.buildActivity(Main.class, new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number))).setup().get();
    }

    @Test
    public void dialledNumberGoesThroughTheAccessNumber() {
        // Built first so that NetHelper.prefsEditor, used on the next line, is set for this
        // application.
        new NetHelper(app);
        NetHelper.prefsEditor.putBoolean("loggedIn", true).putString("accessNumber", "442031234567").commit();
        Main main = dial("8801711000001");
        Intent call = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // Access number 442031234567 and number 8801711000001 give
        // "tel:442031234567,8801711000001#": the access number, a comma, the dialled number and a
        // trailing '#'.
        assertEquals("tel:442031234567,8801711000001#", call.getDataString());
        assertEquals(FrontView.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertEquals(1, shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).size());
        assertTrue(main.isFinishing());

        NetHelper.prefsEditor.putString("accessNumber", "").commit();
        main = dial("8801711000001");
        assertEquals("Access Number Empty ", ShadowToast.getTextOfLatestToast());
        assertEquals(FrontView.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());

        NetHelper.prefsEditor.putBoolean("loggedIn", false).commit();
        main = dial("8801711000001");
        assertEquals(FrontView.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertFalse(main.isFinishing());

        // With setting false, Main opens Setting instead of FrontView.
        NetHelper.prefsEditor.putBoolean("setting", false).commit();
        main = dial("8801711000001");
        assertEquals(Setting.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void menuKeyReceiverComesBackAfterAPause() {
        new NetHelper(app);
        Intent menuKey = new Intent(app.getString(R.string.actionmenupress));
        // After pause, no receiver may match the menu-press action; after resume, exactly one
        // must.
        ActivityController<Main> main = Robolectric.buildActivity(Main.class).setup();
        main.pause();
        assertTrue(shadowOf(app).getReceiversForIntent(menuKey).isEmpty());
        main.resume();
        assertEquals(1, shadowOf(app).getReceiversForIntent(menuKey).size());
    }
}
