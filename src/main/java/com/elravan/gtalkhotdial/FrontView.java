/*
 * Hosts a four-tab dialer screen that calls a destination through an access number. Depending on
 * the persisted "isVoip" flag, the call is either a phone call to the access number or a VoIP call
 * through the base activity's service. Dialing requests from confirmCall and
 * confirmAccessNumberDial meet in dialHotNumber, which checks permissions, SIM country, roaming
 * and blocked direct access numbers, can verify with the server, and then calls placeGsmCall or
 * startVoipCall. A call-state receiver feeds static call fields into onCallStateChanged, which
 * saves call history when the pending outgoing call ends. Shared preferences reached through
 * NetHelper hold the mode, credentials and a hot number waiting to be replayed after a permission
 * grant.
 */
package com.elravan.gtalkhotdial;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.widget.DrawerLayout;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.CookieSyncManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.valtetro.commonlib.AesCipher;
import com.valtetro.commonlib.IconLabel;
import com.valtetro.commonlib.NetHelper;
import com.valtetro.voip.BaseTabActivity;
import com.valtetro.voip.CommonCallControl;
import com.elravan.gtalkhotdial.fragments.CallHistoryFragment;
import com.elravan.gtalkhotdial.fragments.DialerFragment;
import com.elravan.gtalkhotdial.fragments.HotNumbersFragment;
import com.elravan.gtalkhotdial.fragments.PhoneContactsFragment;
import com.elravan.gtalkhotdial.models.HotNumber;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * Fills the base tab activity's hooks for views, tabs, drawer, back handling, service events and
 * broadcasts.
 */
public class FrontView extends BaseTabActivity {

    /**
     * Request code used only by placeGsmCall when it has to ask for CALL_PHONE itself.
     * dialHotNumber uses code 2 for its own permission request.
     */
    public static int callPermissionRequestCode = 1555;
    /**
     * Appended to by getTabItems, which adds four entries on every call.
     */
    public ArrayList<IconLabel> tabItems = new ArrayList<IconLabel>();
    /**
     * The call-tracking fields are static, so they outlive this activity instance and are shared
     * by every delivery to the receiver registered on the application context.
     */
    private static Date callStartTime;
    private static String callNumber;
    /**
     * True for calls that began ringing. In the IDLE branch of onCallStateChanged it separates
     * answered incoming calls from outgoing ones.
     */
    private static boolean callAnswered;
    /**
     * Starts at IDLE, so the first RINGING or OFFHOOK broadcast counts as a change.
     */
    private static int callState = TelephonyManager.CALL_STATE_IDLE;
    private String logTag = FrontView.class.getSimpleName();
    private FrontViewDrawerFragment drawerFragment;
    private TextView appNameView;
    private ImageView registrationIcon;
    MySwitch voipSwitch;
    /**
     * Ensures registerCallStateReceiver runs at most once per activity instance. It is set the
     * first time a dial passes every check in dialHotNumber.
     */
    private boolean receiversRegistered = false;
    /**
     * Set by placeGsmCall and cleared by onCallStateChanged once an outgoing call to its dial
     * number ends.
     */
    HotNumber pendingHotNumber = null;

    /**
     * NEW_OUTGOING_CALL records the dialled number, and PHONE_STATE changes drive
     * onCallStateChanged. The receiver is registered on the application context, so a call that
     * outlasts a pause is still seen; releaseResources unregisters it there.
     */
    private void registerCallStateReceiver() {
        IntentFilter iFilter = new IntentFilter();
        iFilter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        iFilter.addAction(Intent.ACTION_NEW_OUTGOING_CALL);
        // The maximum priority puts this receiver ahead of lower-priority receivers for the
        // ordered outgoing-call broadcast.
        iFilter.setPriority(Integer.MAX_VALUE);
        getApplicationContext().registerReceiver(callStateReceiver, iFilter);
    }

    /**
     * exit asks the user to confirm leaving, returnFalse means back was handled here, and
     * returnTrue lets the base activity pop fragments.
     */
    enum BackAction {exit, returnTrue, returnFalse}

