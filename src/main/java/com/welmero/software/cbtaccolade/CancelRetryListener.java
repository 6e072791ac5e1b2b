/*
 * Dialog button handler that cancels the dialog and then has the splash screen check the server
 * again.
 */
package com.welmero.software.cbtaccolade;

import android.content.DialogInterface;

class CancelRetryListener implements DialogInterface.OnClickListener {
    final CBTSplash splash;

    CancelRetryListener(CBTSplash splash) {
        this.splash = splash;
    }

    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
        splash.checkServer();
    }
}
