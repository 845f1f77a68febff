/*
 * Stand-in for the settings app's app-state provider (authority
 * oplus.provider.settings.AppStateConfigProvider): an app's video-call beauty switch ("isOpen", "1"
 * on, "0" off) is the row inserted under /video_beauty for its package ("pkg");
 * update_video_beauty_config sets it and answers result 1.
 */
package vendorapps;

import android.content.ContentValues;
import android.os.Bundle;

import java.util.List;

public class AppStateConfigProvider extends RowsProvider {

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        String pkg = extras.getString("packageName");
        List<ContentValues> rows = rows("/video_beauty");
        Bundle reply = new Bundle();
        switch (method) {
            case "get_video_beauty_config":
                for (ContentValues row : rows) {
                    if (row.getAsString("pkg").equals(pkg)) {
                        reply.putString("isOpen", row.getAsString("isOpen"));
                    }
                }
                return reply;
            case "update_video_beauty_config":
                rows.removeIf(row -> row.getAsString("pkg").equals(pkg));
                ContentValues row = new ContentValues();
                row.put("pkg", pkg);
                row.put("isOpen", extras.getString("isOpen"));
                rows.add(row);
                reply.putInt("result", 1);
                return reply;
            default:
                return null;
        }
    }
}
