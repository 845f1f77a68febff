/*
 * Process-wide entry point for RF aging tests that turns test cases into modem request records and
 * hands each request, with the caller's Message, to one of five model objects. Methods that take a
 * PATestCase first compute a technology number, from MapRadioTech2UIRAT on MTK platforms or from
 * the band's own RadioTech value elsewhere. They then compare that number with the TTS, BDS, RPC
 * and TTSZK values to pick the matching subsystem model, and any other number goes to the generic
 * RftoolkitModel. Most remaining methods forward their arguments unchanged. The models are built
 * once in the constructor and shared by every caller that goes through getInstance.
 */
package com.oplus.rftoolkitlib;

import android.content.Context;
import android.os.Message;

import com.oplus.rftoolkitlib.enumtype.RadioTech;
import com.oplus.rftoolkitlib.enumtype.RadioTxState;
import com.oplus.rftoolkitlib.interfaces.IRftoolkitModel;
import com.oplus.rftoolkitlib.util.EngineerRfSystemProperties;
import com.oplus.telephony.RfTxAdcInfo;
import com.oplus.telephony.SubsysRadioTxInfo;
import com.oplus.telephony.SubsysRadioTxInfo2;

public class RfToolkitAgingHelper {
    private static final int COMBO_FLAG = -1;
    /**
     * Read once when the class loads; for every test-case method it decides whether the technology
     * number comes from MapRadioTech2UIRAT or from the band's RadioTech value.
     */
    private static final boolean IS_MTK_PLATFORM = EngineerRfSystemProperties.isMtkPlatform();
    private static final String TAG = "RfToolkitAgingHelper";
    /**
     * Created lazily by getInstance under the class lock and never replaced once set.
     */
    private static RfToolkitAgingHelper sInstance = null;
    private Context mContext;
    /**
     * Generic model that receives every request not routed to one of the four subsystem models
     * below.
     */
    private IRftoolkitModel mIRftoolkitModel;
    private RftoolkitBDSModel mIRftoolkitBDSModel;
    private RftoolkitRpcModel mIRftoolkitRpcModel;
    private RftoolkitTTSModel mIRftoolkitTTSModel;
    private RftoolkitTTSZKModel mIRftoolkitTTSZKModel;

    public RfToolkitAgingHelper(Context context) {
        this.mContext = context;
        // Only the generic model is built without a Context; the four subsystem models all share
        // the Context given here.
        this.mIRftoolkitModel = new RftoolkitModel();
        this.mIRftoolkitTTSModel = new RftoolkitTTSModel(this.mContext);
        this.mIRftoolkitBDSModel = new RftoolkitBDSModel(this.mContext);
        this.mIRftoolkitRpcModel = new RftoolkitRpcModel(this.mContext);
        this.mIRftoolkitTTSZKModel = new RftoolkitTTSZKModel(this.mContext);
    }

    public static RfToolkitAgingHelper getInstance(Context context) {
        RfToolkitAgingHelper rfToolkitAgingHelper;
        // The class lock makes the null check and the creation one step, so concurrent first
        // callers get the same instance; a Context passed after the first call is ignored.
        synchronized (RfToolkitAgingHelper.class) {
            if (sInstance == null) {
                sInstance = new RfToolkitAgingHelper(context);
            }
            rfToolkitAgingHelper = sInstance;
        }
        return rfToolkitAgingHelper;
    }

    public int bdsTxMeasure() {
        return this.mIRftoolkitBDSModel.bdsTxMeasure();
    }

    public void disableBDS(boolean immedaitely, Message response) {
        // When the BDS model reports that it is not ready, nothing is sent and the response
        // Message is not handed on, so the caller gets no reply from this call.
        if (this.mIRftoolkitBDSModel.isBdsStateReady()) {
            this.mIRftoolkitBDSModel.disableBDS(immedaitely, response);
        }
    }

    /**
     * Unlike disableBDS, no readiness check is made before forwarding.
     */
    public void enableBDS(Message response) {
        this.mIRftoolkitBDSModel.enableBDS(response);
    }

