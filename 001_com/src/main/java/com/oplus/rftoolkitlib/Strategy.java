/*
 * Holds a strategy mode with a low and a high delay. On each call it maps the mode to the
 * singleton test service for it: VCCAGING, ANTBEAM, ICCAGING and RXBOOSTAGING get their own
 * services, and any other mode gets the base CommonPATestService. run hands the test case, the
 * reply message and this strategy to that service. stoppatestcase and txmeasure reach their
 * service the same way.
 */
package com.oplus.rftoolkitlib;

import android.content.Context;
import android.os.Message;
import android.util.Log;

import com.oplus.rftoolkitlib.enumtype.StrategyMode;

public class Strategy {
    CommonPATestService commonTest;
    public int hDelay;
    public int lDelay;
    public StrategyMode strategy;

    public Strategy() {
        this.strategy = StrategyMode.DEFAULT;
        this.lDelay = 0;
        this.hDelay = 0;
    }

    public Strategy(StrategyMode mode) {
        this.strategy = mode;
        this.lDelay = 0;
        this.hDelay = 0;
    }

    /**
     * Any null argument gives DEFAULT with both delays 0. Otherwise low and high must be decimal
     * integers, since parseInt throws NumberFormatException on input such as "10ms".
     */
    public Strategy(String mode, String low, String high) {
        if (low == null || high == null || mode == null) {
            this.strategy = StrategyMode.DEFAULT;
            this.lDelay = 0;
            this.hDelay = 0;
            return;
        }
        this.strategy = StrategyMode.getEnum(mode);
        this.lDelay = Integer.parseInt(low);
        this.hDelay = Integer.parseInt(high);
    }

    /**
     * With a non-null mode, the delays keep their field default of 0.
     */
    public Strategy(String mode) {
        if (mode != null) {
            this.strategy = StrategyMode.getEnum(mode);
            return;
        }
        this.strategy = StrategyMode.DEFAULT;
        this.lDelay = 0;
        this.hDelay = 0;
    }

    @Override
    public String toString() {
        String mstr = " strategy=" + this.strategy.toString();
        String lstr = ", lDelay=" + this.lDelay;
        String hstr = ", hDelay=" + this.hDelay;
        return mstr + lstr + hstr;
    }

    /**
     * Called by every public action, so the mode in effect at that moment picks the service;
     * commonTest is overwritten each time.
     */
    private CommonPATestService setStrategyPATestService(Context ctxt) {
        Log.e("CommonPATestService", "setStrategyPATestService=" + this.strategy);
        if (this.strategy == StrategyMode.VCCAGING) {
            this.commonTest = VccCommonPATestService.getInstance(ctxt);
        } else if (this.strategy == StrategyMode.ANTBEAM) {
            this.commonTest = AntBeamCommonPATestService.getInstance(ctxt);
        } else if (this.strategy == StrategyMode.ICCAGING) {
            this.commonTest = IccCommonPATestService.getInstance(ctxt);
        } else if (this.strategy == StrategyMode.RXBOOSTAGING) {
            this.commonTest = RxCommonPATestService.getInstance(ctxt);
        } else {
            this.commonTest = CommonPATestService.getInstance(ctxt);
        }
        return this.commonTest;
    }

    public void run(PATestCase testitem, Message msg, Context context) {
        CommonPATestService CmService = setStrategyPATestService(context);
        // Passes this Strategy object itself along with the test case and reply message.
        CmService.requireTest(testitem, msg, this);
    }

    public void stoppatestcase(Context context) {
        CommonPATestService CmService = setStrategyPATestService(context);
        CmService.terminateTestsync();
    }

    public void txmeasure(Message msg, Context ctxt) {
        CommonPATestService CmService = setStrategyPATestService(ctxt);
        CmService.requireTxMeasure(msg);
    }
}
