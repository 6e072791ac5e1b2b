/*
 * Handles the back button on the test screen: unless the test is paused, it vibrates briefly and
 * moves the renderer to the previous question.
 */
package com.welmero.software.cbtaccolade;

import android.view.View;

class PreviousClickListener implements View.OnClickListener {

    final CBTService service;

    PreviousClickListener(CBTService service) {
        this.service = service;
    }

    @Override
    public void onClick(View view) {
        // Time-up and the submit confirmation both set isPaused, so going back is blocked after
        // submission.
        if (!service.isPaused) {
            service.vibrator.vibrate(80);
            service.renderer.previousQuestion();
        }
    }
}
