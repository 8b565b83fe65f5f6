/*
 * Debounces a face-down reading. If Z stays below -9 for half a second, the machine moves to
 * post-face-down, and any higher reading before then returns it to face-up. Proximity is not
 * checked here.
 */
package com.teltario.powerext.detector;

import android.os.CountDownTimer;

public class PreFaceDownState extends TimerState {

    StateMachine mContext;

    public PreFaceDownState(StateMachine context) {
        mContext = context;
        mTimer = new MyCountDownTimer(500, 1000);
        isTimerStarted = false;
    }

    @Override
    public void handleSensorEvent(float Z, float D) {
        if (Z < -9) {
            startTimer();
        } else {
            mContext.setState(mContext.getFaceUpState());
            resetTimer();
        }
    }

    @Override
    public void handleScreenOn() {
    }

    @Override
    public void handleScreenOff() {
        // A screen-off from another cause drops straight to deep suspend and stops the sensors and
        // the countdown.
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
            mContext.setState(mContext.getPostFaceDownState());
            isTimerStarted = false;
        }

        @Override
        public void onTick(long millisUntilFinished) {
        }
    }
}
