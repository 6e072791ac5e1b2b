/*
 * Dialog button handler that cancels the dialog which delivered the click. Cancelling also runs
 * that dialog's cancel listener, if one is set.
 */
package com.welmero.software.cbtaccolade;

import android.content.DialogInterface;

class DismissDialogListener implements DialogInterface.OnClickListener {
    final CBTMainMenu menu;
    DismissDialogListener(CBTMainMenu cbtMainMenu) {
        this.menu = cbtMainMenu;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.cancel();
    }
}
