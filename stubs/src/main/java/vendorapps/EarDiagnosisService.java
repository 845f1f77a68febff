/*
 * Stand-in for the earphone app's (com.oplus.melody) diagnosis service, bound with the action
 * oplus.intent.action.EarDiagnosisService. It stands for one connected earphone that passes every
 * check: each requested diagnosis id comes back as a normal DiagnosisData (result "0"), each repair
 * id as SUCCESS, each run closed by "DONE"; the device info describes the earphone.
 */
package vendorapps;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.oplus.postmanservice.diagnosisengine.IDetectCallback;
import com.oplus.postmanservice.diagnosisengine.IDetectInterface;

import java.util.List;

/**
 * Keeps a single callback field, set by registerCallback and cleared by unregisterCallback
 * whatever callback is passed. requestDeviceInfo, run and repair each answer through that stored
 * callback, so one must be registered before they are called; stopDetect does nothing.
 */
public class EarDiagnosisService extends Service {
    private volatile IDetectCallback callback;

    private final IDetectInterface.Stub binder = new IDetectInterface.Stub() {
        @Override
        public void registerCallback(IDetectCallback cb) {
            callback = cb;
        }

        @Override
        public void unregisterCallback(IDetectCallback cb) {
            callback = null;
        }

        @Override
        public void requestDeviceInfo() throws RemoteException {
            JsonObject earphone = new JsonObject();
            earphone.addProperty("name", "Earphone");
            earphone.addProperty("batteries", "100,100,100");
            JsonArray details = new JsonArray();
            details.add(earphone);
            JsonObject info = new JsonObject();
            info.addProperty("device_type", "earphone");
            info.addProperty("status", "1");
            info.addProperty("device_id", "00:00:00:00:00:01");
            info.add("info_detail", details);
            callback.sendDeviceInfo(info.toString());
        }

        @Override
        public void run(List<String> ids) throws RemoteException {
            for (String id : ids) {
                JsonObject data = new JsonObject();
                data.addProperty("item_no", id);
                data.addProperty("diag_result", "0");
                JsonArray list = new JsonArray();
                list.add(data);
                callback.sendResult(id, list.toString());
            }
            callback.sendResult("DONE", "");
        }

        @Override
        public void stopDetect() {
        }

        @Override
        public void repair(List<String> ids) throws RemoteException {
            for (String id : ids) {
                JsonObject result = new JsonObject();
                result.addProperty("repair_item", id);
                result.addProperty("result", "SUCCESS");
                callback.sendRepairResult(id, result.toString());
            }
            callback.sendRepairResult("DONE", "");
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}
