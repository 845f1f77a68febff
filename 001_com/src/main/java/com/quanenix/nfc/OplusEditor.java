/*
 * Wraps one object, or a class whose instance it can build, and reaches its constructors, fields
 * and methods through reflection with access checks turned off. One order of use is to construct
 * with a class, look up a constructor, then call initTarget once; the other is to construct with
 * an existing object. Field and method calls then act on the runtime class of target. Many
 * failures are logged under tag and answered with null, while some constructor failures throw a
 * RuntimeException.
 */
package com.quanenix.nfc;

import android.util.Log;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.stream.Stream;

public class OplusEditor<T> {
    public final String tag;
    public Object target;
    public Class targetClass;

    public OplusEditor(Object target) {
        // target.getClass() needs a non-null target, and targetClass is taken from the object's
        // runtime class, not from a declared type.
        this(target.getClass());
        this.target = target;
    }

    public OplusEditor(Class clz) {
        targetClass = clz;
        // For a class Foo the tag is "Nfc-Foo", and every log line from this editor uses it.
        tag = "Nfc-" + targetClass.getSimpleName();
    }

    public static Class[] newClassArray(int size) {
        return new Class[size];
    }

    public Object getTarget() {
        return target;
    }

    public Constructor getConstructor(Class... clz) {
       Constructor constru = null;

       try {
           // Class.getConstructor finds only public constructors and needs the exact parameter
           // types, for example int.class for an int parameter.
           constru = targetClass.getConstructor(clz);
           constru.setAccessible(true);
           return constru;
       } catch (SecurityException
                | NoSuchMethodException
                | IllegalArgumentException e) {
           e.printStackTrace();
           Log.d(tag, "callConstructor failed");
           // A missing constructor surfaces as an unchecked exception, whereas the
           // ClassCastException branch below returns null.
           throw new RuntimeException("Constructor call failed");
       } catch (ClassCastException e) {
           Log.d(tag, "type conversion failed");
       }

       return null;
    }

    public Object callConstructor(Constructor constru, Object... args) {
       Object result = null;

       try {
           constru.setAccessible(true);
           // An exception thrown inside the constructor arrives as InvocationTargetException and
           // gives null, as does InstantiationException for an abstract class.
           result = constru.newInstance(args);
           return result;
       } catch (SecurityException
                | IllegalArgumentException
                | IllegalAccessException e) {
           e.printStackTrace();
           Log.d(tag, "callConstructor failed");
           throw new RuntimeException("Constructor call failed");
       } catch (ClassCastException e) {
           Log.d(tag, "type conversion failed");
       } catch (InstantiationException e) {
           e.printStackTrace();
       } catch (InvocationTargetException e) {
           e.printStackTrace();
       }
       return null;
    }


    public Object initTarget(Constructor constru, Object... args) {
        // Only the first successful call sets target. If callConstructor returned null, target
        // stays null and a later call can try again.
        if (null != target) {
            Log.d(tag, "target already initialized, callConstructor failed");
            return null;
        }
        target = callConstructor(constru, args);
        return target;
    }

    public void setTargetField(String fieldName, Object value) {

        if (null == target) {
            Log.d(tag, "target is null, setTargetField failed");
            return;
        }

        try {
            // getDeclaredField sees only fields declared on target's own runtime class. An
            // inherited field therefore gives NoSuchFieldException, which is only logged.
            Field targetField = target.getClass().getDeclaredField(fieldName);
            targetField.setAccessible(true);
            targetField.set(target, value);
        } catch (NoSuchFieldException
                | SecurityException
                | IllegalArgumentException
                | IllegalAccessException e) {
            Log.d(tag, "getTargetField failed");
        } catch (ClassCastException e) {
            Log.d(tag, "type conversion failed");
        }

    }

    public Object getTargetField(String fieldName) {
        if (null == target) {
            Log.d(tag, "target is null, getTargetField failed");
            return null;
        }

        try {
            Field targetField = target.getClass().getDeclaredField(fieldName);
            targetField.setAccessible(true);
             return targetField.get(target);
        } catch (NoSuchFieldException
                | SecurityException
                | IllegalArgumentException
                | IllegalAccessException e) {
            e.printStackTrace();
            Log.d(tag, "getTargetField failed");
        } catch (ClassCastException e) {
            Log.d(tag, "type conversion failed");
        }
        return null;

    }

    public Object callTargetMethod(String methodName, Object... args) {
        if (null == target) {
            Log.d(tag, "target is null, callTargetMethod failed");
            return null;
        }

        try {

         // Each argument's class becomes a parameter type, with wrapper classes turned into
         // primitives, so args (3, "a") look up (int, String). A null argument fails on getClass,
         // and a method that takes Integer or Object will not match.
         Class[] allparam = Stream.of(args).map(param -> resolveType(param)).toArray(size -> newClassArray(size));

           Method targetMethod = target.getClass().getDeclaredMethod(methodName, allparam);
            targetMethod.setAccessible(true);
            // A void method returns null, the same value a failure returns, so null alone cannot
            // tell the two cases apart.
            return targetMethod.invoke(target, args);
        } catch (NoSuchMethodException
                | SecurityException
                | IllegalArgumentException
                | IllegalAccessException e) {
            Log.d(tag, "callTargetMethod failed");
        } catch (ClassCastException e) {
            Log.d(tag, "type conversion failed");
        } catch (InvocationTargetException ie) {
            ie.printStackTrace();
            Log.d(tag, "callTargetMethodNoException failed");
        }

        return null;
    }

    /**
     * Maps each of the eight primitive wrapper types to its primitive class and any other object
     * to its own class.
     */
    public final Class toPrimitiveClass(Object obj) {
       if (obj instanceof Integer) { return int.class; }
       else if (obj instanceof Long) { return long.class; }
       else if (obj instanceof Boolean) { return boolean.class; }
       else if (obj instanceof Float) { return float.class; }
       else if (obj instanceof Double) { return double.class; }
       else if (obj instanceof Byte) { return byte.class; } 
       else if (obj instanceof Short) { return short.class; } else if (obj instanceof Character) { return char.class; } else if (obj instanceof Void) { return void.class; } else return obj.getClass();
    }
    /**
     * callTargetMethod uses this to build parameter types, so changing it changes which overloads
     * are found.
     */
    public final Class resolveType(Object obj) {
       // 基本类型包装类转 primitive 类型
         return toPrimitiveClass(obj);
    }
}
