package com.welmero.software.cbtaccolade;

import android.widget.TextView;

import java.io.File;

/**
 * Reports the downloaded file size in the details view, or a retry message if no file arrived.
 */
class DownloadFileCallback implements com.koushikdutta.async.future.FutureCallback<File> {
    final CBTMainMenu menu;

    DownloadFileCallback(CBTMainMenu menu) {
        this.menu = menu;
    }

    @Override
    public void onCompleted(Exception error, File file) {
        TextView textView;
        StringBuilder sb;
        String str;
        if (file != null) {
            textView = this.menu.detailsView;
            sb = new StringBuilder();
            sb.append(" ");
            long fileSize = Math.round(file.length());
            // Integer division plus one, so 0 bytes shows 1 KB and 2048 bytes shows 3 KB.
            sb.append((fileSize / 1024)+1);
            sb.append(" KB data downloaded and extracted.");
            str = sb.toString();
        } else {
            textView = this.menu.detailsView;
            str = " Unable to download questions. Please retry!";
        }
        textView.setText(str);
    }
}
