package com.oplus.postmanservice.plugin.manager;

import android.content.Context;
import android.os.Bundle;

import com.tencent.shadow.dynamic.host.EnterCallback;
import com.tencent.shadow.dynamic.loader.PluginServiceConnection;

/**
 * What PluginHelper asks of the plug-in manager: open a plug-in entry, bind or unbind a plug-in
 * service, and drop the loaded plug-in.
 */
interface IPostmanPluginManager {
	void enter(Context context, long fromId, Bundle bundle, EnterCallback callback);

	void connectService(Context context, long fromId, Bundle bundle, PluginServiceConnection connection);

	boolean resetPlugin();
}
