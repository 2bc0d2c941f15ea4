/*
 * Drives calls end to end under Robolectric after TestSupport.startApiStandIn. Each test logs in
 * with a phone, password and country and waits until the access number is stored. It then taps
 * hot-number rows, dial-pad keys or call-log rows. Each check looks at the confirmation dialog
 * text, the ACTION_CALL intent the front activity starts, and what ends up in NetHelper.prefs
 * (lastno, exception_sim, countrycode). Permissions, the SIM country and subscriber id, and
 * phone-state broadcasts are all set through Robolectric shadows, so no real telephony is
 * involved.
 */
package com.elravan.gtalkhotdial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.elravan.gtalkhotdial.adapters.CallLogAdapter;
import com.elravan.gtalkhotdial.fragments.CallHistoryFragment;
import com.elravan.gtalkhotdial.fragments.DialerFragment;
import com.elravan.gtalkhotdial.fragments.HotNumbersFragment;
import com.valtetro.commonlib.NetHelper;
import com.valtetro.commonlib.ResponseData;
import com.valtetro.voip.CallLogEntry;
import com.valtetro.voip.CallType;

import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class CallingTest {

    /**
     * The two permissions a call needs. They are granted together in start, or later in a test,
     * and passed as the permission array to onRequestPermissionsResult.
     */
    private static final String[] CALL = {Manifest.permission.CALL_PHONE, Manifest.permission.READ_PHONE_STATE};
    private final Application app = RuntimeEnvironment.getApplication();
    private FrontView front;

    /**
     * Permissions and the SIM country are set before the front view is built, so the activity sees
     * them as it starts. countrycode is written after TestSupport.loggedIn, so that value is the
     * one in prefs. The final wait for a non-empty accessNumber holds every test until the login
     * data has arrived.
     */
    private void start(String phone, String password, String country, boolean grantCall) throws Exception {
        TestSupport.startApiStandIn();
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET);
        if (grantCall) shadowOf(app).grantPermissions(CALL);
        // The SIM country is lower-cased, e.g. "UK" becomes "uk", while the countrycode pref keeps
        // the caller's form.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimCountryIso(country.toLowerCase());
        TestSupport.loggedIn(app, phone, password);
        NetHelper.prefsEditor.putString("countrycode", country).commit();
        front = TestSupport.frontView(app);
        TestSupport.waitFor(() -> !NetHelper.prefs.getString("accessNumber", "").isEmpty());
    }

    /**
     * Waits for at least one row, then lays the list out at 480 by 4000 pixels so the RecyclerView
     * creates its child views. Without measure and layout, getChildCount would be 0 and nothing
     * would be tapped. Every row whose tvSerial text equals serial is clicked, so an unknown
     * serial clicks nothing.
     */
    private void tapHotNumber(String serial) throws Exception {
        HotNumbersFragment hot = TestSupport.fragment(front, HotNumbersFragment.class);
        RecyclerView list = (RecyclerView) hot.getView().findViewById(R.id.listCallHistory);
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() > 0);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (((TextView) row.findViewById(R.id.tvSerial)).getText().toString().equals(serial)) row.performClick();
        }
    }

    /**
     * Checks the latest dialog's message, then presses its btn_answer to accept.
     */
    private void confirm(String message) throws Exception {
        assertEquals(message, TestSupport.dialogMessage());
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_answer).performClick();
    }

    /**
     * Drains every queued started activity and fails if any is ACTION_CALL. The queue is empty
     * afterwards, so a later assertCalled sees only newer intents.
     */
    private void assertNoCall() {
        for (Intent started = shadowOf(front).getNextStartedActivity(); started != null; started = shadowOf(front).getNextStartedActivity()) {
            assertTrue(!Intent.ACTION_CALL.equals(started.getAction()));
        }
    }

    /**
     * Waits for each next started activity and skips non-call intents, up to 100 times, until an
     * ACTION_CALL appears. It then checks that the data is exactly "tel:" plus number. If 100
     * intents pass without a call, the assertEquals on the action fails.
     */
    private void assertCalled(String number) throws Exception {
        Intent call = null;
        for (int i = 0; i < 100 && (call == null || !Intent.ACTION_CALL.equals(call.getAction())); i++) {
            TestSupport.waitFor(() -> shadowOf(front).peekNextStartedActivity() != null);
            call = shadowOf(front).getNextStartedActivity();
        }
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:" + number, call.getDataString());
    }

    /**
     * Hot number 1 of the UK account confirms, dials its access number, and stores the
     * destination, not the access number, as lastno.
     */
    @Test
    public void hotNumberCallAsksThenDialsItsAccessNumber() throws Exception {
        start("447700900123", "secret1", "UK", true);
        tapHotNumber("1");
        confirm("Call 8801711000001 through access number 442031234601");
        assertCalled("442031234601");
        assertEquals("8801711000001", NetHelper.prefs.getString("lastno", ""));
    }

    @Test
    public void callIsRetriedOnceThePermissionIsGranted() throws Exception {
        // Without the call permissions, a confirmed call requests them with code 2 and starts
        // nothing. Granting them and replaying the result with that code completes the call.
        start("447700900123", "secret1", "UK", false);
        tapHotNumber("2");
        confirm("Call 8801711000002 through access number 442031234602");
        assertEquals(2, shadowOf(front).getLastRequestedPermission().requestCode);
        assertNoCall();
        shadowOf(app).grantPermissions(CALL);
        front.onRequestPermissionsResult(2, CALL, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertCalled("442031234602");
    }

    @Test
    public void foreignSimAsksOnceAndTheTickedBoxLetsItCall() throws Exception {
        // Here the SIM says us while the account's countrycode says UK, so a mismatch dialog
        // follows the usual confirmation. Ticking chkConfirmation and accepting stores the
        // subscriber id as exception_sim but still places no call. The next attempt from the same
        // SIM skips the mismatch prompt and dials.
        start("447700900123", "secret1", "US", true);
        // Overrides the US value that start wrote, so the SIM and the account countries differ.
        NetHelper.prefsEditor.putString("countrycode", "UK").commit();
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSubscriberId("310150123456789");
        tapHotNumber("1");
        confirm("Call 8801711000001 through access number 442031234601");
        assertTrue(TestSupport.dialogMessage().startsWith("This mobile sim does not match"));
        ((android.widget.CheckBox) ShadowDialog.getLatestDialog().findViewById(R.id.chkConfirmation)).setChecked(true);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_answer).performClick();
        assertEquals("310150123456789", NetHelper.prefs.getString("exception_sim", ""));
        assertNoCall();
        tapHotNumber("1");
        confirm("Call 8801711000001 through access number 442031234601");
        assertCalled("442031234601");
    }

    /**
     * Clicks one key per character. '*' and '#' map to pstars and phash, and digits map to the ids
     * named p0 to p9, looked up by name, e.g. '7' to R.id.p7. An empty string clicks nothing and
     * just returns the fragment.
     */
    private DialerFragment dialPad(String digits) {
        DialerFragment pad = TestSupport.fragment(front, DialerFragment.class);
        for (char c : digits.toCharArray()) {
            int id = c == '*' ? R.id.pstars : c == '#' ? R.id.phash : app.getResources().getIdentifier("p" + c, "id", app.getPackageName());
            pad.getView().findViewById(id).performClick();
        }
        return pad;
    }

    /**
     * The AU account's number is entered on the pad and pstar1 is pressed. The call is confirmed,
     * but the server answers with an insufficient-balance message and no call intent is started.
     */
    @Test
    public void serverRefusesAnUnverifiedDialAndNoCallFollows() throws Exception {
        start("61400000333", "secret3", "AU", true);
        DialerFragment pad = dialPad("6140000077");
        pad.getView().findViewById(R.id.pstar1).performClick();
        confirm("Call 6140000077 through access number 61280000333");
        assertEquals("Insufficient balance to call 6140000077", TestSupport.dialogMessage());
        assertNoCall();
    }

    /**
     * Idles the main looper after broadcasting, so registered receivers have run before the next
     * step.
     */
    private void phoneState(Intent intent) {
        app.sendBroadcast(intent);
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /**
     * An outgoing call to the access number, followed by OFFHOOK and then IDLE, completes a call.
     * The call log must then hold one row that shows the destination, the hot-number name, and the
     * Today heading.
     */
    @Test
    public void endedCallIsSavedAndListedInTheCallLog() throws Exception {
        start("447700900123", "secret1", "UK", true);
        tapHotNumber("1");
        confirm("Call 8801711000001 through access number 442031234601");
        assertCalled("442031234601");
        phoneState(new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, "442031234601"));
        phoneState(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra("state", TelephonyManager.EXTRA_STATE_OFFHOOK));
        phoneState(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra("state", TelephonyManager.EXTRA_STATE_IDLE));

        CallHistoryFragment log = TestSupport.fragment(front, CallHistoryFragment.class);
        RecyclerView list = (RecyclerView) log.getView().findViewById(R.id.listCallHistory);
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() == 1);
        // Passing 0 for both specs means UNSPECIFIED with size 0; layout then fixes the list at
        // 480 by 800.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        View row = list.getChildAt(0);
        assertEquals("Mum", ((TextView) row.findViewById(R.id.tvContactName)).getText().toString());
        assertEquals("8801711000001", ((TextView) row.findViewById(R.id.tvNumber)).getText().toString());
        assertEquals("Today", ((TextView) log.getView().findViewById(R.id.tvCallHistoryHead)).getText().toString());
        CallLogAdapter adapter = (CallLogAdapter) list.getAdapter();
        // An entry with an empty name is appended straight to the adapter's items and bound into
        // the existing row as position 1. This checks that the name view is cleared rather than
        // still showing "Mum". Binding position 0 again restores the row before it is tapped.
        HashMap<String, Object> unnamed = new HashMap<>();
        unnamed.put("data", new CallLogEntry("", "8801711000009", System.currentTimeMillis(), CallType.dialledCall, "442031234601"));
        adapter.items.add(new ResponseData(unnamed, true));
        adapter.onBindViewHolder(list.getChildViewHolder(row), 1); // the row recycled for a call without a name
        assertEquals("", ((TextView) row.findViewById(R.id.tvContactName)).getText().toString());
        adapter.onBindViewHolder(list.getChildViewHolder(row), 0);

        // Tapping a log row calls the same destination again through the access number.
        row.findViewById(R.id.linRowRoot).performClick();
        confirm("Call 8801711000001 through access number 442031234601");
        assertCalled("442031234601");

        // callRecord is cleared first, so the assertion sees only the record that receiveCall
        // creates.
        front.callRecord = null;
        front.receiveCall("8801711000009", "Ann", false, "442031234567");
        assertEquals(CallType.receivedCall, front.callRecord.getType());
    }

    @Test
    public void dialPadInsertsAtTheCursorUpToFifteenAndDeletes() throws Exception {
        // Typing with the cursor at 1 inserts after the first digit and moves the cursor past it.
        // px1 deletes the character before the cursor, e.g. "19234" with the cursor at 2 becomes
        // "1234". Eighteen more keys stop at 15 characters, and a long press on px1 clears the
        // field.
        start("447700900123", "secret1", "UK", true);
        DialerFragment pad = dialPad("1234");
        EditText field = (EditText) pad.getView().findViewById(R.id.dialNumField);
        field.setSelection(1);
        dialPad("9");
        assertEquals("19234", field.getText().toString());
        assertEquals(2, field.getSelectionStart());
        pad.getView().findViewById(R.id.px1).performClick();
        assertEquals("1234", field.getText().toString());
        dialPad("5678901234567890*#");
        assertEquals(15, field.length());
        pad.getView().findViewById(R.id.px1).performLongClick();
        assertEquals("", field.getText().toString());
    }

    /**
     * With lastno stored and an empty field, the first call-key press only fills the field with
     * lastno. The second press starts the call confirmation through the account's access number.
     */
    @Test
    public void callKeyWithAnEmptyFieldRedialsTheLastNumber() throws Exception {
        start("447700900123", "secret1", "UK", true);
        NetHelper.prefsEditor.putString("lastno", "8801711000005").commit();
        DialerFragment pad = dialPad("");
        pad.getView().findViewById(R.id.pstar1).performClick();
        EditText field = (EditText) pad.getView().findViewById(R.id.dialNumField);
        assertEquals("8801711000005", field.getText().toString());
        pad.getView().findViewById(R.id.pstar1).performClick();
        confirm("Call 8801711000005 through access number 442031234567");
    }
}
