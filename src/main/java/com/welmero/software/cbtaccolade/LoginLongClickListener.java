/*
 * A long press switches the login form between the STUDENT and ADMIN roles. It clears both fields,
 * unchecks the demo box and changes the hints to match the new role.
 */
package com.welmero.software.cbtaccolade;

import android.view.View;

class LoginLongClickListener implements View.OnLongClickListener {
    final CBTLogin login;
    LoginLongClickListener(CBTLogin login) {
        this.login = login;
    }

    @Override
    public boolean onLongClick(View view) {
        login.idView.setText("");
        login.passwordView.setText("");
        login.demoCheckBox.setChecked(false);
        login.roleLabel.setVisibility(View.VISIBLE);
        // Any role other than STUDENT switches to STUDENT, and only the student form shows the
        // demo checkbox.
        if(login.role.equals("STUDENT")){
            login.idView.setHint("User ID...");
            login.passwordView.setHint("Password...");
            login.demoCheckBox.setVisibility(View.GONE);
            login.role = "ADMIN";
        } else {
            login.idView.setHint("Matric. No...");
            login.passwordView.setHint("PIN Code...");
            login.demoCheckBox.setVisibility(View.VISIBLE);
            login.role = "STUDENT";
        }
        // Returning false marks the long press as not consumed.
        return false;
    }
}
