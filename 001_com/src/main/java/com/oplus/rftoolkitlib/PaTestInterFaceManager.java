/*
 * Coordinates a PA test run as one shared instance, driven by two Android handlers. prepare()
 * resets the run parameters, creates a new CommonTestSeq and starts a chain on mHandler: test
 * cases ready, precondition check, RF path init, stamp load and band-cap load. In auto mode (run),
 * that chain ends by calling doTest with the stored Intent. doTest reads the Intent extras and
 * hands control to commonSeq, which reports back through mTestHandler until loops finish, a case
 * stops the run, the battery runs low or the user terminates. Every ending goes through
 * finailzeTest, which uses testSt to request a modem reboot only once and queues later requests
 * until it completes. prepare must run before doTest, terminateTest or onLowBattery, since those
 * use the commonSeq it creates.
 */
package com.oplus.rftoolkitlib;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.oplus.rftoolkitlib.enumtype.ConditionCheckStatus;
import com.oplus.rftoolkitlib.enumtype.PAAgingFeature;
import com.oplus.rftoolkitlib.enumtype.PATestStatus;
import com.oplus.rftoolkitlib.enumtype.PaTestException;
import com.oplus.rftoolkitlib.enumtype.RadioTech;
import com.oplus.rftoolkitlib.enumtype.TemperatureMode;
import com.oplus.rftoolkitlib.enumtype.WholeTestState;
import com.oplus.rftoolkitlib.enumtype.WizardMode;
import com.oplus.rftoolkitlib.interfaces.BandCapQuery;
import com.oplus.rftoolkitlib.interfaces.ConditionCheckCallback;
import com.oplus.rftoolkitlib.interfaces.IBatteryListener;
import com.oplus.rftoolkitlib.interfaces.IPaTestInterface;
import com.oplus.rftoolkitlib.util.EngineerRfUtils;
import com.oplus.rftoolkitlib.util.LogUtils;
import com.oplus.rftoolkitlib.util.OlcTracker;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Implements BandCapQuery by filtering mCurrentBand in getBands, IBatteryListener by stopping the
 * run in onLowBattery, and ConditionCheckCallback by forwarding condition results to mHandler.
 */
