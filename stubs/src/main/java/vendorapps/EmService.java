/*
 * Stand-in for the engineer-mode (EM) service of com.oplus.athena, bound with the action
 * oplus.intent.action.BIND_EM_SERVICE: it keeps the abnormal events reported to it, each with its
 * type bit, and answers queryEvents with those whose type is among the asked types.
 */
package vendorapps;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import com.oplus.athena.interaction.IAbnormalEventCallback;
import com.oplus.athena.interaction.IEmService;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class EmService extends Service {
    private final List<Bundle> events = new CopyOnWriteArrayList<>();

    /** An abnormal event of the given type, as a module reports it. */
    public void report(int type, Bundle event) {
        event.putInt("type", type);
        events.add(event);
    }

    private final IEmService.Stub binder = new IEmService.Stub() {
        @Override
        public List queryEvents(int types, String moduleName) {
            List<Bundle> found = new ArrayList<>();
            for (Bundle event : events) {
                if ((event.getInt("type") & types) != 0) {
                    found.add(event);
                }
            }
            return found;
        }

        @Override
        public void registerCallback(int types, IAbnormalEventCallback callback, String moduleName) {
        }

        @Override
        public void setChannelConfigs(int types, String moduleName, List<Bundle> configs) {
        }

        @Override
        public void setSatelliteConfigs(int types, String moduleName, List<Bundle> configs) {
        }

        @Override
        public boolean isSupported(String moduleName) {
            return true;
        }

        @Override
        public void cancelTask(int task, String taskName) {
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}
