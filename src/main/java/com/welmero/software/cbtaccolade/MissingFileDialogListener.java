/*
 * Ok handler for the missing-download dialog; the click has no effect beyond the dialog's own
 * automatic dismissal.
 */
package com.welmero.software.cbtaccolade;

import android.content.DialogInterface;

class MissingFileDialogListener implements DialogInterface.OnClickListener {
    final StartQuizClickListener owner;
    MissingFileDialogListener(StartQuizClickListener owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {

    }
}
