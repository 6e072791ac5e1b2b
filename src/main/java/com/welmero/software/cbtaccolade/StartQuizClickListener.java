/*
 * Start button handler. After a vibration it does nothing once a score has been submitted. If the
 * questions archive named in preferences is on disk, it extracts the archive, may show an ad and
 * starts the exam service. Otherwise it shows a dialog that cannot be cancelled, telling the user
 * to download questions first.
 */
package com.welmero.software.cbtaccolade;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

class StartQuizClickListener implements View.OnClickListener {
    final CBTMainMenu menu;
    StartQuizClickListener(CBTMainMenu cbtMainMenu) {
        this.menu = cbtMainMenu;
    }

    @Override
    public void onClick(View view) {
        menu.vibrator.vibrate(80);
        if(this.menu.hasSubmittedScore()) {
            return;
        }
        
        if (menu.storage.hasDownloadedFile(menu.storage.getPreference("QuestionsFile"))) {
            try {
                menu.storage.unzipFile(menu.storage.getPreference("QuestionsFile"));
                // An ad is shown only when the EnableAdMob preference is exactly T.
                if (menu.storage.getPreference("EnableAdMob").equals("T"))
                    menu.showAd();

                Intent intent = new Intent(this.menu, CBTService.class);
                menu.startService(intent);
                menu.overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
            } catch (Exception ex) {
                Toast.makeText(this.menu, ex.getMessage(), Toast.LENGTH_LONG).show();
            }
        } else {
            this.menu.dialog = new AlertDialog.Builder(this.menu)
                    .setTitle("CBT Mobile")
                    .setIcon(R.drawable.update)
                    .setCancelable(false)
                    .setPositiveButton("Ok", new MissingFileDialogListener(this))
                    .setMessage("Cannot locate any downloaded file(s). Please download questions!")
                    .create();
            this.menu.dialog.show();
        }
    }
}
