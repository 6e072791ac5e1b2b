/*
 * On launch, records the default background, creates the app folder and registers the connectivity
 * receiver whose state checkNetwork reports. checkServer then either stops at a Snackbar, or asks
 * the server with a CHECK_SERVER request and opens CBTLogin after a two-second pause.
 */
package com.welmero.software.cbtaccolade;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.widget.FrameLayout;

import com.google.android.material.snackbar.Snackbar;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

/**
 * Launcher screen: prepares the app folder and background, checks the network and the server,
 * then opens the sign-in screen.
 */
public class CBTSplash extends Activity {

    AppConfig config;
    Snackbar snackbar;
    FrameLayout splash;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cbt_splash);

        config = new AppConfig(getApplicationContext());
        // The drawable's resource id is stored as text under imgBackground, ahead of the
        // applyBackground call.
        config.savePreference("imgBackground", String.valueOf(R.drawable.background));
        config.createDirectory(config.appFolder);
        splash = (FrameLayout) findViewById(R.id.imgSplash);
        config.applyBackground(splash);
        // Registered on the application context, so it is not tied to this screen's lifetime; its
        // constructor reads the connection state at once, so the checkNetwork call just after sees
        // the real state instead of the initial false.
        getApplicationContext().registerReceiver(new CBTConnReceiver(this), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

        checkServer();
    }

    /**
     * Without a network the Snackbar offers Exit; otherwise the server is asked, and an unanswered
     * request offers Retry or Cancel.
     */
    final void checkServer() {
        if (!config.checkNetwork(false)) {
            snackbar = Snackbar.make(splash, "Device network not detected!", Snackbar.LENGTH_INDEFINITE)
                    .setAction("EXIT", new SplashExitListener(this));
            snackbar.show();
            return;
        }
        Ion.with(this).load(config.processorUrl)
                .setBodyParameter("reqID", "CHECK_SERVER")
                .asString()
                .setCallback(new FutureCallback<String>() {
                    @Override
                    public void onCompleted(Exception error, String result) {
                        // Only a failed request counts as an error; any string the server returns,
                        // whatever its text, is taken as success.
                        if (error != null) {
                            new AlertDialog.Builder(CBTSplash.this)
                                    .setTitle("CBT Mobile")
                                    .setIcon(R.drawable.update)
                                    .setCancelable(false)
                                    .setMessage("Unable to establish server connection. Please check the connection.")
                                    .setPositiveButton("Retry", new CancelRetryListener(CBTSplash.this))
                                    .setNegativeButton("Cancel", new CancelFinishListener(CBTSplash.this))
                                    .create().show();
                        } else {
                            // The two-second delay keeps the splash visible before
                            // StartActivityRunnable opens the sign-in screen.
                            new Handler().postDelayed(new StartActivityRunnable(CBTSplash.this,
                                    new Intent(CBTSplash.this, CBTLogin.class)), 2000);
                        }
                    }
                });
    }
}
