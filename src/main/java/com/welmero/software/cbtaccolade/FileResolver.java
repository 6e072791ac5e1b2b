package com.welmero.software.cbtaccolade;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Turns a file picker's result into a File that can be posted: the picked content is copied into
 * the app's cache under its display name.
 */
class FileResolver {

    static File resolve(Context context, Uri uri) throws IOException {
        // Used when the provider gives no display name.
        String name = "upload.xls";
        Cursor cursor = context.getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                name = cursor.getString(0);
            }
            cursor.close();
        }
        // getName keeps only the last path segment, so the copy stays in the cache folder. A later
        // pick with the same name overwrites it.
        File file = new File(context.getCacheDir(), new File(name).getName());
        InputStream in = context.getContentResolver().openInputStream(uri);
        OutputStream out = new FileOutputStream(file);
        byte[] buf = new byte[8192];
        int n;
        // Copies in 8 KB chunks until end of stream.
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
        in.close();
        out.close();
        return file;
    }
}
