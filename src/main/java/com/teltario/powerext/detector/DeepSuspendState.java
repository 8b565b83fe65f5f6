/*
 * Idle state with the sensors off. A stray reading switches them off again, and the screen turning
 * on returns the machine to face-up and restarts the sensors.
 */
package com.teltario.powerext.detector;

public class DeepSuspendState implements State {

    StateMachine mContext;

    public DeepSuspendState(StateMachine context) {
        mContext = context;
    }

    @Override
    public void handleSensorEvent(float Z, float D) {
        mContext.turnSensorOff();
    }

    @Override
    public void handleScreenOn() {
        mContext.setState(mContext.getFaceUpState());
        mContext.turnSensorOn();
    }

    @Override
    public void handleScreenOff() {
    }
}
