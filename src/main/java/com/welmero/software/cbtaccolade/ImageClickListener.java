/*
 * When its view is tapped, downloads the image named in preferences from the registration server
 * into the local path given at construction. A spinner that cannot be cancelled stays up
 * meanwhile. DownloadImageCallback then closes the spinner and shows the file.
 */
package com.welmero.software.cbtaccolade;

import android.app.ProgressDialog;
import android.view.View;

import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.builder.Builders;
import com.koushikdutta.ion.builder.LoadBuilder;

import java.io.File;

class ImageClickListener implements View.OnClickListener {
    final CBTMainMenu menu;
    final String imagePath;

    ImageClickListener(CBTMainMenu cbtMainMenu, String imagePath) {
        this.menu = cbtMainMenu;
        this.imagePath = imagePath;
    }

    @Override
    public void onClick(View view) {
        // The URL is the registration base URL with the stored ImgName appended directly; no
        // separator is added between them.
        String serverUrl = this.menu.storage.getRegistrationUrl() + this.menu.storage.getPreference("ImgName");
        ProgressDialog progressDialog = new ProgressDialog(this.menu);
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Loading image...");
        progressDialog.show();

        LoadBuilder<Builders.Any.B> with = Ion.with(this.menu);
        Builders.Any.B request = with.load(serverUrl);
        request.progressDialog(progressDialog);
        request.write(new File(this.imagePath)).setCallback(
            new DownloadImageCallback(this, progressDialog));
    }
}
