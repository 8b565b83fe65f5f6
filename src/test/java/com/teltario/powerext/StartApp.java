package com.teltario.powerext;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSystemProperties;

/**
 * Starts the app as the Android host does at boot, with Robolectric as the host: the device gets
 * what BootReceiver checks and both sensors, BOOT_COMPLETED is delivered to the manifest's
 * receiver, and each service it started is created. Run with: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void boot() throws Exception {
        // Sends log lines to the console so a manual run shows what each service did.
        ShadowLog.stream = System.out;
        Application app = RuntimeEnvironment.getApplication();

        ShadowSystemProperties.override("persist.sys.fddetector", "1");
        shadowOf(app.getPackageManager()).setSystemFeature("asus.hardware.battery.pad", true);
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        // Both sensors are added before any service is created, the same setup
        // FaceDownDetectorTest uses.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_PROXIMITY));

        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Delivers the queued broadcast so the receiver runs and records its service starts.
        shadowOf(Looper.getMainLooper()).idle();

        for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
            // asSubclass throws ClassCastException if the started component is not a Service.
            Class<? extends Service> service = Class.forName(started.getComponent().getClassName())
                    .asSubclass(Service.class);
            // Only onCreate runs; the started intent is passed on so the service sees the same
            // intent the receiver sent.
            Robolectric.buildService(service, started).create();
        }
    }
}
