/*
 * Declares the RF engineering operations a toolkit model offers: reading antenna ids, bands,
 * operation mode and TX ADC values; setting operation mode, debug mask, calibration, antenna
 * position, SAR region, power boost and TX parameters; running Qlink tests; initialising RF paths
 * and ATC tables; and forcing a modem reboot or crash. Every method returns void and takes an
 * android.os.Message as its last parameter, so any result comes back through that Message rather
 * than as a return value. EngineerRfSTSManager has methods with matching names that forward to
 * RadioManager, though some names and parameter types differ.
 */
package com.oplus.rftoolkitlib.interfaces;

import android.os.Message;

import com.oplus.rftoolkitlib.ComboPATestCase;
import com.oplus.telephony.RfTxAdcInfo;
import com.oplus.telephony.SubsysRadioTxInfo;
import com.oplus.telephony.SubsysRadioTxInfo2;

public interface IRftoolkitModel {

    void getAntId(int pathNum, int nwType, Message reponse);

    void getOperationMode(Message response);

    void setOperationMode(int mode, Message result);

    void setRfDebugMask(int nvDebugMaskMode, Message response);

    void getBand(int phyNt, Message response);

    void setCalibrationState(int enable, Message response);

    void setAsdivFixPosition(int rat, int antId, Message response);

    void requireModemReboot(Message response);

    void setSarRegionCode(int sarId, Message message);

    void testQlinkSlaveId(int timeout, Message response);

    void testQlinkPing(int packetNumber, Message response);

    void testQlinkBler(int packetNumber, Message response);

    void getBandsTxNum(int phone, int band, int tech, Message result);

    void initRfPath(Message response);

    void sendDciSyncReqAndRsp(byte[] dciRequest, int dciReqLen, int dciRespLen,
        Message result);

    void triggerModemCrash(Message response);

    void setPowerBoostState(int state, Message result);

    void setRxChaninksNumber(int sampleNumber, Message result);

    void setAtcTableInit(Message result);

    void setAtcTableDeInit(Message result);

    void getTxAdc(RfTxAdcInfo adcInfo, Message result);

    /**
     * Unlike EngineerRfSTSManager.setComboRfTxInfo, which takes a SubsysRadioTxInfo array, this
     * takes a ComboPATestCase plus the tx state (a RadioTxState value).
     */
    void setComboRfTxInfo(ComboPATestCase combo, int txState,
        Message result);

    void setRfTxInfo(SubsysRadioTxInfo radioTxInfo, Message result);

    void setRfTxInfo2(SubsysRadioTxInfo2 radioTxInfo, Message result);

    void setRfTxPower(SubsysRadioTxInfo radioTxInfo, Message result);
}
