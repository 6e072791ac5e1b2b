/*
 * Completes an image download started by ImageClickListener. The progress dialog is always closed
 * first. Then either the saved file is loaded into the menu's image view, or a toast asks the user
 * to tap the frame to retry.
 */
package com.welmero.software.cbtaccolade;

import android.app.ProgressDialog;
import android.widget.Toast;

import java.io.File;

class DownloadImageCallback implements com.koushikdutta.async.future.FutureCallback<File> {
    final ImageClickListener clickListener;
    final ProgressDialog dialog;

    DownloadImageCallback(ImageClickListener clickListener, ProgressDialog progressDialog) {
        this.clickListener = clickListener;
        this.dialog = progressDialog;
    }

    @Override
    public void onCompleted(Exception error, File file) {
        this.dialog.dismiss();
        // Success is judged only by a non-null file.
        if (file != null) {
            CBTMainMenu menu = this.clickListener.menu;
            menu.storage.loadImage(menu.imageView, this.clickListener.imagePath, false);
        } else {
            Toast.makeText(this.clickListener.menu, "Please touch the image frame to reload or restart app again!",
                    Toast.LENGTH_LONG).show();
        }
    }
}
