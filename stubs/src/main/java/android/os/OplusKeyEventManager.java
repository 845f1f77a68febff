/*
 * Stand-in for the vendor framework's key-event interceptor manager: keeps, in this process, the
 * observers registered per caller with the keys they intercept. The stand-in device delivers a key
 * through dispatchKeyEvent (the host, e.g. a test, presses it): each observer whose map holds the key
 * gets it.
 */
package android.os;

import android.content.Context;
import android.view.KeyEvent;

import java.util.HashMap;
import java.util.Map;

public class OplusKeyEventManager {

    public interface OnKeyEventObserver {
        void onKeyEvent(KeyEvent event);
    }

    private static final OplusKeyEventManager INSTANCE = new OplusKeyEventManager();
    private final Map<String, OnKeyEventObserver> mObservers = new HashMap<>();
    private final Map<String, Map<Integer, Integer>> mKeys = new HashMap<>();

    public static OplusKeyEventManager getInstance() {
        return INSTANCE;
    }

    public synchronized boolean registerKeyEventInterceptor(Context context, String caller,
            OnKeyEventObserver observer, Map<Integer, Integer> keys) {
        if (caller == null || observer == null || keys == null || keys.isEmpty()) {
            return false;
        }
        mObservers.put(caller, observer);
        mKeys.put(caller, new HashMap<>(keys));
        return true;
    }

    public synchronized boolean unregisterKeyEventInterceptor(Context context, String caller,
            OnKeyEventObserver observer) {
        if (observer == null || mObservers.get(caller) != observer) {
            return false;
        }
        mObservers.remove(caller);
        mKeys.remove(caller);
        return true;
    }

    /** The device side: hands the key to every observer that intercepts it; true if one did. */
    public boolean dispatchKeyEvent(KeyEvent event) {
        Map<String, OnKeyEventObserver> observers;
        synchronized (this) {
            observers = new HashMap<>();
            for (Map.Entry<String, Map<Integer, Integer>> entry : mKeys.entrySet()) {
                if (entry.getValue().containsKey(event.getKeyCode())) {
                    observers.put(entry.getKey(), mObservers.get(entry.getKey()));
                }
            }
        }
        for (OnKeyEventObserver observer : observers.values()) {
            observer.onKeyEvent(event);
        }
        return !observers.isEmpty();
    }
}
