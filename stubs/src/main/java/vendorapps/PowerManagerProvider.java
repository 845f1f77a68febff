/*
 * Stand-in for the power manager app's provider (authority com.oplus.powermanager): the power
 * control lists are the "pkg" column of the rows inserted under /allow_list and /prohibit_list;
 * setHighPerformanceMode sets the high-performance mode (system property
 * sys.oplus.high.performance) to the requested modeState.
 */
package vendorapps;

import android.os.Bundle;
import android.os.SystemProperties;

public class PowerManagerProvider extends RowsProvider {

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        Bundle reply = new Bundle();
        switch (method) {
            case "getPowerControlList":
                reply.putStringArrayList("allow_list", column("/allow_list", "pkg"));
                reply.putStringArrayList("prohibit_list", column("/prohibit_list", "pkg"));
                return reply;
            case "setHighPerformanceMode":
                SystemProperties.set("sys.oplus.high.performance",
                        String.valueOf(extras.getInt("modeState")));
                return reply;
            default:
                return null;
        }
    }
}
