/*
 * Covers the phone after it has been put to sleep face down. Lifting or uncovering it wakes the
 * screen. Staying face down and covered holds a partial wake lock and runs a 30 second countdown,
 * which then drops to deep suspend and releases the lock.
 */
package com.teltario.powerext.detector;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.CountDownTimer;
import android.os.PowerManager;

public class EarlySuspendState extends TimerState {

    StateMachine mContext;
    PowerManager.WakeLock mWakelock;

    public EarlySuspendState(StateMachine context) {
        mContext = context;
        mWakelock = ((PowerManager) mContext
                .getContext().getSystemService(Context.POWER_SERVICE))
                .newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "FDDetector-State");
        mTimer = new MyCountDownTimer(30000, 1000);
        isTimerStarted = false;
    }

    @SuppressLint("Wakelock")
    @Override
    public void handleSensorEvent(float Z, float D) {
        // Z of -9 or above means the phone is no longer face down; D of 5 or more means the
        // proximity sensor is uncovered.
        if (Z >= -9 || D >= 5) {
            mContext.turnScreenOn();
        } else {
            // The partial wake lock keeps the CPU running with the screen off, so the countdown
            // and sensor events still arrive. Its own 30 second timeout ends it even if the timer
            // never finishes.
            mWakelock.acquire(30000);
            startTimer();
        }
    }

    @Override
    public void handleScreenOn() {
        // Only the screen-on broadcast, not turnScreenOn itself, moves the machine back to face-up
        // and cancels the countdown.
        mContext.setState(mContext.getFaceUpState());
        resetTimer();
        if (mWakelock.isHeld()) {
            mWakelock.release();
        }
    }

    @Override
    public void handleScreenOff() {
    }

    class MyCountDownTimer extends CountDownTimer {
        public MyCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            mContext.setState(mContext.getDeepSuspendState());
            isTimerStarted = false;
            mWakelock.release();
        }

        @Override
        public void onTick(long millisUntilFinished) {
        }
    }

}
