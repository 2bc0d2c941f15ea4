package com.valtetro.commonlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.design.widget.TextInputLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.elravan.gtalkhotdial.HotDialHelper;
import com.elravan.gtalkhotdial.R;
import com.elravan.gtalkhotdial.TestSupport;
import com.sun.net.httpserver.HttpServer;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LibraryTest {

    /** A plain BaseActivity, as the app's screens extend it. */
    public static class HostActivity extends BaseActivity {
        @Override
        public void onInit(Bundle savedInstanceState) {
        }

        @Override
        public void onBroadcastReceived(Intent intent) {
        }
    }

    private HttpServer server;
    private String lastMethod;
    private String lastQuery;
    private String lastBody;

    @Before
    public void startServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/echo", exchange -> {
            lastMethod = exchange.getRequestMethod();
            lastQuery = exchange.getRequestURI().getRawQuery();
            try (InputStream in = exchange.getRequestBody()) {
                lastBody = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
            byte[] reply = "{\"status\":\"1\",\"msg\":\"done\"}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, reply.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply);
            }
        });
        server.createContext("/empty", exchange -> exchange.sendResponseHeaders(404, -1));
        server.start();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/echo";
    }

    @Test
    public void fetchUrlSendsGetAndPostParamsAndReportsFailure() {
        NetHelper helper = new NetHelper(RuntimeEnvironment.getApplication());
        HashMap<String, String> params = new HashMap<>();
        params.put("srv", "getBalance");
        params.put("to", "a b&c");

        String reply = helper.fetchUrl(url(), false, params);
        assertEquals("1", helper.getJsonValue(reply, "status"));
        assertEquals("GET", lastMethod);
        assertTrue(lastQuery.contains("srv=getBalance"));
        assertTrue(lastQuery.contains("to=a+b%26c"));

        reply = helper.fetchUrl(url(), true, params);
        assertEquals("done", helper.getJsonValue(reply, "msg"));
        assertEquals("POST", lastMethod);
        assertTrue(lastBody.contains("to=a+b%26c"));

        assertEquals("error", helper.fetchUrl(url().replace("/echo", "/empty"), false));
        server.stop(0);
        assertEquals("error", helper.fetchUrl(url(), true, params));
    }

    @Test
    public void aesCipherRoundTripsWithTheAppKeys() throws Exception {
        AesCipher byDefaultKey = new AesCipher("YOUR_AES_KEY_16B", "YOUR_AES_IV_16CH");
        String hex = AesCipher.bytesToHex(byDefaultKey.encrypt("447700900123"));
        assertTrue(hex.matches("[0-9a-f]{32}"));
        assertEquals("447700900123", new String(new AesCipher("YOUR_AES_KEY_16B", "YOUR_AES_IV_16CH").decrypt(hex)));

        AesCipher byPhoneKey = new AesCipher("4477009001233210", "YOUR_AES_IV_16CH");
        String pass = AesCipher.bytesToHex(byPhoneKey.encrypt("secret"));
        assertFalse(pass.equals(AesCipher.bytesToHex(byDefaultKey.encrypt("secret"))));
        assertEquals("secret", new String(byPhoneKey.decrypt(pass)));

        NetHelper helper = new NetHelper(RuntimeEnvironment.getApplication());
        helper.cipher = null;
        assertEquals("", helper.encrypt("447700900123"));
    }

    @Test
    public void encryptedRequestSendsItsFieldsOnlyEncrypted() throws Exception {
        TestSupport.forgetSingletons();
        HostActivity activity = Robolectric.buildActivity(HostActivity.class).setup().get();
        HashMap<String, String> params = new HashMap<>();
        params.put("srv", "getBalance");
        HotDialHelper.getInstance(activity).requestHotDial(url(), true, params, null, activity);
        TestSupport.waitFor(() -> lastBody != null);
        assertTrue(lastBody, lastBody.matches("data=([0-9a-f]{32})+"));
        assertEquals("", HotDialHelper.encryptWithKey(activity, "1234567", "secret"));
    }

    @Test
    public void autoDismissedMessageLeavesALaterDialogOpen() {
        HostActivity activity = Robolectric.buildActivity(HostActivity.class).setup().get();
        activity.showDialogFull("Saved", false, "", "Ok", true, null, null, null, "");
        activity.showDialogFull("Delete it?", true, "Yes", "No", false, null, null, null, "");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
        assertTrue(activity.messageDialog.isShowing());
    }

    private FormManager form(HostActivity activity) {
        View view = LayoutInflater.from(activity).inflate(R.layout.fragment_fragment_add_edit_hot_speed_number, null);
        activity.setContentView(view);
        return new FormManager((ViewGroup) view.findViewById(R.id.root), activity.appHelper, false);
    }

    @Test
    public void formRefusesAnEmptyMandatoryFieldAndSendsAFilledOne() {
        HostActivity activity = Robolectric.buildActivity(HostActivity.class).setup().get();
        FormManager formManager = form(activity);
        ((EditText) activity.findViewById(R.id.etKey)).setText("3");
        ((EditText) activity.findViewById(R.id.etPhone)).setText("15551234567");

        FormResult refused = formManager.validate();
        assertFalse(refused.valid);
        assertFalse(refused.ready);
        TextInputLayout nameHolder = (TextInputLayout) activity.findViewById(R.id.tilName);
        assertEquals("Name is required", String.valueOf(nameHolder.getError()));
        assertNull(((TextInputLayout) activity.findViewById(R.id.tilPhone)).getError());

        ((EditText) activity.findViewById(R.id.etName)).setText("Mum");
        FormResult result = formManager.validate();
        assertTrue(result.valid);
        assertNull(nameHolder.getError());
        assertEquals("3", result.values.get("key"));
        assertEquals("Mum", result.values.get("name"));
        assertEquals("15551234567", result.values.get("destinationNumber"));

        formManager.serviceUrl = "";
        ApiRequest request = ApiRequest.create(url(), activity.appHelper, true);
        request.addParams(result.values);
        assertTrue(request.execute(true).isSuccess());
        assertTrue(lastBody.contains("name=Mum"));
        assertTrue(lastBody.contains("destinationNumber=15551234567"));
    }

    @Test
    public void contextPopupHandsBackTheChosenItem() {
        HostActivity activity = Robolectric.buildActivity(HostActivity.class).setup().get();
        final ListItem[] chosen = new ListItem[1];
        final boolean[] none = new boolean[1];
        ArrayList<ListItem> items = new ArrayList<>();
        items.add(new ListItem(1, "Edit", R.drawable.ic_down, 0));
        items.add(new ListItem(2, "Delete", R.drawable.ic_down, R.color.black));
        items.add(new ListItem(3, "Text", 0, 0));
        activity.showListDialog("Mum", items, new ContextPopupDialog.SelectionCallback() {
            @Override
            public void onItemSelected(ListItem item) {
                chosen[0] = item;
            }

            @Override
            public void onNoSelection() {
                none[0] = true;
            }
        }, false);
        shadowOf(Looper.getMainLooper()).idle();
        android.support.v7.widget.RecyclerView list = (android.support.v7.widget.RecyclerView) activity.alertDialog.findViewById(R.id.popupItemList);
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        ContextMenuAdapter.ContextMenuViewHolder first = (ContextMenuAdapter.ContextMenuViewHolder) list.getChildViewHolder(list.getChildAt(0));
        assertEquals(View.VISIBLE, first.itemIcon.getVisibility());
        list.getAdapter().onBindViewHolder(first, 2); // a recycled row takes the item without an icon
        assertEquals(View.GONE, first.itemIcon.getVisibility());
        View second = list.getChildAt(1);
        assertNotNull(second);
        second.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Delete", chosen[0].getText());
        assertFalse(none[0]);
        assertFalse(activity.alertDialog.isShowing());
    }
}
