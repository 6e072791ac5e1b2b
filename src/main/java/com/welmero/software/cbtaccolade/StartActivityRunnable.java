/*
 * Starts the given intent from the splash screen and then finishes the splash, so that back
 * navigation does not return to it.
 */
package com.welmero.software.cbtaccolade;

import android.content.Intent;

class StartActivityRunnable implements Runnable {
    final CBTSplash splash;
    final Intent intent;

    StartActivityRunnable(CBTSplash splash, Intent intent) {
        this.splash = splash;
        this.intent = intent;
    }

    public void run() {
        this.splash.startActivity(this.intent);
        splash.finish();
    }
}
