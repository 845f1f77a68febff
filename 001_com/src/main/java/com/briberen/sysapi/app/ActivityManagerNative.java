/*
 * Holds two shared static raw maps, one plain HashMap and one ConcurrentHashMap, plus abstract
 * binder stub bases that subclasses complete by implementing the observer callbacks.
 */
package com.briberen.sysapi.app;

import android.app.IProcessObserver;
import android.content.pm.IPackageDataObserver;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ActivityManagerNative {

    public static final Map registry = new HashMap<>();
    public static final Map concurrentRegistry = new ConcurrentHashMap<>();


    public static abstract class PackageDataObserver extends IPackageDataObserver.Stub {

    }

    public static abstract class ProcessObserver extends IProcessObserver.Stub {

    }
}
