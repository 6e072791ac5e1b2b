/*
 * Each time it runs, it posts the static check task of CBTServiceII to that service's handler with
 * a 10000 ms delay.
 */
package com.welmero.software.cbtaccolade;

class PollRunnable implements Runnable {
    final CBTServiceII service;

    PollRunnable(CBTServiceII service) {
        this.service = service;
    }

    @Override
    public void run() {
        // run the code again after 10 seconds...
        this.service.handler.postDelayed(CBTServiceII.checkRunnable, 10000L);
    }
}
