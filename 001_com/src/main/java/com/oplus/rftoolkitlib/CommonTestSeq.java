/*
 * Runs a PA test session as a message-driven sequence on a caller-supplied Handler, whose owner
 * must pass its messages to handleMessage. prepare starts the test services and begins a readiness
 * chain: channels, then parameters, then combo cases, then cases, then PA instances, then Tx
 * antennas. startTest resets the counters and calls setTxOn. setTxOn picks the current standalone
 * or ENDC case, asks for a modem reboot when the RAT or mode changes, and otherwise runs the case
 * or posts a retry check. Retries rerun the non-passing cases until they all pass or the mode's
 * retry limit is reached, and the terminate methods set isTerminated so that setTxOn stops
 * advancing.
 */
package com.oplus.rftoolkitlib;

import android.content.Context;
import android.os.BaseBundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.oplus.rftoolkitlib.enumtype.PAAgingFeature;
import com.oplus.rftoolkitlib.enumtype.PATestStatus;
import com.oplus.rftoolkitlib.enumtype.RadioTech;
import com.oplus.rftoolkitlib.enumtype.TemperatureMode;
import com.oplus.rftoolkitlib.enumtype.WizardMode;
import com.oplus.rftoolkitlib.interfaces.BandCapQuery;
import com.oplus.rftoolkitlib.interfaces.IBatteryListener;
import com.oplus.rftoolkitlib.util.EngineerRfSystemProperties;

import java.util.ArrayList;

public class CommonTestSeq {
    /**
     * Value passed to setPowerBoostState on MTK after a modem reboot when the POWER_BOOST feature
     * is defined.
     */
    private static final int AP_STATE_ENABLE_SWTP_POWERBOOST = 4;
    private static final int BDS_TEST_CASE = 1;
    private static final int COMMON_TEST_CASE = 0;
    /**
     * Message codes posted to mHandler. handleMessage consumes some of them and returns false for
     * the rest, such as test results, the Tx antenna step and the summary, so the owner can act on
     * them.
     */
    public static final int EVENT_CHANNELS_READY = 1000;
    public static final int EVENT_COMBO_TESTCASES_READY = 1009;
    public static final int EVENT_COMBO_TEST_DONE = 1008;
    public static final int EVENT_COMMON_STOP_TEST_MID = 1010;
    public static final int EVENT_COMMON_TEST_DONE = 1004;
    public static final int EVENT_ENABLE_POWER_BOOST_DONE = 1012;
    public static final int EVENT_GET_PA_INSTANCE_DONE = 1007;
    public static final int EVENT_GET_TX_ANTENNA_DONE = 1011;
    public static final int EVENT_PARAMETERS_READY = 1001;
    public static final int EVENT_REBOOT_BY_RAT = 1003;
    public static final int EVENT_RETRY_IF_NEEDED = 1005;
    public static final int EVENT_SHOW_LOOP_SUMMARY = 1006;
    public static final int EVENT_TESTCASES_READY = 1002;
    /**
     * Read once when the class loads; it selects both the reboot rules and the power-boost request
     * path.
     */
    private static final boolean IS_MTK_PLATFORM = EngineerRfSystemProperties.isMtkPlatform();
    private static final int MAX_RETRY_CUSTOMER = 2;
    private static final int MAX_RETRY_QT = 1;
    private static final String TAG = "CommonTestSeq";
    private IBatteryListener lowbatlistener;
    private AntBeamCommonPATestService antbeamCommonTest;
    private TxAntennaManager antMgr;
    private TestCaseManager casesMgr;
    private ChannelManager chanels;
    private CommonPATestService commonTest;
    private ComboTestCaseManager comboCaseMgr;
    private ComboPATestService comboTestServ;
    private Context mCtx;
    private Handler mHandler;
    private IccCommonPATestService iccCommonTest;
    private RxCommonPATestService mRxCommonTest;
    private LowBatteryHandler mLowBatteryHandler;
    private WizardMode mMode;
    /**
     * Number of extra passes after the first; mRetry counts how many have started.
     */
    private int mMAXRETRY;
    private int mRetry;
    private RfToolkitAgingHelper mRfToolkitAgingHelper;
    private int mTestCaseSel;
    private PaInstanceaManager paMgr;
    private ParamManager params;
    private UnderTestCase underTest;
    private VccCommonPATestService vccCommonTest;
    private boolean hasRebootIssue;
    private boolean hasTimeout;
    private boolean isTerminated;

