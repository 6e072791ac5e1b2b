/*
 * Handles the save-attendance button: after a short vibration it shows a toast if the course code
 * is empty and otherwise has the admin screen save attendance.
 */
package com.welmero.software.cbtaccolade;

import android.view.View;
import android.widget.Toast;

class SaveAttendanceListener implements View.OnClickListener {
    final CBTAdmin admin;

    SaveAttendanceListener(CBTAdmin admin) {
        this.admin = admin;
    }

    @Override
    public void onClick(View view) {
        admin.vibrator.vibrate(80);
        // The length is not trimmed, so a code made only of spaces passes this check.
        int codeLen = admin.subjCodeEdit.getText().length();
        if (codeLen == 0) {
            Toast.makeText(admin, "Semester Course Code cannot be empty!!!", Toast.LENGTH_LONG).show();
        } else {
            admin.saveAttendance();
        }
    }
}
