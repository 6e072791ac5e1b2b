/*
 * Handles the exit button on the splash screen: it finishes the activity and dismisses its
 * snackbar.
 */
package com.welmero.software.cbtaccolade;

import android.view.View;

class SplashExitListener implements View.OnClickListener {
    final CBTSplash splash;

    SplashExitListener(CBTSplash splash) {
        this.splash = splash;
    }

    @Override
    public void onClick(View view) {
        this.splash.finish();
        this.splash.snackbar.dismiss();
    }
}
