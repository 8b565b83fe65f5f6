/*
 * Starts up to two background services when a broadcast arrives: the face-down detector when a
 * persistent system property equals 1, and the charging policy monitor when the device reports a
 * given system feature. Each start has its own try block, so a failure starting one still lets the
 * other start.
 */
package com.teltario.powerext;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.SystemProperties;
import android.util.Log;

import com.teltario.powerext.battery.ChargingPolicyMonitor;
import com.teltario.powerext.detector.FaceDownDetector;

public class BootReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            // An unset property reads as the default 0, so the detector stays off unless the
            // property is set to 1.
            if (SystemProperties.getInt("persist.sys.fddetector", 0) == 1) {
                Log.d("PowerMgrExt", "Start facedown detector service");
                context.startService(new Intent(context, FaceDownDetector.class));
            }
        } catch (Exception e) {
            Log.e("PowerMgrExt", "Can't start motion detector service", e);
        }

        try {
            PackageManager packageManager = context.getPackageManager();
            if (packageManager.hasSystemFeature("asus.hardware.battery.pad")) {
                Log.d("PowerMgrExt", "Start charging policy monitor service");
                context.startService(new Intent(context, ChargingPolicyMonitor.class));
            }
        } catch (Exception e) {
            Log.e("PowerMgrExt", "Can't start charging policy monitor service", e);
        }
    }
}
