/*
 * Feeds accelerometer z values and proximity distances to FaceDownDetector every 100 ms on
 * Robolectric's main looper. It asserts which state object is current and which screen calls the
 * detector logged. Face-down and covered moves the detector through mPreFaceDown (by 0.3 s) and
 * mPostFaceDown (by 2 s) to mEarlySuspend with a screen-off call (by 3.5 s). It reaches
 * mDeepSuspend, with its listener removed, by 34.5 s. Turning the device up or uncovering it
 * returns it to mFaceUp. The SCREEN_OFF and SCREEN_ON broadcasts park and restart the detector.
 */
package com.teltario.powerext.detector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;

import java.time.Duration;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

@RunWith(RobolectricTestRunner.class)
public class FaceDownDetectorTest {

    /**
     * Sample values: z is the accelerometer's third axis, and the proximity distance is its only
     * value.
     */
    private static final float UP = 0, DOWN = -9.8f, COVERED = 0, OPEN = 10;

    private final Context app = RuntimeEnvironment.getApplication();
    private final Sensor mGSensor = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
    private final Sensor mPSensor = ShadowSensor.newInstance(Sensor.TYPE_PROXIMITY);
    private ShadowSensorManager mSensors;
    private FaceDownDetector mDetector;

    @Before
    public void startDetector() {
        mSensors = shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE));
        mSensors.addSensor(mGSensor);
        mSensors.addSensor(mPSensor);
        // Both sensors are added before create, so the detector can find and register them when it
        // starts.
        mDetector = Robolectric.buildService(FaceDownDetector.class).create().get();
        // The screen-on broadcast of the boot itself, which the detector ignores.
        screen(Intent.ACTION_SCREEN_ON);
        // States are compared by identity, since each state is a field object of the detector.
        assertSame(mDetector.mFaceUp, mDetector.mCurrent);
    }

    @Test
    public void faceDownCoveredTurnsScreenOffAndPickUpTurnsItOn() {
        // 3500 ms gives 35 rounds of samples and 3.5 s of looper time, which is enough to reach
        // early suspend with exactly one screen-off call.
        hold(DOWN, COVERED, 3500);
        assertSame(mDetector.mEarlySuspend, mDetector.mCurrent);
        assertEquals(List.of("turnScreenOff"), screenCalls());

        hold(UP, OPEN, 200);
        // contains rather than equality, so the test holds however many calls the pick-up logs.
        // The state is checked only after the SCREEN_ON broadcast that follows.
        assertTrue(screenCalls().contains("turnScreenOn"));
        screen(Intent.ACTION_SCREEN_ON);
        assertSame(mDetector.mFaceUp, mDetector.mCurrent);
    }

    @Test
    public void pickUpBeforeAnyEventInEarlySuspendTurnsScreenOn() {
        hold(DOWN, COVERED, 800);
        // No samples arrive for these 3 s, yet the state still advances by 3.8 s in total. The
        // countdown is driven by looper time, not by incoming events.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertSame(mDetector.mEarlySuspend, mDetector.mCurrent);

        hold(UP, OPEN, 100);
        screen(Intent.ACTION_SCREEN_ON);
        assertSame(mDetector.mFaceUp, mDetector.mCurrent);
    }

    @Test
    public void turningUpOrUncoveringCancelsTheCountdown() {
        hold(DOWN, COVERED, 300);
        // After 300 ms face-down, the detector has only entered mPreFaceDown.
        assertSame(mDetector.mPreFaceDown, mDetector.mCurrent);
        hold(UP, COVERED, 100);
        // The extra second with no events would reach any pending countdown, so mFaceUp here shows
        // the countdown was cancelled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertSame(mDetector.mFaceUp, mDetector.mCurrent);

        hold(DOWN, COVERED, 2000);
        assertSame(mDetector.mPostFaceDown, mDetector.mCurrent);
        // A single uncovered sample in mPostFaceDown is enough to return to mFaceUp.
        hold(DOWN, OPEN, 100);
        assertSame(mDetector.mFaceUp, mDetector.mCurrent);
        hold(UP, OPEN, 3000);
        assertSame(mDetector.mFaceUp, mDetector.mCurrent);
        assertEquals(List.of(), screenCalls());
    }

    @Test
    public void noPickUpFor30sDropsToDeepSuspendWithSensorsOff() {
        // 34.5 s is the 3.5 s to early suspend plus the 30 s in the test name, with 1 s to spare.
        // Samples sent after the listener is removed reach no one.
        hold(DOWN, COVERED, 34500);
        assertSame(mDetector.mDeepSuspend, mDetector.mCurrent);
        assertFalse(mSensors.hasListener(mDetector.mSensorEventListener));
        assertEquals(List.of("turnScreenOff"), screenCalls());
    }

    @Test
    public void screenOffParksWithSensorsOffAndScreenOnRestarts() {
        screen(Intent.ACTION_SCREEN_OFF);
        assertSame(mDetector.mDeepSuspend, mDetector.mCurrent);
        assertFalse(mSensors.hasListener(mDetector.mSensorEventListener));

        screen(Intent.ACTION_SCREEN_ON);
        assertSame(mDetector.mFaceUp, mDetector.mCurrent);
        assertTrue(mSensors.hasListener(mDetector.mSensorEventListener));
    }

    /** Both sensors report z and d every 100 ms, as real sensors keep reporting, for ms. */
    private void hold(float z, float d, long ms) {
        // Runs ceil(ms / 100) rounds. For example, 3500 gives 35 rounds, with samples at looper
        // offsets 0 to 3400 ms.
        for (long t = 0; t < ms; t += 100) {
            mSensors.sendSensorEventToListeners(
                    SensorEventBuilder.newBuilder(mGSensor, new float[] {0, 0, z}).build(), mGSensor);
            mSensors.sendSensorEventToListeners(
                    SensorEventBuilder.newBuilder(mPSensor, new float[] {d}).build(), mPSensor);
            // Advances the fake clock by 100 ms and runs every delayed message that falls due,
            // including the detector's timers.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    private void screen(String action) {
        app.sendBroadcast(new Intent(action));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The screen calls the detector logged since the last call. */
    private List<String> screenCalls() {
        // Keeps the last word of each message, so a screen call counts only when its name ends the
        // log line.
        List<String> calls = ShadowLog.getLogsForTag("FDDetector").stream()
                .map(l -> l.msg.substring(l.msg.lastIndexOf(' ') + 1))
                .filter(m -> m.startsWith("turnScreen")).collect(Collectors.toList());
        ShadowLog.clear();
        return calls;
    }
}
