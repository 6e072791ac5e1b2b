/*
 * Receives the result of an asynchronous file download. It closes the progress dialog and buzzes
 * briefly, then hands the file to an external spreadsheet app through a chooser, or shows a
 * failure toast.
 */
package com.welmero.software.cbtaccolade;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.koushikdutta.async.future.FutureCallback;

import java.io.File;

class ExcelFileOpener implements FutureCallback<File>
{
    final CBTAdmin admin;
    final ProgressDialog progress;

    ExcelFileOpener(CBTAdmin objRef, ProgressDialog dialog)
    {
        this.admin = objRef; this.progress = dialog;
    }

    @Override
    public void onCompleted(Exception e, File excelFile)
    {
        // The dialog is dismissed and the device vibrates for 80 ms whether or not the download
        // worked.
        progress.dismiss(); admin.vibrator.vibrate(80);

        // A failed download gives no file, and one may report success without a file on disk, so
        // existence is what decides between opening and the failure toast.
        if (excelFile != null && excelFile.exists())
        {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            Uri apiUri;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                apiUri = FileProvider.getUriForFile(admin.getBaseContext(), "com.welmero.software.cbtaccolade.fileprovider", excelFile);
            }
            else apiUri = Uri.fromFile(excelFile);

            intent.setDataAndType(apiUri, "application/vnd.ms-excel");
            intent = Intent.createChooser(intent, "Choose Excel Application");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); admin.startActivity(intent);
        }
        else Toast.makeText(admin, "Unable to download requested file", Toast.LENGTH_LONG).show();
    }
}
