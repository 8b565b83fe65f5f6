/*
 * Resting state. A reading with Z below -9 (face down) moves to pre-face-down, and the screen
 * going off moves to deep suspend with the sensors stopped.
 */
package com.teltario.powerext.detector;

public class FaceUpState implements State {

    StateMachine mContext;

    public FaceUpState(StateMachine context) {
        mContext = context;
    }

    @Override
    public void handleSensorEvent(float Z, float D) {
        if (Z < -9) {
            mContext.setState(mContext.getPreFaceDownState());
        }
    }

    @Override
    public void handleScreenOn() {
    }

    @Override
    public void handleScreenOff() {
        mContext.setState(mContext.getDeepSuspendState());
        mContext.turnSensorOff();
    }
}
