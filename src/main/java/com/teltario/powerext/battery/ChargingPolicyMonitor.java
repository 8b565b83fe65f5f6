/*
 * Keeps a kernel charging mode in step with an integer in system settings. On creation the service
 * reads the setting's name and a command format string from resources, applies the current value
 * once and then watches that setting. Each value that differs from the last one applied is mapped
 * to a number, formatted into the command and run through a shell. The last applied value is
 * static, so every instance in the process shares it.
 */
package com.teltario.powerext.battery;

import android.app.Service;
import android.content.Intent;
import android.database.ContentObserver;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.util.Log;

import com.teltario.powerext.R;
import com.teltario.powerext.util.ShellCommand;

import java.io.IOException;

public class ChargingPolicyMonitor extends Service {

    /**
     * Starts at -1, so the first read after process start counts as a change unless the setting is
     * itself -1. An absent setting reads as 0, differs, and is applied.
     */
    private static int mChargingPolicy = -1;

    private final String TAG = "ChargingPolicyMonitor";
    private final boolean DEBUG = true;

    private String mChargingPolicySetting;
    private String mChargingPolicyCmd;

    private ContentObserver mChargingPolicyObserver = new ContentObserver(new Handler()) {
        public void onChange(boolean selfChange) {
            if (isChargingPolicyStateChanged()) {
                handleChargingPolicyChangedStatus(mChargingPolicy);
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(TAG, this + " onCreate");

	mChargingPolicySetting = getResources().getString(R.string.charging_policy_settings);
	mChargingPolicyCmd = getResources().getString(R.string.charging_policy_CMD);

	// Applies the stored mode at once, because the observer only fires on later changes.
	if (isChargingPolicyStateChanged()) {
            handleChargingPolicyChangedStatus(mChargingPolicy);
        }

	getContentResolver().registerContentObserver(
            Settings.System.getUriFor(mChargingPolicySetting),
                    true, mChargingPolicyObserver);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, this + " onDestroy");

	getContentResolver().unregisterContentObserver(mChargingPolicyObserver);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Reads the setting (0 if absent) and caches it. Returns true only when it differs from the
     * cached value, so repeated notifications with the same value run no command.
     */
    private boolean isChargingPolicyStateChanged() {
        int CurMode = Settings.System.getInt(getContentResolver(),
		mChargingPolicySetting, 0);

	if (mChargingPolicy != CurMode) {
            mChargingPolicy = CurMode;
            return true;
	}
        return false;
    }

    private void handleChargingPolicyChangedStatus(int mode) {

	if (DEBUG) Log.d(TAG, "handleChargingPolicyChangedStatus mode = " + mode);

	// Setting 0 writes 1, setting 1 writes 0 and setting 2 writes 2. Any other value only logs an
	// error, but it is still cached, so it is not retried until the setting changes.
	switch (mode) {
	    case 0:
                if (DEBUG) Log.d(TAG, "shellCmd(echo 1 > /proc/driver/balanceChg)");
		shellCmd(String.format(mChargingPolicyCmd, 1));
                break;
	    case 1:
                if (DEBUG) Log.d(TAG, "shellCmd(echo 0 > /proc/driver/balanceChg)");
		shellCmd(String.format(mChargingPolicyCmd, 0));
                break;
	    case 2:
                if (DEBUG) Log.d(TAG, "shellCmd(echo 2 > /proc/driver/balanceChg)");
		shellCmd(String.format(mChargingPolicyCmd, 2));
                break;
	    default:
                Log.e(TAG, "unknown charing mode = " + mode);
                break;
	}
    }

    /**
     * Synchronized, so commands issued by this instance run one at a time. Returns the command's
     * exit value, or -1 if it could not be launched or the wait was interrupted.
     */
    private synchronized int shellCmd(String cmd){

        int retval = -1;

	try {
            ShellCommand sc = new ShellCommand(cmd, true);
            sc.complete();
            if (DEBUG) Log.d(TAG, "shellCmd stdOut:"+sc.getStdout());
            retval = sc.getRetval();

        } catch (InterruptedException e) {
            Log.e(TAG, "Interrupted executing '" + cmd + "': "+ e);
            e.printStackTrace();
        } catch (IOException e) {
            Log.e(TAG, "Problem launching '" + cmd + "': " + e);
            e.printStackTrace();
        }

        return retval;
    }
}
