/*
 * Walks the app's start chain under Robolectric with native graphics. It starts the local API
 * server, then resolves the launcher intent from the manifest. It builds each activity the
 * previous one started, until none starts another. It then draws the last activity's window, and
 * any dialog still showing, into a PNG under target. Idling the main looper after each setup lets
 * posted work, including delayed starts, run before the next started intent is read.
 */
package com.elravan.gtalkhotdial;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the app as Android does: the launcher activity named by the manifest, then whatever it
 * starts in turn, and writes the first screen to target/start-screen.png. The app talks to the API
 * stand-in, which is started first when nothing listens on its port.
 * Run with: mvn -B test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // Runs before any activity so requests made during onCreate find the server listening; it
        // also clears app singletons left by an earlier test.
        TestSupport.startApiStandIn();
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity activity = null;
        while (intent != null) {
            // The target class is loaded by name; a component that is not an Activity fails here
            // with ClassCastException.
            Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            activity = Robolectric.buildActivity(screen, intent).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            // Null ends the loop, so activity keeps the last screen reached.
            intent = shadowOf(activity).getNextStartedActivity();
            System.out.println("started " + screen.getName() + (intent != null ? ", which starts " + intent.getComponent().getClassName() : ""));
        }
        View screen = activity.getWindow().getDecorView();
        // The size comes from Robolectric's layout of the window; a zero width or height would
        // make createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        screen.draw(canvas);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            View top = dialog.getWindow().getDecorView();
            // Centres the dialog over the screen: for a 480-wide screen and a 400-wide dialog the
            // canvas moves 40 pixels right.
            canvas.translate((screen.getWidth() - top.getWidth()) / 2f, (screen.getHeight() - top.getHeight()) / 2f);
            top.draw(canvas);
        }
        File out = new File("target/start-screen.png");
        try (FileOutputStream stream = new FileOutputStream(out)) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("first screen written to " + out.getAbsolutePath());
    }
}
