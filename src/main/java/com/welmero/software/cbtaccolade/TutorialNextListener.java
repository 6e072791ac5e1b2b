/*
 * Handles the tutorial next button: it vibrates briefly and has the tutorial screen show its next
 * question.
 */
package com.welmero.software.cbtaccolade;

import android.view.View;

class TutorialNextListener implements View.OnClickListener {
    final CBTTutorial tutorial;

    TutorialNextListener(CBTTutorial tutorial) {
        this.tutorial = tutorial;
    }

    @Override
    public void onClick(View view) {
        tutorial.vibrator.vibrate(80);
        tutorial.nextQuestion();
    }
}