    /**
     * Remembers the mode and RAT of the last case started, so determineRebootIfneeded can detect a
     * change. clear() resets both to UNKNOWN, which forces a reboot before the next case.
     */
    public class UnderTestCase {
        public TestCaseMode mode;
        public RadioTech tech;

        public UnderTestCase() {
            clear();
        }

        public void clear() {
            this.mode = TestCaseMode.UNKNOWN;
            this.tech = RadioTech.UNKNOWN;
        }
    }

    public enum TestCaseMode {
        STANDALONE,
        ENDC,
        UNKNOWN
    }

    public void disableBDSChip() {
        RfToolkitAgingHelper.getInstance(this.mCtx).disableBDS(true, this.mHandler.obtainMessage());
    }

    /**
     * Total of standalone and ENDC cases, taken from both managers.
     */
    public int getCaseNumber() {
        int nums = this.casesMgr.getCaseNumber();
        return nums + this.comboCaseMgr.getCaseNumber();
    }

    public void setTestCasesDeleg(BandCapQuery colgr, TemperatureMode mode, int worstcase) {
        this.casesMgr.setTestCases(this.chanels, this.params, colgr, this.mMode, mode, worstcase);
    }

    public void disableBDSChip(Message msg) {
        RfToolkitAgingHelper.getInstance(this.mCtx).disableBDS(true, msg);
    }

    public int getCaseNumber(PATestStatus flag) {
        int nums = this.casesMgr.getCaseNumber(flag);
        return nums + this.comboCaseMgr.getCaseNumber(flag);
    }

    public void setTestCasesDeleg(BandCapQuery colgr, int worstcase) {
        this.casesMgr.setTestCases(this.chanels, this.params, colgr, this.mMode, worstcase);
    }

    /**
     * Retry limits by mode: CustomService, Diagnostic, CLSS and RSETEST get 2; QtTest, Expert and
     * RXTEST get 1; any other mode gets 0, meaning a single pass. The services and managers come
     * from per-context getInstance calls. The low-battery listener stays null until prepare
     * supplies one.
     */
    public CommonTestSeq(Context ctx, WizardMode mode, Handler hdr) {
        this.mMode = mode;
        this.mHandler = hdr;
        this.mMAXRETRY = 0;
        this.mTestCaseSel = COMMON_TEST_CASE;
        if (this.mMode == WizardMode.CustomService || this.mMode == WizardMode.Diagnostic) {
            this.mMAXRETRY = MAX_RETRY_CUSTOMER;
        } else if (this.mMode == WizardMode.QtTest || this.mMode == WizardMode.Expert || this.mMode == WizardMode.RXTEST) {
            this.mMAXRETRY = MAX_RETRY_QT;
        } else if (this.mMode == WizardMode.CLSS) {
            this.mMAXRETRY = 2;
        } else if (this.mMode == WizardMode.RSETEST) {
            this.mMAXRETRY = 2;
        }
        this.lowbatlistener = null;
        this.mCtx = ctx;
        this.underTest = new UnderTestCase();
        this.commonTest = CommonPATestService.getInstance(ctx);
        this.vccCommonTest = VccCommonPATestService.getInstance(ctx);
        this.antbeamCommonTest = AntBeamCommonPATestService.getInstance(ctx);
        this.iccCommonTest = IccCommonPATestService.getInstance(ctx);
        this.mRxCommonTest = RxCommonPATestService.getInstance(ctx);
        this.casesMgr = TestCaseManager.getInstance(ctx);
        this.chanels = ChannelManager.getInstance(ctx);
        this.params = ParamManager.getInstance(ctx);
        this.mLowBatteryHandler = LowBatteryHandler.init(ctx, this.mMode);
        this.paMgr = PaInstanceaManager.getInstance(ctx);
        this.antMgr = TxAntennaManager.getInstance(ctx);
        this.comboCaseMgr = ComboTestCaseManager.getInstance(ctx);
        this.comboTestServ = ComboPATestService.getInstance(ctx);
        this.mRfToolkitAgingHelper = RfToolkitAgingHelper.getInstance(ctx);
    }

    private void clearTestFlagNonPass() {
        this.casesMgr.clearTestFlagNonPass();
        this.comboCaseMgr.clearTestFlagNonPass();
    }

