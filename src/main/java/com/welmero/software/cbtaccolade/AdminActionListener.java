package com.welmero.software.cbtaccolade;

import android.view.View;

class AdminActionListener implements View.OnClickListener {
    final CBTAdmin admin;

    AdminActionListener(CBTAdmin admin) {
        this.admin = admin;
    }

    @Override
    public void onClick(View view) {
        admin.vibrator.vibrate(80);
        admin.saveSettings();
    }
}
