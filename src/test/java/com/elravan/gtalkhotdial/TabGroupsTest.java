package com.elravan.gtalkhotdial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.valtetro.commonlib.NetHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The older tab groups, each started as its tab host starts it, with their child screens. */
@RunWith(RobolectricTestRunner.class)
public class TabGroupsTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        TestSupport.startApiStandIn();
        TestSupport.allowTabGroups(app);
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.CALL_PHONE);
        new NetHelper(app);
    }

    private static Activity child(TabGroupActivity group, String id) {
        return group.getLocalActivityManager().getActivity(id);
    }

    private static void loggedIn() {
        NetHelper.prefsEditor.putBoolean("loggedIn", true).putString("userName", "15551230001")
                .putString("userPass", "secret2").putString("accessNumber", "18005550199").commit();
    }

    @Test
    public void loggedOutTheDialTabLogsInAndShowsTheDialPad() throws Exception {
        TabGroup1Activity group = TestSupport.inTab(TabGroup1Activity.class);
        HotNumber login = (HotNumber) child(group, "HotNumber");
        ((EditText) login.findViewById(R.id.userName)).setText("555-123-0001");
        ((EditText) login.findViewById(R.id.password)).setText("secret2");
        login.findViewById(R.id.submitLogin).performClick();
        TestSupport.waitFor(() -> child(group, "Dial") != null);
        assertEquals("15551230001", NetHelper.prefs.getString("userName", ""));
        assertEquals("18005550199", NetHelper.prefs.getString("accessNumber", ""));
        assertTrue(NetHelper.prefs.getString("hotnumber", "").contains("<name>Home</name>"));
    }

    @Test
    public void dialPadCallsThroughTheAccessNumber() throws Exception {
        loggedIn();
        Dial dial = (Dial) child(TestSupport.inTab(TabGroup1Activity.class), "Dial");
        ((EditText) dial.findViewById(R.id.dialNumField)).setText("8801711000001");
        dial.findViewById(R.id.makeCall).performClick();
        Intent call = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:18005550199,8801711000001#", call.getData().toString());
    }

    @Test
    public void contactsTabSearchesAndOpensAContactsNumbers() throws Exception {
        PhoneContacts.install();
        loggedIn();
        TabGroup2Activity group = TestSupport.inTab(TabGroup2Activity.class);
        Main contacts = (Main) child(group, "Main");
        ListView list = (ListView) contacts.findViewById(R.id.listContact);
        assertEquals(2, list.getAdapter().getCount());
        ((EditText) contacts.findViewById(R.id.searchTxt)).setText("zz");
        TestSupport.waitFor(() -> list.getAdapter().getCount() == 0);
        assertEquals(View.VISIBLE, contacts.findViewById(R.id.noResultShow).getVisibility());
        ((EditText) contacts.findViewById(R.id.searchTxt)).setText("alice");
        TestSupport.waitFor(() -> list.getAdapter().getCount() == 1);
        list.performItemClick(null, 0, 0);
        Second numbers = (Second) child(group, "Second");
        assertEquals("Alice Brown", ((TextView) numbers.findViewById(R.id.textView1)).getText().toString());
        assertEquals(2, ((ListView) numbers.findViewById(R.id.numberList)).getAdapter().getCount());
    }

    @Test
    public void menuBalanceShowsTheAccountsBalance() throws Exception {
        loggedIn();
        TabGroup1Activity group = TestSupport.inTab(TabGroup1Activity.class);
        shadowOf(group).clickMenuItem(R.id.balance);
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.txtMsg) != null);
        assertEquals("$3.00", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txtMsg)).getText().toString());
    }

    @Test
    public void menuHelpOpensTheAboutPage() throws Exception {
        loggedIn();
        shadowOf(TestSupport.inTab(TabGroup1Activity.class)).clickMenuItem(R.id.help);
        assertEquals(ExpandableListHelp.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
