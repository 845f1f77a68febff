/*
 * Stand-in for the startup manager's provider (authority com.oplus.startup.provider): the rows
 * under /startup and /associate hold a package ("pkg") and whether it may start itself or be
 * started by other apps ("state", 1 = allowed).
 */
package vendorapps;

import android.content.ContentValues;
import android.os.Bundle;

import java.util.ArrayList;

public class StartupProvider extends RowsProvider {

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        Bundle reply = new Bundle();
        switch (method) {
            case "getStartupState":
                putStates(reply, "/startup", extras.getStringArrayList("packageList"));
                return reply;
            case "getAssociateStartState":
                putStates(reply, "/associate", extras.getStringArrayList("packageList"));
                return reply;
            case "powerOptimizationGetAutoStartList":
                ArrayList<String> allowed = new ArrayList<>();
                for (ContentValues row : rows("/startup")) {
                    if (row.getAsInteger("state") == 1) {
                        allowed.add(row.getAsString("pkg"));
                    }
                }
                reply.putStringArrayList("packageList", allowed);
                return reply;
            default:
                return null;
        }
    }

    private void putStates(Bundle reply, String table, ArrayList<String> packages) {
        for (ContentValues row : rows(table)) {
            String pkg = row.getAsString("pkg");
            if (packages != null && packages.contains(pkg)) {
                reply.putBoolean(pkg, row.getAsInteger("state") == 1);
            }
        }
    }
}
