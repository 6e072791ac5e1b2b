package com.welmero.software.cbtaccolade;

import android.view.View;

/**
 * The overlay's NEXT button; ignored once the test has ended.
 */
class NextClickListener implements View.OnClickListener {
    final CBTService service;
    NextClickListener(CBTService service) {
        this.service = service;
    }

    @Override
    public void onClick(View view) {
        // After showEndState the click does nothing, not even vibrate.
        if (!this.service.isPaused) {
            this.service.vibrator.vibrate(80);
            this.service.renderer.onNextClicked();
        }
    }
}
