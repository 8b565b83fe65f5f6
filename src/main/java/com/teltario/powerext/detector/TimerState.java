/*
 * Base for states with one countdown. The flag makes startTimer do nothing while a countdown runs
 * and resetTimer do nothing when none does.
 */
package com.teltario.powerext.detector;

import android.os.CountDownTimer;

public abstract class TimerState implements State {

    protected CountDownTimer mTimer;
    /**
     * Each subclass's onFinish clears this; otherwise startTimer would never run the countdown
     * again.
     */
    protected boolean isTimerStarted;

    protected void startTimer() {
        if (!isTimerStarted && mTimer != null) {
            mTimer.start();
            isTimerStarted = true;
        }
    }

    protected void resetTimer() {
        if (isTimerStarted) {
            mTimer.cancel();
            isTimerStarted = false;
        }
    }
}
