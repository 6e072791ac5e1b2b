package com.welmero.software.cbtaccolade;

import android.content.DialogInterface;

class AssignPinsProceedListener implements DialogInterface.OnClickListener {
    final AssignPinsClickListener parent;

    AssignPinsProceedListener(AssignPinsClickListener parent) {
        this.parent = parent;
    }

    public void onClick(DialogInterface dialog, int which) {
        parent.admin.sendLookupRequest();
    }
}
