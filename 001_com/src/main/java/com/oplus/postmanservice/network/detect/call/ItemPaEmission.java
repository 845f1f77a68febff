/*
 * Runs a PA test from rftoolkitlib as a background diagnostic item and turns its report into a
 * diagnosis. startCheck creates a main-looper handler, arms a five-minute timeout and posts
 * startTest. The library's notifyComplete hands the TestReport to that handler, which stores
 * errorNum and summary and sends the result code both as manual data under "cat_pa" and through
 * reportDiagnosisCode. If the timeout fires first, the handler sets timedOut, reports abnormal and
 * drops any later report. onResult then reads errorNum and summary to fill DiagnosisData with a
 * result, an error entry and the reboot flag, and it clears the handler's pending work.
 */
package com.oplus.postmanservice.network.detect.call;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.oplus.postmanservice.common.utils.ContextUtils;
import com.oplus.postmanservice.common.utils.Log;
import com.oplus.postmanservice.common.utils.StaticHandler;
import com.oplus.postmanservice.common.utils.Utils;
import com.oplus.postmanservice.common.utils.ValueHelper;
import com.oplus.postmanservice.detect.realtime.checkitem.ManuCheckData;
import com.oplus.postmanservice.detect.realtime.checkitem.RealtimeBackgroundDetection;
import com.oplus.postmanservice.detect.realtime.checkitem.StringWrapper;
import com.oplus.postmanservice.detect.result.DiagnosisData;
import com.oplus.postmanservice.detect.result.DiagnosisResult;
import com.oplus.postmanservice.detect.result.ErrorData;
import com.oplus.postmanservice.network.R;
import com.oplus.postmanservice.network.detect.view.PaEmissionView;
import com.oplus.rftoolkitlib.ComboPATestCase;
import com.oplus.rftoolkitlib.PATestCase;
import com.oplus.rftoolkitlib.PATestResult;
import com.oplus.rftoolkitlib.PaTestInterFaceManager;
import com.oplus.rftoolkitlib.TestReport;
import com.oplus.rftoolkitlib.enumtype.WizardMode;
import com.oplus.rftoolkitlib.interfaces.IPaTestInterface;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ItemPaEmission extends RealtimeBackgroundDetection {

    /**
     * A new handler is created by each startCheck. onResult calls it directly, so startCheck must
     * have run first or onResult throws NullPointerException.
     */
    public PaEmissionHandler handler;
    /**
     * Set only by the handler from the test report: "t1" marks a pass, and null means no error
     * number was received.
     */
    public String errorNum;
    public String summary;
    /**
     * Set by the timeout message and reset by startCheck; once it is true, a later test-finish
     * message is dropped.
     */
    private boolean timedOut;

    public ItemPaEmission() {

    }

    public final void sendResultCode(String code) {
        ManuCheckData manuCheckData = new ManuCheckData();
        // Code 1 and a single map entry keyed by the item key "cat_pa" carry the result string to
        // the proxy.
        manuCheckData.code = 1;
        manuCheckData.data = new HashMap<>();
        manuCheckData.data.put("cat_pa", code);
        proxy.sendManualData(proxy.getId(), "cat_pa", manuCheckData);
    }

    public final void onTimeout() {
        // This runs as a posted callback on the handler's looper and queues the timeout as a
        // message, so that handleMessage does the reporting.
        handler.obtainMessage(MsgType.CHECK_ITEM_PAEMISSION_DETECTION_OUTTIME).sendToTarget();
    }

    public void startTest() {
        WizardMode mode = WizardMode.Diagnostic;
        PaTestInterFaceManager paTestInterFaceManager =
                PaTestInterFaceManager.getInstance(ContextUtils.getContext(), mode);
        // Only notifyComplete acts; it forwards the report as msg.obj, so all state changes happen
        // on the main looper.
        paTestInterFaceManager.run(null, new IPaTestInterface() {
            @Override
            public void notifyBandCap(List bcList) {
                Log.d("ItemPaEmission", "notifyBandCap");
            }

            @Override
            public void notifyComboTestCase(ComboPATestCase cpatc, ArrayList caResult) {
            }

            @Override
            public void notifyTestCase(PATestCase bandTestCase, PATestResult paTestResult) {
            }

            @Override
            public void notifyComplete(TestReport report) {
                handler.obtainMessage(MsgType.CHECK_ITEM_PAEMISSION_DETECTION_TEST_FINISH,
                        report).sendToTarget();
            }
        });
    }

    @Override
    public void performCheck() {

    }

    @Override
    public void startCheck() {
        handler = new PaEmissionHandler(this, Looper.getMainLooper());
        timedOut = false;
        // 5 * 60 * 1000 = 300000 ms, which is five minutes. Because it is posted as a Runnable,
        // removeCallbacksAndMessages(null) is what cancels it.
        handler.postDelayed(this::onTimeout, 5 * 60 * 1000);
        // The test starts in a later main-thread post, after the handler and the timeout are in
        // place.
        new Handler(Looper.getMainLooper()).post(this::startTest);
    }

    @Override
    public String getKey() {
        return "cat_pa";
    }

    @Override
    public String getDescription() {
        return PaEmissionView.class.getName();
    }

    @Override
    public StringWrapper getTitle() {
        return new StringWrapper.Builder(getContext(), R.string.net_title_name).build();
    }

    @Override
    public void onResult(int code, DiagnosisData mDiagnosisData) {
        // Step 1, the result is decided by the error number
        if (errorNum != null) {
            Log.d("ItemPaEmission", "mErrorNum is: " + errorNum);
            if (summary != null) {
                Log.d("ItemPaEmission", "mSummary: " + summary);
            }
        } else {
            // With no error number, as after a timeout or a FAIL report without errnum, the result
            // is abnormal with an empty error list.
            mDiagnosisData.setErrors(new ArrayList());
            mDiagnosisData.setDiagnosisResult(DiagnosisResult.ABNORMAL.getCode());
            handler.removeCallbacksAndMessages(null);
            return;
        }

        // Step 2
        mDiagnosisData.setErrors(new ArrayList());
        // Step 3-1，the test result is normal.
        if ("t1".equals(errorNum)) {
            mDiagnosisData.setDiagnosisResult(DiagnosisResult.NORMAL.getCode());

            ValueHelper.INSTANCE.setNeedReboot(true);
        } else {
            ErrorData errorData = new ErrorData();
            // Step 3-2, interrupted without reboot
            if ("t05050104".equals(errorNum) ||
                    "t05050103".equals(errorNum) ||
                    "t05050105".equals(errorNum)) {
                errorData.setErrorNo(errorNum);

                mDiagnosisData.addErrorData(errorData);
                mDiagnosisData.setDiagnosisResult(DiagnosisResult.INTERRUPT.getCode());
            // Step 3-2, interrupted, reboot needed
            } else if ("t05050106".equals(errorNum) ||
                    "t05050107".equals(errorNum)){
                ValueHelper.INSTANCE.setNeedReboot(true);
                errorData.setErrorNo(errorNum);

                mDiagnosisData.addErrorData(errorData);
                mDiagnosisData.setDiagnosisResult(DiagnosisResult.INTERRUPT.getCode());
            // Step 3-2, abnormal with the summary as parameter
            } else if ("t05050109".equals(errorNum) ||
                    "t05050110".equals(errorNum) ||
                    "t05050111".equals(errorNum)){
                ValueHelper.INSTANCE.setNeedReboot(true);
                errorData.setErrorNo(errorNum);
                if (summary != null) {
                    errorData.setParams(new String[]{summary});
                }

                mDiagnosisData.addErrorData(errorData);
                mDiagnosisData.setDiagnosisResult(DiagnosisResult.ABNORMAL.getCode());
            // Step 3-2, another exception
            } else {
                ValueHelper.INSTANCE.setNeedReboot(true);
                errorData.setErrorNo(errorNum);

                mDiagnosisData.addErrorData(errorData);
                mDiagnosisData.setDiagnosisResult(DiagnosisResult.ABNORMAL.getCode());
            }
        }

        // the limit was posted as a callback (onTimeout), not as the message
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public boolean isCheckable() {
        return !Utils.isWifiOnly(ContextUtils.getContext());
    }

    public static class PaEmissionHandler extends StaticHandler<ItemPaEmission> {

        public PaEmissionHandler(ItemPaEmission owner, Looper looper) {
            super(owner, looper);
        }

        @Override
        public void handleMessage(Message msg, ItemPaEmission content) {
            switch (msg.what) {
                case MsgType.CHECK_ITEM_PAEMISSION_DETECTION_OUTTIME:
                    Log.d("ItemPaEmission", "check out time");
                    // Marking the timeout first makes any report that arrives later take the early
                    // break below.
                    content.timedOut = true;
                    String code = DiagnosisResult.ABNORMAL.getCode();
                    content.sendResultCode(code);
                    content.reportDiagnosisCode(code);
                    break;
                case MsgType.CHECK_ITEM_PAEMISSION_DETECTION_TEST_FINISH:
                    if (content.timedOut) {
                        break;
                    }
                    // Cancels the pending onTimeout runnable and any queued timeout message, so
                    // the test cannot be reported twice.
                    removeCallbacksAndMessages(null);
                    com.oplus.rftoolkitlib.TestReport report =
                            (com.oplus.rftoolkitlib.TestReport) msg.obj;
                    Log.d("ItemPaEmission", report.toString());

                    String diagnosisReport;
                    // The state is compared by its string form, which gives three cases: PASS,
                    // FAIL and anything else.
                    if ("PASS".equals(
                            report.wholeRes.state.toString())) {
                        content.errorNum = "t1";
                        diagnosisReport = DiagnosisResult.NORMAL.getCode();
                    } else if ("FAIL".equals(
                            report.wholeRes.state.toString())) {
                        // errnum may be null here, and then onResult fills in an abnormal
                        // diagnosis without an error number.
                        content.errorNum = report.wholeRes.errnum;

                        content.summary = report.wholeRes.summary;
                        diagnosisReport = DiagnosisResult.ABNORMAL.getCode();
                    } else {
                        // For other states, a null errnum leaves errorNum unchanged, so onResult
                        // sees whatever value it already held.
                        if (report.wholeRes.errnum != null) {
                            content.errorNum = report.wholeRes.errnum;
                        }
                        diagnosisReport = DiagnosisResult.ABNORMAL.getCode();
                    }
                    // The same code goes to the proxy as manual data and to reportDiagnosisCode,
                    // as on the timeout path.
                    content.sendResultCode(diagnosisReport);
                    content.reportDiagnosisCode(diagnosisReport);
                    break;
                default:
                    Log.d("ItemPaEmission", "handleMessage invalid what event!");
                    break;
            }
        }
    }

    private static class MsgType {
        /**
         * Distinct what values keep the two messages apart in handleMessage; any other value is
         * only logged.
         */
        private static final int CHECK_ITEM_PAEMISSION_DETECTION_TEST_FINISH = 1000;
        private static final int CHECK_ITEM_PAEMISSION_DETECTION_OUTTIME = 1001;
    }
}
