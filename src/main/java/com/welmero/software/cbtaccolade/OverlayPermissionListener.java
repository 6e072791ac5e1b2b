package com.welmero.software.cbtaccolade;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

/**
 * Opens the system setting where the user allows the app to draw over other apps.
 */
class OverlayPermissionListener implements DialogInterface.OnClickListener {
    final DownloadClickListener owner;

    OverlayPermissionListener(DownloadClickListener owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The package URI opens this app's own page rather than the list of all apps.
        owner.menu.startActivity(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                Uri.parse("package:" + owner.menu.getPackageName())));
    }
}
