package com.welmero.software.cbtaccolade;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Keeps the device's network state for AppConfig.checkNetwork: reads the ConnectivityManager when
 * it is created and again on every connectivity broadcast it is registered for.
 */
public class CBTConnReceiver extends BroadcastReceiver {

    /**
     * Static, so all instances and callers share the last state read.
     */
    private static boolean connected = false;

    CBTConnReceiver(Context context) {
        // Reads the state once at construction, so isConnected is current before the first
        // broadcast arrives. The null intent is never read.
        onReceive(context, null);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // No active network counts as disconnected.
        connected = info != null && info.isConnected();
    }

    public static boolean isConnected() {
        return connected;
    }
}
