/*
 * Covers the app's services. Turning on the VoIP switch of a logged-in FrontView stores
 * credentials, starts and binds the voip service, and shows registration state. The Firebase
 * services handle push messages and token refresh. The download service saves an update and the
 * voip service offers to install it. Robolectric does not bind services by itself, so
 * bindableVoipService pairs the service's binder with its component name before the switch asks to
 * bind.
 */
package com.elravan.gtalkhotdial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.valtetro.commonlib.DownloadService;
import com.valtetro.commonlib.NetHelper;
import com.valtetro.voip.CommonCallControl;
import com.valtetro.voip.GplexVoip;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class VoipModeTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** Android's part: the service the app binds, started when the app starts it. */
    private ServiceController<GplexVoip> bindableVoipService() {
        ServiceController<GplexVoip> controller = Robolectric.buildService(GplexVoip.class);
        GplexVoip service = controller.create().get();
        // Supplies the binder returned to any bindService for this component; the same created
        // instance is started later, so the bound and started service are one object.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, GplexVoip.class), service.onBind(null));
        return controller;
    }

    @Test
    public void switchOnRegistersShowsOnlineAndCallsThroughVoip() throws Exception {
        TestSupport.startApiStandIn();
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.CALL_PHONE, Manifest.permission.READ_PHONE_STATE);
        TestSupport.loggedIn(app, "447700900123", "secret1");
        FrontView front = TestSupport.frontView(app);
        // regmd comes from the server after login; the switch is flipped only once it exists.
        TestSupport.waitFor(() -> !NetHelper.prefs.getString("regmd", "").isEmpty());

        ServiceController<GplexVoip> voip = bindableVoipService();
        ((MySwitch) front.findViewById(R.id.switch1)).setChecked(true);
        // Checking the switch has already stored the VoIP user name and password, changed the
        // title and shown the registration icon, before the service starts.
        assertEquals("447700900123", NetHelper.prefs.getString("user_name", ""));
        assertEquals("rk447700900123", NetHelper.prefs.getString("password", ""));
        assertEquals("GTalk HotDial Global", ((TextView) front.findViewById(R.id.txtAppName)).getText().toString());
        ImageView icon = (ImageView) front.findViewById(R.id.imgReg);
        assertEquals(View.VISIBLE, icon.getVisibility());
        // The switch asked for a start; startCommand delivers it to the service bound above.
        assertEquals(GplexVoip.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        GplexVoip service = voip.startCommand(0, 1).get();
        // Registration is asynchronous, so the test waits until FrontView holds the bound service
        // and regStatus is saved; the icon then shows the online presence drawable.
        TestSupport.waitFor(() -> front.voipService != null && NetHelper.prefs.getBoolean("regStatus", false));
        assertTrue(service.registered);
        assertEquals(android.R.drawable.presence_online, shadowOf(icon.getDrawable()).getCreatedFromResId());

        // Formatting is stripped: +44 (20) 7946-0011 becomes 442079460011 in the dialnum extra of
        // the call screen.
        front.startVoipCall("+44 (20) 7946-0011");
        Intent call = shadowOf(front).getNextStartedActivity();
        assertEquals(CommonCallControl.class.getName(), call.getComponent().getClassName());
        assertEquals("442079460011", call.getStringExtra("dialnum"));

        ((MySwitch) front.findViewById(R.id.switch1)).setChecked(false);
        assertEquals(View.GONE, icon.getVisibility());
        // Turning the switch off hides the icon and stops the service.
        assertEquals(GplexVoip.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void pushLogsEachDataKeyAndTokenRefreshRuns() {
        ShadowLog.clear();
        // The first push carries two data extras and the second none, so exactly two Key lines are
        // logged across both.
        Intent push = new Intent("com.google.firebase.MESSAGING_EVENT").putExtra("title", "Offer").putExtra("rate", "2c");
        Robolectric.buildService(MyFirebaseMessagingService.class, push).create().startCommand(0, 1);
        Robolectric.buildService(MyFirebaseMessagingService.class, new Intent("com.google.firebase.MESSAGING_EVENT")).create().startCommand(0, 2);
        int keys = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MyFirebaseMsgService")) {
            if (item.msg.startsWith("===>Key: ")) keys++;
        }
        assertEquals(2, keys);
        // The first log line for the tag includes the data, rate=2c among it.
        assertTrue(ShadowLog.getLogsForTag("MyFirebaseMsgService").get(0).msg.contains("rate=2c"));

        MyFirebaseInstanceIDService tokens = Robolectric.buildService(MyFirebaseInstanceIDService.class).create().get();
        // onStartCommand is called directly with the token-refresh action; afterwards the
        // service's prefs field is set.
        tokens.onStartCommand(new Intent("com.google.firebase.INSTANCE_ID_EVENT"), 0, 1);
        assertNotNull(tokens.prefs);
    }

    private File downloaded() {
        // The path under external storage where the download service saves the update.
        return new File(Environment.getExternalStorageDirectory() + "/GTalk HotDial/hotdial-update.apk");
    }

    @Test
    public void downloadSavesTheFileAndTheServiceOffersTheInstall() throws Exception {
        TestSupport.startApiStandIn();
        new NetHelper(app);
        ServiceController<GplexVoip> voip = Robolectric.buildService(GplexVoip.class);
        // The voip service is started first because it is what offers the install once the
        // download ends.
        voip.create().startCommand(0, 1);
        Intent download = new Intent(app, DownloadService.class).putExtra("url", "https://www.sampledialer.example/download/hotdial-update.apk");
        // handleIntent runs the download on the test thread, so the file is complete, 65536 bytes,
        // when it returns.
        Robolectric.buildIntentService(DownloadService.class, download).create().handleIntent();
        assertEquals(65536, downloaded().length());
        // The install intent comes from posted work, so the looper is advanced until it appears.
        TestSupport.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue(install.getDataString().endsWith("hotdial-update.apk"));

        // The first file is removed so that the cancelled run's outcome can be seen.
        downloaded().delete();
        // With isCancelled set, the second run leaves no file and starts no install.
        NetHelper.prefsEditor.putBoolean("isCancelled", true).commit();
        Robolectric.buildIntentService(DownloadService.class, download).create().handleIntent();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertFalse(downloaded().exists());
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
