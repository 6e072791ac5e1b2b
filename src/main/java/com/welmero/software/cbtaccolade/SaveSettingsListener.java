/*
 * Handles the save-settings button: it vibrates briefly and saves settings on the admin screen
 * without checking any field.
 */
package com.welmero.software.cbtaccolade;

import android.view.View;

class SaveSettingsListener implements View.OnClickListener {
    final CBTAdmin admin;

    SaveSettingsListener(CBTAdmin admin) {
        this.admin = admin;
    }

    @Override
    public void onClick(View view) {
        admin.vibrator.vibrate(80);
        admin.saveSettings();
    }
}
