/*
 * Exercises the phone-contacts list, contact details and message form of the front activity under
 * Robolectric. start installs PhoneContacts, grants the contacts permission and logs in. It then
 * waits for the hotnumber pref, so the login data is in place before any check. Lists are measured
 * and laid out by hand so their rows exist as child views. Each step waits on adapter counts or
 * visible views rather than on fixed delays.
 */
package com.elravan.gtalkhotdial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.elravan.gtalkhotdial.fragments.ContactDetailsFragment;
import com.elravan.gtalkhotdial.fragments.DialerFragment;
import com.elravan.gtalkhotdial.fragments.PhoneContactsFragment;
import com.elravan.gtalkhotdial.fragments.SendMessageFragment;
import com.valtetro.commonlib.NetHelper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ContactsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private FrontView front;

    /**
     * PhoneContacts.install and the READ_CONTACTS grant come before the front view is built, so
     * the contacts exist when its fragments start.
     */
    private void start(String phone, String password) throws Exception {
        TestSupport.startApiStandIn();
        PhoneContacts.install();
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.READ_CONTACTS);
        TestSupport.loggedIn(app, phone, password);
        front = TestSupport.frontView(app);
        TestSupport.waitFor(() -> !NetHelper.prefs.getString("hotnumber", "").isEmpty());
    }

    /**
     * A RecyclerView creates child rows only after measure and layout, so this sizes it at exactly
     * 480 by 2000. The cast assumes the view passed in is a RecyclerView.
     */
    private RecyclerView laidOut(View list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        return (RecyclerView) list;
    }

    /**
     * Waits until the adapter holds exactly two rows, one per installed person, before returning
     * the list not yet laid out.
     */
    private RecyclerView contactList() throws Exception {
        PhoneContactsFragment contacts = TestSupport.fragment(front, PhoneContactsFragment.class);
        RecyclerView list = (RecyclerView) contacts.getView().findViewById(R.id.recyclerview);
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() == 2);
        return list;
    }

    /**
     * A search matches a name in any case ("CARL") and also a number's digits, each leaving one
     * row. The first back press returns false and clears the search back to two rows. With the
     * search already empty, the next back press returns true.
     */
    @Test
    public void listsContactsPerPersonAndSearchesThem() throws Exception {
        start("447700900123", "secret1");
        RecyclerView list = laidOut(contactList());
        // The first row's second child holds the display name.
        assertEquals("Alice Brown", ((TextView) ((android.view.ViewGroup) list.getChildAt(0)).getChildAt(1)).getText().toString());
        PhoneContactsFragment contacts = TestSupport.fragment(front, PhoneContactsFragment.class);
        EditText search = (EditText) contacts.getView().findViewById(R.id.inputSearch);
        search.setText("CARL");
        assertEquals(1, list.getAdapter().getItemCount());
        search.setText("2071230001");
        assertEquals(1, list.getAdapter().getItemCount());
        assertFalse(contacts.handleBackPressed());
        assertEquals("", search.getText().toString());
        assertEquals(2, list.getAdapter().getItemCount());
        assertTrue(contacts.handleBackPressed());
    }

    /**
     * Opening the first contact shows three detail rows, with the name first and the Work number
     * third. Tapping that number puts +442071230001 into the dial-pad field and leaves the pager
     * on page 1.
     */
    @Test
    public void contactNumberGoesToTheDialPad() throws Exception {
        start("447700900123", "secret1");
        laidOut(contactList()).getChildAt(0).performClick();
        TestSupport.waitFor(() -> TestSupport.fragment(front, ContactDetailsFragment.class) != null);
        RecyclerView details = laidOut(TestSupport.fragment(front, ContactDetailsFragment.class).getView().findViewById(R.id.listMain));
        assertEquals(3, details.getAdapter().getItemCount());
        assertEquals("Alice Brown", ((TextView) details.getChildAt(0).findViewById(R.id.tvName)).getText().toString());
        assertEquals("Work", ((TextView) details.getChildAt(2).findViewById(R.id.contactType)).getText().toString());
        details.getChildAt(2).findViewById(R.id.llNumber).performClick();
        EditText field = (EditText) TestSupport.fragment(front, DialerFragment.class).getView().findViewById(R.id.dialNumField);
        TestSupport.waitFor(() -> "+442071230001".equals(field.getText().toString()));
        assertEquals(1, ((ViewPager) front.findViewById(R.id.viewPager)).getCurrentItem());
    }

    /**
     * Sets the dial field and presses pstar. It then waits until the message fragment exists and
     * its recipient field etTitle is non-empty, showing the number has been carried over.
     */
    private SendMessageFragment messageTo(String number) throws Exception {
        DialerFragment pad = TestSupport.fragment(front, DialerFragment.class);
        ((EditText) pad.getView().findViewById(R.id.dialNumField)).setText(number);
        pad.getView().findViewById(R.id.pstar).performClick();
        TestSupport.waitFor(() -> TestSupport.fragment(front, SendMessageFragment.class) != null
                && ((EditText) TestSupport.fragment(front, SendMessageFragment.class).getView().findViewById(R.id.etTitle)).length() > 0);
        return TestSupport.fragment(front, SendMessageFragment.class);
    }

    /**
     * The To line follows the recipient as it changes. A hot-number destination shows the slot
     * name Mum, a contact number shows the contact's name, and an unmatched number shows Unknown.
     * A successful send reports the number and empties both fields.
     */
    @Test
    public void sentMessageClearsTheFields() throws Exception {
        start("447700900123", "secret1");
        SendMessageFragment message = messageTo("8801711000001");
        View form = message.getView();
        assertEquals("To: Mum", ((TextView) form.findViewById(R.id.txtTo)).getText().toString());
        ((EditText) form.findViewById(R.id.etTitle)).setText("+447700900001");
        assertEquals("To: Alice Brown", ((TextView) form.findViewById(R.id.txtTo)).getText().toString());
        ((EditText) form.findViewById(R.id.etTitle)).setText("4412345");
        assertEquals("To: Unknown", ((TextView) form.findViewById(R.id.txtTo)).getText().toString());
        ((EditText) form.findViewById(R.id.etBody)).setText("See you at six");
        form.findViewById(R.id.btnSendNow).performClick();
        assertEquals("Message sent to 4412345", TestSupport.dialogMessage());
        assertEquals("", ((EditText) form.findViewById(R.id.etTitle)).getText().toString());
        assertEquals("", ((EditText) form.findViewById(R.id.etBody)).getText().toString());
    }

    /**
     * The form is opened with an empty dial field and a recipient is typed. Idling the main looper
     * for one second leaves the typed text untouched, so nothing delayed overwrites it.
     */
    @Test
    public void typedRecipientStaysWhenNoneWasPending() throws Exception {
        start("447700900123", "secret1");
        TestSupport.fragment(front, DialerFragment.class).getView().findViewById(R.id.pstar).performClick();
        TestSupport.waitFor(() -> TestSupport.fragment(front, SendMessageFragment.class) != null
                && TestSupport.fragment(front, SendMessageFragment.class).getView() != null);
        EditText to = (EditText) TestSupport.fragment(front, SendMessageFragment.class).getView().findViewById(R.id.etTitle);
        to.setText("4412345");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("4412345", to.getText().toString());
    }

    /**
     * The AU account is refused for lack of balance, and both the recipient and the body keep
     * their text.
     */
    @Test
    public void refusedMessageKeepsTheText() throws Exception {
        start("61400000333", "secret3");
        View form = messageTo("61400000999").getView();
        ((EditText) form.findViewById(R.id.etBody)).setText("Call me");
        form.findViewById(R.id.btnSendNow).performClick();
        assertEquals("Insufficient balance to send a message", TestSupport.dialogMessage());
        assertEquals("Call me", ((EditText) form.findViewById(R.id.etBody)).getText().toString());
        assertEquals("61400000999", ((EditText) form.findViewById(R.id.etTitle)).getText().toString());
    }
}