    public void getAntId(int slotId, int bandId, Message response) {
        this.mIRftoolkitModel.getAntId(slotId, bandId, response);
    }

    public void getSupportBand(int slotId, Message response) {
        this.mIRftoolkitModel.getBand(slotId, response);
    }

    /**
     * Always maps through MapRadioTech2UIRAT, whatever the platform, and passes the result in the
     * position where the other overload passes a slot id; for example, LTE becomes 2.
     */
    public void getSupportBand(RadioTech tech, Message response) {
        this.mIRftoolkitModel.getBand(RfToolkitUtils.MapRadioTech2UIRAT(tech), response);
    }

    public void getBandsTxNum(RadioTech tech, int band, int bwType, Message response) {
        // On MTK, LTE maps to 2; elsewhere the enum's own getValue() is sent unchanged.
        int rfTech = IS_MTK_PLATFORM ? RfToolkitUtils.MapRadioTech2UIRAT(tech) : tech.getValue();
        this.mIRftoolkitModel.getBandsTxNum(rfTech, band, bwType, response);
    }

    public void getComboTxAdc(PATestCase testCase, Message response) {
        // Combo ADC reads always go to the generic model, even for subsystem technologies, and
        // send -1 in the last field where getTxAdc sends the test case's pAIndex.
        int rfTech = IS_MTK_PLATFORM ? RfToolkitUtils.MapRadioTech2UIRAT(testCase.getTech()) : testCase.getBand().getTech().getValue();
        this.mIRftoolkitModel.getTxAdc(new RfTxAdcInfo(rfTech, testCase.getBand().getNumber(), testCase.getBandWidth4Diag(), testCase.getULChannel(), testCase.getDLChannel(), testCase.getPowerDbm10(), testCase.mAntenna, testCase.subBand, -1), response);
    }

    public void getOperationMode(Message response) {
        this.mIRftoolkitModel.getOperationMode(response);
    }

    public void getTxAdc(PATestCase testCase, Message response) {
        // Both branches give the enum's own value for TTS, BDS, RPC and TTSZK, because
        // MapRadioTech2UIRAT passes those four through, so the comparisons below work on either
        // platform.
        int rfTech = IS_MTK_PLATFORM ? RfToolkitUtils.MapRadioTech2UIRAT(testCase.getTech()) : testCase.getBand().getTech().getValue();
        // Each subsystem receives an identical RfTxAdcInfo. Every other value, including the -1
        // that MapRadioTech2UIRAT returns for unmapped enums, falls through to the generic model.
        if (rfTech == RadioTech.TTS.getValue()) {
            this.mIRftoolkitTTSModel.getTxAdc(new RfTxAdcInfo(rfTech, testCase.getBand().getNumber(), testCase.getBandWidth4Diag(), testCase.getULChannel(), testCase.getDLChannel(), testCase.getPowerDbm10(), testCase.mAntenna, testCase.subBand, testCase.pAIndex), response);
        } else if (rfTech == RadioTech.BDS.getValue()) {
            this.mIRftoolkitBDSModel.getTxAdc(new RfTxAdcInfo(rfTech, testCase.getBand().getNumber(), testCase.getBandWidth4Diag(), testCase.getULChannel(), testCase.getDLChannel(), testCase.getPowerDbm10(), testCase.mAntenna, testCase.subBand, testCase.pAIndex), response);
        } else if (rfTech == RadioTech.RPC.getValue()) {
            this.mIRftoolkitRpcModel.getTxAdc(new RfTxAdcInfo(rfTech, testCase.getBand().getNumber(), testCase.getBandWidth4Diag(), testCase.getULChannel(), testCase.getDLChannel(), testCase.getPowerDbm10(), testCase.mAntenna, testCase.subBand, testCase.pAIndex), response);
        } else if (rfTech == RadioTech.TTSZK.getValue()) {
            this.mIRftoolkitTTSZKModel.getTxAdc(new RfTxAdcInfo(rfTech, testCase.getBand().getNumber(), testCase.getBandWidth4Diag(), testCase.getULChannel(), testCase.getDLChannel(), testCase.getPowerDbm10(), testCase.mAntenna, testCase.subBand, testCase.pAIndex), response);
        } else {
            this.mIRftoolkitModel.getTxAdc(new RfTxAdcInfo(rfTech, testCase.getBand().getNumber(), testCase.getBandWidth4Diag(), testCase.getULChannel(), testCase.getDLChannel(), testCase.getPowerDbm10(), testCase.mAntenna, testCase.subBand, testCase.pAIndex), response);
        }
    }