public class PaTestInterFaceManager
        implements BandCapQuery, IBatteryListener, ConditionCheckCallback {
    /**
     * Values of the testcasesel extra; startTest configures cases differently for each, and doTest
     * narrows mCurrentBand to BDS bands when BDS_TEST_CASE is chosen.
     */
    public static final int BDS_TEST_CASE = 1;
    /**
     * Intent extra keys read by doTest; each missing key leaves the current value or a fixed
     * default in place.
     */
    public static final String PARAMETER_BDS_PWR_OFFSET = "bdspwroffset";
    public static final String PARAMETER_BDS_TEST_TIME = "bdstesttime";
    public static final String PARAMETER_BDS_WAIT_TIME = "bdswaittime";
    public static final String PARAMETER_CURRENT_BAND = "currentBand";
    public static final String PARAMETER_FAIL_CONTINUE_FLAG = "failcontinue";
    public static final String PARAMETER_SLEEP_TIMER = "sleeptimer";
    private static final String TAG = "PaTestInterFaceManager";
    public static final String PARAMETER_TEMP_MODE = "TempMode";
    public static final String PARAMETER_TEST_CASE_SEL = "testcasesel";
    public static final String PARAMETER_TEST_TIMER = "testtimer";
    public static final String PARAMETER_TEST_TIMES = "testtimes";
    public static final int COMMON_TEST_CASE = 0;
    /**
     * Events 1020 to 1024 belong to the preparation chain on mHandler, and 2001 to 2005 to the
     * test run on mTestHandler, which also receives CommonTestSeq's own events.
     */
    private static final int EVENT_BDS_DISABLE_DONE = 2005;
    private static final int EVENT_CASE_READY = 1020;
    private static final int EVENT_CHECK_CONDITION_STATUS = 1021;
    private static final int EVENT_GET_BAND_CAP_DONE = 1024;
    private static final int EVENT_INIT_RF_PATH = 1022;
    private static final int EVENT_LOW_BATTERY_EXIT = 2004;
    private static final int EVENT_REBOOT_FOR_FINALIZE_DONE = 2003;
    private static final int EVENT_STAMP_READY = 1023;
    private static final int EVENT_START_NEXT_LOOP = 2001;
    private static final int EVENT_STOP_TEST_QUIT = 2002;
    /**
     * Values written to WholeTestResult.errnum; getTestFailCode compares against the same literal
     * strings as the RF-only, satellite-only and combined fail codes.
     */
    private static final String ERROR_FAIL_RF_ONLY = "t05050109";
    private static final String ERROR_FAIL_RF_SATEL = "t05050111";
    private static final String ERROR_FAIL_SATEL_ONLY = "t05050110";
    private static final String ERROR_NO_LOWBATTERY = "t05050107";
    private static final String ERROR_NO_TESTSEQ = "t05050106";
    /**
     * doTest uses it as the default for the BDS test and wait times when those extras are absent.
     */
    private static final int TIME_INVALID = Integer.MIN_VALUE;
    /**
     * Power code offset applied to the BDS case when the bdspwroffset extra is absent.
     */
    private static final int BDS_OFFSET_DEFAULT = 0;
    protected static PaTestInterFaceManager _instance;
    /**
     * Static, so each constructor call and each getInstance call overwrite the mode for the one
     * shared instance.
     */
    private static WizardMode mMode;
    private PAStampManger stampMgr;
    private BandCapService bandcap;
    /**
     * Guards registerCallback and unregisterCallback on preCondition so each happens once per
     * registration, even if prepare runs again or both teardown paths are reached.
     */
    private boolean mPreconditonRegisteredflag = false;
    /**
     * Gains a timestamp on each failed case, combo failure or exception exit. The list itself is
     * passed into every TestReport, and clearTestParam does not empty it.
     */
    public List<String> failTimeStamps;
    /**
     * Report saved in auto mode before recover is started; mHandler replays it once recovery
     * reports quit or FAIL.
     */
    private TestReport mLastFailRpt;
    private TemperatureMode mTempMode;
    private Context mCtx;
    /**
     * Kept so that auto mode can pass the run's Intent to doTest after band caps have loaded.
     */
    private Intent mTestIntent;
    /**
     * Set by run after prepare; it selects the automatic continuation after band-cap loading,
     * finalization and recovery.
     */
    private boolean isAutoTest;
    /**
     * Loops still to run. The loop summary decrements it, and startTest forces it to 1 for the BDS
     * case.
     */
    private int mTestTimes;
    private int mTestTimer;
    /**
     * Seconds to wait between loops; it is multiplied by 1000 for the delayed
     * EVENT_START_NEXT_LOOP.
     */
    private int mSleepTimer;
    private int mTestCaseSel;
    private int mBDSTestTime;
    private int mBDSWaitTime;
    private int mBDSPwrOffset;
    /**
     * When true, a failing case in QtTest or RXTEST mode does not stop the run. Factory mode stops
     * regardless.
     */
    private boolean mfailcontinueflag;
    /**
     * Bands for the run. doTest may replace it with the Intent's list or narrow it to BDS bands,
     * and handleBandResult appends every band cap to it.
     */
    private ArrayList<Band> mCurrentBand;
    /**
     * A new instance is created in each prepare, bound to mTestHandler so that its results come
     * back here.
     */
    private CommonTestSeq commonSeq;
    private RfToolkitAgingHelper mRfToolkitAgingHelper;
    private TestCaseManager mCaseMgr;
    private PreConditionCheckService preCondition;
    private IPaTestInterface testCallback;
    /**
     * testSt and finalizeCallbacks are read and written only inside synchronized(this).
     */
    private TestState testSt;
    private ArrayList<Message> finalizeCallbacks;
    /**
     * The no-arg Handler binds to the Looper of the thread that constructs this manager, so every
     * event below is handled on that thread in order.
     */
    private final Handler mTestHandler = new Handler() {
        @Override // android.os.Handler
        public void handleMessage(Message msg) {
            Log.d(PaTestInterFaceManager.TAG, "handleMessage msg:" + msg.what);
            // commonSeq gets first claim on every message. Only what it does not consume reaches
            // the switch below.
            if (PaTestInterFaceManager.this.commonSeq.handleMessage(msg)) {
                return;
            }
            switch (msg.what) {
                case CommonTestSeq.EVENT_REBOOT_BY_RAT:
                    Bundle data = msg.getData();
                    // Only an explicit false reboot_status aborts the run; a missing flag or true
                    // lets the sequence go on.
                    if (data != null && !data.getBoolean("reboot_status")) {
                        PaTestInterFaceManager.this.handlerExceptionExit(PaTestException.REBOOT_MODEM_ERROR, null);
                        return;
                    }
                    return;
                case CommonTestSeq.EVENT_COMMON_TEST_DONE:
                    PATestResult result = (PATestResult) msg.obj;
                    // errorCode 10 is handled as a timeout, matching the exit reason passed below.
                    // The result is recorded as a final try so that it reaches the callback before
                    // the exception exit.
                    if (result != null && result.errorCode == 10) {
                        PaTestInterFaceManager.this.handleTestResult(result, true);
                        PaTestInterFaceManager.this.handlerExceptionExit(PaTestException.TIME_OUT_ERROR, null);
                        return;
                    } else if (result != null) {
                        // isLastTry decides whether a failure is reported now or left for a retry.
                        // The returned case lets the BDS check below see what just finished.
                        PATestCase patc = PaTestInterFaceManager.this.handleTestResult(result, PaTestInterFaceManager.this.commonSeq.isLastTry());
                        if (patc != null && patc.getTech() == RadioTech.BDS) {
                            PATestCase nextCase = PaTestInterFaceManager.this.commonSeq.caseMgr().findCurrentCase();
                            // Once the last of a block of BDS cases finishes, the BDS chip is
                            // disabled first. EVENT_BDS_DISABLE_DONE then resumes with setTxOn, so
                            // the next case never starts while the chip is still on.
                            if (nextCase == null || nextCase.getTech() != RadioTech.BDS) {
                                Log.d(PaTestInterFaceManager.TAG, "BDS test finished, wait for disable BDS chip");
                                PaTestInterFaceManager.this.commonSeq.disableBDSChip(PaTestInterFaceManager.this.mTestHandler.obtainMessage(EVENT_BDS_DISABLE_DONE));
                                return;
                            }
                        }
                        PaTestInterFaceManager.this.commonSeq.setTxOn();
                        return;
                    } else {
                        return;
                    }
                case CommonTestSeq.EVENT_SHOW_LOOP_SUMMARY:
                    // Example: with testtimes 3, the first two summaries leave 2 and then 1, so an
                    // interim report is sent and the next loop starts after mSleepTimer seconds.
                    // The third summary leaves 0 and finalizes the run.
                    PaTestInterFaceManager.this.mTestTimes = PaTestInterFaceManager.this.mTestTimes - 1;
                    PaTestInterFaceManager.this.commonSeq.dumpCases();
                    if (PaTestInterFaceManager.this.mTestTimes > 0) {
                        Log.d(PaTestInterFaceManager.TAG, "This test round finished");
                        PaTestInterFaceManager.this.handlerTestReportResult(PaTestInterFaceManager.this.buildTestReport(false, PaTestException.NO_ERROR, null));
                        PaTestInterFaceManager.this.mTestHandler.sendEmptyMessageDelayed(EVENT_START_NEXT_LOOP, PaTestInterFaceManager.this.mSleepTimer * 1000);
                        return;
                    }
                    Log.d(PaTestInterFaceManager.TAG, "The whole test ends ....");
                    PaTestInterFaceManager.this.finailzeTest(PaTestInterFaceManager.this.buildTestReport(true, PaTestException.NO_ERROR, null));
                    return;
                case CommonTestSeq.EVENT_COMBO_TEST_DONE:
                    ArrayList<PATestResult> results = (ArrayList) msg.obj;
                    // Only the first combo result's errorCode is checked for a timeout.
                    if (results != null && results.get(0).errorCode == 10) {
                        PaTestInterFaceManager.this.handleComboTestResult(results, true);
                        PaTestInterFaceManager.this.handlerExceptionExit(PaTestException.TIME_OUT_ERROR, null);
                        return;
                    } else if (results != null) {
                        PaTestInterFaceManager.this.handleComboTestResult(results, PaTestInterFaceManager.this.commonSeq.isLastTry());
                        PaTestInterFaceManager.this.commonSeq.setTxOn();
                        return;
                    } else {
                        return;
                    }
                case CommonTestSeq.EVENT_GET_TX_ANTENNA_DONE:
                    Log.d(PaTestInterFaceManager.TAG, "tx antennas are ready and start tests.");
                    // This is the first start of the run, so startTest(true) configures the cases
                    // before starting them.
                    PaTestInterFaceManager.this.startTest(true);
                    return;
                default:
                    switch (msg.what) {
                        case EVENT_START_NEXT_LOOP:
                            PaTestInterFaceManager.this.startTest(false);
                            return;
                        // Posted by commonSeq.terminateTest after a stopping failure or a user
                        // terminate. It finalizes with NO_ERROR, so the report status comes from
                        // the case counts.
                        case EVENT_STOP_TEST_QUIT:
                            PaTestInterFaceManager.this.commonSeq.dumpCases();
                            Log.d(PaTestInterFaceManager.TAG, "Test stopped due to fail case or user exit");
                            PaTestInterFaceManager.this.finailzeTest(PaTestInterFaceManager.this.buildTestReport(true, PaTestException.NO_ERROR, null));
                            return;
                        // Arrives after the modem reboot, or at once for precondition failures or
                        // a repeated finalize. It first releases any finalize requests queued
                        // meanwhile.
                        case EVENT_REBOOT_FOR_FINALIZE_DONE:
                            TestReport report = (TestReport) msg.obj;
                            PaTestInterFaceManager.this.notifyFinalizeCallback();
                            if (PaTestInterFaceManager.this.isAutoTest) {
                                // An auto run that failed its precondition check is reported and
                                // torn down at once. Any other auto result is stored and shown
                                // only after recover completes.
                                if (report.exception == PaTestException.PRE_CONDITION_CHECK_FAIL) {
                                    PaTestInterFaceManager.this.handlerTestReportResult(report);
                                    if (PaTestInterFaceManager.this.mPreconditonRegisteredflag) {
                                        PaTestInterFaceManager.this.preCondition.unregisterCallback(PaTestInterFaceManager.this);
                                        PaTestInterFaceManager.this.mPreconditonRegisteredflag = false;
                                    }
                                    PaTestInterFaceManager.this.preCondition.quit();
                                    PaTestInterFaceManager.this.commonSeq.dispose();
                                    return;
                                }
                                PaTestInterFaceManager.this.mLastFailRpt = report;
                                PaTestInterFaceManager.this.recover(PaTestInterFaceManager.this.testCallback);
                                return;
                            }
                            PaTestInterFaceManager.this.handlerTestReportResult(report);
                            return;
                        case EVENT_LOW_BATTERY_EXIT:
                            PaTestInterFaceManager.this.handlerExceptionExit(PaTestException.LOW_BATTERY_ERROR, null);
                            return;
                        case EVENT_BDS_DISABLE_DONE:
                            Log.d(PaTestInterFaceManager.TAG, "BDS disable done, start next case.");
                            PaTestInterFaceManager.this.commonSeq.setTxOn();
                            return;
                        default:
                            return;
                    }
            }
        }
    };
    /**
     * Runs the preparation chain in order: cases ready, precondition check, RF path, PA stamp,
     * band caps. Each step starts the next one by handing over a message from this handler.
     */
    private final Handler mHandler = new Handler() {
        @Override // android.os.Handler
        public void handleMessage(Message msg) {
            Log.d(PaTestInterFaceManager.TAG, "handleMessage msg:" + msg.what);
            switch (msg.what) {
                case EVENT_CASE_READY:
                    // Bypass reports a final PASS without any checks. buildTestReport can use
                    // commonSeq here because prepare creates it before checkReady is called.
                    if (PaTestInterFaceManager.this.mCaseMgr.featureDefined(PAAgingFeature.BYPASS_TEST) && PAAgingFeatureManager.needBypassTestMode(PaTestInterFaceManager.mMode)) {
                        Log.d(PaTestInterFaceManager.TAG, "skip test, BYPASS_TEST is defined");
                        PaTestInterFaceManager.this.handlerTestReportResult(PaTestInterFaceManager.this.buildTestReport(true, PaTestException.NO_ERROR, null));
                        return;
                    }
                    Log.d(PaTestInterFaceManager.TAG, "test case has ready, start pre condition check");
                    PaTestInterFaceManager.this.preCondition.check();
                    return;
                case EVENT_CHECK_CONDITION_STATUS:
                    ConditionDetails details = (ConditionDetails) msg.obj;
                    // Action 0 is the check phase. Any other action is handled as the result of
                    // recover().
                    if (details.action == 0) {
                        // Only a PASS that also ends the check (quit) moves on to RF path init,
                        // and any FAIL exits. Interim statuses, or a quit without PASS or FAIL,
                        // are ignored.
                        if (!details.quit || details.staus != ConditionCheckStatus.PASS) {
                            if (details.staus == ConditionCheckStatus.FAIL) {
                                Log.e(PaTestInterFaceManager.TAG, "precondition check fail:" + details.info);
                                PaTestInterFaceManager.this.handlerExceptionExit(PaTestException.PRE_CONDITION_CHECK_FAIL, details);
                                return;
                            }
                            return;
                        }
                        PaTestInterFaceManager.this.mRfToolkitAgingHelper.initRfPath(PaTestInterFaceManager.this.mHandler.obtainMessage(EVENT_INIT_RF_PATH));
                        return;
                    }
                    // Recovery updates are ignored until the check quits or reports FAIL.
                    if (!details.quit && details.staus != ConditionCheckStatus.FAIL) {
                        return;
                    }
                    Log.d(PaTestInterFaceManager.TAG, "precondition recover done:" + details.info);
                    if (PaTestInterFaceManager.this.isAutoTest) {
                        Log.d(PaTestInterFaceManager.TAG, "auto test not care recover result, report last test result");
                        PaTestInterFaceManager.this.handlerTestReportResult(PaTestInterFaceManager.this.mLastFailRpt);
                    } else {
                        PaTestInterFaceManager.this.handlerTestReportResult(PaTestInterFaceManager.this.buildTestReport(true, PaTestException.NO_ERROR, details));
                    }
                    // Diagnostic mode stops OlcTracker here, on the recovery path that ends the
                    // run.
                    if (PaTestInterFaceManager.mMode == WizardMode.Diagnostic) {
                        OlcTracker.getInstance().quit();
                    }
                    if (PaTestInterFaceManager.this.mPreconditonRegisteredflag) {
                        PaTestInterFaceManager.this.preCondition.unregisterCallback(PaTestInterFaceManager.this);
                        PaTestInterFaceManager.this.mPreconditonRegisteredflag = false;
                    }
                    PaTestInterFaceManager.this.preCondition.quit();
                    PaTestInterFaceManager.this.commonSeq.dispose();
                    return;
                case EVENT_INIT_RF_PATH:
                    Bundle initRf = msg.getData();
                    // The RF path result is only logged; the chain continues to the stamp load
                    // whatever it is.
                    int ret = initRf.getInt("result");
                    Log.d(PaTestInterFaceManager.TAG, "handleMessage set rf path result:" + ret);
                    // This obtainMessage is mHandler's own, so the stamp manager's reply returns
                    // to this switch.
                    PaTestInterFaceManager.this.stampMgr.tryLoad(obtainMessage(EVENT_STAMP_READY), PaTestInterFaceManager.mMode);
                    return;
                case EVENT_STAMP_READY:
                    Log.d(PaTestInterFaceManager.TAG, "PA stamp is ready.");
                    PaTestInterFaceManager.this.bandcap.tryLoad(obtainMessage(EVENT_GET_BAND_CAP_DONE));
                    return;
                case EVENT_GET_BAND_CAP_DONE:
                    RftoolkitLog.warn(PaTestInterFaceManager.TAG, "all band caps are ready.");
                    PaTestInterFaceManager.this.handleBandResult();
                    // Manual callers only receive notifyBandCap here and must call doTest
                    // themselves. Auto mode continues straight into the test.
                    if (PaTestInterFaceManager.this.isAutoTest) {
                        PaTestInterFaceManager.this.doTest(PaTestInterFaceManager.this.mTestIntent, PaTestInterFaceManager.this.testCallback);
                        return;
                    }
                    return;
                default:
                    Log.d(PaTestInterFaceManager.TAG, "handleMessage invalid what event!");
                    return;
            }
        }
    };

    /**
     * Sets the same per-run defaults as clearTestParam and caches the shared helper services.
     */
    public PaTestInterFaceManager(Context ctx, WizardMode mode) {
        mMode = mode;
        this.mTempMode = TemperatureMode.ORDINARY;
        this.mCtx = ctx;
        this.mTestIntent = new Intent();
        this.mCurrentBand = new ArrayList<>();
        this.isAutoTest = false;
        this.mTestTimes = 1;
        this.mTestTimer = 1;
        this.mSleepTimer = 1;
        this.mTestCaseSel = COMMON_TEST_CASE;
        this.mBDSTestTime = 180;
        this.mBDSWaitTime = 30;
        this.mBDSPwrOffset = 0;
        this.mfailcontinueflag = false;
        this.failTimeStamps = new ArrayList();
        this.preCondition = PreConditionCheckService.getInstance(this.mCtx);
        this.mCaseMgr = TestCaseManager.getInstance(this.mCtx);
        this.mRfToolkitAgingHelper = RfToolkitAgingHelper.getInstance(this.mCtx);
        this.stampMgr = PAStampManger.getInstance(this.mCtx);
        this.bandcap = BandCapService.getInstance(this.mCtx);
        this.mCaseMgr.setMode(mMode);
        synchronized (this) {
            this.testSt = TestState.UNKNOWN;
            this.finalizeCallbacks = new ArrayList<>();
        }
    }

    /**
     * Linear scan over the nine cellular techs listed. Example: LTE returns true; BDS and UNKNOWN
     * are not listed and return false, which getTestFailCode treats as satellite.
     */
    public static Boolean isRFTechorNot(RadioTech eTech) {
        RadioTech[] RFTechs = {RadioTech.GSM, RadioTech.CDMA, RadioTech.WCDMA, RadioTech.TDSCDMA, RadioTech.LTE, RadioTech.SUB6, RadioTech.CDMA_1XEVDO, RadioTech.LTE_HIGH, RadioTech.NR5G_HIGH};
        boolean Res = false;
        int i = 0;
        while (true) {
            if (i < 9) {
                if (RFTechs[i] != eTech) {
                    i++;
                } else {
                    Res = true;
                    break;
                }
            } else {
                break;
            }
        }
        return Boolean.valueOf(Res);
    }

    /**
     * Creates the instance only on the first call. Later calls return it unchanged apart from
     * replacing the static mode; prepare passes that mode on to the case manager.
     */
    public static PaTestInterFaceManager getInstance(Context paramContext, WizardMode mode) {
        if (_instance == null) {
            _instance = new PaTestInterFaceManager(paramContext, mode);
        }
        mMode = mode;
        return _instance;
    }

    /**
     * Resets only the per-run inputs. failTimeStamps, testSt, finalizeCallbacks and mTestIntent
     * are left as they are.
     */
    private void clearTestParam() {
        this.mCurrentBand.clear();
        this.mLastFailRpt = null;
        this.isAutoTest = false;
        this.mTestTimes = 1;
        this.mTestTimer = 1;
        this.mSleepTimer = 1;
        this.mTestCaseSel = COMMON_TEST_CASE;
        this.mBDSTestTime = 180;
        this.mBDSWaitTime = 30;
        this.mBDSPwrOffset = 0;
        this.mfailcontinueflag = false;
    }

    /**
     * Error number t05050105 is downgraded to PASS unless stampMgr reports a suspicious band;
     * every other error number is a PRE_CHECK_FAIL.
     */
    private WholeTestResult getPreCheckFailRes(ConditionDetails details) {
        WholeTestResult res = new WholeTestResult();
        if (!"t05050105".equals(details.errorNum) || this.stampMgr.isSuspiciousBand()) {
            res.state = WholeTestState.PRE_CHECK_FAIL;
            res.errnum = details.errorNum;
            res.summary = res.getStateStr();
        } else {
            res.state = WholeTestState.PASS;
            res.errnum = "";
            res.summary = "";
        }
        return res;
    }

    /**
     * Sorts all cases by final result, then keeps only failed or exception cases whose band
     * stampMgr marks as suspicious. Any caseType other than FAIL or EXPECTION returns null.
     */
    private List<PATestCase> getTestCase(PATestStatus caseType) {
        Iterator<PATestCase> patcs = this.mCaseMgr.getCaseIter();
        List<PATestCase> passlist = new ArrayList<>();
        List<PATestCase> faillist = new ArrayList<>();
        List<PATestCase> fail_stampCaseList = new ArrayList<>();
        List<PATestCase> expectionlist = new ArrayList<>();
        List<PATestCase> exec_expectioncaselist = new ArrayList<>();
        List<PATestCase> notyetlist = new ArrayList<>();
        while (patcs.hasNext()) {
            PATestCase patc = patcs.next();
            PATestStatus status = patc.getFinalResult();
            switch (status) {
                case PASS:
                    passlist.add(patc);
                    break;
                case FAIL:
                    faillist.add(patc);
                    break;
                case EXPECTION:
                    expectionlist.add(patc);
                    break;
                case UNKNOWN:
                    notyetlist.add(patc);
                    break;
                default:
                    break;
            }
        }
        Log.d(TAG, "passing=" + passlist.size() + ", failed=" + faillist.size() + ", error=" + expectionlist.size() + ", unknown=" + notyetlist.size() + ", total=" + this.mCaseMgr.getCaseNumber());
        for (PATestCase patc2 : faillist) {
            if (this.stampMgr.isSuspiciousBand(patc2.getBand())) {
                fail_stampCaseList.add(patc2);
                Log.d(TAG, "find failed case " + patc2.getBand() + " in stamp.");
            }
        }
        for (PATestCase patc3 : expectionlist) {
            if (this.stampMgr.isSuspiciousBand(patc3.getBand())) {
                exec_expectioncaselist.add(patc3);
                Log.d(TAG, "find error case " + patc3.getBand() + " in stamp.");
            }
        }
        if (caseType == PATestStatus.FAIL) {
            return fail_stampCaseList;
        }
        if (caseType == PATestStatus.EXPECTION) {
            return exec_expectioncaselist;
        }
        return null;
    }

    /**
     * The first case with a known tech sets the RF-only or satellite-only code. A later case of
     * the other kind switches to the combined code and stops the scan. Example: [LTE, BDS] gives
     * the RF-only code, then the combined one. An empty list or one with only UNKNOWN cases
     * returns null.
     */
    private String getTestFailCode(List<PATestCase> testCase) {
        String tmpErrCode = null;
        for (PATestCase patcase : testCase) {
            if (patcase.getTech() == RadioTech.UNKNOWN) {
                continue;
            } else {
                boolean isRFCases = isRFTechorNot(patcase.getTech()).booleanValue();
                if (tmpErrCode == null) {
                    if (isRFCases) {
                        tmpErrCode = "t05050109";
                    } else {
                        tmpErrCode = "t05050110";
                    }
                } else if ((isRFCases && tmpErrCode.equals("t05050110")) || (!isRFCases && tmpErrCode.equals("t05050109"))) {
                    tmpErrCode = "t05050111";
                    break;
                }
            }
        }
        Log.d(TAG, "getTestFailCode rfErrCode=" + tmpErrCode);
        return tmpErrCode;
    }

    /**
     * Joins the cases' short names with ";", for example "a;b". state and errnum are left for the
     * caller to set.
     */
    private WholeTestResult getTestFailRes(List<PATestCase> testCase) {
        WholeTestResult res = new WholeTestResult();
        ArrayList<String> failShortName = new ArrayList<>();
        for (PATestCase patcase : testCase) {
            failShortName.add(patcase.getShortName());
        }
        res.summary = String.join(";", failShortName);
        return res;
    }

    /**
     * Checks in priority order: low battery, precondition failure with details, any other
     * exception, suspicious failed cases, suspicious exception cases, then pass. A precondition
     * failure without details falls into the generic exception branch. Failures on bands not
     * marked suspicious leave the whole result PASS.
     */
    private WholeTestResult getWholeTestResult(PaTestException exception, ConditionDetails details) {
        WholeTestResult res = new WholeTestResult();
        if (exception == PaTestException.LOW_BATTERY_ERROR) {
            res.state = WholeTestState.LOWBAT;
            res.errnum = ERROR_NO_LOWBATTERY;
            res.summary = "low battery.";
        } else if (exception == PaTestException.PRE_CONDITION_CHECK_FAIL && details != null) {
            res = getPreCheckFailRes(details);
        } else if (exception != PaTestException.NO_ERROR) {
            res.state = WholeTestState.EXCEPTION;
            res.errnum = ERROR_NO_TESTSEQ;
            res.summary = "";
        } else if (getTestCase(PATestStatus.FAIL).size() > 0) {
            res = getTestFailRes(getTestCase(PATestStatus.FAIL));
            res.state = WholeTestState.FAIL;
            res.errnum = getTestFailCode(getTestCase(PATestStatus.FAIL));
        } else if (getTestCase(PATestStatus.EXPECTION).size() > 0) {
            res = getTestFailRes(getTestCase(PATestStatus.EXPECTION));
            res.state = WholeTestState.EXCEPTION;
        } else {
            if (this.mCaseMgr.getCaseNumber() == 0) {
                res.summary = "No test cases.";
            }
            res.state = WholeTestState.PASS;
        }
        return res;
    }

    /**
     * The status comes from commonSeq's counts, but the fail bands come from mCaseMgr. A non-final
     * report with an exception leaves the status at TestReport's default and adds no bands.
     */
    private TestReport buildTestReport(boolean finalRound, PaTestException exception, ConditionDetails details) {
        TestReport rpt = new TestReport();
        int testFailCount = this.commonSeq.getCaseNumber(PATestStatus.FAIL);
        int testExceptionCount = this.commonSeq.getCaseNumber(PATestStatus.EXPECTION);
        if (exception != PaTestException.NO_ERROR && finalRound) {
            rpt.status = PATestStatus.EXPECTION;
            rpt.failBands.addAll(this.mCaseMgr.getBands(PATestStatus.EXPECTION));
        } else if (exception == PaTestException.NO_ERROR) {
            if (testFailCount == 0 && testExceptionCount == 0) {
                rpt.status = PATestStatus.PASS;
            } else {
                rpt.status = PATestStatus.FAIL;
                rpt.failBands.addAll(this.mCaseMgr.getBands(PATestStatus.FAIL));
                rpt.failBands.addAll(this.mCaseMgr.getBands(PATestStatus.EXPECTION));
            }
        }
        rpt.failTimeStamps = this.failTimeStamps;
        rpt.details = details;
        rpt.isLastRound = finalRound;
        rpt.exception = exception;
        rpt.wholeRes = getWholeTestResult(exception, details);
        return rpt;
    }

    /**
     * Logs the cases, stamps the time and ends the run with a final report carrying the exception.
     */
    private void handlerExceptionExit(PaTestException exception, ConditionDetails details) {
        this.commonSeq.dumpCases();
        this.failTimeStamps.add(EngineerRfUtils.getTimeStamp());
        finailzeTest(buildTestReport(true, exception, details));
    }

    /**
     * Diagnostic mode calls OlcTracker.require before the null checks, so it runs even when the
     * report is dropped for lack of a callback.
     */
    private void handlerTestReportResult(TestReport testReport) {
        if (mMode == WizardMode.Diagnostic) {
            OlcTracker.getInstance().require();
        }
        if (this.testCallback == null || testReport == null) {
            Log.d(TAG, "testCallback is null");
            return;
        }
        this.testCallback.notifyComplete(testReport);
        Log.d(TAG, testReport.toString());
    }

    /**
     * Closes the current case with its result, stamping the time on a nonzero error code or a
     * non-PASS result. A non-final failure returns without notifying, so only the last attempt
     * reaches the callback unless the run is stopped. The returned case lets mTestHandler check
     * for BDS.
     */
    private PATestCase handleTestResult(PATestResult result, boolean finalTry) {
        PATestCase patcase = this.commonSeq.caseMgr().finishCurrentCase(result);
        if ((result != null && result.errorCode != 0) || (patcase != null && patcase.getResult() != PATestStatus.PASS)) {
            this.failTimeStamps.add(EngineerRfUtils.getTimeStamp());
        }
        if (patcase == null || this.testCallback == null) {
            Log.d(TAG, "current test case or testCallback is null");
            return patcase;
        }
        if (patcase.getResult() != PATestStatus.PASS && mMode == WizardMode.Diagnostic) {
            OlcTracker.getInstance().require();
        }
        if (patcase.getResult() != PATestStatus.PASS) {
            if (mMode == WizardMode.QtTest && LogUtils.isLogEnable()) {
                Log.d(TAG, "QT test fail and save log!");
                LogUtils.disableLog(this.mCtx);
            }
            // Stop rule: QtTest or RXTEST without the fail-continue flag, or any Factory run. A
            // stopped case is still reported below.
            if (((mMode == WizardMode.QtTest || mMode == WizardMode.RXTEST) && !this.mfailcontinueflag) || mMode == WizardMode.Factory) {
                Log.d(TAG, "QT test stop for fail case");
                this.commonSeq.terminateTest(this.mTestHandler.obtainMessage(EVENT_STOP_TEST_QUIT));
            } else if (!finalTry) {
                Log.d(TAG, "Test failed, not the last attempt, will be retried");
                return patcase;
            }
        }
        this.testCallback.notifyTestCase(patcase, result);
        return patcase;
    }

    /**
     * Combo counterpart of handleTestResult. The stop rule here covers QtTest and Factory only,
     * not RXTEST.
     */
    private void handleComboTestResult(ArrayList<PATestResult> results, boolean finalTry) {
        ComboPATestCase patcase = this.commonSeq.comboMgr().finishCurrentCase(results);
        if (results != null && patcase != null) {
            // Adds at most one timestamp per combo. A non-PASS status stamps on the first band,
            // and a combo with zero bands adds none.
            for (int i = 0; i < patcase.getBandCount(); i++) {
                if ((i < results.size() && results.get(i).errorCode != 0) || patcase.getTestStatus() != PATestStatus.PASS) {
                    this.failTimeStamps.add(EngineerRfUtils.getTimeStamp());
                    break;
                }
            }
        }
        if (patcase == null || this.testCallback == null) {
            Log.d(TAG, "current combo test case or testCallback is null");
            return;
        }
        if (patcase.getTestStatus() != PATestStatus.PASS) {
            if (mMode == WizardMode.QtTest && LogUtils.isLogEnable()) {
                Log.d(TAG, "QT test fail and save log!");
                LogUtils.disableLog(this.mCtx);
            }
            if ((mMode == WizardMode.QtTest && !this.mfailcontinueflag) || mMode == WizardMode.Factory) {
                Log.d(TAG, "QT test stop for fail case");
                this.commonSeq.terminateTest(this.mTestHandler.obtainMessage(EVENT_STOP_TEST_QUIT));
            } else if (!finalTry) {
                Log.d(TAG, "ComboTest failed, not the last attempt, will be retried");
                return;
            }
        }
        this.testCallback.notifyComboTestCase(patcase, results);
    }

    /**
     * Deinitialises the ATC table first, then uses testSt to decide. From UNKNOWN it moves to
     * FINALIZING and asks RebootModemService for a modem reboot, carrying msg; precondition
     * failures skip the reboot. While FINALIZING, msg is queued for notifyFinalizeCallback. When
     * FINALIZED, msg is sent at once with no reboot.
     */
    private void finailzeTest(TestReport testReport) {
        this.commonSeq.setAtcTableDeInit();
        synchronized (this) {
            Message msg = this.mTestHandler.obtainMessage(EVENT_REBOOT_FOR_FINALIZE_DONE, testReport);
            if (this.testSt == TestState.UNKNOWN) {
                this.testSt = TestState.FINALIZING;
                if (testReport.exception != PaTestException.PRE_CONDITION_CHECK_FAIL) {
                    RebootModemService.getInstance(this.mCtx).requireReboot(msg, false);
                } else {
                    msg.sendToTarget();
                }
            } else if (this.testSt == TestState.FINALIZING) {
                Log.d(TAG, "already in finalizing ...");
                this.finalizeCallbacks.add(msg);
            } else {
                msg.sendToTarget();
            }
        }
    }

    /**
     * Loads run parameters from the Intent and passes control to commonSeq.prepare; commonSeq must
     * already exist from prepare(). Missing extras keep the current values, except testcasesel
     * (COMMON), the BDS times (TIME_INVALID) and the offset (0).
     */
    public void doTest(Intent intent, IPaTestInterface callback) {
        RftoolkitLog.warn(TAG, "doTest");
        this.testCallback = callback;
        this.mTestIntent = intent;
        if (intent != null) {
            this.mTempMode = TemperatureMode.getEnum(intent.getIntExtra(PARAMETER_TEMP_MODE, TemperatureMode.ORDINARY.ordinal()));
            this.mTestTimes = this.mTestIntent.getIntExtra(PARAMETER_TEST_TIMES, this.mTestTimes);
            this.mTestTimer = this.mTestIntent.getIntExtra(PARAMETER_TEST_TIMER, this.mTestTimer);
            this.mSleepTimer = this.mTestIntent.getIntExtra(PARAMETER_SLEEP_TIMER, this.mSleepTimer);
            // The band list is replaced only when the extra is present; otherwise the current list
            // is kept.
            if (this.mTestIntent.getParcelableArrayListExtra(PARAMETER_CURRENT_BAND) != null) {
                this.mCurrentBand = this.mTestIntent.getParcelableArrayListExtra(PARAMETER_CURRENT_BAND);
            }
            this.mTestCaseSel = this.mTestIntent.getIntExtra(PARAMETER_TEST_CASE_SEL, COMMON_TEST_CASE);
            if (this.mTestCaseSel == BDS_TEST_CASE) {
                // getBands returns a new list, so clearing mCurrentBand next does not lose the BDS
                // bands just copied out.
                List<Band> bddlist = getBands(RadioTech.BDS);
                this.mCurrentBand.clear();
                this.mCurrentBand.addAll(bddlist);
            }
            this.mBDSTestTime = this.mTestIntent.getIntExtra(PARAMETER_BDS_TEST_TIME, TIME_INVALID);
            this.mBDSWaitTime = this.mTestIntent.getIntExtra(PARAMETER_BDS_WAIT_TIME, TIME_INVALID);
            this.mBDSPwrOffset = this.mTestIntent.getIntExtra(PARAMETER_BDS_PWR_OFFSET, BDS_OFFSET_DEFAULT);
            this.mfailcontinueflag = this.mTestIntent.getBooleanExtra(PARAMETER_FAIL_CONTINUE_FLAG, this.mfailcontinueflag);
        }
        if (this.mCurrentBand != null) {
            Log.d(TAG, "mTempMode = " + this.mTempMode.name() + ", mTestTimes = " + this.mTestTimes + ", mTestTimer = " + this.mTestTimer + ", mSleepTimer = " + this.mSleepTimer + "mMode" + mMode + ", currentBand= " + this.mCurrentBand.toString() + ", mTestCaseSel = " + this.mTestCaseSel + ", mBDSTestTime = " + this.mBDSTestTime + ", mBDSWaitTime = " + this.mBDSWaitTime + ", mBDSPwrOffset = " + this.mBDSPwrOffset + ", mfailcontinueflag = " + this.mfailcontinueflag);
        } else {
            Log.e(TAG, "doTest mCurrentBand is null");
        }
        this.commonSeq.prepare(this);
    }

    @Override // com.oplus.rftoolkitlib.interfaces.BandCapQuery
    public List<Band> getBands(RadioTech tech) {
        List<Band> list = new ArrayList<>();
        Iterator<Band> it = this.mCurrentBand.iterator();
        while (it.hasNext()) {
            Band bd = it.next();
            if (bd.getTech() == tech) {
                list.add(bd);
            }
        }
        return list;
    }

    /**
     * Appends the cached bands of every tech except UNKNOWN to mCurrentBand, then reports the full
     * list. No callback means mCurrentBand is left unchanged.
     */
    private void handleBandResult() {
        if (this.testCallback == null) {
            Log.d(TAG, "testCallback is null");
            return;
        }
        for (RadioTech tech : RadioTech.values()) {
            if (tech != RadioTech.UNKNOWN) {
                this.mCurrentBand.addAll(this.bandcap.getAllBands(tech));
            }
        }
        this.testCallback.notifyBandCap(this.mCurrentBand);
    }

    @Override // com.oplus.rftoolkitlib.interfaces.ConditionCheckCallback
    public void notifyConditionStat(ConditionDetails detail) {
        this.mHandler.obtainMessage(EVENT_CHECK_CONDITION_STATUS, detail).sendToTarget();
    }

    /**
     * Starts a fresh run. It resets parameters, builds a new CommonTestSeq, registers for
     * condition results if not yet registered, starts the precondition service and asks the case
     * manager to post EVENT_CASE_READY.
     */
    public void prepare(IPaTestInterface callback) {
        RftoolkitLog.warn(TAG, "prepare");
        clearTestParam();
        this.testCallback = callback;
        this.mCaseMgr.setMode(mMode);
        if (mMode == WizardMode.Diagnostic) {
            OlcTracker.getInstance().start();
        }
        this.commonSeq = new CommonTestSeq(this.mCtx, mMode, this.mTestHandler);
        if (!this.mPreconditonRegisteredflag) {
            this.preCondition.registerCallback(this);
            this.mPreconditonRegisteredflag = true;
        }
        this.preCondition.start();
        this.preCondition.initTarget(mMode);
        this.mCaseMgr.checkReady(this.mHandler.obtainMessage(EVENT_CASE_READY));
    }

    /**
     * Starts precondition recovery. mHandler's recovery branch reports once a quit or FAIL status
     * arrives.
     */
    public void recover(IPaTestInterface callback) {
        RftoolkitLog.warn(TAG, "recover");
        this.testCallback = callback;
        this.preCondition.recover();
    }

    /**
     * Auto mode. isAutoTest is set after prepare because clearTestParam inside prepare resets it
     * to false. mTestIntent is not cleared by prepare, so doTest receives it once band caps are
     * ready.
     */
    public void run(Intent intent, IPaTestInterface callback) {
        RftoolkitLog.warn(TAG, "run");
        this.mTestIntent = intent;
        this.testCallback = callback;
        prepare(callback);
        this.isAutoTest = true;
    }

    /**
     * commonSeq stops the run and posts EVENT_STOP_TEST_QUIT, which finalizes it.
     */
    public void terminateTest(IPaTestInterface callback) {
        RftoolkitLog.warn(TAG, "terminateTest");
        this.testCallback = callback;
        this.commonSeq.terminateTest(this.mTestHandler.obtainMessage(EVENT_STOP_TEST_QUIT));
    }

    /**
     * Marks the run FINALIZED and releases every finalize message queued while the reboot was
     * pending.
     */
    private void notifyFinalizeCallback() {
        synchronized (this) {
            this.testSt = TestState.FINALIZED;
            Iterator<Message> it = this.finalizeCallbacks.iterator();
            while (it.hasNext()) {
                Message msg = it.next();
                msg.sendToTarget();
            }
            this.finalizeCallbacks.clear();
        }
    }

    @Override // com.oplus.rftoolkitlib.interfaces.IBatteryListener
    public void onLowBattery() {
        synchronized (this) {
            Log.e(TAG, "stop test because of low battery.");
            this.commonSeq.terminateTest(this.mTestHandler.obtainMessage(EVENT_LOW_BATTERY_EXIT));
        }
    }

    /**
     * Only the first start configures cases; later loops just restart commonSeq. For BDS the
     * duration is the test time plus twice the wait time, for example 180 + 2 × 30 = 240, and the
     * run is limited to one loop.
     */
    private void startTest(boolean isFirstTest) {
        if (isFirstTest) {
            Log.d(TAG, "mTestCaseSel = " + this.mTestCaseSel);
            if (this.mTestCaseSel == COMMON_TEST_CASE) {
                this.commonSeq.setTestCasesDeleg(this, this.mTempMode, this.mTestTimer);
                this.commonSeq.setComboTestCase(this.mTestTimer);
            } else if (this.mTestCaseSel == BDS_TEST_CASE) {
                this.commonSeq.setTestCasesDeleg(this, this.mTempMode, this.mTestTimer);
                PATestCase bdsCase = this.mCaseMgr.findCurrentCase();
                if (bdsCase != null) {
                    bdsCase.setBdsTestTime(this.mBDSTestTime);
                    bdsCase.setBdsWaitTime(this.mBDSWaitTime);
                    bdsCase.setDuration(this.mBDSTestTime + (this.mBDSWaitTime * 2));
                    bdsCase.setPwrCodeOffset(this.mBDSPwrOffset);
                }
                this.mTestTimes = 1;
            }
        }
        this.commonSeq.startTest(isFirstTest);
    }

    /**
     * UNKNOWN is the initial state, FINALIZING lasts while the reboot is pending, and FINALIZED
     * follows notifyFinalizeCallback.
     */
    public static enum TestState {
        FINALIZING,
        FINALIZED,
        UNKNOWN
    }
}
