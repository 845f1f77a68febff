/*
 * Stand-in for the vendor framework's android.app.OplusActivityManager: the top activity of the
 * running tasks, through the platform's ActivityManager.
 */
package android.app;

import android.content.ComponentName;

import java.util.List;

public class OplusActivityManager {

    public ComponentName getTopActivityComponentName() {
        ActivityManager am = ActivityThread.currentApplication().getSystemService(ActivityManager.class);
        List<ActivityManager.RunningTaskInfo> tasks = am == null ? null : am.getRunningTasks(1);
        return tasks == null || tasks.isEmpty() ? null : tasks.get(0).topActivity;
    }
}
