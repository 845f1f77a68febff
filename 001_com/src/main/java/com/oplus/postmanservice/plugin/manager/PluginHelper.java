/*
 * Keeps the detect/repair plug-in in one shared instance. init starts prepare on a pool thread.
 * prepare checks the zip under files/plugin, copies it again from the assets when the check fails,
 * builds the plug-in manager and reads config.json from the zip into the installed config. enter
 * and bindPluginService wait on the latch until prepare has finished, whether or not it succeeded,
 * and then hand the call to the manager. installPlugin overwrites the same zip, records its
 * checksum, reads the config again and resets the loaded plug-in. The context, manager and config
 * are volatile: the pool thread writes them and callers on other threads read them.
 */
package com.oplus.postmanservice.plugin.manager;

import android.content.Context;
import android.os.Bundle;

import com.oplus.postmanservice.common.utils.Log;
import com.oplus.postmanservice.common.utils.TaskThreadPoolUtils;
import com.tencent.shadow.core.common.LoggerFactory;
import com.tencent.shadow.core.manager.installplugin.PluginConfig;
import com.tencent.shadow.dynamic.host.EnterCallback;
import com.tencent.shadow.dynamic.loader.PluginServiceConnection;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CountDownLatch;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Keeps the detect/repair plug-in zip in the app's files (copied from the assets when it is missing
 * or damaged), its config, and the plug-in manager that installs and loads it.
 */
public class PluginHelper {
    private static final String TAG = "Plugin";
    private static final String PLUGIN_ZIP = "detectrepair-plugin.zip";
    private static final String PLUGIN_ID = "detectrepair-plugin";
    private static final String CONFIG_FILE = "config.json";
    /**
     * Created eagerly when the class loads, so getInstance needs no locking; init still guards the
     * one-time setup.
     */
    private static final PluginHelper INSTANCE = new PluginHelper();

    /**
     * The count is one, and prepare releases it only in its finally block, so waiters also wake
     * when preparing failed with an I/O or JSON error.
     */
    private final CountDownLatch prepared = new CountDownLatch(1);
    /**
     * Also serves as the "already initialised" flag: init acts only while this is null.
     */
    private volatile Context context;
    private volatile IPostmanPluginManager pluginManager;
    private volatile PluginConfig installedConfig;

    public static PluginHelper getInstance() {
        return INSTANCE;
    }

    public static String getPluginId() {
        return PLUGIN_ID;
    }

    /**
     * Only the first call acts; the plug-in is prepared on a pool thread, and awaitPrepared waits
     * for it.
     */
    public synchronized void init(Context context) {
        if (this.context != null) {
            return;
        }
        // The application context is used when there is one; the context passed in is kept only
        // when getApplicationContext returns null.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        LoggerFactory.setILoggerFactory(AndroidLogLoggerFactory.INSTANCE);
        // prepare runs off the caller's thread, so code that needs the manager must first go
        // through awaitPrepared, as enter and bindPluginService do.
        TaskThreadPoolUtils.getInstance().execute(this::prepare);
    }

    private void prepare() {
        try {
            File zip = getPluginZipFile();
            // When the checker rejects the local zip, the copy bundled in the assets overwrites it
            // before the manager and config are built.
            if (!PluginChecker.Companion.getInstance().checkLocalPlugin(zip)) {
                copyPluginFromAssets();
            }
            // The manager is built before the config is read, so a failure in loadPluginConfig
            // leaves the manager set and installedConfig unchanged.
            pluginManager = new DetectRepairPluginManager(context);
            savePluginConfig(loadPluginConfig());
        } catch (IOException | JSONException e) {
            Log.e(TAG, "prepare plugin failed", e);
        } finally {
            prepared.countDown();
        }
    }

