/*
 * Taps drawer menu rows of the front activity and checks what each one opens: the text-log and
 * recharge pages in a web-view dialog, balance messages, the expanding help list with its
 * customer-care call, the about text, logout, and the back-key behaviour. start logs in, waits for
 * the hotnumber pref and keeps the drawer fragment. Dialogs opened from the drawer are looked up
 * in the drawer's child fragment manager under the tag "dialog".
 */
package com.elravan.gtalkhotdial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.elravan.gtalkhotdial.fragments.AboutDialogFragment;
import com.elravan.gtalkhotdial.fragments.HelpFragment;
import com.elravan.gtalkhotdial.fragments.WebViewDialogFragment;
import com.valtetro.commonlib.NetHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class DrawerTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private FrontView front;
    private Fragment drawer;

    /**
     * Can be called more than once in a test. Each call builds a new front view and replaces front
     * and drawer, so later taps act on the newest login.
     */
    private void start(String phone, String password) throws Exception {
        TestSupport.startApiStandIn();
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.CALL_PHONE);
        TestSupport.loggedIn(app, phone, password);
        front = TestSupport.frontView(app);
        TestSupport.waitFor(() -> !NetHelper.prefs.getString("hotnumber", "").isEmpty());
        drawer = front.getSupportFragmentManager().findFragmentById(R.id.fragment_drawer);
    }

    /**
     * Sized 480 by 4000 so every row is created as a child view before the rows are searched.
     */
    private RecyclerView layOut(View list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        return (RecyclerView) list;
    }

    /**
     * Clicks every row whose txtMenuName equals item. An item with no match clicks nothing, and
     * the wait or dialog check that follows is what fails.
     */
    private void tap(String item) {
        RecyclerView menu = layOut(drawer.getView().findViewById(R.id.listMain));
        for (int i = 0; i < menu.getChildCount(); i++) {
            View row = menu.getChildAt(i);
            if (((TextView) row.findViewById(R.id.txtMenuName)).getText().toString().equals(item)) row.performClick();
        }
    }

    /**
     * Waits until the fragment tagged "dialog" is of the wanted type and its view exists, so
     * callers can read views from it straight away.
     */
    private <T extends DialogFragment> T shown(Class<T> type) throws Exception {
        TestSupport.waitFor(() -> type.isInstance(drawer.getChildFragmentManager().findFragmentByTag("dialog"))
                && drawer.getChildFragmentManager().findFragmentByTag("dialog").getView() != null);
        return type.cast(drawer.getChildFragmentManager().findFragmentByTag("dialog"));
    }

    /**
     * Returns the last URL the notice WebView was asked to load.
     */
    private String pageOf(WebViewDialogFragment web) {
        return shadowOf((WebView) web.getView().findViewById(R.id.wbNotice)).getLastLoadedUrl();
    }

    /**
     * The Text Log page URL carries a token, and fetching that URL returns a page containing "Text
     * log".
     */
    @Test
    public void textLogOpensThePageOfTheToken() throws Exception {
        start("447700900123", "secret1");
        tap("Text Log");
        String page = pageOf(shown(WebViewDialogFragment.class));
        assertTrue(page, page.startsWith("https://www.voiceline.example/pages/smslog?token="));
        assertTrue(new NetHelper(app).fetchUrl(page, false).contains("Text log"));
    }

    /**
     * Three accounts cover three balance cases. $12.50 shows the plain message. $3.00 adds a
     * recharge offer, and accepting it opens the recharge page. -12.00 also gets the longer
     * message. A wrong password shows the server's error text instead.
     */
    @Test
    public void balanceShowsAndALowOneOffersARecharge() throws Exception {
        start("447700900123", "secret1");
        tap("Balance");
        assertEquals("Your Current Balance : $12.50", TestSupport.dialogMessage());

        start("15551230001", "secret2");
        tap("Balance");
        assertTrue(TestSupport.dialogMessage().startsWith("Your Current Balance : $3.00."));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_answer).performClick();
        String page = pageOf(shown(WebViewDialogFragment.class));
        assertTrue(page, page.startsWith("https://www.sampledialer.example/pages/recharge?token="));

        start("61400000333", "secret3");
        tap("Balance");
        assertTrue(TestSupport.dialogMessage().startsWith("Your Current Balance : $-12.00."));

        start("15551230001", "wrong");
        tap("Balance");
        assertEquals("Invalid password", TestSupport.dialogMessage());
    }

    /**
     * The FAQ starts with 18 rows, and tapping the first question inserts its answer at row 1,
     * giving 19. Tapping row 2, the second question, keeps the count at 19. The first answer
     * closes, the second question moves to row 1, and its answer sits at row 2, so only one answer
     * is open at a time.
     */
    @Test
    public void helpExpandsOneAnswerAtATimeAndCallsCustomerCare() throws Exception {
        start("447700900123", "secret1");
        tap("Help");
        HelpFragment help = shown(HelpFragment.class);
        RecyclerView faq = (RecyclerView) help.getView().findViewById(R.id.recyclerview);
        TestSupport.waitFor(() -> faq.getAdapter().getItemCount() == 18);
        layOut(faq).getChildAt(0).performClick();
        assertEquals(19, faq.getAdapter().getItemCount());
        assertEquals(app.getString(R.string.a_what_is_hot_dial), ((TextView) layOut(faq).getChildAt(1).findViewById(R.id.userName)).getText().toString());
        faq.getChildAt(2).performClick();
        assertEquals(19, faq.getAdapter().getItemCount());
        assertEquals(app.getString(R.string.a_how_to_use), ((TextView) layOut(faq).getChildAt(2).findViewById(R.id.userName)).getText().toString());

        // The customer-care number is shown, and tapping its icon starts ACTION_CALL to that
        // number at once, with no confirmation dialog.
        assertEquals("442031234500", ((TextView) help.getView().findViewById(R.id.tvCustomerCare)).getText().toString());
        help.getView().findViewById(R.id.ivCallCustomerCare).performClick();
        Intent call = shadowOf(front).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:442031234500", call.getDataString());
    }

    @Test
    public void aboutShowsTheVersion() throws Exception {
        start("447700900123", "secret1");
        tap("About");
        AboutDialogFragment about = shown(AboutDialogFragment.class);
        assertTrue(((TextView) about.getView().findViewById(R.id.tv_about)).getText().toString().startsWith("GTalk HotDial version 2.24"));
    }

    /**
     * Accepting the logout prompt sets loggedIn to false and userPass to empty, starts
     * LoginActivity and finishes the front view. The default "x" makes the check fail if userPass
     * was removed instead of emptied.
     */
    @Test
    public void logOutClearsTheLoginAndOpensLogin() throws Exception {
        start("447700900123", "secret1");
        tap("Log Out");
        assertEquals("Do your really want to logout", TestSupport.dialogMessage());
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_answer).performClick();
        assertFalse(NetHelper.prefs.getBoolean("loggedIn", true));
        assertEquals("", NetHelper.prefs.getString("userPass", "x"));
        assertEquals(LoginActivity.class.getName(), shadowOf(front).getNextStartedActivity().getComponent().getClassName());
        assertTrue(front.isFinishing());
    }

    /**
     * With the drawer open, the first back press only closes it, showing no exit dialog and not
     * finishing. The second press asks to exit, and accepting finishes the activity.
     */
    @Test
    public void backClosesTheDrawerFirstThenAsksToExit() throws Exception {
        start("447700900123", "secret1");
        DrawerLayout layout = (DrawerLayout) front.findViewById(R.id.drawer);
        layout.openDrawer(front.findViewById(R.id.fragment_drawer), false);
        front.onBackPressed();
        // the drawer slides shut as frames are drawn
        android.graphics.Canvas frame = new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(480, 800, android.graphics.Bitmap.Config.ARGB_8888));
        TestSupport.waitFor(() -> {
            front.getWindow().getDecorView().draw(frame);
            return !layout.isDrawerOpen(front.findViewById(R.id.fragment_drawer));
        });
        assertFalse(front.isFinishing());
        // Either no dialog was ever made or the latest one is hidden, so the first back press did
        // not ask to exit.
        assertTrue(ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
        front.onBackPressed();
        assertEquals("Do you really want to exit? ", TestSupport.dialogMessage());
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_answer).performClick();
        assertTrue(front.isFinishing());
    }
}
