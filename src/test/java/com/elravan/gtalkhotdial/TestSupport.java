/*
 * Helpers the tests share. They start the local API server process at most once per JVM and reset
 * the app's singletons. They supply Robolectric workarounds so ActivityGroup children run, build
 * tab groups and FrontView, and write login prefs. They also poll conditions while advancing the
 * main looper. The static server field holds the one process started; later calls find the port
 * listening and only clear the singletons.
 */
package com.elravan.gtalkhotdial;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.os.Looper;
import android.widget.TextView;

import com.valtetro.commonlib.NetHelper;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** Shared by the tests: the API stand-in process, and waiting for the app's background requests. */
public final class TestSupport {
    /**
     * Set only when this JVM started the server; a shutdown hook destroys it when the JVM exits.
     */
    private static Process server;

    private TestSupport() {
    }

    /** Starts stubs/server/ApiServer.java when nothing listens on 127.0.0.1:443 yet. */
    public static synchronized void startApiStandIn() throws Exception {
        // Runs even when the server is already up, because each test gets a new Application and
        // the singletons must not keep the old one.
        forgetSingletons();
        if (listening()) return;
        // The server is a single source file, launched with the running JVM's own java binary.
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        server = new ProcessBuilder(java, "stubs/server/ApiServer.java", "stubs/server/accounts.properties", "target/stub-server.p12")
                .redirectErrorStream(true).redirectOutput(new File("target/api-stand-in.log")).start();
        Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
        // Waits up to 150 × 200 ms = 30 s for the port to open, and returns either way.
        for (int i = 0; i < 150 && !listening(); i++) Thread.sleep(200);
    }

    private static boolean listening() {
        try (Socket socket = new Socket()) {
            // A 500 ms connect timeout keeps each probe short; any IOException counts as not
            // listening.
            socket.connect(new InetSocketAddress("127.0.0.1", 443), 500);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** Forgets the app's process-wide singletons, which would keep an earlier test's application. */
    public static void forgetSingletons() throws Exception {
        for (Class<?> type : new Class<?>[]{HotDialHelper.class, com.valtetro.voip.CallLogDbHelper.class}) {
            java.lang.reflect.Field instance = type.getDeclaredField("instance");
            instance.setAccessible(true);
            // Clears each class's static instance field; a class without that field throws
            // NoSuchFieldException out of the test.
            instance.set(null, null);
        }
    }

    /**
     * Lets the older screens run as children of their activity groups: the platform's SDK-sandbox check
     * in LocalActivityManager, which Robolectric's package manager can't answer, is switched off, and a
     * child's getParent() answers the group that started it (Robolectric's answers null).
     */
    public static void allowTabGroups(Application app) {
        // Every method of the replacement FeatureFlags proxy answers false, which switches off the
        // sandbox check inside LocalActivityManager.
        ReflectionHelpers.setStaticField(com.android.sdksandbox.flags.Flags.class, "FEATURE_FLAGS", Proxy.newProxyInstance(
                TestSupport.class.getClassLoader(), new Class<?>[]{com.android.sdksandbox.flags.FeatureFlags.class}, (proxy, method, args) -> false));
        app.registerActivityLifecycleCallbacks((Application.ActivityLifecycleCallbacks) Proxy.newProxyInstance(TestSupport.class.getClassLoader(),
                new Class<?>[]{Application.ActivityLifecycleCallbacks.class}, (proxy, method, args) -> {
                    if (method.getName().equals("onActivityPreCreated")) {
                        // mParent is the platform field the group sets when it starts a child;
                        // top-level activities have none and are left unchanged.
                        Activity parent = ReflectionHelpers.getField(args[0], "mParent");
                        if (parent != null) shadowOf((Activity) args[0]).setParent(parent);
                    }
                    // Returns null because every lifecycle callback is void.
                    return null;
                }));
    }

    /** Starts an activity group as a tab host does, and returns it. */
    public static <T extends Activity> T inTab(Class<T> group) {
        ActivityGroup host = org.robolectric.Robolectric.buildActivity(ActivityGroup.class).setup().get();
        // The child's window decor becomes the host's content, as a tab host does with an activity
        // tab; the id "tab" is how it is fetched back.
        host.setContentView(host.getLocalActivityManager().startActivity("tab", new Intent(host, group)).getDecorView());
        return group.cast(host.getLocalActivityManager().getActivity("tab"));
    }

    /** Logged-in prefs for an account of the API stand-in, as the login stores them; the hot list is fetched on first show. */
    public static void loggedIn(Context context, String phone, String password) {
        new NetHelper(context);
        // Unlike the plain prefs in TabGroupsTest, the user name and password are stored encrypted
        // as the login stores them, and reloadHotnos makes the hot list load when it is first
        // shown.
        NetHelper.prefsEditor.putBoolean("loggedIn", true).putBoolean("agreementChecked", true)
                .putString("userName", HotDialHelper.encryptValue(context, phone))
                .putString("userPass", HotDialHelper.encryptWithKey(context, phone, password))
                .putString("lphone", phone).putBoolean("reloadHotnos", true).putBoolean("updatedVesionInstalledFirstTime", false).commit();
    }

    /**
     * Starts FrontView and waits out the tab notice its timer sends 1.5 s after it shows its tab,
     * which also clears the tab's screens opened before it.
     */
    public static FrontView frontView(Context context) throws InterruptedException {
        long started = System.currentTimeMillis();
        FrontView front = org.robolectric.Robolectric.buildActivity(FrontView.class).setup().get();
        // Polls until two seconds of wall time have passed since setup, more than the 1.5 s timer,
        // advancing the main looper all the while.
        waitFor(() -> System.currentTimeMillis() - started > 2000);
        return front;
    }

    /** The fragment of the given class shown inside one of FrontView's tabs. */
    public static <T extends Fragment> T fragment(FrontView front, Class<T> type) {
        // Looks one level down, at each top-level fragment's child fragments; null when no tab
        // holds that type.
        for (Fragment tab : front.getSupportFragmentManager().getFragments()) {
            for (Fragment child : tab.getChildFragmentManager().getFragments()) {
                if (type.isInstance(child)) return type.cast(child);
            }
        }
        return null;
    }

    /** Runs the main looper until the condition holds, while background tasks finish. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 600; i++) {
            // Each round advances the main looper 50 ms so posted and delayed UI work runs, then
            // sleeps 50 ms so background threads progress; 600 rounds allow at least 30 s before
            // failing.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.getAsBoolean()) return;
            Thread.sleep(50);
        }
        throw new AssertionError("timed out");
    }

    /** The message of the app's message dialog, once it shows. */
    public static String dialogMessage() throws InterruptedException {
        // Only a showing dialog with a btn_hup view counts, so other dialogs are skipped.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.btn_hup) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        return ((TextView) dialog.findViewById(R.id.txtMsg)).getText().toString();
    }
}
