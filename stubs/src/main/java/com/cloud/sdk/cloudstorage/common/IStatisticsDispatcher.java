package com.cloud.sdk.cloudstorage.common;

import android.content.Context;

import java.util.Map;

/** Stand-in (cloud storage SDK): receives the SDK's statistics events. */
public interface IStatisticsDispatcher {
    void onCommon(Context context, String event, Map<String, String> map);

    void release();
}
