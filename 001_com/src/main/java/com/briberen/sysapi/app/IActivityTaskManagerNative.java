/*
 * Provides binder stub bases for task stack listeners. TaskStackListenerR receives task stack
 * callbacks through its ITaskStackListenerR.Stub parent. It forwards four of them, pinned,
 * unpinned, task description changed and snapshot changed, to an ITaskStackListenerNative
 * delegate, and ignores the rest. A caller builds the listener, assigns delegate, then registers
 * it, so those four events reach code that does not extend the stub. listenerRegistry is a
 * concurrent map shared across threads.
 */
package com.briberen.sysapi.app;

import android.app.ActivityManager;
import android.app.ITaskStackListener;
import android.content.ComponentName;
import android.os.IBinder;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class IActivityTaskManagerNative {

    /**
     * ConcurrentHashMap, so binder threads and other callers can read and write it without extra
     * locking; nothing here adds entries.
     */
    public static final Map listenerRegistry = new ConcurrentHashMap<>();


    /**
     * Forwards only the four callbacks that ITaskStackListenerNative declares; every other
     * override is an empty no-op that drops the event.
     */
    public static class TaskStackListenerR extends ITaskStackListenerR.Stub {

        /**
         * Assign before the listener can receive a forwarded callback, since each forwarding
         * method dereferences it and a null value throws NullPointerException.
         */
        public ITaskStackListenerNative delegate;

        /**
         * Ignored: a stack change is not passed on to the delegate.
         */
        @Override
        public void onTaskStackChanged() {

        }

        @Override
        public void onActivityPinned(String packageName, int userId, int taskId, int stackId) {
            // Passes all four arguments through unchanged.
            delegate.onActivityPinned(packageName, userId, taskId, stackId);
        }

        @Override
        public void onActivityUnpinned() {
            delegate.onActivityUnpinned();
        }

        @Override
        public void onActivityRestartAttempt(ActivityManager.RunningTaskInfo runningTaskInfo, boolean home, boolean homeTaskVisible, boolean clearedTask) {

        }

        @Override
        public void onActivityForcedResizable(String packageName, int taskId, int reason) {

        }

        @Override
        public void onActivityDismissingDockedStack() {

        }

        @Override
        public void onActivityLaunchOnSecondaryDisplayFailed(ActivityManager.RunningTaskInfo taskInfo, int requestedDisplayId) {

        }

        @Override
        public void onActivityLaunchOnSecondaryDisplayRerouted(ActivityManager.RunningTaskInfo taskInfo, int requestedDisplayId) {

        }

        @Override
        public void onTaskCreated(int taskId, ComponentName componentName) {

        }

        @Override
        public void onTaskRemoved(int taskId) {

        }

        @Override
        public void onTaskMovedToFront(ActivityManager.RunningTaskInfo taskInfo) {

        }

        @Override
        public void onTaskDescriptionChanged(ActivityManager.RunningTaskInfo taskInfo) {
            delegate.onTaskDescriptionChanged(taskInfo);
        }

        @Override
        public void onTaskRemovalStarted(ActivityManager.RunningTaskInfo taskInfo) {

        }

        @Override
        public void onTaskProfileLocked(int taskId, int userId) {

        }

        /**
         * The TaskSnapshotNative is handed on as is, and the delegate receives it through its
         * Object parameter, so the delegate must cast it to use it.
         */
        @Override
        public void onTaskSnapshotChanged(int taskId, TaskSnapshotNative snapshot) {
            delegate.onTaskSnapshotChanged(taskId, snapshot);
        }

        @Override
        public void onTaskRequestedOrientationChanged(int taskId, int requestedOrientation) {

        }

        @Override
        public void onActivityRequestedOrientationChanged(int taskId, int requestedOrientation) {

        }

        @Override
        public void onActivityRotation(int displayId) {

        }

        @Override
        public void onTaskDisplayChanged(int taskId, int newDisplayId) {

        }

        @Override
        public void onRecentTaskListUpdated() {

        }

        @Override
        public void onRecentTaskListFrozenChanged(boolean frozen) {

        }

        @Override
        public void onTaskFocusChanged(int taskId, boolean focused) {

        }

        @Override
        public void onBackPressedOnTaskRoot(ActivityManager.RunningTaskInfo taskInfo) {

        }

        @Override
        public void onSingleTaskDisplayDrawn(int displayId) {

        }

        @Override
        public void onSingleTaskDisplayEmpty(int displayId) {

        }

        @Override
        public void onSizeCompatModeActivityChanged(int displayId, IBinder activityToken) {

        }
    }

    /**
     * Empty abstract base, so a subclass must implement every ITaskStackListener.Stub callback
     * itself.
     */
    public static abstract class TaskStackListener extends ITaskStackListener.Stub {
    }
}
