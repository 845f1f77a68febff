/*
 * Callback contract for the task stack events that TaskStackListenerR forwards, with the snapshot
 * passed as a plain Object.
 */
package com.briberen.sysapi.app;

import android.app.ActivityManager;

public interface ITaskStackListenerNative {

    void onTaskSnapshotChanged(int taskId, Object snapshot);

    void onActivityPinned(String packageName, int userId, int taskId, int stackId);

    void onActivityUnpinned();

    void onTaskDescriptionChanged(ActivityManager.RunningTaskInfo task);

}
