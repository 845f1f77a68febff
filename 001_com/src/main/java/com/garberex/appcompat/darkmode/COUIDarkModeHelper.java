/*
 * Keeps three float settings (dialogBgMaxL, backgroundMaxL, foregroundMinL) in sync with
 * Settings.Global and passes each change on to registered observers. Each of the three
 * ContentObserver subclasses reacts to a change by re-reading its own key, storing the value
 * through a static setter, and then calling the matching static dispatch method. That dispatch
 * method runs the notify method over the shared observers list. The field is written before
 * observers are called, so a callback that reads it sees the new value. Holder supplies one shared
 * instance.
 */
package com.garberex.appcompat.darkmode;

import android.content.Context;
import android.database.ContentObserver;
import android.provider.Settings;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class COUIDarkModeHelper {
    /**
     * -1 means no value has been read yet; onChange also stores -1 when the key is missing or does
     * not parse as a float.
     */
    public float dialogBgMaxL = -1.f;
    public float backgroundMaxL = -1.f;
    public float foregroundMinL = -1.f;
    /**
     * Raw list: each notify method casts every element to ICOUIDarkColorObserver, so adding any
     * other type throws ClassCastException during dispatch.
     */
    public List observers = new ArrayList();

    public interface ICOUIDarkColorObserver {
        void onDialogBgChanged();

        void onForegroundChanged();

        void onBackgroundChanged();
    }

    /**
     * Every callback body is empty, so a subclass overrides only the events it cares about.
     */
    public abstract static class COUIDarkColorObserver implements ICOUIDarkColorObserver {
        @Override
        public void onDialogBgChanged() {

        }

        @Override
        public void onForegroundChanged() {

        }

        @Override
        public void onBackgroundChanged() {

        }
    }

    public static class Holder {
        /**
         * Created once, when Holder is first initialized, and shared by every caller that reads
         * it.
         */
        public static COUIDarkModeHelper instance = new COUIDarkModeHelper();
    }

    /**
     * These static setter and dispatch pairs take the helper explicitly and are what the nested
     * observers call; each setter returns the value it stored.
     */
    public static float setDialogBgMaxL(COUIDarkModeHelper helper, float value) {
        helper.dialogBgMaxL = value;
        return value;
    }

    public static void dispatchDialogBgChanged(COUIDarkModeHelper helper) {
        helper.notifyDialogBgChanged();
    }

    public static float setBackgroundMaxL(COUIDarkModeHelper helper, float value) {
        helper.backgroundMaxL = value;
        return value;
    }

    public static void dispatchBackgroundChanged(COUIDarkModeHelper helper) {
        helper.notifyBackgroundChanged();
    }

    public static float setForegroundMinL(COUIDarkModeHelper helper, float value) {
        helper.foregroundMinL = value;
        return value;
    }

    public static void dispatchForegroundChanged(COUIDarkModeHelper helper) {
        helper.notifyForegroundChanged();
    }

    public final void notifyDialogBgChanged() {
        // An empty list returns at once; otherwise each observer is called in the order it was
        // added. Adding or removing observers from inside a callback makes the ArrayList iterator
        // throw ConcurrentModificationException.
        if (this.observers == null || this.observers.size() == 0) {
            return;
        }
        Iterator iterator = this.observers.iterator();
        while (iterator.hasNext()) {
            ((ICOUIDarkColorObserver) iterator.next()).onDialogBgChanged();
        }
    }

    public final void notifyForegroundChanged() {
        if (this.observers == null || this.observers.size() == 0) {
            return;
        }
        Iterator iterator = this.observers.iterator();
        while (iterator.hasNext()) {
            ((ICOUIDarkColorObserver) iterator.next()).onForegroundChanged();
        }
    }

    public final void notifyBackgroundChanged() {
        if (this.observers == null || this.observers.size() == 0) {
            return;
        }
        Iterator iterator = this.observers.iterator();
        while (iterator.hasNext()) {
            ((ICOUIDarkColorObserver) iterator.next()).onBackgroundChanged();
        }
    }

    /**
     * context and helper must be assigned before registration, because onChange dereferences both.
     */
    static class DialogBgMaxLObserver extends ContentObserver {
        public Context context;
        public COUIDarkModeHelper helper;

        /**
         * A null Handler means onChange runs on whatever thread delivers the notification, not on
         * a given looper.
         */
        protected DialogBgMaxLObserver() {
            super(null);
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            COUIDarkModeHelper.setDialogBgMaxL(this.helper, Settings.Global.getFloat(this.context.getContentResolver(), "DarkMode_DialogBgMaxL", -1.0f));
            COUIDarkModeHelper.dispatchDialogBgChanged(this.helper);
        }
    }

    static class BackgroundMaxLObserver extends ContentObserver {
        public Context context;
        public COUIDarkModeHelper helper;

        protected BackgroundMaxLObserver() {
            super(null);
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            COUIDarkModeHelper.setBackgroundMaxL(this.helper, Settings.Global.getFloat(this.context.getContentResolver(), "DarkMode_BackgroundMaxL", -1.0f));
            COUIDarkModeHelper.dispatchBackgroundChanged(this.helper);
        }
    }

    static class ForegroundMinLObserver extends ContentObserver {
        public Context context;
        public COUIDarkModeHelper helper;

        protected ForegroundMinLObserver() {
            super(null);
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            COUIDarkModeHelper.setForegroundMinL(this.helper, Settings.Global.getFloat(this.context.getContentResolver(), "DarkMode_ForegroundMinL", -1.0f));
            COUIDarkModeHelper.dispatchForegroundChanged(this.helper);
        }
    }
}
