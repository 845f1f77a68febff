/*
 * Installs a plugin zip and brings up its parts, as a base for managers that load plugins through
 * a dynamic loader. installPlugin takes a config from installWithRetry, which calls i() and checks
 * each listed file as a zip. It then fans per-file work out to installExecutor, waits for every
 * task, hands the collected extraction paths to o() and returns an InstallResult. startPlugin and
 * ensureApplicationCreated then prepare the service, load the part and create its application.
 * Both read the inherited fields i and j, which hold the state these steps share.
 */
package com.oplus.postmanservice.plugin.manager;

import android.content.Context;
import android.os.RemoteException;
import android.util.Pair;

import com.oplus.postmanservice.common.utils.Log;
import com.tencent.shadow.core.manager.installplugin.InstallPluginException;
import com.tencent.shadow.core.manager.installplugin.PluginConfig;
import com.tencent.shadow.core.manager.installplugin.SafeZipFile;
import com.tencent.shadow.dynamic.host.FailedException;
import com.tencent.shadow.dynamic.manager.PluginManagerThatUseDynamicLoader;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.zip.ZipFile;

import org.json.JSONException;

/**
 * Base manager whose executor runs the subclasses' entry tasks; the parallel install tasks run
 * on a separate pool.
 */
public abstract class FastPluginManager extends PluginManagerThatUseDynamicLoader {

    /**
     * installPlugin, when reached from a task on this pool, blocks on subtasks queued to
     * installExecutor, so those subtasks never wait for a thread of this pool.
     */
    public final ExecutorService executor = Executors.newFixedThreadPool(4);

    /**
     * Kept apart from executor, for the reason given in the executor note.
     */
    private final ExecutorService installExecutor = Executors.newFixedThreadPool(4);

    public FastPluginManager(Context context) {
        super(context);
    }

    public void startPlugin(String uuid, final String partKey) throws RemoteException, FailedException, TimeoutException {
        // 1. 确保服务的连接
        ensureServiceReady(uuid, partKey);
        // 2. 加载
        if (!j.getLoadedPlugin().containsKey(partKey)) {
            // loadPlugin is called only when partKey is not yet a key of the loaded map, so repeat
            // calls skip it.
            j.loadPlugin(partKey);
        }
    }

    public final void ensureServiceReady(String uuid, final String partKey) throws RemoteException, FailedException, TimeoutException {
        // t and x run only while i is null, for example on first use or after a subclass clears
        // it. z and y run with the uuid on every call, and x is given a 10-second limit.
        if (i == null) {
            t(getServiceClassName(partKey));
            x(10, TimeUnit.SECONDS);
        }
        z(uuid);
        y(uuid);
    }

    public void ensureApplicationCreated(final String partKey) throws RemoteException {
        Map<String, Boolean> loadedPlugin = j.getLoadedPlugin();
        Boolean partKeyLoaded = loadedPlugin.get(partKey);
        // The map's value for partKey decides: absent or false calls callApplicationOnCreate, and
        // true skips it.
        if (partKeyLoaded == null || !partKeyLoaded) {
            j.callApplicationOnCreate(partKey);
        }
    }

    public abstract String getServiceClassName(String partKey);

