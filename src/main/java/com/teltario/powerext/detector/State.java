/*
 * Events each detector state handles: readings, screen on and screen off.
 */
package com.teltario.powerext.detector;

public interface State {

    public void handleSensorEvent(float Z, float D);

    public void handleScreenOn();

    public void handleScreenOff();
}