    public void initRfPath(Message response) {
        this.mIRftoolkitModel.initRfPath(response);
    }

    public void requireModemReboot(Message response) {
        this.mIRftoolkitModel.requireModemReboot(response);
    }

    public void sendDciSyncReqAndRsp(byte[] dciReq, int dciReqLen, int dciRspLen, Message response) {
        this.mIRftoolkitModel.sendDciSyncReqAndRsp(dciReq, dciReqLen, dciRspLen, response);
    }

    public void setAsdivFixPosition(int bandLTE, int baseBand, Message response) {
        this.mIRftoolkitModel.setAsdivFixPosition(bandLTE, baseBand, response);
    }

    public void setAtcTableDeInit(Message response) {
        this.mIRftoolkitModel.setAtcTableDeInit(response);
    }

    public void setAtcTableInit(Message response) {
        this.mIRftoolkitModel.setAtcTableInit(response);
    }

    public void setCalibrationState(int state, Message response) {
        this.mIRftoolkitModel.setCalibrationState(state, response);
    }

    public void setComboRfTxInfo(ComboPATestCase pATestCase, int txState, Message response) {
        this.mIRftoolkitModel.setComboRfTxInfo(pATestCase, txState, response);
    }

    public void setOperationMode(int mode, Message response) {
        this.mIRftoolkitModel.setOperationMode(mode, response);
    }

    public void setPowerBoostState(int state, Message response) {
        this.mIRftoolkitModel.setPowerBoostState(state, response);
    }

    public void setRfDebugMask(int mask, Message response) {
        this.mIRftoolkitModel.setRfDebugMask(mask, response);
    }

    public void setRfRxInfo(PATestCase testCase, boolean bRx, Message response) {
        int rfTech = IS_MTK_PLATFORM ? RfToolkitUtils.MapRadioTech2UIRAT(testCase.getTech()) : testCase.getBand().getTech().getValue();
        // Receive setup always goes to the RPC model, whatever the test case's technology. bRx is
        // sent twice: as 1 or 0 in the record's state field and as the boolean argument.
        this.mIRftoolkitRpcModel.setRfRxInfo(new SubsysRadioTxInfo(rfTech, testCase.getBand().getNumber(), testCase.getBandWidth4Diag(), testCase.getULChannel(), testCase.getDLChannel(), testCase.getPowerDbm10(), bRx ? 1 : 0, testCase.mAntenna, testCase.mStartRB, testCase.mRBNumber, testCase.subBand, testCase.pAIndex, testCase.dutycycle.value, testCase.waveform, testCase.modulation, testCase.mSCS), bRx, response);
    }

