/*
 * Receives the login request's result and always closes the progress dialog and vibrates. On error
 * it shows a connection message both in the status line and as a toast. Otherwise it passes the
 * raw JSON text to handleResponse on the login screen.
 */
package com.welmero.software.cbtaccolade;

import android.app.ProgressDialog;
import android.widget.Toast;

class LoginResultCallback implements com.koushikdutta.async.future.FutureCallback<String> {
    final CBTLogin login;
    final ProgressDialog dialog;

    LoginResultCallback(CBTLogin login, ProgressDialog dialog) {
        this.login = login;
        this.dialog = dialog;
    }

    @Override
    public void onCompleted(Exception error, String json) {
        this.dialog.dismiss();
        this.login.vibrator.vibrate(80);
        if (error != null) {
            this.login.statusView.setText("  Unable to establish server connection. Please retry!");
            Toast.makeText(this.login, "Unable to establish server connection. Please check the connection.",
                    Toast.LENGTH_SHORT).show();
        } else {
            this.login.handleResponse(json);
        }
    }
}
