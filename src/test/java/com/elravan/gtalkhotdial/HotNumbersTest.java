/*
 * Drives the hot-number list screen of a logged-in master account through Robolectric. setUp opens
 * FrontView and waits until both the saved count and the RecyclerView hold ten slots. rows() lays
 * the list out at a fixed size so that every row view exists, then reads each row as "serial
 * name". row() and openEditor() build on rows() to find a slot and click it. The tests search,
 * sort, delete through the long-press menu and add or refuse a number through the editor form, and
 * each one checks the rows or the dialog text that follows.
 */
package com.elravan.gtalkhotdial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.elravan.gtalkhotdial.fragments.AddEditHotNumberFragment;
import com.elravan.gtalkhotdial.fragments.HotNumbersFragment;
import com.valtetro.commonlib.NetHelper;

import java.util.ArrayList;
import java.util.Comparator;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class HotNumbersTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private FrontView front;
    private HotNumbersFragment hot;
    private RecyclerView list;

    @Before
    public void setUp() throws Exception {
        // Everything up to the frontView call writes the login and the master flag into
        // preferences, so the screen reads them when it is built.
        TestSupport.startApiStandIn();
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET);
        TestSupport.loggedIn(app, "447700900123", "secret1");
        NetHelper.prefsEditor.putBoolean("isMaster", true).commit();
        front = TestSupport.frontView(app);
        hot = TestSupport.fragment(front, HotNumbersFragment.class);
        list = (RecyclerView) hot.getView().findViewById(R.id.listCallHistory);
        // Waits on both conditions because either one can become true before the list actually
        // shows all ten slots.
        TestSupport.waitFor(() -> NetHelper.prefs.getInt("hotNumberCount", 0) == 10 && list.getAdapter().getItemCount() == 10);
    }

    private ArrayList<String> rows() {
        // A RecyclerView creates child views only when it is laid out, and only for the space it
        // is given. A 480 by 4000 box leaves room for all ten rows, so getChildCount covers every
        // slot and not just the first screenful.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        ArrayList<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // Each entry reads like "1 Mum" for a filled slot or "3 add number" for an empty one.
            rows.add(((TextView) row.findViewById(R.id.tvSerial)).getText() + " " + ((TextView) row.findViewById(R.id.tvName)).getText());
        }
        return rows;
    }

    /**
     * Lays the list out again before searching, so the lookup sees the current order, and matches
     * the serial text exactly. An AssertionError fails the test when no row carries that serial.
     */
    private View row(String serial) {
        rows();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (((TextView) row.findViewById(R.id.tvSerial)).getText().toString().equals(serial)) return row;
        }
        throw new AssertionError("no row " + serial);
    }

    @Test
    public void listsTheSlotsAndSearchesThem() throws Exception {
        ArrayList<String> rows = rows();
        assertEquals(10, rows.size());
        assertTrue(rows.contains("1 Mum"));
        assertTrue(rows.contains("3 add number"));
        assertEquals(View.VISIBLE, hot.getView().findViewById(R.id.btnSpeedDial).getVisibility());

        hot.getView().findViewById(R.id.ibSearch).performClick();
        ((EditText) hot.getView().findViewById(R.id.inputSearch)).setText("mum");
        // The search matches names without regard to case, and the next step shows it also matches
        // the stored phone number.
        assertEquals(1, list.getAdapter().getItemCount());
        ((EditText) hot.getView().findViewById(R.id.inputSearch)).setText("8801711000002");
        assertEquals("[2 Office]", rows().toString());
        assertFalse(hot.dismissSearch());
        assertEquals(10, list.getAdapter().getItemCount());

        hot.getView().findViewById(R.id.btnSpeedDial).performClick();
        // After the speed-dial button, the list shows many more items than the ten hot-number
        // slots.
        assertEquals(89, list.getAdapter().getItemCount());
    }

    /** The shown rows in the order chosen: named rows before the empty slots when sorted by name. */
    private ArrayList<String> sorted(boolean byName, boolean ascending) {
        ArrayList<String> expected = new ArrayList<>(rows());
        // The name key is the text after the first space, in lower case. The serial key is parsed
        // as an int, so 10 sorts after 9 rather than after 1 as it would as a string.
        Comparator<String> order = byName ? Comparator.comparing((String r) -> r.substring(r.indexOf(' ') + 1).toLowerCase())
                : Comparator.comparingInt((String r) -> Integer.parseInt(r.split(" ")[0]));
        // The direction is reversed before the empty-slot key is put in front. Because false sorts
        // before true, a descending name sort still lists "add number" rows after every named row.
        if (!ascending) order = order.reversed();
        if (byName) order = Comparator.comparing((String r) -> r.endsWith(" add number")).thenComparing(order);
        expected.sort(order);
        return expected;
    }

    @Test
    public void sortsBySerialAndNameBothWaysAndKeepsTheChoice() throws Exception {
        TextView serial = (TextView) hot.getView().findViewById(R.id.tvSerial);
        TextView name = (TextView) hot.getView().findViewById(R.id.tvName);
        // Clicking the same header twice flips the direction: the first serial click gives
        // ascending order, the second gives descending. The name header then starts at ascending.
        serial.performClick();
        assertEquals("1 Mum", rows().get(0));
        assertEquals(sorted(false, true), rows());
        serial.performClick();
        // In descending serial order, slot 10 comes first, and it is an empty slot.
        assertEquals("10 add number", rows().get(0));
        assertEquals(sorted(false, false), rows());
        name.performClick();
        assertEquals(sorted(true, true), rows());
        name.performClick();
        assertEquals(sorted(true, false), rows());
        ArrayList<String> chosen = rows();

        // A fresh FrontView must show the last sort choice, so the stored order has to survive
        // rebuilding the activity.
        FrontView again = Robolectric.buildActivity(FrontView.class).setup().get();
        HotNumbersFragment kept = TestSupport.fragment(again, HotNumbersFragment.class);
        RecyclerView keptList = (RecyclerView) kept.getView().findViewById(R.id.listCallHistory);
        // rows() reads the field, so the field is pointed at the new list before rows() is called.
        list = keptList;
        TestSupport.waitFor(() -> keptList.getAdapter().getItemCount() == 10);
        assertEquals(chosen, rows());
    }

    @Test
    public void deletesANumberThroughTheLongPressMenu() throws Exception {
        row("5").performLongClick();
        // Runs the main looper's queued work so the menu dialog opened by the long press is
        // showing before its view is looked up.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        RecyclerView menu = (RecyclerView) front.alertDialog.findViewById(R.id.popupItemList);
        // measure(0, 0) measures with an unspecified size, and the layout call then creates the
        // menu's item views so getChildAt works.
        menu.measure(0, 0);
        menu.layout(0, 0, 480, 800);
        assertEquals(3, menu.getAdapter().getItemCount());
        // The third menu item leads to a confirm dialog, and the wait holds until that dialog's
        // answer button exists.
        menu.getChildAt(2).performClick();
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.btn_answer) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_answer).performClick();
        assertEquals("Hot number 5 deleted", TestSupport.dialogMessage());
        // A deleted number turns its slot back into an empty "add number" row instead of removing
        // the row.
        assertTrue(rows().contains("5 add number"));
    }

    /**
     * Needs an empty slot, because clicking one asks whether to add a number. Answering yes opens
     * the editor fragment, and the method waits for its view so the form's fields can be found.
     */
    private AddEditHotNumberFragment openEditor(String serial) throws Exception {
        row(serial).performClick();
        assertEquals("Do you want to add number?", TestSupport.dialogMessage());
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_answer).performClick();
        TestSupport.waitFor(() -> TestSupport.fragment(front, AddEditHotNumberFragment.class) != null
                && TestSupport.fragment(front, AddEditHotNumberFragment.class).getView() != null);
        return TestSupport.fragment(front, AddEditHotNumberFragment.class);
    }

    @Test
    public void addsANumberThroughTheForm() throws Exception {
        AddEditHotNumberFragment editor = openEditor("7");
        View form = editor.getView();
        // The editor arrives with the key field already filled with the clicked slot's serial.
        assertEquals("7", ((EditText) form.findViewById(R.id.etKey)).getText().toString());
        assertEquals(View.VISIBLE, form.findViewById(R.id.chkShare).getVisibility());
        ((EditText) form.findViewById(R.id.etName)).setText("Aunt");
        ((EditText) form.findViewById(R.id.etPhone)).setText("8801711000007");
        form.findViewById(R.id.btn_answer).performClick();
        assertEquals("Hot number 7 saved", TestSupport.dialogMessage());
        ShadowDialog.getLatestDialog().dismiss();
        TestSupport.waitFor(() -> TestSupport.fragment(front, AddEditHotNumberFragment.class) == null);
        // Both references are looked up again after the editor closes, so rows() reads the list
        // that is now on screen.
        hot = TestSupport.fragment(front, HotNumbersFragment.class);
        list = (RecyclerView) hot.getView().findViewById(R.id.listCallHistory);
        TestSupport.waitFor(() -> rows().contains("7 Aunt"));
    }

    @Test
    public void formRefusesAnEmptyName() throws Exception {
        AddEditHotNumberFragment editor = openEditor("8");
        View form = editor.getView();
        ((EditText) form.findViewById(R.id.etPhone)).setText("8801711000008");
        form.findViewById(R.id.btn_answer).performClick();
        // Only the name field reports an error. The phone field stays clear and the same editor
        // stays open.
        assertEquals("Name is required", String.valueOf(((TextInputLayout) form.findViewById(R.id.tilName)).getError()));
        assertNull(((TextInputLayout) form.findViewById(R.id.tilPhone)).getError());
        assertTrue(TestSupport.fragment(front, AddEditHotNumberFragment.class) == editor);
    }
}
