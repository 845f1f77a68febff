/*
 * Stand-in for the plug-in runtime's PluginConfig: the config.json of a plug-in zip, naming its
 * runtime, its loader and its parts. Fields keep the shrunk names that the callers use:
 * c UUID, d version name (UUID_NickName), e runtime, f loader, g parts by part key.
 */
package com.tencent.shadow.core.manager.installplugin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

public class PluginConfig {
    public String c;
    public String d;
    public FileInfo e;
    public FileInfo f;
    public final Map<String, PluginFileInfo> g = new LinkedHashMap<>();

    /**
     * Whether every file of the config has been unpacked.
     */
    public boolean d() {
        if (e == null || !e.a.exists() || f == null || !f.a.exists()) {
            return false;
        }
        for (PluginFileInfo info : g.values()) {
            if (!info.a.exists()) {
                return false;
            }
        }
        return true;
    }

    public static PluginConfig parseFromJson(JSONObject json, File storageDir) throws JSONException {
        PluginConfig config = new PluginConfig();
        config.c = json.getString("UUID");
        config.d = json.optString("UUID_NickName", config.c);
        if (json.has("runtime")) {
            config.e = new FileInfo(new File(storageDir, json.getJSONObject("runtime").getString("file")));
        }
        if (json.has("pluginLoader")) {
            config.f = new FileInfo(new File(storageDir, json.getJSONObject("pluginLoader").getString("file")));
        }
        JSONArray plugins = json.optJSONArray("plugins");
        for (int index = 0; plugins != null && index < plugins.length(); index++) {
            JSONObject plugin = plugins.getJSONObject(index);
            PluginFileInfo info = new PluginFileInfo(new File(storageDir, plugin.getString("apkName")),
                    plugin.optString("deviceType"), plugin.optString("area"));
            config.g.put(plugin.getString("partKey"), info);
        }
        return config;
    }

    public static class FileInfo {
        public final File a;

        public FileInfo(File file) {
            this.a = file;
        }
    }

    public static class PluginFileInfo extends FileInfo {
        public final String f;
        public final String g;

        public PluginFileInfo(File file, String deviceType, String area) {
            super(file);
            this.f = deviceType;
            this.g = area;
        }
    }
}
