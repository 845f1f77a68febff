/*
 * Wraps one RadioManager and forwards RF engineering requests to it, each request carrying an
 * android.os.Message that receives the reply. Instances come only from the static factories:
 * getInstance picks the default manager or one bound to a subscription id, and getInstanceBySlot
 * builds one for a SIM slot through reflection. Some calls (SIM power, TX antenna and carkit, ATC
 * table, TX power, ICC commands) are looked up by name with getDeclaredMethod and invoked
 * reflectively, so a missing method ends in a caught exception rather than a link error.
 * checkSetSimPowerAPI and checkgetAntennaAPI test for two of those methods in advance. onDestroy
 * clears the manager fields, so it must be the last call on an instance.
 */
package com.oplus.rftoolkitlib.util;

import android.content.Context;
import android.os.Message;
import android.telephony.SubscriptionManager;
import android.util.Log;

import com.oplus.telephony.RadioConfig;
import com.oplus.telephony.RadioManager;
import com.oplus.telephony.RfCfgPaInfo;
import com.oplus.telephony.RfTxAdcInfo;
import com.oplus.telephony.SubsysIccReqInfo;
import com.oplus.telephony.SubsysRadioTxInfo;
import com.oplus.telephony.SubsysRadioTxInfo2;

import java.lang.reflect.Method;
import java.util.Arrays;

public class EngineerRfSTSManager {

    /**
     * Receives the forwarded calls; set once by whichever constructor ran and cleared by
     * onDestroy.
     */
    private RadioManager mRadioManager;
    private RadioConfig  mRadioConfig;
    private static final String TAG = "EngineerRfSTSManager";
    /**
     * Logging is on unconditionally, and several log lines call toString on an argument, so those
     * arguments must be non-null or the call throws before anything is forwarded.
     */
    private static final boolean DEBUG = true;
    /**
     * Request id that enableIccUartLog passes to sendIccCmd.
     */
    private static final int ICC_REQUEST_EXT_EM_ENABLE_ICC_UART = 1005;
    /**
     * Default timeout for the three-argument sendIccCmd; it is passed unchanged into
     * SubsysIccReqInfo.
     */
    private static final int ICC_REQUEST_CMD_TIMEOUT_MAX = 2000;

    /**
     * Uses the process-wide default manager; chosen for INVALID_SUBSCRIPTION_ID and as the slot 0
     * fallback in getInstanceBySlot.
     */
    private EngineerRfSTSManager() {
        mRadioManager = RadioManager.getInstance();
        mRadioConfig  = RadioConfig.getInstance();
    }

    /**
     * Adopts a manager built elsewhere; getInstanceBySlot uses this after creating one
     * reflectively.
     */
    private EngineerRfSTSManager(RadioManager manager){
        mRadioManager = manager;
        mRadioConfig  = RadioConfig.getInstance();
    }

    private EngineerRfSTSManager(int subId){
        mRadioManager = RadioManager.createForSubscriptionId(subId);
        mRadioConfig  = RadioConfig.getInstance();
    }

    /**
     * Builds a new wrapper on each call, with no caching: INVALID_SUBSCRIPTION_ID selects
     * RadioManager.getInstance(), and any other id selects createForSubscriptionId(subId).
     */
    public static EngineerRfSTSManager getInstance(int subId) {
       if(DEBUG) log("getInstance subId:"+subId);
       if( subId == SubscriptionManager.INVALID_SUBSCRIPTION_ID){
            return new EngineerRfSTSManager();
       } else {
            return new EngineerRfSTSManager(subId);
       }
    }

    /**
     * Looks up the public static createForSlotId(Context, int) by reflection and invokes it with a
     * null receiver. If the lookup or call throws, or the call returns null, slot 0 falls back to
     * the default manager and every other slot gets null. For example, slot 1 with no
     * createForSlotId available returns null, so callers must null-check for any slot other than
     * 0.
     */
    public static EngineerRfSTSManager getInstanceBySlot(Context context,int slot) {
       RadioManager mrg = null;
       if(DEBUG) log("getInstance slotId:"+slot);
       try {
           Method create4slot = RadioManager.class.getMethod("createForSlotId", Context.class, int.class);
           if(DEBUG) log("create4slot = "+create4slot);
           if(create4slot != null){
                mrg = (RadioManager)create4slot.invoke(null,context,slot);
           }
       } catch (Exception ex) {
           if (DEBUG) log("getInstanceBySlot failed Exception:"+ex);
       }
       if (DEBUG) log("mrg = "+ mrg);
       if(mrg != null){
            return new EngineerRfSTSManager(mrg);
       } else {
            if( 0 == slot){
                return new EngineerRfSTSManager();
            } else {
                return null;
            }
       }
    }

