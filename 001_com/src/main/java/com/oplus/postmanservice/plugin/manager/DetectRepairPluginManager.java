/*
 * Starts activities and binds or unbinds services in a dynamically loaded plugin, choosing the
 * action from numeric fromId codes passed to enter and connectService. The activity, bind and
 * unbind paths read the zip path and part key from the Bundle. Each then queues a task on the
 * inherited executor that first calls installPluginIfNeeded and only then uses the loader held in
 * j. installPluginIfNeeded caches its InstallResult, so the full install repeats only when that
 * cache is empty or its config's d() returns false. Failures inside queued tasks are logged, not
 * returned to the caller.
 */
package com.oplus.postmanservice.plugin.manager;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;
import android.view.LayoutInflater;
import android.view.View;

import com.oplus.postmanservice.common.utils.CommonUtils;
import com.oplus.postmanservice.common.utils.ContextUtils;
import com.oplus.postmanservice.common.utils.Log;
import com.tencent.shadow.core.manager.installplugin.PluginConfig;
import com.tencent.shadow.dynamic.host.EnterCallback;
import com.tencent.shadow.dynamic.host.FailedException;
import com.tencent.shadow.dynamic.loader.PluginLoader;
import com.tencent.shadow.dynamic.loader.PluginServiceConnection;

import java.io.IOException;
import java.util.Set;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeoutException;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

import org.json.JSONException;

class DetectRepairPluginManager extends FastPluginManager implements IPostmanPluginManager {

	/**
	 * Set by installPluginIfNeeded and cleared by resetPlugin. While it is null, the next install
	 * call repeats the full installation.
	 */
	public InstallResult installResult;

	public DetectRepairPluginManager(Context context) {
		super(context);
	}

	@Override
	public void enter(Context context, long fromId, Bundle bundle, EnterCallback callback) {
		// 1000 is accepted and ignored, 1002 starts an activity, 1004 starts the view service and
		// 1003 calls a(). Any other value throws IllegalArgumentException on the caller's thread.
		if (fromId == 1000L) {
			// 1000 不做任何处理
		} else if (fromId == 1002L) {
			startActivityWithLoading(context, bundle, callback);
		} else if (fromId == 1004L) {
			startPluginViewService(context, bundle);
		} else if (fromId == 1003L) {
			a();
		} else {
			throw new IllegalArgumentException("不认识的fromId==" + fromId);
		}
	}

	public void connectService(Context context, long fromId, Bundle bundle, PluginServiceConnection connection) {
		// 1007 binds and 1008 unbinds; both return at once because the work runs on the executor.
		// Other codes throw.
		if (fromId == 1007L) {
			bindPluginService(context, bundle, connection);
		} else if (fromId == 1008L) {
			unbindPluginService(bundle, connection);
		} else {
			throw new IllegalArgumentException("不认识的fromId==" + fromId);
		}
	}

	public final void startActivityWithLoading(Context context, Bundle bundle, final EnterCallback callback) {
		final String zipPath = bundle.getString("KEY_PLUGIN_ZIP_PATH");
		final String partKey = bundle.getString("KEY_PLUGIN_PART_KEY");
		final String className = bundle.getString("KEY_ACTIVITY_CLASSNAME");
		// This check runs before the loading view is shown and before any task is queued. A
		// missing class name therefore fails synchronously without leaving a loading view open.
		if (className == null) {
			throw new NullPointerException("className == null");
		}
		final Bundle extras = bundle.getBundle("KEY_EXTRAS");
		if (callback != null) {
			// The loading view is inflated and shown on the calling thread. The queued task closes
			// it through the same callback once the launch has finished or failed.
			View view = LayoutInflater.from(context).inflate(R.layout.activity_load_plugin, null, false);
			callback.onShowLoadingView(view);
		}
		executor.execute(new Runnable() {
			@Override
			public void run() {
				try {
					ensurePluginInstalled(DetectRepairPluginManager.this, zipPath, partKey);

					Intent pluginIntent = new Intent();
					// The component pairs the host's package name with the plugin class name. The
					// loader then converts this intent before it is started.
					pluginIntent.setClassName(context.getPackageName(), className);
					if (extras != null) {
						pluginIntent.replaceExtras(extras);
					}
					Intent intent = getConvertLoader(DetectRepairPluginManager.this).convertActivityIntent(pluginIntent);
					if (intent == null) {
						throw new NullPointerException("intent is null");
					}
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					getStartLoader(DetectRepairPluginManager.this).startActivityInPluginProcess(intent);
				} catch (Exception e) {
					// This runs on a pool thread, so the failure is logged rather than thrown to
					// the caller of enter. onCloseLoadingView below runs either way.
					Log.e("Plugin", "start plugin activity failed", e);
				}

				if (callback != null) {
					callback.onCloseLoadingView();
				}
			}
		});
	}

	public final void startPluginViewService(Context context, Bundle bundle) {
		// Unlike the other paths, this one neither installs the plugin nor leaves the calling
		// thread. It calls j as it stands, and any RemoteException is rethrown unchecked.
		String serviceClassName = "com.tencent.shadow.sample.plugin.app.lib.usecases.service.HostAddPluginViewService";
		Intent service = new Intent();
		service.setClassName(context.getPackageName(), serviceClassName);
		service.putExtras(bundle);
		try {
			j.startPluginService(service);
		} catch (RemoteException e) {
			throw new RuntimeException(e);
		}
	}

