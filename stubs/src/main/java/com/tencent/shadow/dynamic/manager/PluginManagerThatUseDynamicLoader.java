/*
 * Stand-in for the plug-in runtime's PluginManagerThatUseDynamicLoader (with its base managers):
 * installs a plug-in zip (unpacks it and reads its config.json), keeps the installed versions, and
 * connects to the plug-in process service and its loader. The plug-in runs in the app's own process
 * and class loader here, so the service is created in-process and nothing is optimised or
 * extracted. Members keep the shrunk names that the callers use:
 * i service / install from zip, j loader, t bind service, x wait for it, z load runtime,
 * y load loader, n and m optimise, b extract native libraries, o record install, c installed list,
 * e name.
 */
package com.tencent.shadow.dynamic.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Pair;

import com.tencent.shadow.core.manager.installplugin.InstallPluginException;
import com.tencent.shadow.core.manager.installplugin.InstalledPlugin;
import com.tencent.shadow.core.manager.installplugin.PluginConfig;
import com.tencent.shadow.core.manager.installplugin.SafeZipFile;
import com.tencent.shadow.dynamic.host.EnterCallback;
import com.tencent.shadow.dynamic.host.FailedException;
import com.tencent.shadow.dynamic.host.PluginProcessService;
import com.tencent.shadow.dynamic.loader.PluginLoader;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.zip.ZipEntry;

public abstract class PluginManagerThatUseDynamicLoader {
    private static final String CONFIG_FILE = "config.json";

    protected final Context mHostContext;
    public PluginProcessService i;
    public PluginLoader j;

    protected PluginManagerThatUseDynamicLoader(Context context) {
        this.mHostContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public abstract String e();

    public abstract void enter(Context context, long fromId, Bundle bundle, EnterCallback callback);

    /**
     * Nothing is held between entries here.
     */
    public void a() {
    }

    /**
     * In this stub the service is ready as soon as onCreate returns and onBind is never called,
     * unlike the runtime's manager, whose bind connects to the service later through a connection
     * callback.
     */
    public final void t(String serviceClassName) throws FailedException {
        try {
            PluginProcessService service = (PluginProcessService) Class.forName(serviceClassName)
                    .getConstructor().newInstance();
            service.attachHostContext(mHostContext);
            service.onCreate();
            i = service;
        } catch (ReflectiveOperationException e) {
            throw new FailedException(e);
        }
    }

    /**
     * Unlike the runtime's manager, which blocks until the plug-in process service connects or the
     * timeout runs out, this stub never waits: it throws at once unless t has already set the
     * service, and the timeout only appears in the message.
     */
    public final void x(long timeout, TimeUnit unit) throws TimeoutException {
        if (i == null) {
            throw new TimeoutException("plugin process service not connected in " + unit.toMillis(timeout) + "ms");
        }
    }

    public final void z(String uuid) throws FailedException {
        i.loadRuntime(uuid);
    }

    public final void y(String uuid) throws FailedException {
        i.loadPluginLoader(uuid);
        j = i.getPluginLoader();
    }

    public final PluginConfig i(File zip, String hash) throws IOException, JSONException {
        String name = zip.getName();
        File dir = new File(root(), "UnpackedPlugin/" + (hash != null ? hash : name.replace('.', '_')));
        try (SafeZipFile zipFile = new SafeZipFile(zip)) {
            Enumeration<? extends ZipEntry> entries = zipFile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                File out = new File(dir, entry.getName());
                if (entry.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                out.getParentFile().mkdirs();
                if (out.exists()) {
                    out.setWritable(true);
                }
                try (InputStream in = zipFile.getInputStream(entry); OutputStream os = new FileOutputStream(out)) {
                    byte[] buffer = new byte[8192];
                    for (int read = in.read(buffer); read != -1; read = in.read(buffer)) {
                        os.write(buffer, 0, read);
                    }
                }
            }
        }
        String json = new String(java.nio.file.Files.readAllBytes(new File(dir, CONFIG_FILE).toPath()),
                StandardCharsets.UTF_8);
        return PluginConfig.parseFromJson(new JSONObject(json), dir);
    }

    public final void n(String uuid, int type, File file) throws InstallPluginException {
        requireFile(file);
    }

    public final void m(String uuid, String partKey, File apk) throws InstallPluginException {
        requireFile(apk);
    }

    /**
     * The returned folder is only a path beside the apk in this stub; nothing creates or fills it.
     */
    public final Pair<String, String> b(String uuid, String partKey, File apk) throws InstallPluginException {
        requireFile(apk);
        return new Pair<>(partKey, new File(apk.getParentFile(), "lib/" + partKey).getAbsolutePath());
    }

    public final void o(PluginConfig config, Map<String, String> soDirs) throws JSONException {
        JSONArray installed = new JSONArray(prefs().getString("installed", "[]"));
        JSONArray updated = new JSONArray();
        updated.put(new JSONObject().put("UUID", config.c).put("UUID_NickName", config.d)
                .put("installTime", System.currentTimeMillis()));
        for (int index = 0; index < installed.length(); index++) {
            if (!config.c.equals(installed.getJSONObject(index).getString("UUID"))) {
                updated.put(installed.getJSONObject(index));
            }
        }
        prefs().edit().putString("installed", updated.toString()).apply();
    }

    /**
     * The installed versions, the newest first, at most limit of them.
     */
    public final List<InstalledPlugin> c(int limit) throws JSONException {
        JSONArray installed = new JSONArray(prefs().getString("installed", "[]"));
        List<InstalledPlugin> result = new ArrayList<>();
        for (int index = 0; index < installed.length() && result.size() < limit; index++) {
            JSONObject item = installed.getJSONObject(index);
            result.add(new InstalledPlugin(item.getString("UUID"), item.optString("UUID_NickName"),
                    item.optLong("installTime")));
        }
        return result;
    }

    private File root() {
        return new File(mHostContext.getFilesDir(), "ShadowPluginManager/" + e());
    }

    private SharedPreferences prefs() {
        return mHostContext.getSharedPreferences("ShadowPluginManager_" + e(), Context.MODE_PRIVATE);
    }

    private static void requireFile(File file) throws InstallPluginException {
        if (file == null || !file.isFile()) {
            throw new InstallPluginException("missing plugin file " + file);
        }
    }
}
