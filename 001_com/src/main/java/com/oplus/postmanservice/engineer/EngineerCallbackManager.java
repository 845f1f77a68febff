/*
 * Keeps one process-wide list of engineer result listeners and passes each result to all of them
 * in registration order. Registering a listener already in the list does nothing, and removing one
 * that is absent does nothing.
 */
package com.oplus.postmanservice.engineer;

import android.util.Log;

import java.util.concurrent.CopyOnWriteArrayList;

public class EngineerCallbackManager {
    private static final String TAG = "EngineerCallbackManager";
    /**
     * Copy-on-write list, so dispatch iterates a snapshot and a listener may register or
     * unregister during a callback without a ConcurrentModificationException.
     */
    public final CopyOnWriteArrayList listeners = new CopyOnWriteArrayList();
    public static volatile EngineerCallbackManager instance;

    public static synchronized EngineerCallbackManager getInstance() {
        if (instance == null) {
            synchronized (EngineerCallbackManager.class) {
                if (instance == null) {
                    instance = new EngineerCallbackManager();
                }
            }
        }
        return instance;
    }

    public void dispatchResult(String dataSource, String diagnosisId, String result) {
        for (IEngineerResultListener listener : (CopyOnWriteArrayList<IEngineerResultListener>) listeners) {
            try {
                listener.onResult(dataSource, diagnosisId, result);
            } catch (Exception e) {
                Log.w(TAG, "exception happened in " + dataSource);
            }
        }
    }

    public void registerListener(IEngineerResultListener listener) {
        if (!listeners.contains(listener)) {
            Log.d(TAG, "register for " + listener);
            listeners.add(listener);
        }
    }

    public void unregisterListener(IEngineerResultListener listener) {
        Log.d(TAG, "unregister for " + listener);
        listeners.remove(listener);
    }
}
