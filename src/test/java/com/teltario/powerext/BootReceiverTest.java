/*
 * Checks which services a BOOT_COMPLETED broadcast starts. With the "persist.sys.fddetector"
 * property at "1" and the battery pad feature both set, two services start, the face-down detector
 * first. With neither set, no service starts. The test does not set only one condition, so it does
 * not show which condition starts which service.
 */
package com.teltario.powerext;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.teltario.powerext.battery.ChargingPolicyMonitor;
import com.teltario.powerext.detector.FaceDownDetector;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemProperties;

@RunWith(RobolectricTestRunner.class)
public class BootReceiverTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void bootStartsEachServiceTheDeviceCallsFor() {
        ShadowSystemProperties.override("persist.sys.fddetector", "1");
        shadowOf(app.getPackageManager()).setSystemFeature("asus.hardware.battery.pad", true);

        // List equality is ordered, so this also fixes the start order.
        assertEquals(List.of(FaceDownDetector.class.getName(),
                ChargingPolicyMonitor.class.getName()), boot());
    }

    @Test
    public void bootStartsNoServiceWithoutPropertyOrFeature() {
        assertEquals(List.of(), boot());
    }

    private List<String> boot() {
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // The broadcast is only queued on the main looper, and idling it runs the receiver before
        // the started services are read.
        shadowOf(Looper.getMainLooper()).idle();
        List<String> started = new ArrayList<>();
        // Each call removes one start request from the front of the queue and returns null once
        // the queue is empty.
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            started.add(i.getComponent().getClassName());
        }
        return started;
    }
}
