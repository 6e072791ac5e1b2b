package com.welmero.software.cbtaccolade;

import android.content.DialogInterface;

class SubmitYesListener implements DialogInterface.OnClickListener {
    final com.welmero.software.cbtaccolade.SubmitClickListener2 parent;

    SubmitYesListener(com.welmero.software.cbtaccolade.SubmitClickListener2 parent) {
        this.parent = parent;
    }

    public void onClick(DialogInterface dialog, int which) {
        parent.service.isPaused = true;
        parent.service.renderer.submitTest();
    }
}
