package com.welmero.software.cbtaccolade;

import android.view.MotionEvent;
import android.view.View;

/**
 * Lets the students list scroll inside the scrolling admin form.
 */
class StudentsTouchListener implements View.OnTouchListener {
    final CBTAdmin admin;

    StudentsTouchListener(CBTAdmin admin) {
        this.admin = admin;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Stops the scrolling parent from taking the gesture. Returning false lets the list scroll
        // itself.
        view.getParent().requestDisallowInterceptTouchEvent(true);
        return false;
    }
}
