/*
 * Dialog button handler that cancels the dialog and then finishes the splash activity.
 */
package com.welmero.software.cbtaccolade;

import android.content.DialogInterface;

class CancelFinishListener implements DialogInterface.OnClickListener {
    final CBTSplash splash;

    CancelFinishListener(CBTSplash splash) {
        this.splash = splash;
    }

    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
        splash.finish();
    }
}
