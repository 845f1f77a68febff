/*
 * Decides whether the device fails to get 5G by running three checks in a fixed order and stopping
 * at the first failure. The first check looks in stamped signal events from two event ids for a
 * SIM with no 5G service time and an SA reject, and it applies to every card. The other two read
 * each slot's preferred network type and SA mode through the vendor telephony manager by
 * reflection, and their failures count only when a SIM operator code starts with 460. Each failure
 * sets result "1" with one error number, while passing keeps "0".
 */
package com.oplus.postmanservice.network.detect.signal;

import android.content.Context;
import android.telephony.OplusTelephonyManager;
import android.telephony.SubscriptionManager;

import com.oplus.postmanservice.common.utils.ContextUtils;
import com.oplus.postmanservice.common.utils.Log;
import com.oplus.postmanservice.detect.result.DiagnosisData;
import com.oplus.postmanservice.detect.result.ErrorData;
import com.oplus.postmanservice.network.detect.DetectionItem;
import com.oplus.wrapper.os.SystemProperties;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class No5GDetectionItem extends DetectionItem {

    private static final String TAG = "No5GDetection";

    private static final String EVENT_ID_SIGNAL_PARAMS = "053000";
    private static final String EVENT_ID_SIGNAL_PARAMS_DR = "053010";

    public OplusTelephonyManager telephonyManager;

    public No5GDetectionItem() {
        eventIds.add(EVENT_ID_SIGNAL_PARAMS);
        eventIds.add(EVENT_ID_SIGNAL_PARAMS_DR);
        telephonyManager = OplusTelephonyManager.getInstance(ContextUtils.getContext());
    }

    /**
     * True for network type values 23 through 33 inclusive; isSaSwitchEnabled applies it to each
     * slot's preferred type.
     */
    public static boolean isNrNetworkType(int networkType) {
        switch (networkType) {
            case 23:
            case 24:
            case 25:
            case 26:
            case 27:
            case 28:
            case 29:
            case 30:
            case 31:
            case 32:
            case 33:
                return true;
            default:
                return false;
        }

    }

    @Override
    public DiagnosisData diagnose(Map events) {
        // One entry is shared by the three failure paths, and each path overwrites the initial
        // "t3" before adding it. Only one path can add the entry, because each path returns.
        ErrorData errorData = new ErrorData();
        errorData.setErrorNo("t3");
        List<ErrorData> diagnosisErrors = new ArrayList<>();
        DiagnosisData diagnosisData = new DiagnosisData();
        diagnosisData.setItemNo("050203");
        diagnosisData.setDiagnosisVersion("V1.0");
        diagnosisData.setDiagnosisResult("0");

        // Set when either valid slot's operator string has at least three characters and begins
        // with 460; a shorter or empty string leaves it unchanged.
        boolean isDomesticCard = false;
        if (this.getSubId(0) != SubscriptionManager.INVALID_SUBSCRIPTION_ID) {
            String simOperator1 = this.getSimOperator(0);
            if (simOperator1 != null && simOperator1.length() >= 3) {
                String mcc1 = simOperator1.substring(0, 3);
                isDomesticCard = mcc1.equals("460");
                Log.i(TAG, "mcc1: " + mcc1 + " isDomesticCard: " + isDomesticCard);
            }
        }
        if (this.getSubId(1) != SubscriptionManager.INVALID_SUBSCRIPTION_ID) {
            String simOperator2 = this.getSimOperator(1);
            if (simOperator2 != null && simOperator2.length() >= 3) {
                String mcc2 = simOperator2.substring(0, 3);
                isDomesticCard = isDomesticCard || mcc2.equals("460");
                Log.i(TAG, "mcc2: " + mcc2 + " isDomesticCard: " + isDomesticCard);
            }
        }

        //check5GCapability
        boolean rejectCause27Result = this.checkRejectCause27(events);
        if (!rejectCause27Result) {
            Log.i(TAG, "rejectCause27Result fail");
            diagnosisData.setDiagnosisResult("1");
            errorData.setErrorNo("t05020301");
            diagnosisErrors.add(errorData);
            diagnosisData.setErrors(diagnosisErrors);
            return diagnosisData;
        }
        //check5GSwitch
        boolean saSwitchResult = this.isSaSwitchEnabled();
        if (isDomesticCard && !saSwitchResult) {
            Log.i(TAG, "saSwitchDetection fail");
            diagnosisData.setDiagnosisResult("1");
            errorData.setErrorNo("t05020303");
            diagnosisErrors.add(errorData);
            diagnosisData.setErrors(diagnosisErrors);
            return diagnosisData;
        }
        //check5GModeAndSwitch
        boolean autoModeResult = this.checkAutoMode();
        if (isDomesticCard && !autoModeResult) {
            Log.i(TAG, "autoModeDetection fail");
            diagnosisData.setDiagnosisResult("1");
            errorData.setErrorNo("t05020302");
            diagnosisErrors.add(errorData);
            diagnosisData.setErrors(diagnosisErrors);
            return diagnosisData;
        }
        return diagnosisData;
    }

    /**
     * A slot without a valid subscription stays at -1, and the check passes when neither mode
     * could be read. Otherwise the larger raw value is mapped: modes 1 and -1 give 1, which maps
     * to 0 and fails, while 0 and 3 give 3 and pass.
     */
    public final boolean checkAutoMode() {
        int nrMode1 = -1;
        int nrMode2 = -1;
        if (this.getSubId(0) != SubscriptionManager.INVALID_SUBSCRIPTION_ID) {
            nrMode1 = this.getSaMode(0);
        }
        if (this.getSubId(1) != SubscriptionManager.INVALID_SUBSCRIPTION_ID) {
            nrMode2 = this.getSaMode(1);
        }
        Log.i(TAG, " nrMode1 " + nrMode1);

        Log.i(TAG, " nrMode2 " + nrMode2);
        if (nrMode1 == -1 && nrMode2 == -1) {
            Log.i(TAG, "getSaMode failed");
            return true;
        }
        int max = (nrMode1 > nrMode2) ? nrMode1 : nrMode2;
        int curMode = this.mapToMode(max);
        Log.i(TAG, "curMode = " + curMode);
        return curMode != 0;
    }

    /**
     * Calls getPreferredNetworkType by reflection; any of the four caught reflective exceptions
     * leaves -1, which callers treat as unknown.
     */
    public int getNetworkType(int subId) {
        int networkType = -1;
        try {
            Class<?> cls = Class.forName("android.telephony.OplusTelephonyManager");
            Object instance = cls.getMethod("getInstance", Context.class).invoke(null, ContextUtils.getContext());
            networkType = (int) cls.getMethod("getPreferredNetworkType", int.class).invoke(instance, subId);
        } catch (InvocationTargetException | IllegalAccessException | NoSuchMethodException | ClassNotFoundException e) {
            Log.i(TAG, "getSubId exception! " + e.getMessage());
        }

        return networkType;
    }

    /**
     * Uses the same reflective pattern for getSaMode, and -1 marks a failed read for
     * checkAutoMode.
     */
    public int getSaMode(int subId) {
        int saMode = -1;
        try {
            Class<?> cls = Class.forName("android.telephony.OplusTelephonyManager");
            Object instance = cls.getMethod("getInstance", Context.class).invoke(null, ContextUtils.getContext());
            saMode = (int) cls.getMethod("getSaMode", int.class).invoke(instance, subId);
        } catch (InvocationTargetException | IllegalAccessException | NoSuchMethodException | ClassNotFoundException e) {
            Log.i(TAG, "getSaMode exception! " + e.getMessage());
        }

        return saMode;
    }

    /**
     * Picks the slot's entry from the comma-separated property: "a,b" gives "b" for index 1 and ""
     * for index 2, and an empty property gives "".
     */
    public final String getSimOperator(int index) {
        String simOperator = "gsm.sim.operator.numeric";
        String result = SystemProperties.get(simOperator, "");
        String curResult = "";
        if (result != null && result.length() > 0) {
            String[] operatorArr = result.split(",");
            if (index < operatorArr.length) {
                curResult = operatorArr[index];
            }
        }
        return curResult;
    }

    /**
     * Returns INVALID_SUBSCRIPTION_ID when the reflective call fails, so every caller then treats
     * the slot as empty.
     */
    public int getSubId(int index) {
        int subId = SubscriptionManager.INVALID_SUBSCRIPTION_ID;
        try {
            Class<?> cls = Class.forName("android.telephony.OplusTelephonyManager");
            Object instance = cls.getMethod("getInstance", Context.class).invoke(null, ContextUtils.getContext());
            subId = (int) cls.getMethod("getSubId", int.class).invoke(instance, index);
        } catch (InvocationTargetException | IllegalAccessException | NoSuchMethodException | ClassNotFoundException e) {
            Log.i(TAG, "getSubId exception! " + e.getMessage());
        }
        return subId;
    }

    /**
     * Only an input of 1 maps to 0, so it is the only raw mode that makes checkAutoMode fail;
     * unknown values map to -1 and pass.
     */
    public final int mapToMode(int preMode) {
        switch (preMode) {
            case 2:
            case 3:
            case 4:
                return 3;
            case 1:
                return 0;
            case 0:
                return 2;
            default:
                return -1;
        }
    }

    /**
     * Builds signal items from lists 053000 and 053010, feeding the first result into the second
     * build. It passes on an empty map and otherwise fails only when some SIM has zero 5G service
     * time in every entry and an SA reject in at least one.
     */
    public final boolean checkRejectCause27(Map events) { //true for pass
        SignalItem signalItem = new SignalItem();
        Map<String, SignalItem> signalMap = new HashMap<>();
        Map<String, SignalItem> mapType1 = signalItem.buildSignalItems((List) events.get("053000"), signalMap, 1);
        Map<String, SignalItem> map = signalItem.buildSignalItems((List) events.get("053010"), mapType1, 0);
        boolean result = true;
        int simCard1NoServiceCount = 0;
        int simCard1RejectCause27Count = 0;
        int simCard2NoServiceCount = 0;
        int simCard2RejectCause27Count = 0;
        Log.i(TAG, "original data size： " + map.size());
        if (map.size() == 0) {
            return result;
        }
        // SIM presence is read from the builder instance, not from each entry. A SIM without data
        // keeps a no-service count of 0, which cannot equal the non-empty map size, so that SIM
        // cannot fail.
        for (String key : map.keySet()) {
            if (map.get(key) != null) {
                if (signalItem.getHasSim1Data()) {
                    if (((SignalItem) map.get(key)).get5gServiceTime1() == 0) {
                        ++simCard1NoServiceCount;
                    }
                    if (((SignalItem) map.get(key)).getSaRejectSim1()) {
                        // This is a flag rather than a count: any rejecting entry sets it to 1.
                        simCard1RejectCause27Count = 1;
                    }
                }
                if (signalItem.getHasSim2Data()) {
                    if (((SignalItem) map.get(key)).get5gServiceTime2() == 0) {
                        ++simCard2NoServiceCount;
                    }
                    if (((SignalItem) map.get(key)).getSaRejectSim2()) {
                        simCard2RejectCause27Count = 1;
                    }
                }
            }
        }
        // && binds tighter than ||, so each SIM is judged alone. With 3 entries, SIM 1 fails when
        // all 3 show zero service time and one is rejected, whatever SIM 2 shows.
        if (simCard1NoServiceCount == map.size() && simCard1RejectCause27Count == 1 || simCard2NoServiceCount == map.size() && simCard2RejectCause27Count == 1) {
            result = false;
        }
        return result;
    }

    /**
     * Passes when no type could be read. When both types are known, both must be NR; otherwise the
     * single known type decides, so 33 and 20 fail while -1 and 23 pass.
     */
    public final boolean isSaSwitchEnabled() {
        int networkType1 = -1;
        int networkType2 = -1;
        if (getSubId(0) != SubscriptionManager.INVALID_SUBSCRIPTION_ID) {
            networkType1 = getNetworkType(0);
        }
        if (getSubId(1) != SubscriptionManager.INVALID_SUBSCRIPTION_ID) {
            networkType2 = getNetworkType(1);
        }
        Log.i(TAG, "networkType1" + networkType1);
        Log.i(TAG, "networkType2" + networkType2);
        if (networkType1 == -1 && networkType2 == -1) {
            Log.i(TAG, "getPreferredNetworkType failed");
            return true;
        }
        if (networkType1 != -1 && networkType2 != -1) {
            boolean isNr1 = isNrNetworkType(networkType1);
            boolean isNr2 = isNrNetworkType(networkType2);
            if (isNr1 && isNr2) {
                return true;
            } else {
                return false;
            }
        } else if (networkType1 == -1) {
            return isNrNetworkType(networkType2);
        } else {
            return isNrNetworkType(networkType1);
        }
    }
}
