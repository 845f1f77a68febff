/*
 * Checks airplane mode as a precondition for an RF test and, on MTK platforms, switches it around
 * the test. docheck decides PASS or FAIL from the wizard mode and the global airplane setting,
 * stores that status, and on an MTK pass turns airplane mode on. dorecovery reads the stored
 * status and turns airplane mode back off only after such a pass. docheck must run before
 * dorecovery, because recovery depends on the status the check stores.
 */
package com.oplus.rftoolkitlib;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.util.Log;

import com.oplus.rftoolkitlib.enumtype.ConditionCheckStatus;
import com.oplus.rftoolkitlib.enumtype.WizardMode;
import com.oplus.rftoolkitlib.interfaces.ConditionCheck;
import com.oplus.rftoolkitlib.util.EngineerRfSystemProperties;

public class AirplaneConditionTarget extends ConditionTarget {

    private static final String LOG_TAG = "AirplaneConditionTarget";
    /**
     * Read once when the class loads, so platform detection stays fixed for the life of the
     * process.
     */
    private static final boolean IS_MTK_PLATFORM = EngineerRfSystemProperties.isMtkPlatform();

    private Context _ctxt;
    private static final String ERROR_NO_AIRPLANE = "t05050104";
    WizardMode mode;

    public AirplaneConditionTarget(int tid, ConditionCheck condition, Context context, WizardMode miflightmode) {
        super(tid, condition);
        this._ctxt = context;
        mode = miflightmode;
    }

    private boolean isAirModeOn() {
        ContentResolver contentResolver = _ctxt.getContentResolver();
        return Settings.Global.getInt(contentResolver, Settings.Global.AIRPLANE_MODE_ON, 0) == 1;
    }

    /**
     * Writes the global setting first, then broadcasts ACTION_AIRPLANE_MODE_CHANGED with the new
     * value in the "state" extra.
     */
    private void setAirPlaneMode(boolean enable) {
        Log.d(LOG_TAG, "setAirPlaneMode enable:" + enable);
        ContentResolver cr = _ctxt.getContentResolver();
        Settings.Global.putInt(cr, Settings.Global.AIRPLANE_MODE_ON, enable ? 1 : 0);
        Intent intent = new Intent(Intent.ACTION_AIRPLANE_MODE_CHANGED);
        intent.putExtra("state", enable);
        _ctxt.sendBroadcast(intent);
    }

    @Override
    public ConditionCheckStatus docheck() {
        ConditionCheckStatus runResult = ConditionCheckStatus.PASS;
        // CLSS and RSETEST modes pass whatever the airplane setting is. Every other mode fails
        // when airplane mode is already on.
        if (mode == WizardMode.CLSS || mode == WizardMode.RSETEST) {
            runResult = ConditionCheckStatus.PASS;
        } else {
            if (isAirModeOn()) {
                runResult = ConditionCheckStatus.FAIL;
            } else {
                runResult = ConditionCheckStatus.PASS;
            }
        }
        // On MTK, a pass is followed by switching airplane mode on, and dorecovery undoes this
        // later.
        if (runResult == ConditionCheckStatus.PASS && IS_MTK_PLATFORM) {
            setAirPlaneMode(true);
        }
        setCheckStatus(runResult);
        return runResult;
    }

    @Override
    public ConditionCheckStatus dorecovery() {
        // Airplane mode is switched off only after a passing check on MTK, which is the only case
        // in which docheck switched it on. Recovery itself always reports PASS.
        if (statusCheck == ConditionCheckStatus.PASS && IS_MTK_PLATFORM) {
            setAirPlaneMode(false);
        }
        return ConditionCheckStatus.PASS;
    }

    @Override
    public String getErr() {
        return ERROR_NO_AIRPLANE;
    }

    @Override
    public String getTarget() {
        return "Airplane mode";
    }
}
