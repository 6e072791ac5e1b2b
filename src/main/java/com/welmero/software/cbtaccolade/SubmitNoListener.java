/*
 * Declining the submit confirmation moves back one question, which also saves the current choice.
 */
package com.welmero.software.cbtaccolade;

import android.content.DialogInterface;

class SubmitNoListener implements DialogInterface.OnClickListener {
    final SubmitClickListener parent;

    SubmitNoListener(SubmitClickListener parent) {
        this.parent = parent;
    }

    public void onClick(DialogInterface dialog, int which) {
        parent.service.renderer.previousQuestion();
    }
}
