/*
 * Provides an abstract activity that starts and binds the GplexVoip service and records the
 * current call for the call log. When a subclass's canBind returns true, connectToService creates
 * a VoipServiceConnector whose callbacks set voipService and serviceBound, then call the subclass
 * hooks onServiceReady or onServiceLost. Call screens first build callRecord with initCallModel or
 * receiveCall, and later call saveCallHistory to write it to the call log database. On destroy the
 * activity unbinds if bound, hands off any pending listener and then calls releaseResources.
 */
package com.valtetro.voip;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.valtetro.commonlib.BaseActivity;

/**
 *This is a Base activity for Activities
 * that needs to bind to the GplexVoip service.
 *
 */
public abstract class BaseVoipActivity extends BaseActivity {
    /**
     * Used as the key when saveCallHistory trims and inserts call log rows, so it must be set
     * before the call is saved.
     */
    public  String remoteNumber;
    private String tag = "AudVoipActivity";
    public CallLogEntry callRecord;
    public GplexVoip voipService;
    /**
     * Set to true only in onConnected and to false only in onDisconnected; onDestroy unbinds only
     * while it is true.
     */
    boolean serviceBound = false;
    private VoipServiceConnector serviceConnection;
    Refreshable pendingListener;
    /**
     * Returns true only after connectToService has created the connector and onConnected has
     * delivered the service; otherwise it logs which of the two steps is missing.
     */
    private boolean isServiceReady() {
        boolean ready = false;
        if (serviceConnection == null) {
            Log.e("debug4", "Please start and bind service first calling createAndBindBackendService");
        } else if (voipService == null) {
            Log.e("debug4", "Please  bind service first calling createAndBindBackendService");
        } else {
            ready = true;
        }
        return ready;
    }

    /**
     * Passes the pending listener to addListener and then clears the field, so it is handed over
     * at most once; if the service is not bound at that point, the listener is dropped.
     */
    private void removePendingListener() {
        if (pendingListener != null) {
            addListener(pendingListener);
            pendingListener = null;
        }
    }

    public void saveCallHistory(long time) {
        // Each call's record is written at most once: it is set to null after saving, so a second
        // call does nothing. Numbers equal to "*7", ignoring case, are never logged.
        if (callRecord != null && !callRecord.getNumber().equalsIgnoreCase("*7")) {
            appHelper.logDebug("====>Saving call history", tag);
            callRecord.markEnded();
            // The database name and version come from string resources; a version string that does
            // not parse goes through appHelper.parseIntSafe.
            CallLogDbHelper dbHelper = CallLogDbHelper.getInstance(getApplicationContext(), getString(R.string.db_name), appHelper.parseIntSafe(getString(R.string.db_version)));
            // The log for remoteNumber is trimmed before the new row is inserted, under the same
            // number key.
            dbHelper.trimCallLog(remoteNumber);
            dbHelper.insertCall(callRecord, remoteNumber);
            if (!callRecord.getDuration().equalsIgnoreCase("00:00:00")) {
            }
            if (callRecord.getType().equals(CallType.missedCall.toString())) {
            }
            sendAppBroadcast(this, "bkeyCallHistoryUpdated", "sfgsdf");

            callRecord = null;
        }
    }
    public void sendAppBroadcast(Context ctx, String key, String msg) {
        Intent mIntent = new Intent();
        mIntent.setAction(ctx.getResources().getString(R.string.ACTION_GSLFRAGMESSAGE));
        mIntent.putExtra(key, msg);
        ctx.sendBroadcast(mIntent);
    }
    /**
     * A listener reaches the service only while it is bound; before onConnected or after
     * onDisconnected, the call does nothing.
     */
    public void addListener(Refreshable l) {
        if (voipService != null) {
            voipService.addListener(l);
        }
    }
    /**
     * Initializes call model and updates the call status as dialled/missed call.
     */
    public void initCallModel( String phoneNumber, String name,  boolean isDialledCall, String timeOfCall) {
        appHelper.logDebug("init Call Model", tag);

        CallType type;
        // A dialled call starts as dialledCall and any other as missedCall; receiveCall later
        // marks the record answered, and the start time is the current clock.
        if (isDialledCall) {
            type = CallType.dialledCall;
        } else {
            type = CallType.missedCall;
        }
        callRecord = new CallLogEntry(phoneNumber, name,   System.currentTimeMillis(), type, timeOfCall);
    }

    /**
     * Initializes call model and updates call status as answered call/received call
     */
    public void receiveCall(String phoneNumber, String name, boolean isDialledCall, String timeOfCall) {
        appHelper.logDebug("Received call", tag);
        // Reuses a record that initCallModel already made, so its start time is kept; otherwise it
        // builds one first so that markAnswered never runs on null.
        if (callRecord != null)
            callRecord.markAnswered();
        else {
            appHelper.logDebug("Initializing call model receive call", tag);
            initCallModel(phoneNumber, name, isDialledCall,
                    timeOfCall);
            callRecord.markAnswered();
        }
    }
    @Override
    public void applyStatusBarColor() {
        super.applyStatusBarColor();

        // Binding starts from this override, and only for subclasses whose canBind returns true.
        if (canBind()) {
            connectToService();
        }

    }
    public  abstract  boolean canBind();
    public abstract void onServiceReady();
    public abstract void  onServiceLost();


    @Override
    protected void onDestroy() {
        // The service is unbound before releaseResources and super.onDestroy run; a connector that
        // never connected is not unbound.
        if (serviceConnection != null) {
            if (serviceBound) {
                serviceConnection.unbind();
            }
        }
        removePendingListener();
        releaseResources();
        appHelper.logDebug(tag, "Destroying");
        super.onDestroy();
    }
    public abstract void releaseResources();


    public void connectToService() {
        // Each call makes a new connector and replaces the previous reference. The callbacks keep
        // voipService and serviceBound in step before calling the subclass hooks.
        serviceConnection = new VoipServiceConnector(this, new VoipServiceConnector.ConnectionListener() {
            @Override
            public void onDisconnected() {
                appHelper.logDebug(tag, "Service disconnected");
                voipService = null;
                serviceBound = false;
                onServiceLost();
            }
            @Override
            public void onConnected(GplexVoip service) {
                appHelper.logDebug(tag, "Service Connected");
                voipService = service;
                serviceBound = true;
                onServiceReady();
            }
        });
        serviceConnection.startAndBind();
    }

    public void reconnectService()
    {
        // Acts only when both the connector and the service exist: it unbinds, then stops the
        // service. Binding again needs another connectToService call.
        if (isServiceReady()) {
            serviceConnection.unbind();
            serviceConnection.stopService(GplexVoip.class);

        }
    }

}
