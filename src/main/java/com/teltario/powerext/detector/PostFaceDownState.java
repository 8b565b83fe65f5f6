/*
 * Checks that the phone stays face down and covered for 2.5 seconds before turning the screen off;
 * lifting or uncovering it first returns to face-up.
 */
package com.teltario.powerext.detector;

import android.os.CountDownTimer;

public class PostFaceDownState extends TimerState {

    StateMachine mContext;

    public PostFaceDownState(StateMachine context) {
        mContext = context;
        mTimer = new MyCountDownTimer(2500, 1000);
        isTimerStarted = false;
    }

    @Override
    public void handleSensorEvent(float Z, float D) {
        // While the phone is face down and covered, startTimer keeps the first countdown running
        // rather than restarting it.
        if (Z >= -9 || D >= 5) {
            mContext.setState(mContext.getFaceUpState());
            resetTimer();
        } else {
            startTimer();
        }
    }

    @Override
    public void handleScreenOn() {
    }

    @Override
    public void handleScreenOff() {
        mContext.setState(mContext.getDeepSuspendState());
        mContext.turnSensorOff();
        resetTimer();
    }

    class MyCountDownTimer extends CountDownTimer {
        public MyCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // The state is switched before the screen goes off, so the screen-off broadcast that
            // follows reaches early suspend, which ignores it, rather than this state, which would
            // drop to deep suspend.
            mContext.setState(mContext.getEarlySuspendState());
            mContext.turnScreenOff();
            isTimerStarted = false;
        }

        @Override
        public void onTick(long millisUntilFinished) {
        }
    }
}
