/*
 * Dialog button handler that opens the PDF at the admin's filePath in an external viewer the user
 * picks.
 */
package com.welmero.software.cbtaccolade;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import androidx.core.content.FileProvider;

import java.io.File;

class PdfFileOpener implements DialogInterface.OnClickListener
{
    final CBTAdmin admin;
    PdfFileOpener(CBTAdmin objRef) { admin = objRef; }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        // filePath is read when the button is pressed, so it must already hold the finished
        // report's path.
        File pdfFile = new File(admin.filePath);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        Uri apiUri;

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            apiUri = FileProvider.getUriForFile(admin.getBaseContext(), "com.welmero.software.cbtaccolade.fileprovider", pdfFile);
        else apiUri = Uri.fromFile(pdfFile);

        intent.setDataAndType(apiUri, "application/pdf");
        intent = Intent.createChooser(intent, "Choose Pdf Application");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        admin.startActivity(intent);
    }
}
