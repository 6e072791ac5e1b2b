/*
 * Handles the "No" button of the dialog that confirms assigning new PINs; it does nothing, and the
 * dialog closes.
 */
package com.welmero.software.cbtaccolade;

import android.content.DialogInterface;

class AssignPinsCancelListener implements DialogInterface.OnClickListener {
    final LookupClickListener parent;

    AssignPinsCancelListener(LookupClickListener parent) {
        this.parent = parent;
    }

    public void onClick(DialogInterface dialog, int which) {
        // nothing to do; the dialog just closes
    }
}
