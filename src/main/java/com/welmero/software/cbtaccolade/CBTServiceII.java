package com.welmero.software.cbtaccolade;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

/**
 * Runs beside the test overlay and checks the device's network every 10 seconds; answers cannot
 * be submitted without it, so a lost network is reported in a notification.
 */
public class CBTServiceII extends Service {

    static Runnable checkRunnable;
    Handler handler;
    AppConfig config;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        config = new AppConfig(getApplicationContext());
        handler = new Handler();
        // Each run checks the network, then hands on to PollRunnable.
        checkRunnable = new Runnable() {
            @Override
            public void run() {
                if (!config.checkNetwork(false)) {
                    config.showNotification("CBT Mobile", "Device network not detected! Your answers cannot be submitted without a network.");
                }
                new PollRunnable(CBTServiceII.this).run();
            }
        };
        // The first check runs right away.
        handler.post(checkRunnable);
    }

    @Override
    public void onDestroy() {
        // Removes the pending check so that no notification follows the end of the test.
        handler.removeCallbacks(checkRunnable);
        super.onDestroy();
    }
}
