package com.oplus.rftoolkitlib.interfaces;

import com.oplus.rftoolkitlib.ConditionDetails;

/**
 * Told each final result of a precondition check or recovery step.
 */
public interface ConditionCheckCallback {
    void notifyConditionStat(ConditionDetails detail);
}