    public void awaitPrepared() {
        try {
            // An interrupt ends the wait early and restores the interrupt flag; the caller then
            // goes on, although preparing may not have finished.
            prepared.await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    public File getPluginZipFile() {
        // Every method here reads, checks or overwrites this same file under the app's private
        // files directory.
        return new File(context.getFilesDir(), "plugin/" + PLUGIN_ZIP);
    }

    public void copyPluginFromAssets() {
        File zip = getPluginZipFile();
        zip.getParentFile().mkdirs();
        zip.setWritable(true);
        try (InputStream in = context.getAssets().open(PLUGIN_ZIP); OutputStream out = new FileOutputStream(zip)) {
            copy(in, out);
        } catch (IOException e) {
            Log.e(TAG, "copy plugin from assets failed", e);
            // On a failed copy the method returns before saveCheckSum, so no checksum is recorded
            // for the partly written file.
            return;
        }
        PluginChecker.Companion.getInstance().saveCheckSum(zip);
    }

    public PluginConfig loadPluginConfig() throws IOException, JSONException {
        return readPluginConfig(getPluginZipFile());
    }

    /**
     * The config inside a plug-in zip; its files are named as they will stand once unpacked next to
     * the zip.
     */
    public PluginConfig readPluginConfig(File file) throws IOException, JSONException {
        // try-with-resources closes the zip file on every path, including the one where the config
        // entry is missing.
        try (ZipFile zipFile = new ZipFile(file)) {
            ZipEntry entry = zipFile.getEntry(CONFIG_FILE);
            if (entry == null) {
                // A zip with no config.json at its root is rejected with an IOException, which
                // prepare and refreshInstalledPlugins catch and log.
                throw new IOException("no " + CONFIG_FILE + " in " + file);
            }
            ByteArrayOutputStream json = new ByteArrayOutputStream();
            try (InputStream in = zipFile.getInputStream(entry)) {
                copy(in, json);
            }
            // The bytes are decoded as UTF-8, and the zip's parent directory is passed as the base
            // for the file paths in the config.
            return PluginConfig.parseFromJson(new JSONObject(json.toString(StandardCharsets.UTF_8.name())),
                    file.getParentFile());
        }
    }

    public void savePluginConfig(PluginConfig config) {
        installedConfig = config;
    }

    public void updatePluginConfig(PluginConfig config) {
        // Does the same as savePluginConfig: the given config replaces the installed one, and the
        // zip is left untouched.
        savePluginConfig(config);
    }

    public PluginConfig getInstalledPluginConfig() {
        return installedConfig;
    }

    public void refreshInstalledPlugins() {
        try {
            // Reads the config again from the zip on disk, so it matches the last copy or install
            // that succeeded.
            savePluginConfig(loadPluginConfig());
        } catch (IOException | JSONException e) {
            Log.e(TAG, "refresh installed plugin failed", e);
        }
    }

    /**
     * A downloaded plug-in replaces the local zip; the loaded plug-in is dropped so that the next
     * use installs the new one.
     */
    public void installPlugin(File file) throws IOException {
        File zip = getPluginZipFile();
        zip.getParentFile().mkdirs();
        zip.setWritable(true);
        // Unlike copyPluginFromAssets, a failed copy here is thrown as an IOException, and the
        // checksum, config refresh and reset are skipped.
        try (InputStream in = new java.io.FileInputStream(file); OutputStream out = new FileOutputStream(zip)) {
            copy(in, out);
        }
        PluginChecker.Companion.getInstance().saveCheckSum(zip);
        refreshInstalledPlugins();
        // Before prepare has built the manager there is no loaded plug-in to reset; the boolean
        // that resetPlugin returns is ignored.
        if (pluginManager != null) {
            pluginManager.resetPlugin();
        }
    }

    public void enter(Context context, long fromId, Bundle bundle, EnterCallback callback) {
        // Blocks the calling thread until prepare has finished, which includes the zip check and
        // any copy from the assets.
        awaitPrepared();
        pluginManager.enter(context, fromId, bundle, callback);
    }

    public void bindPluginService(Context context, long fromId, Bundle bundle, PluginServiceConnection connection) {
        awaitPrepared();
        pluginManager.connectService(context, fromId, bundle, connection);
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        // Reads in 8 KiB chunks until read returns -1 at the end of the stream, and writes only
        // the bytes actually read; the callers' try blocks close both streams.
        for (int read = in.read(buffer); read != -1; read = in.read(buffer)) {
            out.write(buffer, 0, read);
        }
    }
}
