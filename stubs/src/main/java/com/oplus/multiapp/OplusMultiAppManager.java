/*
 * Stand-in for the vendor's multi-app (app clone) manager: the clone space of this stand-in device
 * is a list in memory. setMultiAppStatus(pkg, 1) clones an app and 0 removes its clone; a clone's
 * alias is its package name. Each clone has an access mode, 0 (the default) or another value that
 * the multi-app settings set.
 */
package com.oplus.multiapp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OplusMultiAppManager {
    private static final OplusMultiAppManager INSTANCE = new OplusMultiAppManager();

    private final List<String> clones = new ArrayList<>();
    private final Map<String, Integer> accessModes = new HashMap<>();

    public static OplusMultiAppManager getInstance() {
        return INSTANCE;
    }

    /** The cloned packages (type 0: all). */
    public synchronized List<String> getMultiAppList(int type) {
        return new ArrayList<>(clones);
    }

    public synchronized void setMultiAppStatus(String pkg, int status) {
        clones.remove(pkg);
        if (status == 1) {
            clones.add(pkg);
        }
    }

    public String getMultiAppAlias(String pkg) {
        return pkg;
    }

    public synchronized int getMultiAppAccessMode(String pkg) {
        return accessModes.getOrDefault(pkg, 0);
    }

    public synchronized void setMultiAppAccessMode(String pkg, int mode) {
        accessModes.put(pkg, mode);
    }
}