    /**
     * Returns true only when the runtime class of the manager itself declares setSimPower(boolean,
     * Message). getDeclaredMethod ignores inherited methods and throws NoSuchMethodException when
     * nothing matches, which the empty catch turns into false. setSimPower performs the same
     * lookup, so true here means that call will find its method.
     */
    public boolean checkSetSimPowerAPI() {
        boolean bResult = false;
        Method m = null;
        try {
            m = mRadioManager.getClass().getDeclaredMethod("setSimPower", boolean.class, Message.class);
            if (m != null) {
                bResult = true;
            } else {
                bResult = false;
            }
        } catch (Exception ex) {
        }
        return bResult;
    }

    /**
     * Same check as checkSetSimPowerAPI, using the exact signature that getTxAntenna later
     * resolves: four ints followed by a Message.
     */
    public boolean checkgetAntennaAPI() {
        boolean bResult = false;
        Method m = null;
        try {
            m = mRadioManager.getClass().getDeclaredMethod("getTxAntenna", int.class, int.class,int.class, int.class,Message.class);
            if (m != null) {
                if(DEBUG)log("getAnt = "+m.toString());
                bResult = true;
            } else {
                bResult = false;
            }
        } catch (Exception ex) {
            if (DEBUG) log("checkgetAntennaAPI failed Exception:"+ex);
        }
        return bResult;
    }

    public static void log(String msg) {
        Log.d(TAG, msg);
    }

    /**
     * A null info is answered directly with result 1 (RADIO_MANAGER_RESULT_ERROR) without
     * contacting the manager; callback must be non-null and have a target for sendToTarget to
     * deliver it.
     */
    public void configPaIcqData(RfCfgPaInfo info, Message callback) {
        if (info == null) {
            callback.getData().putInt("result", 1);
            callback.sendToTarget();
        } else {
            if(DEBUG) log("configPaIcqData :"+info);
            mRadioManager.configPaIcqData(info, callback);
        }
    }

    /**
     * Sends an empty payload with the default timeout.
     */
    public void enableIccUartLog(Message callback) {
        Log.d(TAG, "enableIccUartLog cmd!");
        sendIccCmd(ICC_REQUEST_EXT_EM_ENABLE_ICC_UART,new byte[0], callback);
    }

    /**
     * Packs the request id, payload and timeout into a SubsysIccReqInfo and invokes the manager's
     * sendIccCmd(SubsysIccReqInfo, Message) reflectively. Any failure, including an exception
     * thrown inside the target (wrapped as InvocationTargetException), is only logged, and result
     * is not sent in that case.
     */
    public void sendIccCmd(int request, byte[] req, int timeout,Message result) {
        try {
            if(DEBUG)log("sendIccCmd reqId:"+request+", reqData:"+Arrays.toString(req));
            Method sendIccCmd = mRadioManager.getClass().getDeclaredMethod("sendIccCmd", SubsysIccReqInfo.class, Message.class);
            SubsysIccReqInfo reqInfo = new SubsysIccReqInfo(request, req,timeout);
            sendIccCmd.invoke(mRadioManager,reqInfo,result);
        } catch (Exception ex){
            if(DEBUG)log("sendIccCmd failed Exception:"+ex);
        }
    }

    /**
     * Uses ICC_REQUEST_CMD_TIMEOUT_MAX as the timeout.
     */
    public void sendIccCmd(int request, byte[] req,Message result){
        sendIccCmd(request, req,ICC_REQUEST_CMD_TIMEOUT_MAX,result);
    }

    public void getAntId(int pathNum, int nwType, Message result) {
        if(DEBUG) log("getAntId pathNum:"+pathNum+",nwType:"+nwType);
        mRadioManager.getAntId(pathNum, nwType, result);
    }

    public void getBand(int phyNt, Message result) {
        if(DEBUG) log("getBand networkType:"+phyNt);
        mRadioManager.getBand(phyNt, result);
    }

    public void getBandsTxNum(int phone, int band, int tech, Message result) {
        if(DEBUG) log("getBandsTxNum rfPathTech:"+phone+",uiBand:"+band+",subBand:"+tech);
        mRadioManager.getBandsTxNum(phone, band, tech, result);
    }

