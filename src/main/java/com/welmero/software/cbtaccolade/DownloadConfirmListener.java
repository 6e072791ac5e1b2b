/*
 * Runs when the download is confirmed. The stored subject code decides whether questions are
 * downloaded straight away or attendance is checked first.
 */
package com.welmero.software.cbtaccolade;

import android.content.DialogInterface;

class DownloadConfirmListener implements DialogInterface.OnClickListener {
    final DownloadClickListener owner;
    DownloadConfirmListener(DownloadClickListener owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {

        // the demo course needs no attendance check
        if (owner.menu.storage.getPreference("SubjCode").equals("XXX 101"))
            owner.menu.downloadQuestions();
        else
            owner.menu.checkAttendance();
    }
}
