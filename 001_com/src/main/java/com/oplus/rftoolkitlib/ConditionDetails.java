package com.oplus.rftoolkitlib;

import com.oplus.rftoolkitlib.enumtype.ConditionCheckStatus;

/**
 * One precondition result as PreConditionCheckService reports it: action 0 for a check, 1 for a
 * recovery; quit marks the last target of the pass.
 */
public class ConditionDetails {
    public int action;
    public ConditionCheckStatus staus;
    public String info;
    public String target;
    public String errorNum;
    public boolean quit;

    public ConditionDetails(int action, ConditionCheckStatus staus, String info, String target, String errorNum) {
        this.action = action;
        this.staus = staus;
        this.info = info;
        this.target = target;
        this.errorNum = errorNum;
        this.quit = false;
    }

    @Override
    public String toString() {
        return "{action=" + action + ", status=" + staus + ", info=" + info + ", target=" + target
                + ", errorNum=" + errorNum + ", quit=" + quit + "}";
    }
}