	public final void bindPluginService(final Context context, Bundle bundle, final PluginServiceConnection connection) {
		final String zipPath = bundle.getString("KEY_PLUGIN_ZIP_PATH");
		final String partKey = bundle.getString("KEY_PLUGIN_PART_KEY");
		final String className = bundle.getString("KEY_SERVICE_CLASSNAME");
		if (className == null) {
			throw new NullPointerException("className == null");
		}
		final Bundle extras = bundle.getBundle("KEY_EXTRAS");
		executor.execute(new Runnable() {
			@Override
			public void run() {
				try {
					ensurePluginInstalled(DetectRepairPluginManager.this, zipPath, partKey);
					Intent pluginIntent = new Intent();
					pluginIntent.setClassName(context.getPackageName(), className);
					if (extras != null) {
						pluginIntent.replaceExtras(extras);
					}
					getBindLoader(DetectRepairPluginManager.this).bindPluginService(pluginIntent, connection, 0);
				} catch (Exception e) {
					Log.e("Plugin", "bind plugin service failed", e);
				}
			}
		});
	}

	public final void unbindPluginService(Bundle bundle, final PluginServiceConnection connection) {
		final String zipPath = bundle.getString("KEY_PLUGIN_ZIP_PATH");
		final String partKey = bundle.getString("KEY_PLUGIN_PART_KEY");
		executor.execute(new Runnable() {
			@Override
			public void run() {
				try {
					ensurePluginInstalled(DetectRepairPluginManager.this, zipPath, partKey);
					// Unbinding also runs installPluginIfNeeded first. An unbind after resetPlugin
					// therefore installs and starts the plugin again before unbinding.
					getUnbindLoader(DetectRepairPluginManager.this).unbindService(connection);
				} catch (Exception e) {
					Log.e("Plugin", "unbind plugin service failed", e);
				}

			}
		});
	}


	/**
	 * Static wrappers the anonymous Runnables call. The four loader getters below all return the
	 * same field j.
	 */
	public static void ensurePluginInstalled(DetectRepairPluginManager detectRepairPluginManager, String zipPath, String partKey) throws RemoteException, FailedException, IOException, InterruptedException, ExecutionException, TimeoutException, JSONException {
		detectRepairPluginManager.installPluginIfNeeded(zipPath, partKey);
	}

	public static PluginLoader getConvertLoader(DetectRepairPluginManager detectRepairPluginManager) {
		return detectRepairPluginManager.j;
	}

	public static PluginLoader getStartLoader(DetectRepairPluginManager detectRepairPluginManager) {
		return detectRepairPluginManager.j;
	}

	public static PluginLoader getBindLoader(DetectRepairPluginManager detectRepairPluginManager) {
		return detectRepairPluginManager.j;
	}

	public static PluginLoader getUnbindLoader(DetectRepairPluginManager detectRepairPluginManager) {
		return detectRepairPluginManager.j;
	}

	// 安装插件
	public final synchronized void installPluginIfNeeded(String zipPath, String partKey) throws RemoteException, FailedException, IOException, InterruptedException, ExecutionException, TimeoutException, JSONException {
		// synchronized on the manager because the executor has four threads, and parallel start or
		// bind tasks would otherwise race to install into the same cached field. Install runs when
		// nothing is cached or the cached config's d() returns false.
		if (installResult == null || !installResult.getPluginConfig().d()) {
			// 校验本地zip是否可用
			try (ZipFile ignored = new ZipFile(zipPath)) {
				Log.d("Plugin", "plugin zip is valid");
			} catch (ZipException ze) {
				Log.e("Plugin", "plugin zip is corrupted, retry load from assets");
				PluginHelper.getInstance().copyPluginFromAssets();
				PluginConfig configCopy = PluginHelper.getInstance().loadPluginConfig();
				PluginHelper.getInstance().savePluginConfig(configCopy);
			}
			// With uuid null and logOn true, installPlugin also submits the extra m task for every
			// plugin file.
			installResult = installPlugin(zipPath, null, true);
			Log.i("Plugin", "install plugin versionName=" + installResult.getPluginConfig().d);
			// 设置PluginConfig为只读模式
			setConfigReadOnly(installResult.getPluginConfig());
			PluginHelper.getInstance().updatePluginConfig(installResult.getPluginConfig());
		}
		// Runs on every call, cached or not, so each request ensures the service, loads the part
		// if needed and creates its application if needed.
		startPlugin(installResult.getInstalledPlugin().UUID, partKey);
		ensureApplicationCreated(partKey);

	}

	/**
	 * Marks the files of e, f and every non-null value in g read-only; null map values are
	 * skipped.
	 */
	public final void setConfigReadOnly(PluginConfig pluginConfig) {
		pluginConfig.e.a.setReadOnly();
		pluginConfig.f.a.setReadOnly();
		Set<String> keys = pluginConfig.g.keySet();
		for (String key : keys) {
			PluginConfig.PluginFileInfo pluginFileInfo = pluginConfig.g.get(key);
			if (pluginFileInfo == null) {
				continue;
			}
			pluginFileInfo.a.setReadOnly();
		}
	}

	public synchronized boolean resetPlugin() {
		Log.i("Plugin", "reset plugin");
		// Kills this package's ":plugin" process, then drops the cached result and i. The next
		// install call then reinstalls, and ensureServiceReady takes its i == null branch again.
		// Returns the result of the kill call.
		boolean killProcess = CommonUtils.killProcess(ContextUtils.getContext(), ContextUtils.getContext().getPackageName() + ":plugin");
		installResult = null;
		i = null;
		return killProcess;
	}

	@Override
	public String getServiceClassName(String partKey) {
		// The same class name is returned for every partKey.
		return "com.oplus.postmanservice.DetectRepairPluginProcessService";
	}


	@Override
	public String e() {
		return "postman-dynamic-manager";
	}
}
