package com.oplus.rftoolkitlib.interfaces;

import com.oplus.rftoolkitlib.enumtype.ConditionCheckStatus;

/**
 * Checks, undoes and names the precondition with the given target id (see ConditionTarget).
 */
public interface ConditionCheck {
    ConditionCheckStatus docheck(int checkItem);

    ConditionCheckStatus dorecovery(int checkItem);

    String getName(int checkItem);
}
