/*
 * Drives the older ActivityGroup-based tabs end to end against the local API server. Each test
 * stores login prefs and starts a tab group through TestSupport.inTab. It then reaches child
 * screens by their LocalActivityManager ids and checks views, saved preferences and the intents
 * the app starts. Responses arrive on background threads, so checks that need them poll with
 * TestSupport.waitFor, which also advances the main looper. The row helpers force a fixed layout
 * on a ListView so its rows exist as child views before a test reads or clicks them.
 */
package com.elravan.gtalkhotdial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.valtetro.commonlib.NetHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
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
        // The order matters: singletons are cleared first, the tab-group workarounds must be in
        // place before any group starts a child, and NetHelper is created so its static prefs and
        // editor exist before tests write them.
        TestSupport.startApiStandIn();
        TestSupport.allowTabGroups(app);
        // Granted up front because the tests make network requests and place calls.
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.CALL_PHONE);
        new NetHelper(app);
    }

    private static Activity child(TabGroupActivity group, String id) {
        // Returns null until the group has started a child under that id, which is what the
        // waitFor conditions below poll.
        return group.getLocalActivityManager().getActivity(id);
    }

    private static void loggedIn() {
        // Writes credentials and the access number directly, so the groups open their logged-in
        // screens without a login round trip.
        NetHelper.prefsEditor.putBoolean("loggedIn", true).putString("userName", "15551230001")
                .putString("userPass", "secret2").putString("accessNumber", "18005550199").commit();
    }

    @Test
    public void loggedOutTheDialTabLogsInAndShowsTheDialPad() throws Exception {
        // Logged out, the dial tab's group shows its login child under the id HotNumber.
        TabGroup1Activity group = TestSupport.inTab(TabGroup1Activity.class);
        HotNumber login = (HotNumber) child(group, "HotNumber");
        ((EditText) login.findViewById(R.id.userName)).setText("555-123-0001");
        ((EditText) login.findViewById(R.id.password)).setText("secret2");
        // The checks below show the typed 555-123-0001 saved as 15551230001, with the access
        // number and the hot-number XML taken from the login response.
        login.findViewById(R.id.submitLogin).performClick();
        // Login finishes on a background request; the Dial child appearing marks that the group
        // has swapped screens.
        TestSupport.waitFor(() -> child(group, "Dial") != null);
        assertEquals("15551230001", NetHelper.prefs.getString("userName", ""));
        assertEquals("18005550199", NetHelper.prefs.getString("accessNumber", ""));
        assertTrue(NetHelper.prefs.getString("hotnumber", "").contains("<name>Home</name>"));
    }

    @Test
    public void dialPadCallsThroughTheAccessNumber() throws Exception {
        loggedIn();
        // chNum preloads the dial field, as the first check shows, before the test types its own
        // number.
        NetHelper.prefsEditor.putString("chNum", "8801711000009").commit();
        Dial dial = (Dial) child(TestSupport.inTab(TabGroup1Activity.class), "Dial");
        assertEquals("8801711000009", ((EditText) dial.findViewById(R.id.dialNumField)).getText().toString());
        ((EditText) dial.findViewById(R.id.dialNumField)).setText("8801711000001");
        dial.findViewById(R.id.makeCall).performClick();
        Intent call = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The data is tel:, the access number, a comma, the dialled number and #, e.g.
        // tel:18005550199,8801711000001#; in a tel URI the comma is a dialler pause.
        assertEquals("tel:18005550199,8801711000001#", call.getData().toString());
    }

    @Test
    public void contactsTabSearchesAndOpensAContactsNumbers() throws Exception {
        // Contacts are installed before the group starts, so its first query already returns the
        // two rows checked below.
        PhoneContacts.install();
        loggedIn();
        TabGroup2Activity group = TestSupport.inTab(TabGroup2Activity.class);
        Main contacts = (Main) child(group, "Main");
        ListView list = (ListView) contacts.findViewById(R.id.listContact);
        assertEquals(2, list.getAdapter().getCount());
        ((EditText) contacts.findViewById(R.id.searchTxt)).setText("zz");
        // Filtering is asynchronous, so the count is polled; zz matches nothing, and the no-result
        // view becomes visible.
        TestSupport.waitFor(() -> list.getAdapter().getCount() == 0);
        assertEquals(View.VISIBLE, contacts.findViewById(R.id.noResultShow).getVisibility());
        ((EditText) contacts.findViewById(R.id.searchTxt)).setText("alice");
        TestSupport.waitFor(() -> list.getAdapter().getCount() == 1);
        // Clicking the only match opens the Second child for that contact inside the same group.
        list.performItemClick(null, 0, 0);
        Second numbers = (Second) child(group, "Second");
        assertEquals("Alice Brown", ((TextView) numbers.findViewById(R.id.textView1)).getText().toString());
        assertEquals(2, ((ListView) numbers.findViewById(R.id.numberList)).getAdapter().getCount());

        // Second also works on its own, built from name and contactid extras, and lists the same
        // two numbers without a group.
        Second alone = Robolectric.buildActivity(Second.class, new Intent().putExtra("name", "Alice Brown").putExtra("contactid", "1")).setup().get();
        assertEquals(2, ((ListView) alone.findViewById(R.id.numberList)).getAdapter().getCount());
    }

    @Test
    public void menuBalanceShowsTheAccountsBalance() throws Exception {
        loggedIn();
        TabGroup1Activity group = TestSupport.inTab(TabGroup1Activity.class);
        // clickMenuItem calls the group's options-item handling with the balance id; the amount
        // arrives from the server and is shown in a dialog.
        shadowOf(group).clickMenuItem(R.id.balance);
        // A dialog counts only once its txtMsg view exists, which the balance message needs.
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.txtMsg) != null);
        assertEquals("$3.00", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txtMsg)).getText().toString());
    }

    @Test
    public void menuHelpOpensTheAboutPage() throws Exception {
        loggedIn();
        shadowOf(TestSupport.inTab(TabGroup1Activity.class)).clickMenuItem(R.id.help);
        // Help leaves the tab and starts the expandable help screen as its own activity.
        assertEquals(ExpandableListHelp.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    /** The hot-number tab of the stand-in's account 4, once its first sync has shown the list. */
    private HotNumberList hotNumberList() throws Exception {
        // Account 4's credentials are stored in plain form; the list is ready once its adapter
        // holds ten rows, the count the tests below rely on.
        NetHelper.prefsEditor.putBoolean("loggedIn", true).putString("userName", "447700900444").putString("userPass", "secret4").commit();
        TabGroup3Activity group = TestSupport.inTab(TabGroup3Activity.class);
        HotNumberList list = (HotNumberList) child(group, "HotNumberList");
        TestSupport.waitFor(() -> ((ListView) list.findViewById(R.id.hotNumberList)).getAdapter().getCount() == 10);
        return list;
    }

    /** The row of the key, laid out as the screen shows it. */
    private static View row(ListView list, String key) {
        // ListView creates child views only for rows that fit, so an exact 480 by 4000 pixel
        // layout makes the early rows exist; a key below the laid-out area ends in "no row".
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        for (int i = 0; i < list.getChildCount(); i++) {
            // Rows are matched by their key text, so a sort changes which child holds a given key.
            if (key.equals(((TextView) list.getChildAt(i).findViewById(R.id.hotNumberKeyCount)).getText().toString())) return list.getChildAt(i);
        }
        throw new AssertionError("no row " + key);
    }

    /** The row at the position, laid out as the screen shows it. */
    private static View row(ListView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        // The child index equals the adapter position only while the first visible position is 0,
        // as it is for these unscrolled lists.
        return list.getChildAt(position);
    }

    private static void click(ListView list, View row) {
        // Passes the row's real adapter position so the item-click listener gets the same
        // arguments as a tap.
        list.performItemClick(row, list.getPositionForView(row), 0);
    }

    @Test
    public void hotNumberTabListsSlotsSpeedDialsAndSearches() throws Exception {
        HotNumberList list = hotNumberList();
        ListView hot = (ListView) list.findViewById(R.id.hotNumberList);
        assertEquals("Ann", ((TextView) row(hot, "1").findViewById(R.id.hotNumberName)).getText().toString());
        // Slot 10 holds no hot number, so its name reads Empty.
        assertEquals("Empty", ((TextView) row(hot, "10").findViewById(R.id.hotNumberName)).getText().toString());
        list.findViewById(R.id.nameSort).performClick();
        String[] names = new String[3];
        for (int i = 0; i < 3; i++) names[i] = ((TextView) row(hot, i).findViewById(R.id.hotNumberName)).getText().toString();
        // After the name sort the first three names ascend strictly and none is Empty, so filled
        // slots sort ahead of empty ones.
        assertTrue(names[0].compareTo(names[1]) < 0 && names[1].compareTo(names[2]) < 0 && !names[2].equals("Empty"));
        // The chosen sort is saved, 1 for the name sort; the key sort then puts slot 1 back first.
        assertEquals(1, NetHelper.prefs.getInt("sort", 0));
        list.findViewById(R.id.keySort).performClick();
        assertEquals("1", ((TextView) row(hot, 0).findViewById(R.id.hotNumberKeyCount)).getText().toString());
        LocalActivityManager tabs = ((TabGroup3Activity) list.getParent()).getLocalActivityManager();
        // A pause and resume of the group's children must leave exactly one receiver for the
        // menu-press action, not one per resume.
        tabs.dispatchPause(false);
        tabs.dispatchResume();
        assertEquals(1, shadowOf(app).getReceiversForIntent(new Intent(app.getString(R.string.actionmenupress))).size());
        list.findViewById(R.id.btnSpeedDial).performClick();
        ListView speed = (ListView) list.findViewById(R.id.speedList);
        // The speed-dial list opens in its own frame and is searched by key the same way as the
        // hot list.
        assertEquals(View.VISIBLE, list.findViewById(R.id.frmSpeedList).getVisibility());
        assertEquals(89, speed.getAdapter().getCount());
        assertEquals("Cab", ((TextView) row(speed, "11").findViewById(R.id.hotNumberName)).getText().toString());
        list.findViewById(R.id.doSearch).performClick();
        ((EditText) list.findViewById(R.id.etSearch)).setText("ann");
        // Typing ann filters both adapters at once: one hot-number row matches and no speed-dial
        // row does.
        assertEquals(1, hot.getAdapter().getCount());
        assertEquals(0, speed.getAdapter().getCount());
    }

    @Test
    public void anEmptySlotAddsAHotNumberThroughTheForm() throws Exception {
        HotNumberList list = hotNumberList();
        TabGroup3Activity group = (TabGroup3Activity) list.getParent();
        ListView hot = (ListView) list.findViewById(R.id.hotNumberList);
        // Slot 3 is empty; clicking it asks for confirmation, and the answer button opens the
        // SetHotNumber child with that position filled in.
        click(hot, row(hot, "3"));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_answer).performClick();
        SetHotNumber form = (SetHotNumber) child(group, "SetHotNumber");
        assertEquals("3", ((TextView) form.findViewById(R.id.txtHotnumberPos)).getText().toString());
        PhoneContacts.install();
        // The result handler is called directly with a contact URI and request code 1, as a
        // contact picker would return; the form then copies that contact's name.
        form.onActivityResult(1, Activity.RESULT_OK, new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "1")));
        assertEquals("Alice Brown", ((EditText) form.findViewById(R.id.setName)).getText().toString());
        ((EditText) form.findViewById(R.id.setName)).setText("Dee");
        ((EditText) form.findViewById(R.id.setPhone)).setText("447700900403");
        // Submitting finishes the form once its request completes, which waitFor polls.
        form.findViewById(R.id.submitHotNumber).performClick();
        TestSupport.waitFor(form::isFinishing);
        group.finishFromChild(form); // Robolectric's finish() only marks a child; the platform's hands it to its group
        // The list child is looked up again after the form has gone, and slot 3 now shows the name
        // typed into the form.
        ListView shown = (ListView) child(group, "HotNumberList").findViewById(R.id.hotNumberList);
        assertEquals("Dee", ((TextView) row(shown, "3").findViewById(R.id.hotNumberName)).getText().toString());
    }

    @Test
    public void longPressDeletesAHotNumber() throws Exception {
        HotNumberList list = hotNumberList();
        ListView hot = (ListView) list.findViewById(R.id.hotNumberList);
        // Opens the row's context menu as a long press does; menu item 2 starts the delete, which
        // the answer button confirms.
        hot.showContextMenuForChild(row(hot, "4"));
        android.widget.ListView menu = ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        menu.performItemClick(null, 2, 2);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_answer).performClick();
        // The delete goes through a request, so slot 4 is polled until it reverts to Empty.
        TestSupport.waitFor(() -> "Empty".equals(((TextView) row(hot, "4").findViewById(R.id.hotNumberName)).getText().toString()));
    }

    @Test
    public void swipeRightCallsSwipeLeftTexts() throws Exception {
        HotNumberList list = hotNumberList();
        ListView hot = (ListView) list.findViewById(R.id.hotNumberList);
        View ann = row(hot, "1");
        // Down at x=10 and up at x=300 on the same y is a 290-pixel swipe to the right; the next
        // click on the row then places a call.
        hot.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 10, 20, 0));
        hot.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 50, android.view.MotionEvent.ACTION_UP, 300, 20, 0));
        click(hot, ann);
        Intent call = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The swipe call dials the slot's number directly, with no access-number prefix, unlike
        // the dial pad.
        assertEquals("tel:442031234401", call.getData().toString());
        // The reversed coordinates swipe left, and the following click opens SendSms addressed to
        // the slot's number.
        hot.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 300, 20, 0));
        hot.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 50, android.view.MotionEvent.ACTION_UP, 10, 20, 0));
        click(hot, ann);
        Intent text = shadowOf(app).getNextStartedActivity();
        assertEquals(SendSms.class.getName(), text.getComponent().getClassName());
        assertEquals("447700900401", text.getStringExtra("to"));
    }

    /** The older call log of account 1 with a call of today and one of two days ago. */
    private CallLog callLog() {
        NetHelper.prefsEditor.putString("userName", "447700900123").putString("accessNumber", "442031234567").commit();
        // One call is 2 * 86400000 ms, two days, old and one is from now, so the log shows two day
        // sections with Today first.
        String[][] calls = {{"919812300005", "Bob", String.valueOf(System.currentTimeMillis() - 2 * 86400000L)},
                {"8801711000001", "Mum", String.valueOf(System.currentTimeMillis())}};
        for (String[] call : calls) {
            java.util.HashMap<String, String> record = new java.util.HashMap<>();
            record.put("uid", "447700900123");
            record.put("did", "442031234567");
            record.put("type", "0");
            record.put("duration", "65");
            record.put("number", call[0]);
            record.put("name", call[1]);
            record.put("date", call[2]);
            // Each record goes through the app's own saveCallLog before the CallLog screen reads
            // the log.
            new VoipCaller(app).saveCallLog(record);
        }
        // CallLog runs directly as the tab's activity, not inside a group.
        return TestSupport.inTab(CallLog.class);
    }

    @Test
    public void callLogListsByDayAndRedialsThroughTheAccessNumber() throws Exception {
        CallLog log = callLog();
        ListView list = (ListView) log.findViewById(R.id.section_list_view);
        View today = row(list, 0);
        assertEquals("Today", ((TextView) today.findViewById(R.id.example_text_view)).getText().toString());
        // The second row, two days old, starts its own section, so its header shows too.
        assertEquals(View.VISIBLE, row(list, 1).findViewById(R.id.example_text_view).getVisibility());
        // The 65-second duration renders as 00:01:05, the fourth space-separated field of txtTime.
        assertEquals("00:01:05", ((TextView) today.findViewById(R.id.txtTime)).getText().toString().split(" +")[3]);
        click(list, today);
        assertEquals("Do you want to Call 8801711000001  through access number 442031234567?",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txtMsg)).getText().toString());
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_answer).performClick();
        // A redial from the log ends without the trailing # that the dial pad adds.
        assertEquals("tel:442031234567,8801711000001", shadowOf(app).getNextStartedActivity().getData().toString());
    }

    @Test
    public void callLogLongPressDeletesARecordOrTextsItsNumber() throws Exception {
        CallLog log = callLog();
        ListView list = (ListView) log.findViewById(R.id.section_list_view);
        list.showContextMenuForChild(row(list, 0));
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        Intent text = shadowOf(app).getNextStartedActivity();
        assertEquals(SendSms.class.getName(), text.getComponent().getClassName());
        assertEquals("8801711000001", text.getStringExtra("to"));
        list.showContextMenuForChild(row(list, 0));
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        assertEquals("1 record deleted ", ShadowToast.getTextOfLatestToast());
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Bob", ((TextView) row(list, 0).findViewById(R.id.txtName)).getText().toString());
    }
}
