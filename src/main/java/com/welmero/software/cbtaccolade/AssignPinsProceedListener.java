/*
 * Handles the "Proceed" button of the new-PIN confirmation by having the admin screen, reached
 * through the parent listener, send its lookup request.
 */
package com.welmero.software.cbtaccolade;

import android.content.DialogInterface;

class AssignPinsProceedListener implements DialogInterface.OnClickListener {
    final LookupClickListener parent;

    AssignPinsProceedListener(LookupClickListener parent) {
        this.parent = parent;
    }

    public void onClick(DialogInterface dialog, int which) {
        parent.admin.sendLookupRequest();
    }
}
