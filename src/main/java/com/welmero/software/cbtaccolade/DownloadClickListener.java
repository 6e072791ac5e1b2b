/*
 * Handles the main menu's download button. After a vibration it does nothing once a score has been
 * submitted. If the draw-over-other-apps permission is missing, it asks for that permission.
 * Otherwise it shows a confirmation dialog whose Download button continues in
 * DownloadConfirmListener.
 */
package com.welmero.software.cbtaccolade;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;

class DownloadClickListener implements View.OnClickListener {
    final CBTMainMenu menu;
    DownloadClickListener(CBTMainMenu cbtMainMenu) {
        menu = cbtMainMenu;
    }

    @Override
    public void onClick(View view) {
        menu.vibrator.vibrate(80);
        if(this.menu.hasSubmittedScore()) {
            return;
        }

        // The permission dialog cannot be dismissed with back or an outside tap. The user has to
        // press Ok, which OverlayPermissionListener handles.
        if(!menu.storage.canDrawOverlays()){
            Dialog permissionDialog = new AlertDialog.Builder(this.menu)
                    .setIcon(R.drawable.update)
                    .setCancelable(false)
                    .setTitle("Permission Setting")
                    .setPositiveButton("Ok", new OverlayPermissionListener(this))
                    .setMessage("Please enable 'draw over other app' on Permissions section")
                    .create();
            permissionDialog.show();
            return;
        }

        menu.dialog = new AlertDialog.Builder(this.menu)
            .setIcon(R.drawable.update)
            .setTitle("CBT Mobile")
            .setPositiveButton("Download", new DownloadConfirmListener(this))
            .setMessage("Proceed with downloading of required Data for the application?")
            .create();
        menu.dialog.show();
    }
}
