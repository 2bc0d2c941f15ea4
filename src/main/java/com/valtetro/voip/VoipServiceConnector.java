/*
 * Starts the GplexVoip service, binds to it, and hands the bound service to a ConnectionListener,
 * which is also told when the link drops. One ServiceConnection object serves both startAndBind
 * and unbind, so unbind releases the binding that startAndBind made.
 */
package com.valtetro.voip;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

/**
 * Class for connecting to the VOIP service
 */
public class VoipServiceConnector
{
    private final Context context;
    private final ConnectionListener listener;
    private ServiceConnection connection = new ServiceConnection()
    {
        @Override
        public void onServiceConnected(final ComponentName className, final IBinder service)
        {
            // The binder must be a GplexVoip.LocalBinder, which gives direct access to the service
            // object.
            final GplexVoip.LocalBinder mLocalBinder = (GplexVoip.LocalBinder)service;
            listener.onConnected(mLocalBinder.getService());
        }

        @Override
        public void onServiceDisconnected(final ComponentName className)
        {
            listener.onDisconnected();
        }
    };

    public VoipServiceConnector(final Context context, final ConnectionListener listener)
    {
        this.context = context;
        this.listener = listener;
    }

    public void startAndBind()
    {
        final Intent intent = new Intent(context, GplexVoip.class);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // Starting the service as well as binding it keeps it running after unbind, until
        // stopService is called.
        context.startService(intent);

        context.bindService(intent, connection, Context.BIND_AUTO_CREATE);

        Log.d("ContentValues", "bind service called ================> ");
    }

    public void stopService(final Class serviceClass)
    {
        final Intent intent = new Intent(context, serviceClass);
        intent.putExtra("stop", 1);
        context.stopService(intent);
    }

    public void unbind()
    {
        try
        {
            // Unbinding when not bound throws IllegalArgumentException, and any exception here is
            // ignored.
            context.unbindService(connection);
        }
        catch (final Exception error)
        {
        }
    }

    public interface ConnectionListener
    {
        void onDisconnected();

        void onConnected(GplexVoip service);
    }
}
