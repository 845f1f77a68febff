/*
 * Lifecycle observer for checks that can also receive new intents; onNewIntent does nothing unless
 * overridden.
 */
package com.oplus.postmanservice.realtimediagengine.taskmanager;

import android.content.Intent;

import androidx.lifecycle.DefaultLifecycleObserver;

public interface ICheckLifecycleObserver extends DefaultLifecycleObserver {
    default void onNewIntent(Intent intent) {}
}
