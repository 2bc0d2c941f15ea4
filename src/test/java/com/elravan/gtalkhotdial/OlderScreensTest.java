/*
 * Runs the app's older screens end to end under Robolectric: the access-number picker, the older
 * login, outgoing-call logging, SMS sending, the contact picker and the call screen. next()
 * follows each startActivity by building the activity from the intent that was actually started,
 * and pick() lays a ListView out so that clicking a position has a child view to click.
 * PhoneCallLog and PhoneContacts are registered only in the tests that query those providers.
 * Preferences go through NetHelper, which setUp constructs before any test writes to it.
 */
package com.elravan.gtalkhotdial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.valtetro.commonlib.NetHelper;
import com.valtetro.voip.CallLogDbHelper;
import com.valtetro.voip.CallLogEntry;
import com.valtetro.voip.GplexVoip;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class OlderScreensTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        TestSupport.startApiStandIn();
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.CALL_PHONE);
        new NetHelper(app);
    }

    /**
     * Waits for the intent to be started, checks it names the expected class, and builds that
     * activity from the same intent so its extras carry over.
     */
    private <T extends Activity> T next(Activity from, Class<T> type) throws Exception {
        TestSupport.waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Lays the list out at 480 by 2000 so the row at the given position exists as a child. The
     * position is also passed as the item id.
     */
    private static void pick(ListView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        list.performItemClick(list.getChildAt(position), position, position);
    }

    @Test
    public void accessNumberPickerSavesTheNumberSettingShows() throws Exception {
        // The click walks Setting to Country to City to Number and back to Setting. The number
        // list shows "(212) 555-0101", while Setting shows only the digits "2125550101".
        Setting setting = Robolectric.buildActivity(Setting.class).setup().get();
        setting.findViewById(R.id.SetHotNumber).performClick();
        Country country = next(setting, Country.class);
        pick((ListView) country.findViewById(R.id.countryList), 0);
        City city = next(country, City.class);
        ListView cities = (ListView) city.findViewById(R.id.uCityList);
        assertEquals(2, cities.getAdapter().getCount());
        pick(cities, 0);
        Number number = next(city, Number.class);
        ListView numbers = (ListView) number.findViewById(R.id.uNumList);
        assertEquals("(212) 555-0101", numbers.getAdapter().getItem(1));
        pick(numbers, 1);
        setting = next(number, Setting.class);
        assertEquals("2125550101", ((TextView) setting.findViewById(R.id.txtNumber)).getText().toString());
    }

    @Test
    public void olderLoginRefusesAWrongPasswordAndStoresTheAccount() throws Exception {
        NetHelper.prefsEditor.putBoolean("agreementChecked", true).putInt("country", 2).commit();
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        android.widget.Spinner countries = (android.widget.Spinner) login.findViewById(R.id.countrySet);
        // Waits for four countries and the default code "44" before typing, so the login is sent
        // with the saved country already applied.
        TestSupport.waitFor(() -> countries.getAdapter() != null && countries.getAdapter().getCount() == 4 && "44".equals(login.defaultCountryCode));
        ((EditText) login.findViewById(R.id.userName)).setText("7700900123");
        ((EditText) login.findViewById(R.id.password)).setText("wrong");
        login.findViewById(R.id.submitLogin).performClick();
        TestSupport.waitFor(() -> "Invalid password".equals(ShadowToast.getTextOfLatestToast()));
        ((EditText) login.findViewById(R.id.password)).setText("secret1");
        login.findViewById(R.id.submitLogin).performClick();
        TestSupport.waitFor(login::isFinishing);
        assertEquals(FrontView.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertEquals(true, NetHelper.prefs.getBoolean("loggedIn", false));
        assertEquals("447700900123", NetHelper.prefs.getString("lphone", ""));
        assertEquals("UK", NetHelper.prefs.getString("countrycode", ""));
        assertEquals(10, NetHelper.prefs.getInt("hotNumberCount", 0));
        // The stored userName is the phone number passed through HotDialHelper.encryptValue with
        // the app context, not the plain number.
        assertEquals(HotDialHelper.encryptValue(app, "447700900123"), NetHelper.prefs.getString("userName", ""));

        // replies laid out with indentation
        login.parseCountries("<response>\n <countries>\n  <country><code>UK</code><name>United Kingdom</name><dialcode>44</dialcode></country>\n"
                + "  <country><code>US</code><name>United States</name><dialcode>1</dialcode></country>\n </countries>\n</response>");
        // Whitespace between the indented elements does not add entries: two country elements give
        // a size of 2.
        assertEquals(2, login.countries.size());
        login.parseRegisteredNumbers("<response>\n <login>true</login>\n <regNumbers>\n  <number>15551230001</number>\n  <number>15551230002</number>\n </regNumbers>\n</response>");
        assertEquals(2, login.registeredNumbers.size());
    }

    @Test
    public void outgoingCallThroughTheAccessNumberIsRecordedWhenItEnds() throws Exception {
        // The call recording reads the call log provider, and PhoneCallLog answers with one 65 s
        // call.
        Robolectric.setupContentProvider(PhoneCallLog.class, android.provider.CallLog.AUTHORITY);
        NetHelper.prefsEditor.putString("userName", "447700900123").putString("accessNumber", "442031234567").commit();
        android.telephony.TelephonyManager phone = (android.telephony.TelephonyManager) app.getSystemService(android.content.Context.TELEPHONY_SERVICE);
        CallLogDbHelper db = CallLogDbHelper.getInstance(app, app.getString(R.string.db_name), 1);

        // Only the second call, dialled through the access number in the form "access,target#", is
        // expected in the log. It is stored with the part between the comma and "#" as its number
        // and the access number as its device id. The first call, to an unrelated number, leaves
        // no entry.
        new BPReceiver().onReceive(app, new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, "15550001111"));
        new BPReceiver().onReceive(app, new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, "442031234567,8801711000001#"));
        // Going off-hook and then idle marks the end of the call, and the entry is recorded at
        // that point.
        shadowOf(phone).setCallState(android.telephony.TelephonyManager.CALL_STATE_OFFHOOK);
        shadowOf(phone).setCallState(android.telephony.TelephonyManager.CALL_STATE_IDLE);

        ArrayList<CallLogEntry> log = db.getCallLog("447700900123");
        assertEquals(1, log.size());
        assertEquals("8801711000001", log.get(0).getNumber());
        assertEquals("442031234567", log.get(0).getDeviceId());
        // "65" is the duration PhoneCallLog returns for any queried number.
        assertEquals("65", log.get(0).getDuration());
    }

    @Test
    public void olderSmsScreenSendsThroughTheService() throws Exception {
        NetHelper.prefsEditor.putString("userName", "15551230001").putString("userPass", "secret2").commit();
        SendSms sms = Robolectric.buildActivity(SendSms.class, new Intent(app, SendSms.class).putExtra("to", "15551239999")).setup().get();
        ((EditText) sms.findViewById(R.id.etMessage)).setText("On my way");
        sms.findViewById(R.id.btnSend).performClick();
        // The field is cleared after a successful send.
        TestSupport.waitFor(() -> "Message sent to 15551239999".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("", ((EditText) sms.findViewById(R.id.etMessage)).getText().toString());
    }

    @Test
    public void contactPickerSearchesAndHandsTheContactsNumberBack() throws Exception {
        PhoneContacts.install();
        SendSms sms = Robolectric.buildActivity(SendSms.class).setup().get();
        sms.findViewById(R.id.imgContact).performClick();
        // The SMS screen starts the picker for a result, and the picker is built from that very
        // intent so its result can be handed back.
        Intent asked = shadowOf(sms).getNextStartedActivityForResult().intent;
        ContactsPick picker = Robolectric.buildActivity(ContactsPick.class, asked).setup().get();
        ListView contacts = (ListView) picker.findViewById(R.id.listContact);
        ((EditText) picker.findViewById(R.id.searchTxt)).setText("zz");
        TestSupport.waitFor(() -> contacts.getAdapter().getCount() == 0);
        assertEquals(View.VISIBLE, picker.findViewById(R.id.noResultShow).getVisibility());
        ((EditText) picker.findViewById(R.id.searchTxt)).setText("carl");
        TestSupport.waitFor(() -> contacts.getAdapter().getCount() == 1);
        pick(contacts, 0);
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        // Passes the picker's result back to the SMS screen, which fills the number field with the
        // contact's number, plus sign included.
        shadowOf(sms).receiveResult(asked, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        assertEquals("+15551230077", ((EditText) sms.findViewById(R.id.etNum)).getText().toString());
    }

    @Test
    public void olderCallScreenCallsAndLogsTheCall() throws Exception {
        PhoneContacts.install();
        NetHelper.prefsEditor.putString("userName", "447700900123").putString("accessNumber", "442031234567")
                .putString("user_name", "447700900123").putString("auth_id", "447700900123").putString("password", "rk1").commit();
        // The service is started first and its binder registered, so the call screen's bindService
        // connects to this instance.
        GplexVoip service = Robolectric.buildService(GplexVoip.class).create().startCommand(0, 1).get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, GplexVoip.class), service.onBind(null));

        CommonCallControl call = Robolectric.buildActivity(CommonCallControl.class,
                new Intent(app, CommonCallControl.class).putExtra("dialnum", "8801711000001")).setup().get();
        TestSupport.waitFor(() -> call.findViewById(R.id.chronometer) != null);
        // Mute state is read through a static getter, so the test checks that the click flips
        // whatever value it starts with.
        boolean muted = GplexVoip.getMute();
        call.findViewById(R.id.linMute).performClick();
        assertEquals(!muted, GplexVoip.getMute());
        call.findViewById(R.id.btnHangup).performClick();
        // Hanging up at once shows a zero duration, and the call is still written to the log.
        assertEquals("Duration : 00:00:00", ((TextView) call.findViewById(R.id.textView1)).getText().toString());

        ArrayList<CallLogEntry> log = CallLogDbHelper.getInstance(app, app.getString(R.string.db_name), 1).getCallLog("447700900123");
        assertEquals(1, log.size());
        assertEquals("8801711000001", log.get(0).getNumber());
        assertNotNull(log.get(0).getDeviceId());

        // When the service cannot be bound, hang-up still has to finish the call screen.
        shadowOf(app).declareComponentUnbindable(new ComponentName(app, GplexVoip.class));
        CommonCallControl unbound = Robolectric.buildActivity(CommonCallControl.class,
                new Intent(app, CommonCallControl.class).putExtra("dialnum", "8801711000001")).setup().get();
        unbound.findViewById(R.id.btnHangup).performClick();
        assertTrue(unbound.isFinishing());
    }
}
