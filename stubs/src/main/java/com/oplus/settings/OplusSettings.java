/*
 * Stand-in for the vendor framework's OplusSettings (config files that system apps share, not in
 * any public SDK): a config file of user userId is read from the app's files directory,
 * oplus_settings/<userId>/<path>.
 */
package com.oplus.settings;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class OplusSettings {

    public static InputStream readConfig(Context context, String path, int userId) throws IOException {
        return new FileInputStream(new File(context.getFilesDir(), "oplus_settings/" + userId + "/" + path));
    }
}
