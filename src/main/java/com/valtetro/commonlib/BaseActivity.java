/*
 * Base screen for the app's activities that fixes the start-up order and shares dialog, permission
 * and broadcast plumbing. The final onCreate sets the status bar colour, creates the NetHelper and
 * Handler, installs the application's cookie manager as the default CookieHandler when the
 * application is an AudApplication, calls the subclass's onInit, and only then registers one
 * shared receiver; onDestroy unregisters it. That receiver saves refreshed push tokens, hands
 * message payloads to onMessageReceived, then always calls onBroadcastReceived and re-sends the
 * intent to fragments. Message dialogs all funnel into showDialogFull, and permission results are
 * re-broadcast before handlePermissionResult runs.
 */
package com.valtetro.commonlib;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.github.clans.fab.FloatingActionMenu;
import com.romainpiel.shimmer.Shimmer;
import com.romainpiel.shimmer.ShimmerTextView;

import java.net.CookieHandler;
import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public abstract class BaseActivity extends AppCompatActivity {

    public static String permManifestKey = "PERMMANIFEST";
    public static String gcmSenderId = "YOUR_GCM_SENDER_ID";
    public static int permissionRequestCode = 101;
    /**
     * Set in onCreate only when the application object is an AudApplication; otherwise it stays
     * null.
     */
    public AudApplication app;

    /**
     * Created in onCreate and again in onRestart; the dialogs, logging and preference writes below
     * use it, so it must exist before they run.
     */
    public NetHelper appHelper;

    public boolean busy = false;
    public String gcmRegId = "";

    public BaseSelectionFragment helper = null;
    public BaseFragment connectivityHelper = null;

    /**
     * Shared by every filter registered here; the two payload actions are matched as the package
     * name plus a string resource, and both require a "data" extra.
     */
    public BroadcastReceiver messageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            appHelper.logMessage("BroadcastMessage GenActivity = " + intent.getAction().toString());
            String permChanegd = intent.getAction().toString();
            String permMessage = getString(R.string.ACTION_GSLMESSAGE);
            if (intent.getAction().toString().equals(getApplicationContext().getPackageName() +                              getString(R.string.FireBaseTokenRefresh))) {
                gcmRegId = intent.getExtras().get("data").toString();
                saveGcmRegistration();
            }else if (intent.getAction().toString().equals(getApplicationContext().getPackageName() +                              getString(R.string.FirebaseMessageReceived))) {
                String x = intent.getExtras().get("data").toString();
                onMessageReceived(x);
            }
            // Runs for every action, including the permission callback, after any payload handling
            // above.
            onBroadcastReceived(intent);
            broadcastToFragments(intent);
        }
    };
    public boolean awaitingPermission = false;

    /**
     * Reads the installed versionCode; a missing package is rethrown as a RuntimeException.
     */
    public static int getVersionCode(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    public void openActivity(Class<?> activity) {
        Intent intent = new Intent(this, activity);
        startActivity(intent);
    }

    public void openActivityThenFinish(Class<?> activity, boolean finish) {
        openActivity(activity);
        if (finish) {
            finish();
        }
    }

    /**
     * With empty answer text and b false, only an OK button shows, and the dialog closes itself
     * after six seconds.
     */
    public void showMessage(String s) {
        showDialogWithButtons(s, false, "", getString(R.string.BTN_Ok));
    }

    /**
     * Any open list dialog is dismissed and a fresh ContextPopupDialog is always built, so the
     * previous callback does not carry over.
     */
    public void showListDialog(String title, ArrayList<ListItem> listItems, ContextPopupDialog.SelectionCallback callback, boolean isMultiSelection) {
        if (this.alertDialog != null && this.alertDialog.isShowing()) {
            this.alertDialog.dismiss();
            this.alertDialog = new ContextPopupDialog(this);
        } else {
            this.alertDialog = new ContextPopupDialog(this);
        }
        this.alertDialog.setCallback(callback);
        this.alertDialog.setTitle(title);
        this.alertDialog.setItems(listItems, isMultiSelection);
        this.alertDialog.showAnimated();
    }

    public abstract void onInit(Bundle savedInstanceState);

    /**
     * When b is false, the answer button is hidden and the Cancel label becomes OK.
     */
    public void showDialog(String s, boolean b) {
        showDialogWithListeners(s, b, getString(R.string.BTN_Ok), getString(R.string.BTN_Cancel), true, null, null);
    }

    public void showDialogWithButtons(String s, boolean b, String a, String h) {
        showDialogWithListeners(s, b, a, h, true, null, null);
    }

    public void showDialogWithListeners(String s, boolean b, String a, String h, boolean autoDismiss, View.OnClickListener ans, View.OnClickListener hup) {
        showDialogFull(s, b, a, h, autoDismiss, ans, hup, null, "");
    }

    public void showDialogWithDismissListener(String s, boolean b, String a, String h, boolean autoDismiss, View.OnClickListener ans, View.OnClickListener hup, DialogInterface.OnDismissListener dismissListener) {
        showDialogFull(s, b, a, h, autoDismiss, ans, hup, dismissListener, "");
    }

    public ContextPopupDialog alertDialog;

    public boolean dialogShowing;

    /**
     * Replaces any visible message dialog. a is the answer button text, h the second button text,
     * b whether the answer button shows, and a non-empty confirm shows a checkbox with that text.
     * Any exception while building falls back to a long Toast of the raw message.
     */
    public void showDialogFull(String s, boolean b, String a, String h, boolean autoDismiss, View.OnClickListener ans, View.OnClickListener hup, DialogInterface.OnDismissListener dismissListener, String confirm) {
        try {
            if (this.messageDialog != null && this.messageDialog.isShowing()) {
                this.messageDialog.dismiss();
            }
        } catch (Exception ignored) {
        }
        try {
            this.messageDialog = new Dialog(this);

            this.messageDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

            Rect rectgle = new Rect();
            Window window = getWindow();
            window.getDecorView().getWindowVisibleDisplayFrame(rectgle);
            LayoutInflater inflater
                    = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            View layout = inflater.inflate(R.layout.customalert, null);
            // The minimum width is 90% of the visible frame, e.g. a 1080 px frame gives 972 px.
            layout.setMinimumWidth((int) (rectgle.width() * .9f));

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                this.messageDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.BLACK));
            }
            this.messageDialog.setContentView(layout);

            TextView msg = (TextView) this.messageDialog.findViewById(R.id.txtMsg);
            TextView appName = (TextView) this.messageDialog.findViewById(R.id.txtAppName);

            CheckBox chkConfirmation = (CheckBox) this.messageDialog.findViewById(R.id.chkConfirmation);
            if (confirm.length() > 0) {

                chkConfirmation.setVisibility(View.VISIBLE);
                chkConfirmation.setText(confirm);
            }

            appHelper.prefs.getBoolean("isVoip", false);
            appName.setText(getString(R.string.app_name));

            // The message is parsed as HTML, so tags in s are rendered rather than shown as text.
            msg.setText(Html.fromHtml(s));
            dialogShowing = true;
            Button answerBtn = (Button) this.messageDialog.findViewById(R.id.btn_answer);
            answerBtn.setText(a);

            Button hupBtn = (Button) this.messageDialog.findViewById(R.id.btn_hup);
            hupBtn.setText(h);

            // Without a listener, a button just dismisses the dialog; a supplied listener must
            // dismiss it itself.
            if (ans == null) {
                answerBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        messageDialog.dismiss();
                    }
                });
            } else {
                answerBtn.setOnClickListener(ans);
            }

            if (hup == null) {
                hupBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        messageDialog.dismiss();
                    }
                });
            } else {
                hupBtn.setOnClickListener(hup);
            }

            // Hiding the answer button leaves one button, so a "Cancel" label in any case becomes
            // OK.
            if (!b) {
                answerBtn.setVisibility(View.GONE);
                if (h.equalsIgnoreCase(getString(R.string.BTN_Cancel))) {
                    h = getString(R.string.BTN_Ok);
                }
                hupBtn.setText(h);
            }
            if (a.equalsIgnoreCase("")) {
                answerBtn.setVisibility(View.GONE);
                if (h.equalsIgnoreCase(getString(R.string.BTN_Cancel))) {
                    h = getString(R.string.BTN_Ok);
                }
                hupBtn.setText(h);
            }

            this.messageDialog.setCancelable(true);
            // The default listener is what clears dialogShowing; a caller-supplied listener
            // replaces it, so dialogShowing then keeps its true value.
            if (dismissListener == null) {
                this.messageDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        dialogShowing = false;
                    }
                });
            } else {
                this.messageDialog.setOnDismissListener(dismissListener);
            }
            this.messageDialog.show();
            if (!b) {
                if (autoDismiss) {

                    // Close this message after six seconds unless the user already did
                    final Dialog shownDialog = this.messageDialog;
                    // Capturing shownDialog keeps the timer from closing a newer dialog that has
                    // replaced messageDialog in the meantime.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (shownDialog.isShowing() && dialogShowing) {
                                try {
                                    shownDialog.dismiss();
                                } catch (Exception ignored) {
                                }

                            }
                        }
                    }, 6000);
                }
            }
        } catch (Exception ee) {
            Toast.makeText(getApplicationContext(), s, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Keeps only the permissions not yet granted, in their original order.
     */
    private String[] filterNotGranted(String[] permissions) {
        List<String> list = new ArrayList<>();
        for (String permission : permissions) {
            if (!isPermissionGranted(permission)) {
                list.add(permission);
            }
        }
        return list.toArray(new String[list.size()]);
    }

    public void requestPermission(String permission, int requestCode) {
        awaitingPermission = true;
        android.support.v4.app.ActivityCompat.requestPermissions(this,
                new String[]{permission},
                requestCode);
    }

    /**
     * Requests only the missing permissions under permissionRequestCode, 101 by default, and skips
     * the system call when none are missing.
     */
    public void requestPermissions(String[] permissions) {
        String[] notGrantedPermissions = filterNotGranted(permissions);
        awaitingPermission = true;
        if (notGrantedPermissions.length > 0) {
            android.support.v4.app.ActivityCompat.requestPermissions(this, notGrantedPermissions,
                    permissionRequestCode);
        }
    }

    public void requestPermissionsWithCode(String[] permissions, int requestCode) {
        String[] notGrantedPermissions = filterNotGranted(permissions);
        awaitingPermission = true;
        if (notGrantedPermissions.length > 0) {
            android.support.v4.app.ActivityCompat.requestPermissions(this, notGrantedPermissions,
                    requestCode);
        }
    }

    public void onMessageReceived(String message) {

    }

    public Dialog messageDialog;
    public Dialog progressDialog;

    /**
     * Cancels any showing progress dialog, then shows a transparent one with shimmering text; an
     * empty msg keeps the layout's own text. The content is dimmed before showing and restored by
     * the dismiss listener, so hideProgressDialog or a cancel undoes the dimming; errors are only
     * logged.
     */
    public void showProgressDialog(String msg, boolean cancellable) {
        try {
            try {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.cancel();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            progressDialog = new Dialog(this);

            this.progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

            Rect rectgle = new Rect();
            Window window = getWindow();
            window.getDecorView().getWindowVisibleDisplayFrame(rectgle);
            LayoutInflater inflater
                    = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            View layout = inflater.inflate(R.layout.default_progress, null);
            layout.setMinimumWidth((int) (rectgle.width() * .9f));

            this.progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            this.progressDialog.setContentView(layout);

            ShimmerTextView txtMsg = (ShimmerTextView) this.progressDialog.findViewById(R.id.txtMsg);

            if (!msg.equalsIgnoreCase("")) {
                txtMsg.setText(msg);
            }

            Shimmer shimmer = new Shimmer();
            shimmer.start(txtMsg);

            this.progressDialog.setCancelable(cancellable);
            this.progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            fadeInBackground();
                        }
                    });
                }
            });
            fadeOutBackground();
            progressDialog.show();
        } catch (Exception e) {
            appHelper.logMessage(e.getMessage());
        }
    }

    /**
     * Returns true only if every permission is granted, and always returns true below API 22
     * (LOLLIPOP_MR1).
     */
    public boolean hasPermissions(String[] permissions) {
        boolean r = true;
        for (String perm : permissions) {
            if (!isPermissionGranted(perm)) {
                r = false;
            }
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            return r;
        }
        return true;
    }

    /**
     * Hook that runs after the permission result has been broadcast; it is empty by default.
     */
    public void handlePermissionResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    public abstract void onBroadcastReceived(Intent intent);

    /**
     * Adds one more action to the shared messageReceiver, so the action is handled through
     * onReceive and, on API 33+, accepted only from inside the app.
     */
    public void registerAction(String action) {
        try {
            IntentFilter filter = new IntentFilter(action);

            registerAppReceiver(filter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Re-sends under the fragment action with the original extras, puts the original action under
     * the GSLFRAGACTION key, and limits delivery to this package.
     */
    protected void broadcastToFragments(Intent intent) {
        Intent fragmentIntent = new Intent(getString(R.string.ACTION_GSLFRAGMESSAGE));
        fragmentIntent.putExtras(intent);
        fragmentIntent.putExtra(getString(R.string.GSLFRAGACTION), intent.getAction());
        fragmentIntent.setPackage(getPackageName());
        sendBroadcast(fragmentIntent);
    }

    public boolean isPermissionGranted(String permission) {
        if (android.support.v4.content.ContextCompat.checkSelfPermission(this,
                permission)
                == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Runs before super.onCreate and does nothing below Lollipop.
     */
    @SuppressLint("NewApi")
    public void applyStatusBarColor() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(getResources().getColor(R.color.primary_dark));
        }
    }

    /**
     * Turns the window root black and animates the content to 30% opacity over 100 ms; fillAfter
     * keeps it dimmed until fadeInBackground animates it back to full opacity.
     */
    public void fadeOutBackground() {
        View background = getWindow().getDecorView().findViewById(android.R.id.content).getRootView();
        background.setBackgroundColor(Color.BLACK);
        View v = getWindow().getDecorView().findViewById(android.R.id.content);
        AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.3f);
        alphaAnimation.setDuration(100);
        alphaAnimation.setFillAfter(true);
        v.startAnimation(alphaAnimation);
    }

    public void fadeInBackground() {
        View background = getWindow().getDecorView().findViewById(android.R.id.content).getRootView();
        View v = getWindow().getDecorView().findViewById(android.R.id.content);
        AlphaAnimation alphaAnimation = new AlphaAnimation(0.3f, 1.0f);
        alphaAnimation.setDuration(100);
        alphaAnimation.setFillAfter(true);
        v.startAnimation(alphaAnimation);
    }

    /**
     * All three filters attach to the same receiver, so the single unregisterReceiver call in
     * unregisterReceivers removes them together.
     */
    public void registerReceivers() {

        IntentFilter permissionFilter = new IntentFilter(getString(R.string.ActionPermissionCallback));
        registerAppReceiver(permissionFilter);

        IntentFilter tokenRefreshFilter = new IntentFilter(getApplicationContext().getPackageName() +
                getString(R.string.FireBaseTokenRefresh));
        registerAppReceiver(tokenRefreshFilter);

        IntentFilter messageFilter = new IntentFilter(getApplicationContext().getPackageName() +
                getString(R.string.FirebaseMessageReceived));
        registerAppReceiver(messageFilter);
    }

    /**
     * From API 33 the receiver is registered as not exported, so only broadcasts from this app
     * reach it.
     */
    private void registerAppReceiver(IntentFilter filter) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(messageReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(messageReceiver, filter);
        }
    }

    /**
     * Unregistering a receiver that is not registered throws, and that exception is swallowed
     * here.
     */
    public void unregisterReceivers() {
        try {

            unregisterReceiver(messageReceiver);
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        appHelper.logMessage("onactivity result genactivity");
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // An open list dialog takes the back press and is closed with null results, instead of the
        // screen being left.
        if (this.alertDialog != null && this.alertDialog.isShowing()) {
            this.alertDialog.dismissWithResult(null, null);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        applyStatusBarColor();
        super.onCreate(savedInstanceState);
        appHelper = new NetHelper(this);
        handler = new Handler();
        if (getApplication() instanceof AudApplication) {
            this.app = (AudApplication) getApplication();
            CookieHandler.setDefault(app.cookieManager);
        }
        onInit(savedInstanceState);

        registerReceivers();
    }

    @Override
    protected void onDestroy() {
        try {
            unregisterReceivers();
        } catch (Exception ignored) {
        }
        super.onDestroy();
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        awaitingPermission = false;
        Intent intent = new Intent(getString(R.string.ActionPermissionCallback));
        intent.putExtra(getString(R.string.fReqCode), requestCode);
        intent.putExtra(getString(R.string.fReqPermission), permissions);
        intent.putExtra(getString(R.string.fReqResult), grantResults);
        sendBroadcast(intent);
        handlePermissionResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        appHelper = new NetHelper(this);
    }

    /**
     * Dismissing fires the progress dialog's dismiss listener, which restores the dimmed content.
     */
    public void hideProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * Stores the token together with the current version code and commits synchronously before
     * calling onGcmRegistered.
     */
    public void saveGcmRegistration() {
        int appVersion = getVersionCode(getApplicationContext());

        appHelper.prefsEditor.putString(getString(R.string.GCM_REG_ID), gcmRegId);
        appHelper.logMessage("gcm length " + gcmRegId.length());
        appHelper.prefsEditor.putInt(getString(R.string.GCM_REG_VERSION), appVersion);
        appHelper.prefsEditor.commit();
        onGcmRegistered();
    }

    public void onGcmRegistered() {
    }

    public interface OnMenuActionListener {

        public abstract void onMenuButtonClick();

        public abstract void onMenuItemClick(MenuItem item);
    }

    /**
     * Builds one floating button per item with its tinted icon, label and colours, which are read
     * as color resource ids. A click notifies the listener, if there is one, then closes the menu
     * with animation.
     */
    public void setupFloatingMenu(Context context, final FloatingActionMenu menu, ArrayList<MenuItem> items, final OnMenuActionListener listener) {
        menu.setClosedOnTouchOutside(true);
        menu.setOnMenuButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onMenuButtonClick();
                }
            }
        });

        for (final MenuItem item : items) {
            com.github.clans.fab.FloatingActionButton _item = new com.github.clans.fab.FloatingActionButton(context, null, R.style.Theme_AppCompat_Light);
            _item.setImageDrawable(appHelper.tintDrawable(context.getResources(), item.getIconResId(), item.getIconColor()));
            _item.setLabelText(item.getLabel());
            _item.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            _item.setColorNormal(android.support.v4.content.ContextCompat.getColor(context, item.getNormalColor()));
            _item.setColorPressed(android.support.v4.content.ContextCompat.getColor(context, item.getPressedColor()));
            _item.setButtonSize(1);
            _item.setScaleType(ImageView.ScaleType.FIT_CENTER);
            _item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onMenuItemClick(item);
                    }
                    menu.close(true);
                }
            });
            menu.addMenuButton(_item);
        }
    }

    public void showDefaultProgress() {
        showProgressDialog("", false);
    }

    /**
     * Registers the shared receiver for the given filter; failures are only printed.
     */
    public void registerMessageReceiver(IntentFilter filter) {
        try {
            registerReceiver(messageReceiver, filter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Created in onCreate on the main thread, so work posted to it runs there.
     */
    public Handler handler;
}
