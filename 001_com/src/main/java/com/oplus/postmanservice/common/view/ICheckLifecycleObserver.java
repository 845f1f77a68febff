/*
 * Lifecycle observer that also receives new intents; onNewIntent defaults to doing nothing.
 */
package com.oplus.postmanservice.common.view;

import android.content.Intent;

import androidx.lifecycle.DefaultLifecycleObserver;

/**
 * 生命周期回调接口
 */
public interface ICheckLifecycleObserver extends DefaultLifecycleObserver {
    default void onNewIntent(Intent intent) {
    }
}
