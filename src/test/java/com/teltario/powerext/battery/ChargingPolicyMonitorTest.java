/*
 * Drives ChargingPolicyMonitor under Robolectric by writing the charging-policy setting and
 * reading back the log lines it writes. Mode 0 writes 1 to /proc/driver/balanceChg, mode 1 writes
 * 0, and mode 2 writes 2. An unknown mode, a repeated value or a change after destroy runs no
 * command.
 */
package com.teltario.powerext.battery;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.provider.Settings;

import com.teltario.powerext.R;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ChargingPolicyMonitorTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void freshProcess() {
        // The last applied mode is static and outlives a test; a new process starts it at -1.
        ReflectionHelpers.setStaticField(ChargingPolicyMonitor.class, "mChargingPolicy", -1);
    }

    @Test
    public void settingIsAppliedAtStartAndOnEachChange() {
        Robolectric.buildService(ChargingPolicyMonitor.class).create();
        // The setting is never written before create, yet the monitor logs mode 0. So an unset
        // setting is applied as 0, and create alone applies it once.
        assertEquals(List.of("handleChargingPolicyChangedStatus mode = 0",
                "shellCmd(echo 1 > /proc/driver/balanceChg)", "shellCmd stdOut:"), commands());

        set(1);
        assertEquals(List.of("handleChargingPolicyChangedStatus mode = 1",
                "shellCmd(echo 0 > /proc/driver/balanceChg)", "shellCmd stdOut:"), commands());

        set(2);
        assertEquals(List.of("handleChargingPolicyChangedStatus mode = 2",
                "shellCmd(echo 2 > /proc/driver/balanceChg)", "shellCmd stdOut:"), commands());
    }

    @Test
    public void unknownUnchangedOrUnobservedValueRunsNoCommand() {
        ServiceController<ChargingPolicyMonitor> monitor =
                Robolectric.buildService(ChargingPolicyMonitor.class).create();
        // Drains the start-up lines so that the next assertion sees only what set(7) logged.
        commands();

        set(7);
        assertEquals(List.of("handleChargingPolicyChangedStatus mode = 7",
                "unknown charing mode = 7"), commands());

        set(1);
        commands();
        // The value is still 1, the same as the last applied mode. The notification logs nothing
        // at all, not even the handle line, so the monitor compares values before it logs the
        // mode.
        app.getContentResolver().notifyChange(Settings.System.getUriFor(
                app.getString(R.string.charging_policy_settings)), null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(), commands());

        // After destroy, writing the setting produces no line, so the monitor no longer receives
        // change notifications.
        monitor.destroy();
        commands();
        set(2);
        assertEquals(List.of(), commands());
    }

    private void set(int mode) {
        Settings.System.putInt(app.getContentResolver(),
                app.getString(R.string.charging_policy_settings), mode);
        // Idling the main looper runs the queued content-observer callback before the logs are
        // read.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The monitor's log lines since the last call, without the lifecycle ones. */
    private List<String> commands() {
        // Drops every message that contains " on".
        List<String> lines = ShadowLog.getLogsForTag("ChargingPolicyMonitor").stream()
                .map(l -> l.msg).filter(m -> !m.contains(" on")).collect(Collectors.toList());
        // Clears the logs of all tags, so each call returns only the lines since the previous
        // call.
        ShadowLog.clear();
        return lines;
    }
}
