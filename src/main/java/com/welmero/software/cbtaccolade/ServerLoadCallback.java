/*
 * Handles the result of an admin server request: it shows a failure message, or it marks the
 * screen ready and passes the response on to the admin screen.
 */
package com.welmero.software.cbtaccolade;

import android.app.ProgressDialog;
import android.widget.Toast;

class ServerLoadCallback implements com.koushikdutta.async.future.FutureCallback<String> {
    final CBTAdmin admin;
    final ProgressDialog dialog;

    ServerLoadCallback(CBTAdmin admin, ProgressDialog dialog) {
        this.admin = admin;
        this.dialog = dialog;
    }

    public void onCompleted(Exception ex, String response) {
        // The progress dialog is closed first, so it goes away on both success and failure.
        dialog.dismiss();
        admin.vibrator.vibrate(80);
        if (ex != null) {
            admin.detailsText.setText("  Unable to establish server connection. Please retry!");
            Toast.makeText(admin, "Unable to establish server connection. Please check the connection.", Toast.LENGTH_SHORT).show();
        } else {
            admin.detailsText.setText("  Ready...");
            admin.handleServerResponse(response);
        }
    }
}
