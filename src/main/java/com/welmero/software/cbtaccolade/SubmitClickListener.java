/*
 * Submit button handler inside the exam overlay service. If the caption includes Close, it stops
 * the service. Otherwise it first advances the renderer to the next question. While the exam is
 * running it then asks for confirmation in an overlay dialog. When the exam is paused it either
 * resubmits or shows the end state.
 */
package com.welmero.software.cbtaccolade;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.view.WindowManager;

class SubmitClickListener implements View.OnClickListener {
    final CBTService service;

    SubmitClickListener(CBTService service) {
        this.service = service;
    }

    public void onClick(View view) {
        // The check uses contains, so any caption that includes Close stops the service.
        if (this.service.submitButton.getText().toString().contains("Close")) {
            service.stopService(new Intent(service, CBTService.class));
            return;
        }
        // The move to the next question happens before the confirmation, whichever answer is
        // chosen.
        this.service.renderer.nextQuestion();
        if (!this.service.isPaused) {
            AlertDialog dialog = new AlertDialog.Builder(service)
                    .setTitle("Submit Answers")
                    .setMessage("Do you really want to submit answers to the server. This operation is not reversible?")
                    .setCancelable(false)
                    .setPositiveButton("Yes", new SubmitYesListener(this))
                    .setNegativeButton("No", new SubmitNoListener(this))
                    .create();
            // An overlay window type keeps the dialog on top when shown from a service
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
            } else {
                // Releases before API 26 use the system error window type instead, so the dialog
                // still appears above other windows.
                dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ERROR);
            }
            dialog.show();
        } else {
            if (this.service.submitButton.getText().equals("Re-Submit")) {
                service.onSubmitClicked();
            } else {
                service.showEndState("");
            }
        }
    }
}
