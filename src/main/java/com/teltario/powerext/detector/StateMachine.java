/*
 * What a state can do to its owner: reach the Android context, switch sensors or the screen, set
 * the current state and fetch any of the five shared states.
 */
package com.teltario.powerext.detector;

import android.content.Context;

public interface StateMachine {

    public Context getContext();

    public void turnSensorOn();

    public void turnSensorOff();

    public void turnScreenOn();

    public void turnScreenOff();

    public void setState(State s);

    public State getFaceUpState();

    public State getPreFaceDownState();

    public State getPostFaceDownState();

    public State getEarlySuspendState();

    public State getDeepSuspendState();
}
