/*
 * Service that turns the screen off when the phone lies face down with its proximity sensor
 * covered, and turns it on again when the phone is lifted. It owns one instance of each of five
 * states and a pointer to the current one. Accelerometer and proximity readings and screen on and
 * off broadcasts all go to the current state. That state calls back through the StateMachine
 * methods here to switch states, toggle sensor listening and wake or sleep the screen. The service
 * starts in the face-up state with the sensors on.
 */
package com.teltario.powerext.detector;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.SystemClock;
import android.util.Log;

public class FaceDownDetector extends Service implements StateMachine {

    PowerManager mPowerManager;

    // Sensor variable
    SensorManager mSensorManager;
    /**
     * Either sensor may be null if the device lacks it; this is only logged.
     */
    Sensor mGSensor, mPSensor;

    // Filter variable
    IntentFilter mFilter;

    // State variable
    State mCurrent;
    State mFaceUp;
    State mPreFaceDown;
    State mPostFaceDown;
    State mEarlySuspend;
    State mDeepSuspend;

    /**
     * Each event updates one of these two values and passes both, so a state always sees the
     * latest of each. The distance starts at 10, so the phone counts as uncovered until the
     * proximity sensor reports.
     */
    private float mZValue = 0;
    private float mDistance = 10;

    /**
     * The first screen-on broadcast after registration is dropped without reaching any state;
     * later ones are forwarded.
     */
    private boolean ignoreFirstScreenOn = true;

    BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(Intent.ACTION_SCREEN_OFF)) {
                log("FDDetector", this + " receive screen off broadcast");
                mCurrent.handleScreenOff();
            } else if (action.equals(Intent.ACTION_SCREEN_ON)) {
                if (ignoreFirstScreenOn) {
                    ignoreFirstScreenOn = false;
                } else {
                    log("FDDetector", this + " receive screen on broadcast");
                    mCurrent.handleScreenOn();
                }
            }
        }
    };

    SensorEventListener mSensorEventListener = new SensorEventListener() {
        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) { }

        @Override
        public void onSensorChanged(SensorEvent event) {
            if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
                // values[2] is the z axis, about +9.8 m/s² when the phone lies face up and about
                // -9.8 when it lies face down, which is why the states test Z against -9.
                mZValue = event.values[2];
            } else if (event.sensor.getType() == Sensor.TYPE_PROXIMITY) {
                // Android reports proximity as a distance in centimetres.
                mDistance = event.values[0];
                log("FDDetector", this + " mDistance set to " + mDistance);
            }
            mCurrent.handleSensorEvent(mZValue, mDistance);
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        log("FDDetector", this + " onCreate");

        mPowerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);

        mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        mGSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        if (mGSensor == null) {
            error("FDDetector", "gsensor not available!");
        }

        mPSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
        if (mPSensor == null) {
            error("FDDetector", "psensor not available!");
        }

        // The states must exist before the receiver and the sensor listener are registered,
        // because both call into mCurrent.
        initState();

        mFilter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
        mFilter.addAction(Intent.ACTION_SCREEN_ON);
        registerReceiver(mBroadcastReceiver, mFilter);

        turnSensorOn();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mBroadcastReceiver);
        turnSensorOff();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public void turnSensorOn() {
        log("FDDetector", this + " turnSensorOn");
        mSensorManager.registerListener(mSensorEventListener,
                mGSensor, SensorManager.SENSOR_DELAY_NORMAL);
        mSensorManager.registerListener(mSensorEventListener,
                mPSensor, SensorManager.SENSOR_DELAY_NORMAL);
    }

    @Override
    public void turnSensorOff() {
        log("FDDetector", this + " turnSensorOff");
        mSensorManager.unregisterListener(mSensorEventListener);
    }

    @Override
    public void turnScreenOn() {
        log("FDDetector", this + " turnScreenOn");
        // wakeUp and goToSleep come back to this service as screen on and off broadcasts, which is
        // how the states learn of the change.
        mPowerManager.wakeUp(SystemClock.uptimeMillis());
    }

    @Override
    public void turnScreenOff() {
        log("FDDetector", this + " turnScreenOff");
        mPowerManager.goToSleep(SystemClock.uptimeMillis());
    }

    @Override
    public void setState(State s) {
        log("FDDetector", this + " setState=" + s);
        mCurrent = s;
    }

    @Override
    public State getFaceUpState() {
        return mFaceUp;
    }

    @Override
    public State getPreFaceDownState() {
        return mPreFaceDown;
    }

    @Override
    public State getPostFaceDownState() {
        return mPostFaceDown;
    }

    @Override
    public State getEarlySuspendState() {
        return mEarlySuspend;
    }

    @Override
    public State getDeepSuspendState() {
        return mDeepSuspend;
    }

    public void log(String name, String output) {
        Log.d(name, output);
    }

    public void error(String name, String output) {
        Log.e(name, output);
    }

    /**
     * Each state gets this service as its StateMachine. The states are built once and reused, so
     * each keeps its own timer across visits.
     */
    private void initState() {
        mFaceUp = new FaceUpState(this);
        mPreFaceDown = new PreFaceDownState(this);
        mPostFaceDown = new PostFaceDownState(this);
        mEarlySuspend = new EarlySuspendState(this);
        mDeepSuspend = new DeepSuspendState(this);
        mCurrent = mFaceUp;
    }
}