    public InstallResult installPlugin(String zip, String uuid, boolean logOn) throws IOException, InterruptedException, ExecutionException, JSONException {
        // installWithRetry may return a config whose files still failed the check after the last
        // attempt; installPlugin carries on with it.
        final PluginConfig config = installWithRetry(zip, uuid);
        final String pluginKey = config.c;
        List<Future<?>> futures = new LinkedList<>();
        // 记录那些返回解压路径的异步任务，将结果收集起来插入到config中
        List<Future<Pair<String, String>>> futuresWithReturn = new LinkedList<>();

        // The two n tasks are submitted only when both e and f are non-null. If either is null,
        // neither task runs.
        if (config.f != null && config.e != null) {
            futures.add(
                    installExecutor.submit(new Callable<Void>() {
                        @Override
                        public Void call() throws InstallPluginException {
                            n(pluginKey, 4, config.f.a);
                            return null;
                        }
                    })
            );
            futures.add(
                    installExecutor.submit(new Callable<Void>() {
                        @Override
                        public Void call() throws InstallPluginException {
                            n(pluginKey, 3, config.e.a);
                            return null;
                        }
                    })
            );
        }
        // Each entry of g gets one extraction task whose Pair result is kept, plus an m task when
        // logOn is true. For example, two entries with e and f set and logOn true give 2 + 2×2 = 6
        // futures, two of which carry results.
        for (final Map.Entry<String, PluginConfig.PluginFileInfo> entry : config.g.entrySet()) {
            final String key = entry.getKey();
            final File file = entry.getValue().a;
            Future<Pair<String, String>> future = installExecutor.submit(() -> extractPluginFile(pluginKey, key, file));
            futures.add(future);
            futuresWithReturn.add(future);
            if (logOn) {
                Future<?> future2 = installExecutor.submit(new Callable<Void>() {
                    @Override
                    public Void call() throws InstallPluginException {
                        m(pluginKey, key, file);
                        return null;
                    }
                });

                futures.add(future2);

            }

        }
        // 等待所有安装任务完成
        for (Future<?> future : futures) {
            // Waits in submission order. A failed task surfaces here as ExecutionException and
            // ends the method, while tasks still queued keep running on installExecutor.
            future.get();
        }

        // 从执行完的task中得到返回的路径
        Map<String, String> elementPathsPendingAdd = new HashMap<>();
        for (Future<Pair<String, String>> future : futuresWithReturn) {
            Pair<String, String> partKeyAndPathPair = future.get();
            // Keyed by the Pair's first element. If two entries return the same first value, the
            // later one in g's iteration order wins.
            elementPathsPendingAdd.put(partKeyAndPathPair.first, partKeyAndPathPair.second);
        }

        o(config, elementPathsPendingAdd);

        // The InstallResult pairs the first element of c(1) with the config.
        return new InstallResult(c(1).get(0), config);
    }

    /**
     * 解压插件
     *
     * @param pluginKey 插件key
     * @param key       partKey
     * @param file      插件文件
     */
    public final Pair<String, String> extractPluginFile(String pluginKey, String key, File file) throws InstallPluginException {
        return b(pluginKey, key, file);
    }


    // 认证apk文件
    public final boolean verifyApkFiles(PluginConfig config) {
        // An empty g yields true. The first file that SafeZipFile cannot open is logged and makes
        // the method return false without checking the rest.
        for (Map.Entry<String, PluginConfig.PluginFileInfo> entry : config.g.entrySet()) {
            File apkFile = entry.getValue().a;

            try (ZipFile ignored = new SafeZipFile(apkFile)) {
                Log.d("Plugin", "APK file verification");
            } catch (IOException e) {
                Log.e("Plugin", "APK file verification failed: " + apkFile.getAbsolutePath(), e);
                return false;
            }
        }
        return true;
    }

    // 校验失败时重试安装插件
    public final PluginConfig installWithRetry(String zip, String uuid) throws IOException, JSONException {
        PluginConfig config = i(new File(zip), uuid);
        // i() runs at most three times: once up front and up to two retries, each after deleting
        // the previous attempt's files. If the third config still fails the check, it is returned
        // anyway.
        int retryCount = 0;

        // 最多重试2次
        while (retryCount < 2 && !verifyApkFiles(config)) {
            Log.d("Plugin", "Attempting to reinstall plugin: " + zip);
            // 清理资源
            cleanupFailedInstall(config);
            // 再次尝试安装
            config = i(new File(zip), uuid);
            retryCount++;
        }
        return config;
    }

    // 清理安装失败的插件文件
    public final void cleanupFailedInstall(PluginConfig config) {
        // 打印清理开始信息
        Log.d("Plugin", "Cleaning up failed installations: " + config.c);

        // 删除基础文件
        if (config.e != null) {
            deleteFile(config.e.a);
        }

        if (config.f != null) {
            deleteFile(config.f.a);
        }

        // 删除插件文件
        for (PluginConfig.PluginFileInfo fileInfo : config.g.values()) {
            // e and f are skipped when null; every file listed in g is passed to deleteFile.
            deleteFile(fileInfo.a);
        }

        // 记录清理完成
        Log.d("Plugin", "Basic file cleanup completed: " + config.c);
    }

    // 辅助方法，用于删除文件
    public final void deleteFile(File file) {
        // 检查文件不为空且存在
        if (file != null && file.exists()) {
            // 记录删除文件
            Log.d("Plugin", "Deleted: " + file.getName());
            // 尝试删除文件
            boolean delete = file.delete();
            // 根据删除结果记录日志
            if (delete) {
                // The result of delete only picks the log line. A failed delete is not reported to
                // the caller, and null or missing files are passed over silently.
                Log.d("Plugin", "Deleted: " + file.getAbsolutePath());
            } else {
                Log.d("Plugin", "Deletion failed: " + file.getAbsolutePath());
            }
        }
    }
}
