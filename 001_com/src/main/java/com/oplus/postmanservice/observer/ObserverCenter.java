/*
 * Registry that maps an observable class to the set of observers attached to it and delivers
 * status objects to them. A class is registered only if it implements Observable. registerObserver
 * registers the class on demand, and notifyObservers finds observers by the exact runtime class of
 * the object it is given.
 */
package com.oplus.postmanservice.observer;

import com.oplus.postmanservice.common.utils.Log;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class ObserverCenter {

    private static final String TAG = "ObserverCenter";

    /**
     * Keys are exact classes; an observer registered under a superclass is not found for a
     * subclass instance.
     */
    private final Map<Class<?>, Set<Observer>> mObservableMap;
    private static ObserverCenter sObserverCenter;

    /**
     * Lazily creates the shared instance; the public constructor still allows separate registries.
     */
    public static ObserverCenter getInstance() {
        if (sObserverCenter == null) {
            sObserverCenter = new ObserverCenter();
        }
        return sObserverCenter;
    }

    public ObserverCenter() {
        mObservableMap = new HashMap<>();
    }

    /**
     * Duplicate registrations and classes that do not implement Observable are ignored, leaving
     * the map unchanged.
     */
    public void registerObservable(Class<?> clz) {
        if (mObservableMap.containsKey(clz)) {
            return;
        }
        if (!Observable.class.isAssignableFrom(clz)) {
            return;
        }
        // A HashSet stores an observer added twice only once.
        Set<Observer> observers = new HashSet<Observer>();
        mObservableMap.put(clz, observers);

    }

    public void removeObservable(Class<?> clz) {
        mObservableMap.remove(clz);
    }

    /**
     * Precondition: clz must implement Observable. Otherwise nothing is registered, get returns
     * null and add throws a NullPointerException.
     */
    public void registerObserver(Class<?> clz, Observer observer) {
        if (!mObservableMap.containsKey(clz)) {
            registerObservable(clz);
        }
        mObservableMap.get(clz).add(observer);
    }

    /**
     * Unknown classes and absent observers are ignored.
     */
    public void removeObserver(Class<?> clz, Observer observer) {
        if (mObservableMap.containsKey(clz)) {
            mObservableMap.get(clz).remove(observer);
        }
    }

    public void notifyObservers(Observable observable, Object status) {
        // Lookup uses getClass(), so notifying with an instance of an unregistered class does
        // nothing.
        if (mObservableMap.containsKey(observable.getClass())) {
            Set<Observer> observers = mObservableMap.get(observable.getClass());
            if (null == observers) {
                Log.w(TAG, "observer null");
                return;
            }
            // Observers are called in HashSet order, which is not defined.
            for (Observer observer : observers) {
                observer.update(status);
            }
        }
    }
}
