package com.welmero.software.cbtaccolade;

import android.content.DialogInterface;

/**
 * Dialog button handler that only closes the dialog.
 */
class NoOpDialogListener2 implements DialogInterface.OnClickListener
{
    final CBTAdmin admin;
    NoOpDialogListener2(CBTAdmin objRef) { admin = objRef; }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        /* Do nothing */
    }
}
