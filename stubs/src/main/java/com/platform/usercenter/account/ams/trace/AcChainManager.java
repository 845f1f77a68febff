package com.platform.usercenter.account.ams.trace;

import com.platform.usercenter.account.ams.interfaces.IAcTraceStorage;

/** Stand-in (account SDK): holds where the call traces are stored. */
public final class AcChainManager {
    public static final AcChainManager INSTANCE = new AcChainManager();

    private IAcTraceStorage traceStorage;

    private AcChainManager() {
    }

    public void setTraceStorage(IAcTraceStorage traceStorage) {
        this.traceStorage = traceStorage;
    }

    public IAcTraceStorage getTraceStorage() {
        return traceStorage;
    }
}
