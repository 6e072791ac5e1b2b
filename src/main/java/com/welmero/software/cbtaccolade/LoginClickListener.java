/*
 * Login button handler: it vibrates, shows a connecting status, toggles the soft keyboard, clears
 * the stored app files and then calls attemptLogin.
 */
package com.welmero.software.cbtaccolade;

import android.view.View;

class LoginClickListener implements View.OnClickListener {
    final CBTLogin login;
    LoginClickListener(CBTLogin login) {
        this.login = login;
    }

    @Override
    public void onClick(View view) {
        this.login.vibrator.vibrate(80);
        login.statusView.setText(" Connecting...");
        AppConfig.toggleKeyboard(login);
        this.login.config.clearAppFiles();
        this.login.attemptLogin();
    }
}
