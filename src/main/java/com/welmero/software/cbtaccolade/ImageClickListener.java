package com.welmero.software.cbtaccolade;

import android.app.ProgressDialog;
import android.view.View;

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
        // The image URL is the registration URL with the stored "ImgName" preference appended.
        String serverUrl = this.menu.storage.getRegistrationUrl() + this.menu.storage.getPreference("ImgName");
        ProgressDialog progressDialog = new ProgressDialog(this.menu);
        progressDialog.setIndeterminate(true);
        // Non-cancelable, so the dialog closes only through DownloadImageCallback.
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Loading image...");
        progressDialog.show();

        c.c.b.b.o<c.c.b.b.d_2> with = c.c.b.v.c(this.menu);
        with.load(serverUrl);
        c.c.b.b.r request = (c.c.b.b.d_2) with;
        // The download is written to imagePath, the same path the callback later loads from.
        request.a(progressDialog);
        ((c.c.b.b.d_2) request).a(new File(this.imagePath)).a(
            new DownloadImageCallback(this, progressDialog));
    }
}
