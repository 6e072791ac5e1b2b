/*
 * Dialog button handler that logs out. It opens the login screen with a slide animation and
 * finishes the menu, so back does not return to the menu.
 */
package com.welmero.software.cbtaccolade;

import android.content.DialogInterface;
import android.content.Intent;

class LogoutClickListener implements DialogInterface.OnClickListener {
    final CBTMainMenu menu;
    LogoutClickListener(CBTMainMenu menu) {
        this.menu = menu;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.menu.startActivity(new Intent(this.menu, CBTLogin.class));
        this.menu.overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
        this.menu.finish();
    }
}