    /**
     * Scans the child fragments of each visible top-level fragment. The first child that matches
     * the current tab and has an empty child back stack decides the result. Tabs 0 and 2 first
     * give their fragment a chance to consume back: exit if it reports nothing to undo,
     * returnFalse otherwise. For example, on tab 1 with no child back stack the result is exit. If
     * nothing matches, or an exception is thrown, the result stays returnTrue.
     */
    private BackAction resolveExitAction() {
        BackAction result = BackAction.returnTrue;

        try {
            for (Fragment parentFrag : getSupportFragmentManager().getFragments()) {
                if (parentFrag.isVisible()) {
                    FragmentManager fm = parentFrag.getChildFragmentManager();
                    for (Fragment f : fm.getFragments()) {
                        if (f instanceof HotNumbersFragment) {
                            if (currentTab == 0 && fm.getBackStackEntryCount() == 0) {
                                HotNumbersFragment frag =
                                        (HotNumbersFragment) f;
                                boolean exitResult = frag.dismissSearch();
                                return exitResult ? BackAction.exit : BackAction.returnFalse;
                            }
                        } else if (f instanceof DialerFragment) {
                            if (currentTab == 1 && fm.getBackStackEntryCount() == 0) {
                                return BackAction.exit;
                            }
                        } else if (f instanceof PhoneContactsFragment) {
                            if (currentTab == 2 && fm.getBackStackEntryCount() == 0) {
                                PhoneContactsFragment frag = (PhoneContactsFragment) f;
                                boolean exitResult = frag.handleBackPressed();
                                return exitResult ? BackAction.exit : BackAction.returnFalse;
                            }
                        } else if (f instanceof CallHistoryFragment) {
                            if (currentTab == 3 && fm.getBackStackEntryCount() == 0) {
                                return BackAction.exit;
                            }
                        } else {
                            result = BackAction.returnTrue;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Clears the persisted mode to false on every setup, so the screen starts in phone-call mode
     * whatever was saved before.
     */
    private void setupVoipSwitch() {
        NetHelper.prefsEditor.putBoolean("isVoip", false);
        NetHelper.prefsEditor.commit();

        // On each toggle the listener saves the mode, switches the title and the visibility of the
        // registration icon, and then applies the mode. The views must already be looked up, which
        // onInit does before calling here.
        voipSwitch.setOnCheckedChangeListener(
                new CompoundButton.OnCheckedChangeListener() {


                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                                                 boolean isChecked) {
                        NetHelper.prefsEditor.putBoolean("isVoip", isChecked);
                        NetHelper.prefsEditor.commit();

                        appNameView.setText(isChecked ? getString(R.string.app_name_global)
                                : getString(R.string.app_name));

                        registrationIcon.setVisibility(isChecked ? View.VISIBLE
                                : View.GONE);

                        applyCallMode();

                    }
                });

        // Registration status broadcasts are only listened to once the switch is wired, because
        // the handler updates the same icon and title.
        registerRegistrationReceivers();
    }

    /**
     * Reads the mode back from preferences rather than taking the switch state. VoIP mode writes
     * the SIP credentials before connecting, so the service starts with them. Phone mode only
     * reconnects when a service is already bound.
     */
    private void applyCallMode() {
        boolean isVoip = NetHelper.prefs.getBoolean("isVoip", false);
        if (isVoip) {
            configureVoipAccount();
            connectToService();

        } else {
            if (voipService != null) {
                reconnectService();
            }
        }
    }

    /**
     * Registers one receiver for both actions. Any failure is printed and ignored.
     */
    private void registerRegistrationReceivers() {
        try {
            registerReceiver(registrationReceiver, new IntentFilter("exitapp"));
            registerReceiver(registrationReceiver,
                    new IntentFilter(getString(R.string.registrationaction)));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each unregister has its own try, so a failure on the first does not skip the second. The
     * call-state receiver is registered only after a dial, and unregistering a receiver that was
     * never registered throws IllegalArgumentException, which is swallowed here.
     */
    private void unregisterOwnReceivers() {
        try {
            unregisterReceiver(registrationReceiver);
        } catch (Exception e) {
        }
        try {
            getApplicationContext().unregisterReceiver(callStateReceiver);
        } catch (Exception e) {
        }
    }

    /**
     * Turns the broadcast state string into TelephonyManager's int constants: IDLE gives 0,
     * RINGING gives 1 and OFFHOOK gives 2. Any other string also gives 0.
     */
    private BroadcastReceiver callStateReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(
                    Intent.ACTION_NEW_OUTGOING_CALL)) {
                // The dialled number is saved so that the IDLE branch of onCallStateChanged can
                // compare it with pendingHotNumber's dial number.
                callNumber = intent.getExtras().getString(
                        Intent.EXTRA_PHONE_NUMBER);
            } else {
                String state = intent.getExtras().getString("state");
                String incomingNumber = intent.getExtras().getString(
                        "incoming_number");
                int sta = 0;
                if (!state.equals(TelephonyManager.EXTRA_STATE_IDLE)) {
                    if (state.equals(TelephonyManager.EXTRA_STATE_OFFHOOK)) {
                        sta = 2;
                    } else if (state.equals(TelephonyManager.EXTRA_STATE_RINGING)) {
                        sta = 1;
                    }
                }
                onCallStateChanged(context, sta, incomingNumber);
            }
        }
    };
    /**
     * Updates the registration indicator from service broadcasts. It acts only on the registration
     * action and only when a non-empty "msg" extra is present.
     */
    private BroadcastReceiver registrationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {

            appHelper.logMessage("found message from broadcast"
                    + "with action" + intent.getAction());
            boolean isVoip = NetHelper.prefs.getBoolean("isVoip", false);
            if (intent.getAction().equalsIgnoreCase(
                    getString(R.string.registrationaction))) {
                appHelper.logDebug(
                        " broadcast received gui", "critical");
                if (intent.hasExtra("msg")
                        && intent.getExtras().getString("msg").length() > 0) {

                    appHelper.logDebug("checking service null",
                            "critical");

                    // A "netproblem" extra forces the offline icon and leaves the title as it is.
                    // Otherwise the boolean "status" extra chooses the online or offline icon, and
                    // the title is refreshed from the saved mode.
                    if (intent.hasExtra("netproblem")) {
                        registrationIcon
                                .setImageResource(android.R.drawable.presence_offline);

                    } else {
                        registrationIcon
                                .setImageResource(intent.getExtras()
                                        .getBoolean("status") ? android.R.drawable.presence_online
                                        : android.R.drawable.presence_offline);
                        appHelper.logDebug(
                                "gui received registration msg "
                                        + intent.getExtras().getBoolean(
                                        "status"), "critical");
                        appNameView
                                .setText(isVoip ? getString(R.string.app_name_global)
                                        : getString(R.string.app_name));
                    }
                    appHelper.logMessage("broadcast received "
                            + intent.getExtras().getString("msg"));
                }
            } else if (intent.getAction().equalsIgnoreCase("exitapp")) {

            }
        }
    };

    /**
     * Builds the SIP account from preferences. The phone comes from "lphone". If that is empty, it
     * comes from decrypting userName with a cipher keyed by userName, and if decryption throws,
     * phone stays empty.
     */
    private void configureVoipAccount() {

        String userName = NetHelper.prefs.getString("userName", "");
        String phone = NetHelper.prefs.getString("lphone", "");

        if (phone.equalsIgnoreCase("")) {
            AesCipher aesCipher = new AesCipher(userName, true);
            try {
                phone = new String(aesCipher.decrypt(userName));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Drops the digit after a leading 440 or 610. For example, 4407700 becomes 447700 and
        // 6104123 becomes 614123. Only the first occurrence is replaced, and the literal pattern
        // has no regex metacharacters.
        if (phone.startsWith("440")) {
            phone = phone.replaceFirst("440", "44");
        } else if (phone.startsWith("610")) {
            phone = phone.replaceFirst("610", "61");
        }

        String password = NetHelper.prefs.getString("userPass", "");
        String regPass = NetHelper.prefs.getString("regmd", "");

        appHelper.logMessage("initial password loaded");
        // The credentials are written only when a "regmd" value exists, and that value becomes the
        // SIP password. With no value nothing is written and the user is asked to sync or log in
        // again.
        if (regPass.length() > 0) {
            appHelper.randomDigits(4);
            NetHelper.prefsEditor.putString(getString(R.string.user_name), phone);
            NetHelper.prefsEditor.putString(getString(R.string.auth_id), phone);
            NetHelper.prefsEditor.putString(getString(R.string.password), regPass);
            appHelper.logMessage("saving registration password");
            NetHelper.prefsEditor.putString(getString(R.string.brand_code), getString(R.string.brandcode));
            NetHelper.prefsEditor.commit();
            appHelper.logMessage("starting voip service");
        } else {
            appHelper.showToast("Please sync your hot number list once or re login to enable global mode");
        }


    }

    @Override
    public FragmentPagerAdapter createPagerAdapter() {
        // Passes offscreenPageLimit, which onInit sets to 4, so with four tabs every page stays in
        // memory.
        return new TabPagerAdapter(getSupportFragmentManager(), this, offscreenPageLimit);
    }

    @Override
    public void initViews() {
        setContentView(R.layout.activity_front_view);
    }

    /**
     * Returning true lets the base activity handle back as usual, and false means it was handled
     * here. An open drawer is closed first and ends the event. Only when the drawer is closed are
     * the tabs consulted through resolveExitAction. An exit result shows a confirmation dialog
     * whose Exit button finishes the activity.
     */
    @Override
    public boolean shouldPopFragmentsOnBack() {
        boolean processEvent = true;

        if (drawerFragment.isDrawerOpen()) {
            processEvent = false;
            drawerFragment.closeDrawer();
        } else {
            BackAction exitAction = resolveExitAction();
            if (exitAction.equals(BackAction.exit)) {
                processEvent = false;
                showDialogWithListeners(
                        "Do you really want to exit? ",
                        true,
                        "Exit",
                        "Cancel",
                        true,
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                messageDialog.dismiss();
                                finish();
                            }
                        }, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                messageDialog.dismiss();
                            }
                        });
            } else if (exitAction.equals(BackAction.returnFalse)) {
                processEvent = false;
            } else if (exitAction.equals(BackAction.returnTrue)) {
                processEvent = true;
            }
        }
        return processEvent;
    }

    /**
     * Reports false if the telephony service or the roaming query throws.
     */
    public boolean isRoaming() {
        boolean isRoaming = false;
        try {
            TelephonyManager telephonyManager = ((TelephonyManager) this
                    .getSystemService(Context.TELEPHONY_SERVICE));
            isRoaming = telephonyManager.isNetworkRoaming();
        } catch (Exception e) {

        }
        return isRoaming;
    }

    /**
     * A SIM whose subscriber id matches the saved "exception_sim" is never treated as a mismatch.
     * Otherwise a stored country code of "UK" accepts SIM ISO codes UK, GB or IE in any case, and
     * any other stored code must equal the SIM ISO code ignoring case. For example, stored "IN"
     * with a "gb" SIM gives true. An empty stored code, or any exception, gives false.
     */
    public boolean isSimMismatch() {
        boolean is_mismatch = false;

        try {

            String exceptionSubscriberId = NetHelper.prefs.getString(
                    "exception_sim", "");
            TelephonyManager telephonyManager = ((TelephonyManager) this
                    .getSystemService(Context.TELEPHONY_SERVICE));

            if (!exceptionSubscriberId.equalsIgnoreCase(telephonyManager
                    .getSubscriberId())) {
                String countryCode = NetHelper.prefs.getString("countrycode",
                        "");
                if (countryCode.length() > 0) {
                    if (countryCode.equalsIgnoreCase("UK")) {
                        if (!telephonyManager.getSimCountryIso()
                                .equalsIgnoreCase("UK")
                                && !telephonyManager.getSimCountryIso()
                                .equalsIgnoreCase("GB")
                                && !telephonyManager.getSimCountryIso()
                                .equalsIgnoreCase("IE")) {
                            is_mismatch = true;
                        }
                    } else {
                        if (countryCode.equalsIgnoreCase(telephonyManager
                                .getSimCountryIso()) == false) {
                            is_mismatch = true;
                        }
                    }
                }

            }

        } catch (Exception e) {

        }
        return is_mismatch;
    }

    /**
     * Shows a dialog with a confirmation checkbox. Pressing Ok with the box ticked saves this SIM
     * as the exception, so later calls skip the check. The blocked call is not retried here.
     */
    public void showSimMismatchDialog() {
        String nuserName = NetHelper.prefs.getString("nuserName", "");
        String message = "This mobile sim does not match with the logged in phone number = "
                + nuserName
                + ".\nIf this sim has not been changed,please check the below box and verify.";
        showDialogFull(message, true, "Ok", "Cancel", false, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CheckBox chkConfirmation = (CheckBox) messageDialog.findViewById(R.id.chkConfirmation);
                messageDialog.dismiss();
                if (chkConfirmation.isChecked()) {
                    saveSimSubscriberId();
                }
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                messageDialog.dismiss();
            }
        }, null, "I verify,This sim is valid");
    }

    /**
     * If reading the subscriber id throws, the stored exception is overwritten with an empty
     * string.
     */
    protected void saveSimSubscriberId() {
        TelephonyManager telephonyManager = ((TelephonyManager) this
                .getSystemService(Context.TELEPHONY_SERVICE));
        String subscriberId = "";
        try {
            subscriberId = telephonyManager.getSubscriberId();
        } catch (Exception ex) {

        }
        NetHelper.prefsEditor.putString("exception_sim", subscriberId);
        NetHelper.prefsEditor.commit();

    }

    /**
     * Code 2 comes from dialHotNumber's permission request. Once the call permissions are granted,
     * the hot number saved as JSON is read back and cleared before dialing, so it is replayed only
     * once. It is dialed with the verify flag that was saved alongside it.
     */
    @Override
    public void handlePermissionResult(int requestCode, String[] permissions, int[] grantResults) {
        super.handlePermissionResult(requestCode, permissions, grantResults);
        if (requestCode == 2) {
            if (hasPermissions(HotDialHelper.callPermissions)) {
                String value = NetHelper.prefs.getString("lastCallFailedHotNo", "");
                if (!TextUtils.isEmpty(value)) {
                    NetHelper.prefsEditor.putString("lastCallFailedHotNo", "").commit();
                    boolean verifyFromServer = NetHelper.prefs.getBoolean("verifyNumberFromServer", false);
                    HotNumber hotNumber = HotNumber.fromJson(value, appHelper);
                    dialHotNumber(hotNumber, verifyFromServer);
                }

            }
        }
    }

    /**
     * Repeated broadcasts of the same state are ignored, and each branch compares against the
     * previous state. Outgoing call: IDLE to OFFHOOK sets callAnswered false, and OFFHOOK to IDLE
     * reaches the outgoing-ended branch. Incoming call: RINGING sets callAnswered true, OFFHOOK
     * keeps it true, and IDLE then logs an answered call ending.
     */
    public void onCallStateChanged(Context context, int state, String number) {

        if (callState != state) {
            switch (state) {
                case TelephonyManager.CALL_STATE_RINGING:
                    callAnswered = true;
                    callStartTime = new Date();
                    callNumber = number;
                    break;

                case TelephonyManager.CALL_STATE_OFFHOOK:
                    // Two possibilities: call start, or ringing->answered
                    if (callState != TelephonyManager.CALL_STATE_RINGING) {
                        callAnswered = false;
                        callStartTime = new Date();
                        appHelper.logDebug("===>Out going call started ", logTag);
                    } else {
                        callAnswered = true;
                        callStartTime = new Date();
                        appHelper.logDebug("====>Incoming call answered", logTag);
                    }
                    break;
                case TelephonyManager.CALL_STATE_IDLE:
                    // Two possibities: from ringing to idle (missed call?), from
                    // offhook to idle (call disconnected)
                    if (callState == TelephonyManager.CALL_STATE_RINGING) {
                        appHelper.logDebug("====>Missed call", logTag);
                    } else if (callAnswered) {
                        appHelper.logDebug(
                                "====>Incoming answered call ended", logTag);
                    } else {
                        appHelper.logDebug("====>outgoing call ended.", logTag);
                        // Follow-up work is scheduled only when the ended call's number, recorded from
                        // the outgoing-call broadcast, equals the pending access number. Otherwise
                        // pendingHotNumber is kept.
                        if (pendingHotNumber != null) {
                            if (pendingHotNumber.getDialNumber().equals(callNumber)) {
                                // Clearing pendingHotNumber after this keeps a later call to the
                                // same number from saving history a second time.
                                saveCallHistory(1000L);
                                pendingHotNumber = null;
                            }
                        }

                    }
                    break;
            }
            // Updated after the switch, so the branches above see the previous state.
            callState = state;
        }
    }

    @Override
    public void onInit(Bundle savedInstanceState) {
        // Not logged in opens the login screen and finishes. In that case none of the views or
        // receivers below are set up.
        CookieSyncManager.createInstance(this);
        offscreenPageLimit = 4;

        boolean isLoggedIn = NetHelper.prefs.getBoolean("loggedIn", false);
        if (!isLoggedIn) {
            openActivityThenFinish(LoginActivity.class, true);
        } else {
            setupViews();


            // The views are looked up before setupVoipSwitch, because its listener and the
            // registration receiver write to appNameView and registrationIcon.
            remoteNumber = NetHelper.prefs.getString("userName", "");
            appNameView = (TextView) findViewById(R.id.txtAppName);
            registrationIcon = (ImageView) findViewById(R.id.imgReg);
            voipSwitch = (MySwitch) findViewById(R.id.switch1);


            registerMessageReceiver(new IntentFilter(
                    getString(R.string.ActionTabChangeNotice)));
            registerMessageReceiver(new IntentFilter(
                    getString(R.string.ActionCustomMenuPressed)));
            setupVoipSwitch();
        }
    }

    /**
     * Returns without any request if either field is null. It sends the stored phone and password
     * with the recipient and text. A status of "1" clears both fields. A dialog then shows the
     * server's "msg", or "Error occurred" when that is empty, on success and failure alike.
     */
    public void sendSms(final EditText toField, final EditText textField) {
        if (toField == null || textField == null) {
            return;
        }
        showDefaultProgress();
        String to = toField.getText().toString();
        String text = textField.getText().toString();
        String url = "https://sms.example/pinless/sms_new.php?";

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("phone", NetHelper.prefs.getString("userName", ""));
        params.put("pass", NetHelper.prefs.getString("userPass", ""));
        params.put("srv", "sendSMS");
        params.put("to", to);
        params.put("text", text);

        HotDialHelper hotDialHelper = HotDialHelper.getInstance(this);

        hotDialHelper.requestHotDial(url, true, params,
                new HotDialHelper.Callback() {
                    @Override
                    public void onResponse(String result) {
                        hideProgressDialog();
                        appHelper.logMessage("===> Send SMS response "
                                + result);
                        String status = appHelper.getJsonValue(result, "status");
                        String msg = appHelper.getJsonValue(result, "msg");
                        if (!TextUtils.isEmpty(status)) {
                            if (status.equals("1")) {
                                // success
                                toField.setText("");
                                textField.setText("");
                            }
                        }
                        showDialogWithButtons(TextUtils.isEmpty(msg) ? "Error occurred" : msg, true, "", "OK");
                    }
                }, this);

    }


    /**
     * Dialing happens only from the OK button. Cancel just closes the dialog.
     */
    public void confirmCall(final HotNumber hotNumber, final boolean verifyFromServer) {
        showDialogWithListeners(
                "Call " + hotNumber.getDestinationNumber() + " through access number "
                        + hotNumber.getDialNumber(), true, "OK", "Cancel", false,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        messageDialog.dismiss();
                        dialHotNumber(hotNumber, verifyFromServer);
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        messageDialog.dismiss();
                    }
                });
    }

    /**
     * The checks run in order: call permissions, SIM mismatch, roaming, then blocked direct access
     * number. Each failing check stops the call with a dialog or toast. The destination is saved
     * as "lastno" before these checks, so it is written even when the call is later blocked.
     */
    private void dialHotNumber(final HotNumber hotNumber, boolean verifyFromServer) {
        if (hasPermissions(HotDialHelper.callPermissions)) {
            NetHelper.prefsEditor.putString("lastno",
                    hotNumber.getDestinationNumber()).commit();

            if (isSimMismatch()) {
                showSimMismatchDialog();
            } else {
                if (isRoaming()) {
                    appHelper
                            .showToast(getString(R.string.roaming_notice));
                } else {
                    if (isDirectAccessNumber(hotNumber.getDialNumber())) {
                        showDialogWithButtons(
                                getString(R.string.accblocked),
                                true, "", "Ok");
                    } else {
                        // The call-state receiver is registered before the call is placed, so the
                        // outgoing-call broadcast that fills callNumber is not missed.
                        if (!receiversRegistered) {
                            receiversRegistered = true;
                            registerCallStateReceiver();
                        }
                        // A server-verified dial always ends in placeGsmCall, whatever the saved
                        // mode. Otherwise the saved mode chooses between a phone call and a VoIP
                        // call, and VoIP also needs a network.
                        if (verifyFromServer) {
                            verifyDialNumber(hotNumber);
                        } else {
                            boolean isVoip = NetHelper.prefs.getBoolean("isVoip", false);
                            if (!isVoip) {
                                placeGsmCall(hotNumber);
                            } else {
                                if (appHelper.isNetworkAvailable()) {
                                    startVoipCall(hotNumber.getDestinationNumber());
                                } else {
                                    appHelper
                                            .showToast(getString(R.string.no_network_call));
                                }
                            }
                        }
                    }
                }
            }
        } else {
            // Without permissions, the hot number and verify flag are saved so that
            // handlePermissionResult can replay the dial once request 2 is granted.
            requestPermissionsWithCode(HotDialHelper.callPermissions, 2);
            NetHelper.prefsEditor.putBoolean("verifyNumberFromServer", verifyFromServer);
            NetHelper.prefsEditor.putString("lastCallFailedHotNo", hotNumber.toJson().toString());
            NetHelper.prefsEditor.commit();
        }
    }

    /**
     * Acts only when the saved "regStatus" is true. If not registered, the toast reports either no
     * registration or no network.
     */
    public void startVoipCall(String destno) {
        boolean isRegistered = NetHelper.prefs.getBoolean("regStatus", false);
        if (isRegistered) {
            // Keeps only digits, '*' and '#'. For example, "+44 (20) 7946" becomes "44207946". The
            // result goes to the call screen as the "dialnum" extra.
            destno = destno.replaceAll("[^0-9\\*#]", "");
            destno = destno.trim();
            appHelper.logMessage("calling to : " + destno);
            if (destno.startsWith("+")) {
                destno = destno.substring(1);
            }
            Intent intent = new Intent(FrontView.this,
                    CommonCallControl.class);
            intent.putExtra("dialnum", destno);
            startActivity(intent);
        } else {

            appHelper.showToast(appHelper.isNetworkAvailable() ? getString(R.string.not_registered)
                    : getString(R.string.no_network_call));
        }

    }

    /**
     * Takes the text before the first comma, strips "tel:", and compares it with the stored access
     * number, but only when "accNumUse" is "D" in any case. For example, "tel:5551234,99#" with
     * stored access number 5551234 and accNumUse "d" returns true, and dialHotNumber then shows
     * the blocked message.
     */
    public boolean isDirectAccessNumber(String destno) {
        String[] numbers = destno.split(",");
        String accessNumber = NetHelper.prefs.getString("accessNumber", "");
        String accNumUse = NetHelper.prefs.getString("accNumUse", "");
        return accNumUse.equalsIgnoreCase("D")
                && accessNumber.equalsIgnoreCase(numbers[0].replace(
                "tel:", ""));

    }

    /**
     * Dials the access number with ACTION_CALL. Without CALL_PHONE it only requests the permission
     * and does not start the call. Either way it records pendingHotNumber and calls initCallModel,
     * so the call-ended handling can match the dial number.
     */
    private void placeGsmCall(final HotNumber hotNumber) {
        String accessNumber = NetHelper.prefs.getString("accessNumber", "");
        appHelper.showToast("Calling to " + hotNumber.getDestinationNumber()
                + " through access number " + hotNumber.getDialNumber());
        final Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"
                + hotNumber.getDialNumber()));
        if (android.support.v4.content.ContextCompat.checkSelfPermission(this,
                Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            android.support.v4.app.ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CALL_PHONE}, callPermissionRequestCode);
        } else {
            Log.d(logTag, "makeGSMCall: we are here");
            startActivity(intent);
        }
        pendingHotNumber = hotNumber;
        initCallModel(hotNumber.getName(),
                hotNumber.getDestinationNumber(), true, hotNumber.getDialNumber());

    }

    /**
     * With no network it shows a dialog and makes no request. Otherwise it registers the
     * destination with the server under the stored credentials.
     */
    private void verifyDialNumber(final HotNumber hotNumber) {

        final HotDialHelper hotDialHelper = HotDialHelper.getInstance(this);
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("phone", NetHelper.prefs.getString("userName", ""));
        params.put("pass", NetHelper.prefs.getString("userPass", ""));
        params.put("destinationNumber", hotNumber.getDestinationNumber());
        params.put("srv", "setDialNumber");

        String serverAddress = getString(R.string.serverAddress);
        if (appHelper.isNetworkAvailable() == false) {
            showDialog(getString(R.string.no_network_details), false);
        } else {
            showDefaultProgress();
            hotDialHelper.requestHotDial(serverAddress, true, params,
                    new HotDialHelper.Callback() {
                        @Override
                        public void onResponse(String result) {
                            hideProgressDialog();
                            appHelper.logMessage("===>Set hot dial "
                                    + "response " + result);
                            // The status is nested: "srvStatus" is read from the JSON in the
                            // response's "data" field. Only "1" places the call. Anything else
                            // shows the server's "msg", or "Error occurred" when that is empty.
                            String data = appHelper.getJsonValue(result, "data");
                            String srvStatus = appHelper.getJsonValue(data, "srvStatus");
                            if (srvStatus.equals("1")) {
                                placeGsmCall(hotNumber);
                            } else {
                                String message = appHelper
                                        .getJsonValue(result, "msg");
                                if (TextUtils.isEmpty(message))
                                    message = "Error occurred";
                                showDialog(message, false);
                            }
                        }
                    }, this);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    public boolean canBind() {
        return false;
    }

    @Override
    public void onServiceReady() {
        appHelper.logDebug("Service connected",
                logTag);
    }

    @Override
    public void onServiceLost() {
        appHelper.logDebug("Service Disconnected",
                logTag);
    }

    /**
     * Resets the saved mode to phone calls and sets "createengine" before dropping this activity's
     * receivers. Errors from unregistering are printed rather than thrown.
     */
    @Override
    public void releaseResources() {
        NetHelper.prefsEditor.putBoolean("isVoip", false);
        NetHelper.prefsEditor.commit();
        NetHelper.prefsEditor.putBoolean("createengine", true);
        NetHelper.prefsEditor.commit();
        appHelper.logMessage("Destroying Front View");


        try {
            unregisterOwnReceivers();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBroadcastReceived(Intent intent) {
        appHelper.logDebug("Broadcast received " + intent.getAction(),
                logTag);
        try {
            final String action = intent.getAction();
            // This condition passes only for the custom-menu action. Tab-change notices and null
            // actions do nothing.
            if ((action == null
                    || !action.equalsIgnoreCase(getString(R.string.ActionTabChangeNotice)))
                    && action != null
                    && action
                    .equals(getString(R.string.ActionCustomMenuPressed))) {
                int current = intent.getIntExtra("current", -1);
                // Only on the hot-number tab is the menu press forwarded. The "editingHotNumber"
                // preference chooses whether the contact menu or the hot-number menu is asked for.
                if (currentTab == 0) {
                    if (NetHelper.prefs.getBoolean("editingHotNumber", false)) {
                        sendAppBroadcast(this, "fcommonBk", "contactMenu");
                    } else {
                        sendAppBroadcast(this, "fcommonBk", "hotmenu");
                    }
                }
            }
        } catch (Exception e) {

        }
    }

    @Override
    public ArrayList<IconLabel> getTabItems() {

        // Tab order fixes the indices used by resolveExitAction: 0 hot numbers, 1 dial pad, 2
        // contacts, 3 call log.
        tabItems.add(new IconLabel(this, R.drawable.hotnumber, "Hot Number"));
        tabItems.add(new IconLabel(this, R.drawable.dial_pad, "Dial Pad"));
        tabItems.add(new IconLabel(this, R.drawable.tab_contacts, "Contacts"));
        tabItems.add(new IconLabel(this, R.drawable.call_log, "Call Log"));

        return tabItems;
    }


    @Override
    public void setupDrawer(int drawerId) {
        // drawerFragment is set only here, and shouldPopFragmentsOnBack dereferences it, so back
        // handling relies on this having run.
        drawerFragment = (FrontViewDrawerFragment) getSupportFragmentManager().findFragmentById(drawerId);
        drawerFragment.setUp(drawerId, (DrawerLayout) findViewById(R.id.drawer), actionBar);
    }

    /**
     * An empty access number falls back to the stored default and sets useDefault. useDefault
     * becomes verifyFromServer in dialHotNumber, so calls through the default access number are
     * verified with the server first. For example, an empty accessNo with a stored 5551234 asks to
     * confirm the call through 5551234 and then verifies.
     */
    public void confirmAccessNumberDial(String phone, String accessNo, String name) {
        boolean useDefault = false;
        if (TextUtils.isEmpty(accessNo)) {
            accessNo = NetHelper.prefs.getString("accessNumber", "");
            useDefault = true;
        }
        final boolean usedefault = useDefault;
        final String number = phone;
        final String accNo = accessNo;
        showDialogWithListeners(
                "Call " + phone + " through access number "
                        + accNo, true, "OK", "Cancel", false,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        messageDialog.dismiss();
                        placeAccessNumberCall(number, accNo, name, usedefault);
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        messageDialog.dismiss();
                    }
                });
    }

    public void placeAccessNumberCall(final String dest, final String accessNo, String name, boolean useDefault) {
        final HotNumber hotNumber = new HotNumber();
        hotNumber.setNumber(dest);
        // The same fallback is applied again, so a direct call with an empty accessNo also uses
        // the stored access number.
        String accessNumber = !TextUtils.isEmpty(accessNo) ? accessNo : NetHelper.prefs.getString("accessNumber", "");
        hotNumber.setAccessNumber(accessNumber);
        final HotDialHelper hotDialHelper = HotDialHelper.getInstance(this);
        // Without a given name, the name is looked up from the destination, which gives the call
        // model a label.
        hotNumber.setName(TextUtils.isEmpty(name) ? hotDialHelper.getHotNumberName(dest, appHelper) : name);
        dialHotNumber(hotNumber, useDefault);

    }

}
