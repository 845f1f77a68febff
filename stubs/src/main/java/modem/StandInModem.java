/*
 * Stand-in of the modem behind the vendor radio sub-system service "ISubsysRadio" (a device: not
 * rebuilt). A plain modem without SIM lock: the synchronous calls answer from its state (times
 * and fee state as set, no echo-locate logs, test mode mask 0). Requests sent to getMessenger()
 * are answered to their replyTo with the caller's "what" and "result" 0; an ICC command
 * (SubsysIccReqInfo under "keyObject") gets the response set for its request id with
 * setIccResponse, as a SubsysIccRespInfo under "keyObject", and "result" 1 when none is set;
 * other requests carry the values set for their request code with setAnswer (band masks, PA
 * counts, measured Tx power...).
 * It serves in this process: whoever plays the device (a test) adds it to the ServiceManager under
 * RadioManager.SERVICE_NAME, where RadioManager looks it up.
 */
package modem;

import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.oplus.telephony.ISubsysRadio;
import com.oplus.telephony.RadioManager;
import com.oplus.telephony.SubsysIccReqInfo;
import com.oplus.telephony.SubsysIccRespInfo;
import com.valsaro.echolocate.DlCarrierLog;
import com.valsaro.echolocate.RrcLog;
import com.valsaro.echolocate.UlCarrierLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StandInModem extends ISubsysRadio.Stub {
    private final Map<Integer, byte[]> iccResponses = new HashMap<>();
    private final Map<Integer, Bundle> answers = new HashMap<>();
    private long activateTime;
    private long factoryResetTime;
    private long accumulatedTime;
    private byte feeState;

    private final Messenger messenger = new Messenger(new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message request) {
            answer(request);
        }
    });

    public void setIccResponse(int iccRequest, byte[] data) {
        iccResponses.put(iccRequest, data);
    }

    public void setAnswer(int request, Bundle values) {
        answers.put(request, values);
    }

    private void answer(Message request) {
        if (request.replyTo == null) {
            return;
        }
        Bundle params = request.getData();
        Bundle data = new Bundle();
        int result = 0;
        Object object = params.getParcelable(RadioManager.PARAMETER_KEY_OBJECT);
        if (object instanceof SubsysIccReqInfo) {
            byte[] response = iccResponses.get(((SubsysIccReqInfo) object).mRequest);
            if (response == null) {
                result = 1;
            } else {
                data.putParcelable(RadioManager.PARAMETER_KEY_OBJECT, new SubsysIccRespInfo(response));
            }
        }
        if (answers.containsKey(request.what)) {
            data.putAll(answers.get(request.what));
        }
        data.putInt(RadioManager.RADIO_MANAGER_RESULT, result);
        Message reply = Message.obtain(null, params.getInt(RadioManager.RADIO_CLIENT_MSG_WHAT));
        reply.setData(data);
        try {
            request.replyTo.send(reply);
        } catch (RemoteException ignored) {
            // the caller is gone
        }
    }

    @Override
    public IBinder getMessenger() {
        return messenger.getBinder();
    }

    @Override
    public boolean isSimlockEnabled() {
        return false;
    }

    @Override
    public boolean isImsUssdEnabled(int slot) {
        return false;
    }

    @Override
    public int getSimlockLockType() {
        return 0;
    }

    @Override
    public int getSimlockMaxRetry() {
        return 0;
    }

    @Override
    public int getSimlockCurrentRetry() {
        return 0;
    }

    @Override
    public int getSimlockComboType() {
        return 0;
    }

    @Override
    public int getSimlockIsRegionVietnam() {
        return 0;
    }

    @Override
    public int getSimlockSimState(int slot) {
        return 0;
    }

    @Override
    public void setSimlockAccumulatedTime(long accumulatedTime) {
        this.accumulatedTime = accumulatedTime;
    }

    @Override
    public long getSimlockActivateTime() {
        return activateTime;
    }

    @Override
    public int setSimlockActivateTime(long time) {
        activateTime = time;
        return 0;
    }

    @Override
    public long getSimlockFactoryResetTime() {
        return factoryResetTime;
    }

    @Override
    public int setSimlockFactoryResetTime(long time) {
        factoryResetTime = time;
        return 0;
    }

    @Override
    public byte getDeviceLockStatus() {
        return 0;
    }

    @Override
    public byte[] getDeviceLockinfo() {
        return new byte[0];
    }

    @Override
    public byte getSimlockDelayLockState() {
        return 0;
    }

    @Override
    public byte getSimlockFeature() {
        return 0;
    }

    @Override
    public byte getSimlockFeeState() {
        return feeState;
    }

    @Override
    public int setSimlockFeeState(byte state) {
        feeState = state;
        return 0;
    }

    @Override
    public byte[] getSimlockLockmark() {
        return new byte[0];
    }

    @Override
    public byte getSimlockOperatorId() {
        return 0;
    }

    @Override
    public byte getSimlockUnlockState(int slot) {
        return 0;
    }

    @Override
    public byte[] getSimlockVersion() {
        return new byte[0];
    }

    @Override
    public int unlockSimlock(byte[] unlockParamters) {
        return 0;
    }

    @Override
    public int updateKddiSimlockBlob(byte[] blob) {
        return 0;
    }

    @Override
    public int updateSimlockBlob(byte[] blob) {
        return 0;
    }

    @Override
    public List<DlCarrierLog> getEchoLocateDlCarrierLog() {
        return new ArrayList<>();
    }

    @Override
    public List<UlCarrierLog> getEchoLocateUlCarrierLog() {
        return new ArrayList<>();
    }

    @Override
    public RrcLog getRrcLog() {
        return null;
    }

    @Override
    public long getTestModeMask() {
        return 0;
    }
}