    public void getOperationMode(Message result) {
        if(DEBUG) log("getOperationMode");
        mRadioManager.getOperationMode(result);
    }

    /**
     * adcInfo must be non-null because the log line dereferences it.
     */
    public void getTxAdc(RfTxAdcInfo adcInfo, Message result) {
        if(DEBUG) log("getTxAdc "+adcInfo.toString());
        mRadioManager.getTxAdc(adcInfo, result);
    }

    /**
     * Resolved and invoked reflectively; when the lookup or call fails the exception is logged and
     * result is not sent, unlike setSimPower.
     */
    public void getTxAntenna(int rfRat, int rfBand, int rfChan, int rfMode, Message result) {
        if(DEBUG) log("getTxAntenna radioTech:"+rfRat+", band:"+rfBand+",subBand:"+rfChan+", paIndex:"+rfMode);
        try {
            Method getTxAntenna = mRadioManager.getClass().getDeclaredMethod("getTxAntenna", int.class, int.class,int.class, int.class,Message.class);
            if (getTxAntenna != null) {
                getTxAntenna.invoke(mRadioManager,rfRat,rfBand,rfChan,rfMode,result);
            }
        } catch (Exception ex) {
            if (DEBUG) log("getTxAntenna failed Exception:"+ex);
        }
    }

    /**
     * Same pattern as getTxAntenna, with the same five-parameter signature, against getTxCarkit.
     */
    public void getTxCarkit(int rfRat, int rfBand, int rfChan, int rfMode, Message result) {
        if(DEBUG) log("getTxCarkit radioTech:"+rfRat+", band:"+rfBand+",subBand:"+rfChan+", paIndex:"+rfMode);
        try {
            Method getCarkit = mRadioManager.getClass().getDeclaredMethod("getTxCarkit", int.class, int.class,int.class, int.class,Message.class);
            if (getCarkit != null) {
                getCarkit.invoke(mRadioManager,rfRat,rfBand,rfChan,rfMode,result);
            }
        } catch (Exception ex) {
            if (DEBUG) log("getTxCarkit failed Exception:"+ex);
        }
    }

    public void initRfPath(Message result) {
        if(DEBUG) log("initRfPath");
        mRadioManager.initRfPath(result);
    }

    /**
     * After this, each method that forwards to the manager throws NullPointerException; get a
     * fresh instance from a factory instead of reusing this one.
     */
    public void onDestroy() {
        mRadioManager = null;
        mRadioConfig = null;
    }

    /**
     * Forwards to requireModemReboot on the manager, under a different name from the interface
     * method.
     */
    public void resetModem(Message result) {
        if(DEBUG) log("resetModem");
        mRadioManager.requireModemReboot(result);
    }

    public void sendDciSyncReqAndRsp(byte[] dciReq, int dciReqLen, int dciRspLen, Message result){
        if(DEBUG) log("sendDciSyncReqAndRsp reqLen:"+dciReqLen+",rspLen:"+dciRspLen);
        mRadioManager.sendDciSyncReqAndRsp(dciReq, dciReqLen, dciRspLen, result);
    }

    public void setAsdivFixPosition(int nRat,int antId,Message result) {
        if(DEBUG) log("setAsdivFixPosition rat:"+nRat+",position:"+antId);
        mRadioManager.setAsdivFixPosition(nRat, antId, result);
    }

    /**
     * Reflective like setAtcTableInit; failures are only logged and result is not sent.
     */
    public void setAtcTableDeInit(Message result) {
        if(DEBUG) log("setAtcTableDeInit");
        try {
            Method atcTableDeInit = mRadioManager.getClass().getDeclaredMethod("setAtcTableDeInit",Message.class);
            if (atcTableDeInit != null) {
                atcTableDeInit.invoke(mRadioManager,result);
            }
        }catch(Exception ex) {
            if(DEBUG)log("setAtcTableDeInit failed Exception:"+ex);
        }
    }

    /**
     * Resolved by name on the manager's own class; a missing method or an exception thrown inside
     * it is logged, and result is not sent.
     */
    public void setAtcTableInit(Message result) {
        if (DEBUG) log("setAtcTableInit");
        try {
            Method atcTableInit = mRadioManager.getClass().getDeclaredMethod("setAtcTableInit",Message.class);
            if (atcTableInit != null) {
                atcTableInit.invoke(mRadioManager,result);
            }
        }catch(Exception ex){
            if(DEBUG)log("setAtcTableInit failed Exception:"+ex);
        }
    }

