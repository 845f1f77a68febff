/*
 * Stand-in for the vendor system-API SDK's task-stack listener interface of Android R
 * (com.briberen.sysapi.app.ITaskStackListenerR): the callbacks its listener overrides, and a Stub
 * that is a local binder (the stand-in device delivers no task-stack events).
 */
package com.briberen.sysapi.app;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

public interface ITaskStackListenerR extends IInterface {

    void onTaskStackChanged();

    void onActivityPinned(String packageName, int userId, int taskId, int stackId);

    void onActivityUnpinned();

    void onActivityRestartAttempt(ActivityManager.RunningTaskInfo runningTaskInfo, boolean home,
            boolean homeTaskVisible, boolean clearedTask);

    void onActivityForcedResizable(String packageName, int taskId, int reason);

    void onActivityDismissingDockedStack();

    void onActivityLaunchOnSecondaryDisplayFailed(ActivityManager.RunningTaskInfo taskInfo, int requestedDisplayId);

    void onActivityLaunchOnSecondaryDisplayRerouted(ActivityManager.RunningTaskInfo taskInfo, int requestedDisplayId);

    void onTaskCreated(int taskId, ComponentName componentName);

    void onTaskRemoved(int taskId);

    void onTaskMovedToFront(ActivityManager.RunningTaskInfo taskInfo);

    void onTaskDescriptionChanged(ActivityManager.RunningTaskInfo taskInfo);

    void onTaskRemovalStarted(ActivityManager.RunningTaskInfo taskInfo);

    void onTaskProfileLocked(int taskId, int userId);

    void onTaskSnapshotChanged(int taskId, TaskSnapshotNative snapshot);

    void onTaskRequestedOrientationChanged(int taskId, int requestedOrientation);

    void onActivityRequestedOrientationChanged(int taskId, int requestedOrientation);

    void onActivityRotation(int displayId);

    void onTaskDisplayChanged(int taskId, int newDisplayId);

    void onRecentTaskListUpdated();

    void onRecentTaskListFrozenChanged(boolean frozen);

    void onTaskFocusChanged(int taskId, boolean focused);

    void onBackPressedOnTaskRoot(ActivityManager.RunningTaskInfo taskInfo);

    void onSingleTaskDisplayDrawn(int displayId);

    void onSingleTaskDisplayEmpty(int displayId);

    void onSizeCompatModeActivityChanged(int displayId, IBinder activityToken);

    /**
     * This Stub overrides no onTransact, unlike an AIDL-generated Stub, which unmarshals each
     * incoming call and dispatches it to these methods; here a call from another process gets only
     * Binder's default handling, so none of the callbacks runs.
     */
    abstract class Stub extends Binder implements ITaskStackListenerR {
        private static final String DESCRIPTOR = "com.briberen.sysapi.app.ITaskStackListenerR";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
