/*
 * Reports the result of a question file download in the menu's details line.
 */
package com.welmero.software.cbtaccolade;

import java.io.File;

class DownloadFileCallback implements com.koushikdutta.async.future.FutureCallback<File> {
    final CBTMainMenu menu;

    DownloadFileCallback(CBTMainMenu menu) {
        this.menu = menu;
    }

    @Override
    public void onCompleted(Exception error, File file) {
        // A null file is treated as failure; the error argument is never read.
        if (file != null) {
            long fileSize = Math.round(file.length());
            // The size is the whole kilobytes plus one: 100 bytes shows 1 KB, and 2048 bytes shows
            // 3 KB.
            this.menu.detailsView.setText(" " + ((fileSize / 1024)+1) + " KB data downloaded and extracted.");
        } else {
            this.menu.detailsView.setText(" Unable to download questions. Please retry!");
        }
    }
}
