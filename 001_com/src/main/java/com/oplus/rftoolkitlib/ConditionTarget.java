/*
 * Pairs a ConditionCheck with a target id and keeps the last final status, FAIL or PASS, that the
 * check produced. docheck resets the stored status to FAIL before checking, so a non-final result
 * leaves FAIL stored while still being returned. dorecovery runs the checker's recovery only after
 * a stored PASS.
 */
package com.oplus.rftoolkitlib;

import com.oplus.rftoolkitlib.enumtype.ConditionCheckStatus;
import com.oplus.rftoolkitlib.interfaces.ConditionCheck;

public class ConditionTarget {
    public ConditionCheck checker;
    public int targetId;
    protected ConditionCheckStatus statusCheck;

    public ConditionTarget(int tid, ConditionCheck check) {
        this.targetId = tid;
        this.checker = check;
        this.statusCheck = ConditionCheckStatus.FAIL;
    }

    private static boolean isFinalStatus(ConditionCheckStatus statusCheck) {
        if (statusCheck == ConditionCheckStatus.FAIL || statusCheck == ConditionCheckStatus.PASS) {
            return true;
        }
        return false;
    }

    /**
     * Example: when the checker returns a status other than FAIL or PASS, the caller gets that
     * status but statusCheck stays FAIL.
     */
    public ConditionCheckStatus docheck() {
        this.statusCheck = ConditionCheckStatus.FAIL;
        ConditionCheckStatus ret = this.checker.docheck(this.targetId);
        if (isFinalStatus(ret)) {
            this.statusCheck = ret;
        }
        return ret;
    }

    /**
     * Recovery runs only when the stored status is PASS; otherwise the stored status is returned
     * unchanged.
     */
    public ConditionCheckStatus dorecovery() {
        if (this.statusCheck != ConditionCheckStatus.PASS) {
            return this.statusCheck;
        }
        return this.checker.dorecovery(this.targetId);
    }

    public String getErr() {
        return "";
    }

    public String getTarget() {
        return this.checker.getName(this.targetId);
    }

    /**
     * Non-final statuses are ignored, so only FAIL or PASS can be stored.
     */
    public void setCheckStatus(ConditionCheckStatus statusCheck) {
        if (isFinalStatus(statusCheck)) {
            this.statusCheck = statusCheck;
        }
    }
}
