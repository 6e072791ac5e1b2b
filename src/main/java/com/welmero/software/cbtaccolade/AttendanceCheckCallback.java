/*
 * Handles the server's reply to the attendance check started from the main menu. It closes the
 * progress dialog and vibrates on every outcome, then either reports a connection error, reports
 * that the student is missing from the attendance sheet, or goes on to download the questions.
 */
package com.welmero.software.cbtaccolade;

import android.app.ProgressDialog;
import android.widget.Toast;

class AttendanceCheckCallback implements com.koushikdutta.async.future.FutureCallback<String> {
    final CBTMainMenu menu;
    final ProgressDialog dialog;

    AttendanceCheckCallback(CBTMainMenu menu, ProgressDialog dialog) {
        this.menu = menu;
        this.dialog = dialog;
    }

    @Override
    public void onCompleted(Exception error, String result) {
        this.dialog.dismiss();
        this.menu.vibrator.vibrate(80);
        if (error != null) {
            this.menu.detailsView.setText("Unable to establish server connection. Please check the connection.");
            Toast.makeText(this.menu, "Unable to establish server connection. Please check the connection.",
                    Toast.LENGTH_SHORT).show();
        } else if (result.equals("NOT_FOUND")) {
            // Only the exact reply NOT_FOUND counts as absent. Any other error-free reply,
            // including an empty one, goes on to downloadQuestions.
            Toast.makeText(this.menu, "Cannot locate your information on the Attendance sheet. Please contact the Invigilator.", Toast.LENGTH_LONG).show();
            this.menu.detailsView.setText(" Ready ");
        } else {
            this.menu.downloadQuestions();
        }
    }
}
