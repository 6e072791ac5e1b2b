/*
 * Starts the exam countdown by posting the first TimerTickRunnable one second later on the
 * service's handler.
 */
package com.welmero.software.cbtaccolade;

class TimerStartRunnable implements Runnable {
    final CBTService service;

    TimerStartRunnable(CBTService service) {
        this.service = service;
    }

    @Override
    public void run() {
        try{
            this.service.handler.postDelayed(new TimerTickRunnable(this), 1000);
        }catch(Exception ex){
        }
    }
}
