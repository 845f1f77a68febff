package com.oplus.postmanservice.updater.loader;

/**
 * Loads classes of the detection plug-in. The plug-in runs in the app's own class loader, so a
 * class is looked up there.
 */
public final class ClassLoadHelper {

    private ClassLoadHelper() {
    }

    public static Class<?> loadClass(String className) throws ClassNotFoundException {
        return Class.forName(className, true, ClassLoadHelper.class.getClassLoader());
    }
}
