/*
 * Keeps one shared registry that maps each observable class to a set of Observer callbacks,
 * reached through the instance that getInstance creates on first use. Subjects are keyed by Class,
 * not by object, so every instance of a class reaches the same observers, and notifyObservers
 * looks up the caller's exact runtime class, so a subclass instance does not reach observers
 * registered for its parent. registerObserver registers the class on demand, so observers can be
 * bound before the subject registers itself. Removal works for one observer or for a whole class.
 */
package com.oplus.postmanservice.common.observer;

import com.oplus.postmanservice.common.utils.Log;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * 观察者模式集中管理器. 使用方法：
 * 1.对于想要成为被观察者的类，将其声明为“implements Observable”.
 * 2.需要被观察者实现，建议尽早注册，通常可直接在onCreate中实现
 * 3.观察者需要注册时可实现接口Observer，并在update中实现相关逻辑
 */
public class ObserverCenter {

    private static final String TAG = "ObserverCenter";

    // ObserverCenter是单例类，通过getInstance方法获得唯一的实例对象，并将其设置为私有属性
    private static ObserverCenter sObserverCenter = null;

    // 用Map来存储所有被观察者对象及其相关联的观察者列表
    private final Map<Class<?>, Set<Observer>> mObservableMap = new HashMap<>();

    /**
     * 单例类，获取唯一对象实例.
     * @return 实例对象
     */

    public static ObserverCenter getInstance() {
        // The instance is created lazily on the first call and reused afterwards.
        if (sObserverCenter == null) {
            sObserverCenter = new ObserverCenter();
        }
        return sObserverCenter;
    }

    /**
     * 广播通知
     * @param observable 被观察者
     * @param arg 给观察者传的参数
     */
    public void notifyObservers(Observable observable, Object arg) {
        // A subject whose class was never registered is ignored, so no observer runs.
        if (mObservableMap.containsKey(observable.getClass())) {
            Set<Observer> observer = mObservableMap.get(observable.getClass());
            if (observer == null) {
                Log.w(TAG, "observer null");
                return;
            }
            // Observers run on a copy of the set, so an update callback can add or remove
            // observers without disturbing this loop.
            for (Observer obr : new HashSet<>(observer)) {
                obr.update(arg);
            }
        }

    }

    /**
     * 注册观察对象
     * @param observable 被观察这
     */
    public void registerObservable(Class<?> observable) {
        // 如果已经注册过该observable，则直接返回即可
        if (mObservableMap.containsKey(observable)) {
            return;
        }
        // 只有继承自Observable的类才能成为被观察者
        if (!Observable.class.isAssignableFrom(observable)) {
            return;
        }
        // 给该observable创建一个关联的观察者Set并将其存入Map中
        Set<Observer> observers = new HashSet<>();
        mObservableMap.put(observable, observers);
    }

    /**
     * 注册使用观察者
     * @param observable 被观察者
     * @param observer 观察者实例
     */
    public void registerObserver(Class<?> observable, Observer observer) {
        if (!mObservableMap.containsKey(observable)) {
            registerObservable(observable);
        }
        // 将该observer与其关联的observable对象进行绑定
        mObservableMap.get(observable).add(observer);
    }

    /**
     * 注销观察对象
     * @param observable 被观察者
     */
    public void removeObservable(Class<?> observable) {
        // Drops the class together with all of its observers; a later registerObserver starts from
        // an empty set.
        mObservableMap.remove(observable);
    }

    /**
     * 注销观察者
     * @param observable 被观察者
     * @param observer 观察者
     */
    public void removeObserver(Class<?> observable, Observer observer) {
        // Unknown classes are a no-op.
        if (mObservableMap.containsKey(observable)) {
            mObservableMap.get(observable).remove(observer);
        }
    }


}
