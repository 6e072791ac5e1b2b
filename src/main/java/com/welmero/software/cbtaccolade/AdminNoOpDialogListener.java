/*
 * Dialog button handler that does nothing, for a button whose click should only close the dialog.
 */
package com.welmero.software.cbtaccolade;

import android.content.DialogInterface;

class AdminNoOpDialogListener implements DialogInterface.OnClickListener
{
    final CBTAdmin admin;
    AdminNoOpDialogListener(CBTAdmin objRef) { admin = objRef; }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        /* Do nothing */
    }
}