    public void setCalibrationState(int mode, Message result) {
        if (DEBUG) log("setCalibrationState");
        mRadioManager.setCalibrationState(mode, result);
    }

    public void setComboRfTxInfo(SubsysRadioTxInfo[] radioTxInfo, Message result) {
        if (DEBUG) log("setComboRfTxInfo");
        mRadioManager.setComboRfTxInfo(radioTxInfo, result);
    }

    public void setOperationMode(int nMode, Message result) {
        if(DEBUG) log("setOperationMode mode:"+nMode);
        mRadioManager.setOperationMode(nMode, result);
    }

    public void setPowerBoostState(int enable, Message result) {
        if(DEBUG) log("setPowerBoostState mode:"+enable);
        mRadioManager.setPowerBoostState(enable, result);
    }

    public void setRfDebugMask(int mask, Message result) {
        if(DEBUG) log("setRfDebugMask cmdType:"+mask);
        mRadioManager.setRfDebugMask(mask, result);
    }

    /**
     * radioTxInfo must be non-null because the log line calls toString on it.
     */
    public void setRfTxInfo(SubsysRadioTxInfo radioTxInfo, Message result) {
        if(DEBUG) log("setRfTxInfo "+radioTxInfo.toString());
        mRadioManager.setRfTxInfo(radioTxInfo, result);
    }

    /**
     * radioTxInfo2 must be non-null because the log line calls toString on it.
     */
    public void setRfTxInfo2(SubsysRadioTxInfo2 radioTxInfo2, Message result) {
        if(DEBUG) log("setRfTxInfo2 "+radioTxInfo2.toString());
        mRadioManager.setRfTxInfo2(radioTxInfo2, result);
    }

    /**
     * Needs a non-null radioTxInfo for the log line; the manager method is then invoked
     * reflectively, and failures are only logged.
     */
    public void setRfTxPower(SubsysRadioTxInfo radioTxInfo, Message result) {
        if (DEBUG) log("setRfTxPower "+radioTxInfo.toString());
        try {
            Method rfTxPower = mRadioManager.getClass().getDeclaredMethod("setRfTxPower",SubsysRadioTxInfo.class,Message.class);
            if (rfTxPower != null) {
                rfTxPower.invoke(mRadioManager,radioTxInfo,result);
            }
        }catch(Exception ex){
            if(DEBUG)log("setRfTxPower failed Exception:"+ex);
        }
    }

    public void setRxChaninksNumber(int mode, Message result) {
        if(DEBUG) log("setRxChaninksNumber cmdType:"+mode);
    }

    public void setSarControlState(int mode, Message result) {
        if(DEBUG) log("setSarControlState state:"+mode);
        mRadioManager.setSarControlState(mode, result);
    }

    public void setSarRegionCode(int mode, Message result) {
        if(DEBUG) log("setSarRegionCode mode:"+mode);
        mRadioManager.setSarRegionCode(mode, result);
    }

    /**
     * Among the reflective calls, only this one replies on failure: it sends result 2
     * (RADIO_MANAGER_RESULT_NOT_SUPPORT), so a missing setSimPower still produces a reply.
     */
    public void setSimPower(boolean on, Message result) {
        if(DEBUG) log("setSimPower state:"+on);
        try {
            Method m = mRadioManager.getClass().getDeclaredMethod("setSimPower", boolean.class, Message.class);
            if (m != null) {
                m.invoke(mRadioManager,on,result);
            }
        } catch (Exception ex) {
            if (DEBUG) log("setSimPower failed Exception:"+ex);
            result.getData().putInt("result", 2);
            result.sendToTarget();
        }
    }

    public void testQlinkBler(int param, Message callback) {
        if (DEBUG) log("testQlinkBler proc:"+param);
        mRadioManager.testQlinkBler(param, callback);
    }

    public void testQlinkPing(int param, Message callback) {
        if (DEBUG) log("testQlinkPing proc:"+param);
        mRadioManager.testQlinkPing(param, callback);
    }

    public void testQlinkSlaveId(int param, Message callback) {
        if (DEBUG) log("testQlinkSlaveId proc:"+param);
        mRadioManager.testQlinkSlaveId(param, callback);
    }

    public void triggerModemCrash(Message callback) {
        if (DEBUG) log("triggerModemCrash");
        mRadioManager.triggerModemCrash(callback);
    }

}
