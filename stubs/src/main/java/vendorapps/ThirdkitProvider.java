/*
 * Stand-in for the third-party app kit's provider (authority com.oplus.thirdkit): its fault scan
 * found the apps whose package names ("pkg") are the rows inserted under /fault.
 * getFaultDataToPostman hands them, joined by ",", to the caller's IQueryListener ("callback").
 */
package vendorapps;

import android.os.Bundle;

import com.oplus.thirdkit.listener.IQueryListener;

public class ThirdkitProvider extends RowsProvider {

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        Bundle reply = new Bundle();
        switch (method) {
            case "isFaultScanSupport":
                reply.putBoolean("isFaultScanSupport", true);
                return reply;
            case "getFaultDataToPostman":
                IQueryListener.Stub.Proxy listener = new IQueryListener.Stub.Proxy();
                listener.mRemote = extras.getBinder("callback");
                listener.query(String.join(",", column("/fault", "pkg")));
                return reply;
            default:
                return null;
        }
    }
}
