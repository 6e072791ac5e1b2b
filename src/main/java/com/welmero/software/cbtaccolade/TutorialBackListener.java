/*
 * Handles the tutorial back button: it vibrates briefly and has the tutorial screen show its
 * previous question.
 */
package com.welmero.software.cbtaccolade;

import android.view.View;

class TutorialBackListener implements View.OnClickListener {
    final CBTTutorial tutorial;

    TutorialBackListener(CBTTutorial tutorial) {
        this.tutorial = tutorial;
    }

    @Override
    public void onClick(View view) {
        tutorial.vibrator.vibrate(80);
        tutorial.previousQuestion();
    }
}
