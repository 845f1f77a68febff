/*
 * Keeps a per-sub-band count of PA instances for the current test cases and fills it through a
 * step-wise loop driven by asynchronous replies. initloopHandle asks the case manager to report
 * when it is ready, and that reply rebuilds the case iterator for the selected mode. Each
 * loadloopHandle call then walks the cases, sends at most one query and returns, and the reply
 * stores the count under the current case's sub-band.
 */
package com.oplus.rftoolkitlib;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;

import com.oplus.rftoolkitlib.enumtype.RadioTech;
import com.oplus.rftoolkitlib.enumtype.WizardMode;

import java.util.HashMap;
import java.util.Iterator;

public class PaInstanceaManager extends CommonCfgManager {
    private static final String LOG_TAG = "PaInstanceaManager";

    private static final int EVENT_QUERY_PA_INS_DONE = 1000;
    private static final int EVENT_CHECK_CASES_READY = 1001;

    private static PaInstanceaManager _instance = null;

    /**
     * Keyed by band plus sub-band, so cases that share a sub-band are queried once. A failed query
     * stores 0.
     */
    private HashMap<SubBand, Integer> paInstances = new HashMap<SubBand, Integer>();
    private Iterator<PATestCase> caseItr;
    /**
     * Set just before each query is sent. The query reply is filed under whichever case is current
     * when it arrives.
     */
    private PATestCase curCase;

    private TestCaseManager casesMgr;
    private RfToolkitAgingHelper mRfToolkitAgingHelper = RfToolkitAgingHelper.getInstance(mCtxt);

    private WizardMode mode = WizardMode.QtTest;

    private PaInstanceaManager(Context ctxt) {
        super(ctxt, LOG_TAG);
        casesMgr = TestCaseManager.getInstance(ctxt);
        caseItr = null;

    }

    public static PaInstanceaManager getInstance(Context ctxt) {
        if (_instance == null)
            _instance = new PaInstanceaManager(ctxt);
        return _instance;
    }

    private void initSubbands() {
        Log.d(LOG_TAG, "case manager is ready now ... ");
        casesMgr.setTestCases(BandCapService.getInstance(mCtxt), ChannelManager.getInstance(mCtxt),
                mode);
        caseItr = casesMgr.getCaseIter();
    }

    /**
     * Sub-bands that were never loaded return 1. A sub-band whose query failed returns the stored
     * 0.
     */
    public int getPaNumber(SubBand band) {
        if (paInstances.containsKey(band)) {
            return paInstances.get(band);
        }

        return 1;
    }

    @Override
    public int handleCfgMsg(int what, Bundle b) {
        // every message is reported as handled
        int handled = 1;
        int paIns;
        switch (what) {

            case EVENT_QUERY_PA_INS_DONE:
                int result = b.getInt("result");
                if (result == 0) {
                    paIns = b.getInt("keyInt");
                    Log.d(LOG_TAG, "get PA instances =" + paIns);
                } else {
                    paIns = 0;
                    Log.e(LOG_TAG, "get PA instance with error!");
                }

                // The key comes from curCase rather than from the bundle.
                paInstances.put(new SubBand(curCase.getBand(), curCase.subBand), paIns);

                break;
            case EVENT_CHECK_CASES_READY:
                initSubbands();
                break;
        }
        return handled;
    }

    @Override
    public int initloopHandle() {
        // While the iterator is null, loadloopHandle returns 3 at once. The readiness reply
        // rebuilds the iterator.
        caseItr = null;
        Log.d(LOG_TAG, "checking case manager ready ... ");
        casesMgr.checkReady(mAsyncEventsHandler.obtainMessage(EVENT_CHECK_CASES_READY));
        return 2;
    }

    @Override
    public int loadloopHandle() {
        if (null != caseItr) {
            while (caseItr.hasNext()) {
                curCase = caseItr.next();
                SubBand cand = new SubBand(curCase.getBand(), curCase.subBand);
                // Cases whose sub-band already has a count are passed over. The map is never
                // cleared here.
                if (!paInstances.containsKey(cand)) {
                    Log.d(LOG_TAG, "load PA instance =" + curCase);
                    // These four techs get one PA instance without a query, and the loop goes on
                    // in the same call.
                    if (curCase.getBand().getTech() == RadioTech.BDS
                            || curCase.getBand().getTech() == RadioTech.TTS
                            || curCase.getBand().getTech() == RadioTech.RPC
                            || curCase.getBand().getTech() == RadioTech.TTSZK) {
                        paInstances.put(cand, 1);
                        continue;
                    }
                    mRfToolkitAgingHelper.getBandsTxNum(cand.getBand().getTech(), cand.getBand().getNumber(), cand.getSub(), mAsyncEventsHandler.obtainMessage(EVENT_QUERY_PA_INS_DONE));
                    // Only one query is sent per call. The next call resumes from the following
                    // case in the iterator.
                    return 2;
                }
            }
            Log.d(LOG_TAG, "load PA instance finishes.");
        }
        return 3;
    }

    public void tryLoad(Message msg, WizardMode mode) {
        // The mode must be set before loading, because initSubbands reads it when the readiness
        // reply arrives.
        this.mode = mode;
        super.tryLoopLoad(msg);
    }

}
