/*
 * Button handler with an empty body, so the dialog just closes through its default dismissal.
 */
package com.welmero.software.cbtaccolade;

import android.content.DialogInterface;

class NoOpDialogListener implements DialogInterface.OnClickListener {
    final CBTMainMenu menu;
    NoOpDialogListener(CBTMainMenu cbtMainMenu) {
        this.menu = cbtMainMenu;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
    }
}
