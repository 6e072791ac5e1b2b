/*
 * Handles the lookup button on the admin screen: it checks the course code, updates the form, and
 * then sends the lookup request, first asking for confirmation when the selected mode is assigning
 * new PINs.
 */
package com.welmero.software.cbtaccolade;

import android.app.AlertDialog;
import android.view.View;
import android.widget.Toast;

class LookupClickListener implements View.OnClickListener {
    final CBTAdmin admin;

    LookupClickListener(CBTAdmin admin) {
        this.admin = admin;
    }

    @Override
    public void onClick(View view) {
        String setupMode = admin.setupModeSpinner.getSelectedItem().toString();
        admin.vibrator.vibrate(80);
        // The code may be blank only when the selected mode text appears inside "Settings,Assign
        // new PINs"; this is a substring test, so both "Settings" and "Assign new PINs" pass.
        if ((admin.subjCodeEdit.getText().toString().trim().length() == 0)
                && ("Settings,Assign new PINs".indexOf(setupMode) == -1)) {
            Toast.makeText(admin, "Semester Course Code cannot be empty!!!", Toast.LENGTH_LONG).show();
        } else {
            admin.updateFormVisibility();
            // The confirmation cannot be dismissed without choosing a button, and only Proceed
            // sends the request.
            if (setupMode.equals("Assign new PINs")) {
                new AlertDialog.Builder(admin)
                        .setIcon(R.drawable.update)
                        .setCancelable(false)
                        .setNegativeButton("No", new AssignPinsCancelListener(this))
                        .setPositiveButton("Proceed", new AssignPinsProceedListener(this))
                        .setMessage("Do you really want to assign new Exam PINs?")
                        .create().show();
            } else {
                admin.sendLookupRequest();
            }
        }
    }
}