    public void setRfTxInfo(PATestCase testCase, int txState, Message response) {
        int rfTech = IS_MTK_PLATFORM ? RfToolkitUtils.MapRadioTech2UIRAT(testCase.getTech()) : testCase.getBand().getTech().getValue();
        // Uses the same technology routing as getTxAdc. TTS and BDS take wrapper objects built
        // from the whole test case and txState, while the other models take a SubsysRadioTxInfo
        // with txState in its state field.
        if (rfTech == RadioTech.TTS.getValue()) {
            this.mIRftoolkitTTSModel.setRfTxInfo(new TtsTxInfo(testCase, txState), response);
        } else if (rfTech == RadioTech.BDS.getValue()) {
            this.mIRftoolkitBDSModel.setRfTxInfo(new BdsTxInfo(testCase, txState), response);
        } else if (rfTech == RadioTech.RPC.getValue()) {
            this.mIRftoolkitRpcModel.setRfTxInfo(new SubsysRadioTxInfo(rfTech, testCase.getBand().getNumber(), testCase.getBandWidth4Diag(), testCase.getULChannel(), testCase.getDLChannel(), testCase.getPowerDbm10(), txState, testCase.mAntenna, testCase.mStartRB, testCase.mRBNumber, testCase.subBand, testCase.pAIndex, testCase.dutycycle.value, testCase.waveform, testCase.modulation, testCase.mSCS), response);
        } else if (rfTech == RadioTech.TTSZK.getValue()) {
            this.mIRftoolkitTTSZKModel.setRfTxInfo(new SubsysRadioTxInfo(rfTech, testCase.getBand().getNumber(), testCase.getBandWidth4Diag(), testCase.getULChannel(), testCase.getDLChannel(), testCase.getPowerDbm10(), txState, testCase.mAntenna, testCase.mStartRB, testCase.mRBNumber, testCase.subBand, testCase.pAIndex, testCase.dutycycle.value, testCase.waveform, testCase.modulation, testCase.mSCS), response);
        } else if (testCase.mTxRoute == -1) {
            this.mIRftoolkitModel.setRfTxInfo(new SubsysRadioTxInfo(rfTech, testCase.getBand().getNumber(), testCase.getBandWidth4Diag(), testCase.getULChannel(), testCase.getDLChannel(), testCase.getPowerDbm10(), txState, testCase.mAntenna, testCase.mStartRB, testCase.mRBNumber, testCase.subBand, testCase.pAIndex, testCase.dutycycle.value, testCase.waveform, testCase.modulation, testCase.mSCS), response);
        } else {
            this.mIRftoolkitModel.setRfTxInfo2(new SubsysRadioTxInfo2(rfTech, testCase.getBand().getNumber(), testCase.getBandWidth4Diag(), testCase.getULChannel(), testCase.getDLChannel(), testCase.getPowerDbm10(), txState, testCase.mAntenna, testCase.mStartRB, testCase.mRBNumber, testCase.subBand, testCase.pAIndex, testCase.dutycycle.value, testCase.waveform, testCase.modulation, testCase.mSCS, testCase.mTxRoute, testCase.mTxState, testCase.mRxState, 0, 0, 0, 0, 0), response);
        }
    }

    public void setRfTxPower(PATestCase testCase, int txPwrDbm10, Message response) {
        int rfTech = IS_MTK_PLATFORM ? RfToolkitUtils.MapRadioTech2UIRAT(testCase.getTech()) : testCase.getBand().getTech().getValue();
        // Unlike setRfTxInfo, the power comes from txPwrDbm10 instead of the test case, and the
        // state field is always RadioTxState.ON.value; the request always goes to the generic
        // model.
        this.mIRftoolkitModel.setRfTxPower(new SubsysRadioTxInfo(rfTech, testCase.getBand().getNumber(), testCase.getBandWidth4Diag(), testCase.getULChannel(), testCase.getDLChannel(), txPwrDbm10, RadioTxState.ON.value, testCase.mAntenna, testCase.mStartRB, testCase.mRBNumber, testCase.subBand, testCase.pAIndex, testCase.dutycycle.value, testCase.waveform, testCase.modulation, testCase.mSCS), response);
    }

    public void setRxChaninksNumber(int number, Message response) {
        this.mIRftoolkitModel.setRxChaninksNumber(number, response);
    }

    public void setSarRegionCode(int code, Message response) {
        this.mIRftoolkitModel.setSarRegionCode(code, response);
    }

    public void stopBdsCwTx(Message response) {
        // Forwarded without the readiness check that disableBDS applies.
        this.mIRftoolkitBDSModel.stopBdsCwTx(response);
    }

    public void testQlinkBler(int packetNumber, Message response) {
        this.mIRftoolkitModel.testQlinkBler(packetNumber, response);
    }

    public void testQlinkPing(int times, Message response) {
        this.mIRftoolkitModel.testQlinkPing(times, response);
    }

    public void testQlinkSlaveId(int slaveId, Message response) {
        this.mIRftoolkitModel.testQlinkSlaveId(slaveId, response);
    }

    public void triggerModemCrash(Message response) {
        this.mIRftoolkitModel.triggerModemCrash(response);
    }
}
