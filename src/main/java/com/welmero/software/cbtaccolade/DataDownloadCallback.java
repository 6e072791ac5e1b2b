package com.welmero.software.cbtaccolade;

import java.io.File;

class DataDownloadCallback implements c.c.a.b.g_2<File> {
    final CBTAdmin admin;

    DataDownloadCallback(CBTAdmin admin) {
        this.admin = admin;
    }

    public void a(Exception ex, File file) {
        if (file != null && file.exists()) {
            admin.detailsText.setText(" " + ((Math.round(file.length()) / 1024) + 1) + " KB data downloaded and extracted.");
        }
    }
}