    /**
     * For a standalone case, MTK reboots when the RAT differs from the last one, while other
     * platforms reboot only when the last RAT is UNKNOWN. A BDS case is exempt, and RSETEST always
     * returns false, although underTest is still updated. Example: on MTK, going from LTE to NR
     * returns true; on another platform the same step returns false.
     */
    private boolean determineRebootIfneeded(PATestCase patec, ComboPATestCase comboTestcase) {
        boolean reboot = true;
        boolean result = false;
        if (patec != null) {
            if (this.underTest.tech != patec.getTech() && IS_MTK_PLATFORM) {
                Log.d(TAG, "The first channel of " + patec.getBand() + " reboot modem ...");
            } else if (this.underTest.tech == RadioTech.UNKNOWN && !IS_MTK_PLATFORM) {
                Log.d(TAG, "leave unknown RAT, reboot modem ...");
            } else {
                reboot = false;
            }
            if (patec.getTech() == RadioTech.BDS) {
                Log.d(TAG, "RSETEST mode not reboot modem RAT = " + patec.getTech());
                reboot = false;
            }
            if (this.mMode == WizardMode.RSETEST) {
                Log.d(TAG, "RSETEST mode not reboot modem RAT = " + patec.getTech());
            } else {
                result = reboot;
            }
            this.underTest.mode = TestCaseMode.STANDALONE;
            this.underTest.tech = patec.getTech();
        } else if (comboTestcase != null) {
            if (this.underTest.mode == TestCaseMode.UNKNOWN) {
                Log.d(TAG, "leave unknown test mode, reboot modem ...");
            } else if (this.underTest.mode != TestCaseMode.ENDC && IS_MTK_PLATFORM) {
                Log.d(TAG, "the first case of ENDC, reboot modem ...");
            } else {
                reboot = false;
            }
            this.underTest.mode = TestCaseMode.ENDC;
            result = reboot;
        }
        return result;
    }

    /**
     * A result of 0 means every case in both managers has passed.
     */
    private int dumpNonPassCases() {
        int non_pass_cases = this.casesMgr.dumpNonPassCases();
        return non_pass_cases + this.comboCaseMgr.dumpNonPassCases();
    }

    public TestCaseManager caseMgr() {
        return this.casesMgr;
    }

    public ComboTestCaseManager comboMgr() {
        return this.comboCaseMgr;
    }

    /**
     * Quits all six service instances and detaches the low-battery listener before disposing its
     * handler.
     */
    public void dispose() {
        this.commonTest.quit();
        this.vccCommonTest.quit();
        this.antbeamCommonTest.quit();
        this.iccCommonTest.quit();
        this.mRxCommonTest.quit();
        this.comboTestServ.quit();
        if (this.lowbatlistener != null) {
            this.mLowBatteryHandler.removeListener(this.lowbatlistener);
        }
        this.mLowBatteryHandler.dispose();
    }

    public void dumpCases() {
        this.casesMgr.dumpCases();
        this.comboCaseMgr.dumpCases();
    }

