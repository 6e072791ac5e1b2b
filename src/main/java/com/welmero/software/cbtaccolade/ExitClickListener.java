/*
 * Exit button handler: it vibrates, clears the app's stored files, then acts like a back press on
 * the menu.
 */
package com.welmero.software.cbtaccolade;

import android.view.View;

class ExitClickListener implements View.OnClickListener {
    final CBTMainMenu menu;
    ExitClickListener(CBTMainMenu cbtMainMenu) {
        this.menu = cbtMainMenu;
    }

    @Override
    public void onClick(View view) {
        this.menu.vibrator.vibrate(80);
        menu.storage.clearAppFiles();
        this.menu.onBackPressed();
    }
}
