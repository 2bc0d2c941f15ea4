package com.valtetro.voip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.elravan.gtalkhotdial.R;
import com.valtetro.commonlib.NetHelper;

import java.lang.reflect.Field;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class VoipTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final ArrayList<Intent> received = new ArrayList<>();

    private void listen(int action) {
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent);
            }
        }, new IntentFilter(app.getString(action)));
    }

    private Intent last(int action) {
        Intent found = null;
        for (Intent intent : received) {
            if (intent.getAction().equals(app.getString(action))) found = intent;
        }
        return found;
    }

    private ServiceController<GplexVoip> startService(String password) {
        new NetHelper(app);
        NetHelper.prefsEditor.putString("user_name", "447700900123").putString("auth_id", "447700900123")
                .putString("password", password).commit();
        ServiceController<GplexVoip> controller = Robolectric.buildService(GplexVoip.class);
        controller.create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    @After
    public void forgetCallLog() throws Exception {
        Field instance = CallLogDbHelper.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @Test
    public void serviceRegistersTheAccountThroughTheEngine() {
        listen(R.string.registrationaction);
        listen(R.string.balanceaction);
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
        GplexVoip service = startService("regmd5").get();
        assertTrue(service.registered);
        Intent registration = last(R.string.registrationaction);
        assertTrue(registration.getBooleanExtra("status", false));
        assertEquals("Registered as 447700900123", registration.getStringExtra("msg"));
        assertTrue(last(R.string.balanceaction).getStringExtra("msg").startsWith("447700900123: "));
    }

    @Test
    public void engineRefusesAnAccountWithoutPassword() {
        listen(R.string.registrationaction);
        GplexVoip service = startService("").get();
        assertFalse(service.registered);
        assertFalse(last(R.string.registrationaction).getBooleanExtra("status", true));
        assertTrue(service.registrationMessage.startsWith("Registration refused"));
    }

    @Test
    public void callScreenDialsControlsAndHangsUp() {
        ShadowLog.stream = null;
        GplexVoip service = startService("regmd5").get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, GplexVoip.class), service.onBind(null));
        listen(R.string.balanceaction);

        Intent intent = new Intent(app, CommonCallControl.class).putExtra("dialnum", "15551234567");
        ActivityController<CommonCallControl> controller = Robolectric.buildActivity(CommonCallControl.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        CommonCallControl screen = controller.get();
        assertNotNull("in-call layout shown on 200", screen.findViewById(R.id.chronometer));
        assertEquals("15551234567", ((TextView) screen.findViewById(R.id.txtNumber)).getText().toString());

        boolean muted = GplexVoip.getMute();
        screen.findViewById(R.id.linMute).performClick();
        assertEquals(!muted, GplexVoip.getMute());
        screen.findViewById(R.id.linMute).performClick();
        assertEquals(muted, GplexVoip.getMute());
        screen.findViewById(R.id.linSpeaker).performClick();
        assertTrue(service.speakerOn);

        screen.findViewById(R.id.linDial).performClick();
        screen.findViewById(R.id.p5).performClick();
        screen.findViewById(R.id.phash).performClick();
        assertEquals("5#", ((EditText) screen.findViewById(R.id.txtShowNumber)).getText().toString());
        boolean dtmf = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.msg.equals("sent dtmf =11")) dtmf = true;
        }
        assertTrue(dtmf);

        received.clear();
        screen.findViewById(R.id.btnHangup).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Duration : 00:00:00", ((TextView) screen.findViewById(R.id.textView1)).getText().toString());
        assertNotNull("balance asked at call end", last(R.string.balanceaction));

        shadowOf(app).declareComponentUnbindable(new ComponentName(app, GplexVoip.class));
        CommonCallControl unbound = Robolectric.buildActivity(CommonCallControl.class, intent).setup().get();
        unbound.findViewById(R.id.btnHangup).performClick();
        assertTrue(unbound.isFinishing());
    }

    @Test
    public void callLogListsNewestFirstUnderDateHeadersAndKeepsFifty() {
        CallLogDbHelper db = CallLogDbHelper.getInstance(app, app.getString(R.string.db_name), 1);
        long day = 24L * 3600 * 1000;
        long start = 1_700_000_000_000L;
        db.insertCall(new CallLogEntry("Mum", "111", start, CallType.dialledCall, "0800"), "acc");
        db.insertCall(new CallLogEntry("Dad", "222", start + 60_000, CallType.dialledCall, "0800"), "acc");
        db.insertCall(new CallLogEntry("Bob", "333", start + day, CallType.dialledCall, "0800"), "acc");
        db.insertCall(new CallLogEntry("Other", "444", start, CallType.dialledCall, "0800"), "other");

        for (int pass = 0; pass < 2; pass++) {
            ArrayList<CallLogEntry> log = db.getCallLog("acc");
            assertEquals(4, log.size());
            assertEquals("Bob", log.get(0).getName());
            assertEquals(CallType.date, log.get(1).getType());
            assertEquals("Dad", log.get(2).getName());
            assertEquals("Mum", log.get(3).getName());
        }

        for (int i = 0; i < 60; i++) {
            db.trimCallLog("acc");
            db.insertCall(new CallLogEntry("n" + i, "5" + i, start + day, CallType.dialledCall, "0800"), "acc");
        }
        ArrayList<CallLogEntry> log = db.getCallLog("acc");
        assertEquals(1, db.getCallLog("other").size());
        assertEquals(50, log.size());
        assertEquals("n59", log.get(0).getName());
        assertEquals("n10", log.get(49).getName());
    }
}
