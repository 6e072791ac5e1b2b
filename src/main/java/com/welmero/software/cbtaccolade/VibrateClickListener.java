/*
 * Click handler whose only effect is an 80 millisecond vibration of the menu's vibrator.
 */
package com.welmero.software.cbtaccolade;

import android.view.View;

class VibrateClickListener implements View.OnClickListener {
    final CBTMainMenu menu;
    VibrateClickListener(CBTMainMenu cbtMainMenu) {
        this.menu = cbtMainMenu;
    }

    @Override
    public void onClick(View view) {
        menu.vibrator.vibrate(80);
    }
}
