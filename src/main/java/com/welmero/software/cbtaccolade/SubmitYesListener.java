/*
 * Confirming submission pauses the test service first, which blocks back navigation, and then has
 * the renderer submit the test.
 */
package com.welmero.software.cbtaccolade;

import android.content.DialogInterface;

class SubmitYesListener implements DialogInterface.OnClickListener {
    final SubmitClickListener parent;

    SubmitYesListener(SubmitClickListener parent) {
        this.parent = parent;
    }

    public void onClick(DialogInterface dialog, int which) {
        parent.service.isPaused = true;
        parent.service.renderer.submitTest();
    }
}
