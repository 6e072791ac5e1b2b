/*
 * One-second countdown tick for the exam service. It reposts itself on the handler while the
 * minute count is not negative and calls the renderer's onTimeUp at the end. The time is held in
 * the service's durationMinutes and counter fields, and most ticks also save it as the lastMins
 * and lastSecs preferences.
 */
package com.welmero.software.cbtaccolade;

import android.graphics.Color;

class TimerTickRunnable implements Runnable {
    final TimerStartRunnable timer;
    TimerTickRunnable(TimerStartRunnable timer) {
        this.timer = timer;
    }

    @Override
    public void run() {
        // While paused, a tick neither counts down nor reposts itself, so the countdown stops
        // until a new tick is posted.
        if (!this.timer.service.isPaused) {
            if (this.timer.service.durationMinutes >= 0) {
                if (this.timer.service.counter > 0) {
                    this.timer.service.counter--;
                } else {
                    // A zero second count borrows a minute: 5:00 becomes 4:59.
                    this.timer.service.counter = 59;
                    this.timer.service.durationMinutes--;
                }

                // Below three minutes the time label turns red.
                if (this.timer.service.durationMinutes < 3) {
                    this.timer.service.timeCounterView.setTextColor(Color.RED);
                }

                // The end is caught when the display would read 00:01. It shows 00:00 instead, and
                // the saved time is not updated on that tick.
                if (this.timer.service.durationMinutes == 0 && this.timer.service.counter == 1) {
                    this.timer.service.setLabel(this.timer.service.timeCounterView, "00:00");
                    this.timer.service.renderer.onTimeUp();
                } else {
                    // Values below ten get a leading zero: 4 minutes 7 seconds shows 04:07.
                    this.timer.service.setLabel(this.timer.service.timeCounterView,
                            (this.timer.service.durationMinutes < 10 ? "0" + this.timer.service.durationMinutes : this.timer.service.durationMinutes)
                            + ":" + (this.timer.service.counter < 10 ? "0" + this.timer.service.counter : this.timer.service.counter));

                    this.timer.service.storage.savePreference("lastMins", ""+this.timer.service.durationMinutes);
                    this.timer.service.storage.savePreference("lastSecs", ""+this.timer.service.counter);
                }
                this.timer.service.handler.postDelayed(this, 1000);
            } else {
                this.timer.service.setLabel(this.timer.service.timeCounterView, "00:00");
                this.timer.service.renderer.onTimeUp();
            }
        }
    }
}