    /**
     * Returns true when it consumed the message. The readiness cases pass control forward by
     * handing the next event's message to the following manager's checkReady or tryLoad.
     */
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case EVENT_CHANNELS_READY:
                RftoolkitLog.warn(TAG, "Channel info is ready.");
                this.params.checkReady(this.mHandler.obtainMessage(EVENT_PARAMETERS_READY));
                break;
            case EVENT_PARAMETERS_READY:
                RftoolkitLog.warn(TAG, "Test parameters are ready.");
                this.comboCaseMgr.checkReady(this.mHandler.obtainMessage(EVENT_COMBO_TESTCASES_READY));
                break;
            case EVENT_TESTCASES_READY:
                this.paMgr.tryLoad(this.mHandler.obtainMessage(EVENT_GET_PA_INSTANCE_DONE), this.mMode);
                break;
            case EVENT_REBOOT_BY_RAT: {
                boolean handled = false;
                BaseBundle rebootData = msg.getData();
                // A missing bundle or a false "reboot_status" marks a reboot issue and stops the
                // sequence here, and the false return lets the owner see the failure. On success,
                // setTxOn runs the case that triggered the reboot.
                if (rebootData == null || !rebootData.getBoolean("reboot_status")) {
                    this.hasRebootIssue = true;
                } else {
                    setTxOn();
                    handled = true;
                }
                // Power boost is requested after every reboot reply when the feature is defined,
                // even when the reboot failed.
                if (TestCaseManager.getInstance(this.mCtx).featureDefined(PAAgingFeature.POWER_BOOST)) {
                    // On platforms other than MTK, the early return skips the MTK
                    // setPowerBoostState path.
                    if (!IS_MTK_PLATFORM) {
                        // Diag request enabling power boost on non-MTK platforms
                        byte[] request = {75, -6, 15, 18, 1};
                        this.mRfToolkitAgingHelper.sendDciSyncReqAndRsp(request, 5, 6, this.mHandler.obtainMessage(EVENT_ENABLE_POWER_BOOST_DONE));
                        return handled;
                    }
                    this.mRfToolkitAgingHelper.setPowerBoostState(AP_STATE_ENABLE_SWTP_POWERBOOST, this.mHandler.obtainMessage(EVENT_ENABLE_POWER_BOOST_DONE));
                }
                return handled;
            }
            case EVENT_COMMON_TEST_DONE:
                // Error code 10 is recorded as a timeout. The false return leaves the result to
                // the owner, which is expected to advance the sequence.
                if (((PATestResult) msg.obj).errorCode == 10) {
                    this.hasTimeout = true;
                }
                return false;
            case EVENT_RETRY_IF_NEEDED:
                // Example with mMAXRETRY 2: after the first pass mRetry goes from 0 to 1, then
                // from 1 to 2, and at 2 isLastTry is true, so there are three passes at most.
                // Clearing the non-pass flags lets findCurrentCase return those cases again.
                // Clearing underTest makes the first retried case reboot the modem.
                if (dumpNonPassCases() == 0 || isLastTry()) {
                    RftoolkitLog.warn(TAG, "all cases are passing/the last try, go to summary.");
                    this.mHandler.sendEmptyMessage(EVENT_SHOW_LOOP_SUMMARY);
                    break;
                }
                RftoolkitLog.warn(TAG, "still non-passing cases, reboot and retry(" + this.mRetry + "/" + this.mMAXRETRY + ").");
                clearTestFlagNonPass();
                this.mRetry++;
                this.underTest.clear();
                setTxOn();
                break;
            case EVENT_GET_PA_INSTANCE_DONE:
                this.antMgr.tryLoad(this.mHandler.obtainMessage(EVENT_GET_TX_ANTENNA_DONE));
                break;
            case EVENT_COMBO_TEST_DONE:
                // Only the first result in the combo result list is checked for the timeout code.
                if (((PATestResult) ((ArrayList) msg.obj).get(0)).errorCode == 10) {
                    this.hasTimeout = true;
                }
                return false;
            case EVENT_COMBO_TESTCASES_READY:
                RftoolkitLog.warn(TAG, "Combo test cases are ready.");
                this.casesMgr.checkReady(this.mHandler.obtainMessage(EVENT_TESTCASES_READY));
                break;
            case EVENT_COMMON_STOP_TEST_MID:
                // This arrives after commonTest has finished terminating; the user's callback then
                // goes to the combo service, so it fires only after both services have stopped.
                Message userCallback = (Message) msg.obj;
                Log.d(TAG, "terminate combo test with user callback = " + userCallback);
                this.comboTestServ.terminateTest(userCallback);
                break;
            case EVENT_ENABLE_POWER_BOOST_DONE:
                Log.d(TAG, "enable powerboost done with result =" + msg.getData().getInt("result"));
                break;
            default:
                return false;
        }
        return true;
    }

    public boolean isLastTry() {
        // With mMAXRETRY 0, the first pass is already the last try.
        return this.mRetry >= this.mMAXRETRY;
    }

    public boolean isRebootIssue() {
        return this.hasRebootIssue;
    }

    public boolean isTimeout() {
        return this.hasTimeout;
    }

    public boolean islowBattery() {
        return this.mLowBatteryHandler.getLowBatteryState();
    }

    /**
     * The listener is only stored here and registered later, in startTest(true). A null argument
     * keeps any listener set before. The sequence starts when EVENT_CHANNELS_READY comes back.
     */
    public void prepare(IBatteryListener lowbatlistener) {
        this.isTerminated = false;
        this.commonTest.start();
        this.vccCommonTest.start();
        this.antbeamCommonTest.start();
        this.iccCommonTest.start();
        this.mRxCommonTest.start();
        this.comboTestServ.start();
        this.chanels.checkReady(this.mHandler.obtainMessage(EVENT_CHANNELS_READY));
        if (lowbatlistener != null) {
            this.lowbatlistener = lowbatlistener;
        }
    }

    /**
     * Runs one case outside the sequence, with the caller's message as reply. It returns false
     * without running when no channel can be populated. Duration -1 is always set, and a
     * cp_tx_level of 0 or less keeps the power from the parameters.
     */
    public boolean requirePATestCase(PATestCase patestcase, int cp_tx_level, Message msg) {
        if (!this.chanels.populateChannel(patestcase, this.mMode)) {
            return false;
        }
        this.params.populateParam(patestcase, TemperatureMode.ORDINARY, this.mMode, false, patestcase.pAIndex, patestcase.mAntenna);
        patestcase.duration = -1;
        if (cp_tx_level > 0) {
            patestcase.setPower(cp_tx_level);
        }
        patestcase.run(msg, this.mCtx);
        return true;
    }

    public void requireTxMeasure(PATestCase patestcase, Message msg) {
        patestcase.txmeasure(msg, this.mCtx);
    }

    public void setAtcTableDeInit() {
        // Runs only on MTK and only when the antenna manager reports the auto-get antenna feature.
        if (this.antMgr.hasAutoGetAntennaFeature() && IS_MTK_PLATFORM) {
            RfToolkitAgingHelper.getInstance(this.mCtx).setAtcTableDeInit(this.mHandler.obtainMessage());
        }
    }

    public void setComboTestCase(int worstcase) {
        this.comboCaseMgr.setTestCases(this.chanels, this.params, this.mMode, worstcase);
    }

    /**
     * Standalone cases come before combo cases. When a reboot is needed, the case runs later, when
     * EVENT_REBOOT_BY_RAT calls this method again. That second call does not reboot, because
     * determineRebootIfneeded has already recorded the new mode and RAT. With no case left, the
     * retry check is posted.
     */
    public void setTxOn() {
        if (this.isTerminated) {
            Log.d(TAG, "already terminated.");
            return;
        }
        PATestCase testcase = this.casesMgr.findCurrentCase();
        ComboPATestCase comboTest = this.comboCaseMgr.findCurrentCase();
        if (determineRebootIfneeded(testcase, comboTest)) {
            Message msg = this.mHandler.obtainMessage(EVENT_REBOOT_BY_RAT);
            RebootModemService.getInstance(this.mCtx).requireReboot(msg);
        } else if (testcase != null) {
            Log.d(TAG, "will test:" + testcase);
            testcase.run(this.mHandler.obtainMessage(EVENT_COMMON_TEST_DONE), this.mCtx);
        } else if (comboTest != null) {
            Log.d(TAG, "will test ENDC :" + comboTest);
            this.comboTestServ.requireTest(comboTest, this.mHandler.obtainMessage(EVENT_COMBO_TEST_DONE));
        } else {
            this.mHandler.obtainMessage(EVENT_RETRY_IF_NEEDED).sendToTarget();
        }
    }

    public void startTest(boolean populate_cases) {
        // A first start registers the low-battery listener and clears underTest, so the first case
        // reboots the modem. A restart with false keeps the last mode and RAT.
        if (populate_cases) {
            this.casesMgr.dumpCases();
            if (this.lowbatlistener != null) {
                this.mLowBatteryHandler.addListener(this.lowbatlistener);
            }
            this.underTest.clear();
        }
        this.hasTimeout = false;
        this.hasRebootIssue = false;
        this.mRetry = 0;
        this.casesMgr.ClearTestFlag();
        this.comboCaseMgr.ClearTestFlag();
        setTxOn();
    }

    /**
     * Removing the pending done messages and setting isTerminated keeps the sequence from starting
     * another case. Only prepare resets that flag.
     */
    public void stopPATestCase(PATestCase patestcase) {
        this.mHandler.removeMessages(EVENT_COMMON_TEST_DONE);
        this.isTerminated = true;
        patestcase.stopcase(this.mCtx);
    }

    public void terminateTest(Message msg) {
        this.mHandler.removeMessages(EVENT_COMMON_TEST_DONE);
        this.mHandler.removeMessages(EVENT_COMBO_TEST_DONE);
        this.isTerminated = true;
        // Asynchronous: the caller's message travels inside EVENT_COMMON_STOP_TEST_MID and is
        // handed to the combo service once commonTest has stopped.
        Message stopMsg = this.mHandler.obtainMessage(EVENT_COMMON_STOP_TEST_MID, msg);
        this.commonTest.terminateTest(stopMsg);
    }

    public void terminateTestSync() {
        this.mHandler.removeMessages(EVENT_COMMON_TEST_DONE);
        this.mHandler.removeMessages(EVENT_COMBO_TEST_DONE);
        this.isTerminated = true;
        // Terminates the combo service first and then the other five services, each synchronously.
        this.comboTestServ.terminateTestsync();
        this.commonTest.terminateTestsync();
        this.vccCommonTest.terminateTestsync();
        this.antbeamCommonTest.terminateTestsync();
        this.iccCommonTest.terminateTestsync();
        this.mRxCommonTest.terminateTestsync();
    }
}
