/*
 * Receives the result of a file download and, when the file exists, reports its size on the admin
 * screen; a failure leaves the text unchanged.
 */
package com.welmero.software.cbtaccolade;

import java.io.File;

class DataDownloadCallback implements com.koushikdutta.async.future.FutureCallback<File> {
    final CBTAdmin admin;

    DataDownloadCallback(CBTAdmin admin) {
        this.admin = admin;
    }

    public void onCompleted(Exception ex, File file) {
        if (file != null && file.exists()) {
            // Whole kilobytes rounded down plus one: 1500 bytes shows as 2 KB and 2048 bytes shows
            // as 3 KB.
            admin.detailsText.setText(" " + ((Math.round(file.length()) / 1024) + 1) + " KB data downloaded and extracted.");
        }
    }
}
