/*
 * Generic IRftoolkitModel that forwards each request, with its Message, to the
 * EngineerRfSTSManager instance obtained through getInstance(-1). Most methods pass their
 * arguments straight through. setComboRfTxInfo first converts a ComboPATestCase into one
 * SubsysRadioTxInfo per band and sends the whole array, and requireModemReboot is forwarded as
 * resetModem. No state is kept between calls apart from the platform flag.
 */
package com.oplus.rftoolkitlib;

import android.os.Message;

import com.oplus.rftoolkitlib.interfaces.IRftoolkitModel;
import com.oplus.rftoolkitlib.util.EngineerRfSTSManager;
import com.oplus.rftoolkitlib.util.EngineerRfSystemProperties;
import com.oplus.telephony.RfTxAdcInfo;
import com.oplus.telephony.SubsysRadioTxInfo;
import com.oplus.telephony.SubsysRadioTxInfo2;

public class RftoolkitModel implements IRftoolkitModel {
    /**
     * Read once at class load; it selects the technology numbering in the same way as
     * RfToolkitAgingHelper.
     */
    private static final boolean IS_MTK_PLATFORM = EngineerRfSystemProperties.isMtkPlatform();
    /**
     * Builds an array sized by getBandCount and fills slot j from band j. A null sub-case leaves
     * its slot null, so three bands with the second one missing give an array of info, null, info.
     * The same txSwitch goes into every entry's state field.
     */
    private static SubsysRadioTxInfo[] converComboCase2SubsysTxInfo(ComboPATestCase testCase, int txSwitch) {
        int rfTech;
        SubsysRadioTxInfo[] paTestBands = new SubsysRadioTxInfo[testCase.getBandCount()];
        for (int j = 0; j < testCase.getBandCount(); j++) {
            PATestCase validateTest = testCase.getPATestCase(j);
            if (validateTest != null) {
                // On MTK the test case's technology is mapped; elsewhere the band's RadioTech
                // value is used as it is.
                if (IS_MTK_PLATFORM)  {
                    rfTech = RfToolkitUtils.MapRadioTech2UIRAT(validateTest.getTech());
                } else {
                    rfTech = validateTest.getBand().getTech().getValue();
                }
                paTestBands[j] = new SubsysRadioTxInfo(rfTech, validateTest.getBand().getNumber(), validateTest.getBandWidth4Diag(), validateTest.getULChannel(), validateTest.getDLChannel(), validateTest.getPowerDbm10(), txSwitch, validateTest.mAntenna, validateTest.mStartRB, validateTest.mRBNumber, validateTest.subBand, validateTest.pAIndex, validateTest.dutycycle.value, validateTest.waveform, validateTest.modulation, validateTest.mSCS);
            }
        }
        return paTestBands;
    }

    @Override
    public void getAntId(int slotId, int bandId, Message response) {
        // The manager is looked up again on every call rather than kept in a field, and every
        // method here passes the same -1 to getInstance.
        EngineerRfSTSManager.getInstance(-1).getAntId(slotId, bandId, response);
    }

    @Override
    public void getBand(int slotId, Message response) {
        EngineerRfSTSManager.getInstance(-1).getBand(slotId, response);
    }

    @Override
    public void getBandsTxNum(int slotId, int bandId, int bWidthType, Message response) {
        EngineerRfSTSManager.getInstance(-1).getBandsTxNum(slotId, bandId, bWidthType, response);
    }

    @Override
    public void getOperationMode(Message response) {
        EngineerRfSTSManager.getInstance(-1).getOperationMode(response);
    }

    @Override
    public void getTxAdc(RfTxAdcInfo info, Message response) {
        EngineerRfSTSManager.getInstance(-1).getTxAdc(info, response);
    }

    @Override
    public void initRfPath(Message response) {
        EngineerRfSTSManager.getInstance(-1).initRfPath(response);
    }

    @Override
    public void requireModemReboot(Message response) {
        // The reboot request is sent to the manager's resetModem.
        EngineerRfSTSManager.getInstance(-1).resetModem(response);
    }

    @Override
    public void sendDciSyncReqAndRsp(byte[] dciReq, int dciReqLen, int dciRspLen, Message response) {
        EngineerRfSTSManager.getInstance(-1).sendDciSyncReqAndRsp(dciReq, dciReqLen, dciRspLen, response);
    }

    @Override
    public void setAsdivFixPosition(int index, int position, Message response) {
        EngineerRfSTSManager.getInstance(-1).setAsdivFixPosition(index, position, response);
    }

    @Override
    public void setAtcTableDeInit(Message response) {
        EngineerRfSTSManager.getInstance(-1).setAtcTableDeInit(response);
    }

    @Override
    public void setAtcTableInit(Message response) {
        EngineerRfSTSManager.getInstance(-1).setAtcTableInit(response);
    }

    @Override
    public void setCalibrationState(int state, Message response) {
        EngineerRfSTSManager.getInstance(-1).setCalibrationState(state, response);
    }

    @Override
    public void setComboRfTxInfo(ComboPATestCase testCase, int txState, Message response) {
        // The converted array, null slots included, is handed to the manager in one call.
        EngineerRfSTSManager.getInstance(-1).setComboRfTxInfo(converComboCase2SubsysTxInfo(testCase, txState), response);
    }

    @Override
    public void setOperationMode(int mode, Message response) {
        EngineerRfSTSManager.getInstance(-1).setOperationMode(mode, response);
    }

    @Override
    public void setPowerBoostState(int state, Message response) {
        EngineerRfSTSManager.getInstance(-1).setPowerBoostState(state, response);
    }

    @Override
    public void setRfDebugMask(int mask, Message response) {
        EngineerRfSTSManager.getInstance(-1).setRfDebugMask(mask, response);
    }

    @Override
    public void setRfTxInfo(SubsysRadioTxInfo info, Message response) {
        EngineerRfSTSManager.getInstance(-1).setRfTxInfo(info, response);
    }

    @Override
    public void setRfTxInfo2(SubsysRadioTxInfo2 info, Message response) {
        // Separate entry for the extended record that carries route and TX/RX state;
        // RfToolkitAgingHelper chooses it when the test case's route is not -1.
        EngineerRfSTSManager.getInstance(-1).setRfTxInfo2(info, response);
    }

    @Override
    public void setRfTxPower(SubsysRadioTxInfo info, Message response) {
        EngineerRfSTSManager.getInstance(-1).setRfTxPower(info, response);
    }

    @Override
    public void setRxChaninksNumber(int number, Message response) {
        EngineerRfSTSManager.getInstance(-1).setRxChaninksNumber(number, response);
    }

    @Override
    public void setSarRegionCode(int code, Message response) {
        EngineerRfSTSManager.getInstance(-1).setSarRegionCode(code, response);
    }

    @Override
    public void testQlinkBler(int packetNumber, Message response) {
        EngineerRfSTSManager.getInstance(-1).testQlinkBler(packetNumber, response);
    }

    @Override
    public void testQlinkPing(int times, Message response) {
        EngineerRfSTSManager.getInstance(-1).testQlinkPing(times, response);
    }

    @Override
    public void testQlinkSlaveId(int slaveId, Message response) {
        EngineerRfSTSManager.getInstance(-1).testQlinkSlaveId(slaveId, response);
    }

    @Override
    public void triggerModemCrash(Message response) {
        EngineerRfSTSManager.getInstance(-1).triggerModemCrash(response);
    }
}
