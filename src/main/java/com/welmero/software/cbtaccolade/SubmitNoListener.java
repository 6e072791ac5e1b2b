package com.welmero.software.cbtaccolade;

import android.content.DialogInterface;

class SubmitNoListener implements DialogInterface.OnClickListener {
    final com.welmero.software.cbtaccolade.SubmitClickListener2 parent;

    SubmitNoListener(com.welmero.software.cbtaccolade.SubmitClickListener2 parent) {
        this.parent = parent;
    }

    public void onClick(DialogInterface dialog, int which) {
        parent.service.renderer.previousQuestion();
    }
}
