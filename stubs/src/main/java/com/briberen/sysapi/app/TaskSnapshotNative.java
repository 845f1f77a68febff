/*
 * Stand-in for the vendor system-API SDK's wrapper of a task snapshot (the type that
 * ITaskStackListenerR.onTaskSnapshotChanged hands on); the stand-in device takes no snapshots.
 */
package com.briberen.sysapi.app;

public class TaskSnapshotNative {
}
