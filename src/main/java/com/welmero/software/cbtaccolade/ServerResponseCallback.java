/*
 * Handles the server's reply to an admin request by closing the progress dialog, setting the
 * status line and toasting a message.
 */
package com.welmero.software.cbtaccolade;

import android.app.ProgressDialog;
import android.widget.Toast;

import com.koushikdutta.async.future.FutureCallback;

class ServerResponseCallback implements FutureCallback<String>
{
    final CBTAdmin admin;
    final ProgressDialog progress;
    ServerResponseCallback(CBTAdmin objRef, ProgressDialog dialog)
    {
        this.admin = objRef;
        this.progress = dialog;
    }

    @Override
    public void onCompleted(Exception e, String result)
    {
        // Dismissed first, on success and failure alike.
        progress.dismiss();
        // Any exception counts as a failed connection, and no toast is shown.
        if (e != null)
         admin.detailsText.setText("  Unable to establish server connection. Please retry!");

        else {
          admin.detailsText.setText("  Ready...");
          String message = result;

          // Two status codes map to readable messages; any other reply is shown as it came.
          if (result.equals("DO_SCHEDULE"))
            message = "Cannot Locate Examination Schedule for this Subject.";
          else if (result.equals("UPLOAD_FAILED"))
            message = "File upload operation has failed. Please retry!";

          Toast.makeText(admin, message,
          Toast.LENGTH_SHORT).show();
        }
    }
}
