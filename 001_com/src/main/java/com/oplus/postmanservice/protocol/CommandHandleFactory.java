/*
 * Resolves a command name to an IBaseCmdHandler by reflection. The snake_case name becomes a class
 * name in this package, and that class is created through its public no-argument constructor. The
 * instance is cached per command string, so later lookups reuse it.
 */
package com.oplus.postmanservice.protocol;

import com.oplus.postmanservice.common.utils.Log;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class CommandHandleFactory {
    private static final String TAG = "ServerHello";
    private static final String COMMAND_CLASS_PREFIX = "com.oplus.postmanservice.protocol.";
    private static final Map<String, IBaseCmdHandler> sCommandHandleMap = new HashMap<>();

    public static IBaseCmdHandler getCommandHandle(String command) {
        // Only successful lookups are cached. A name with no matching class, no public no-arg
        // constructor, or a class that is not an IBaseCmdHandler yields null and is looked up
        // again on every call.
        IBaseCmdHandler commandHandle = sCommandHandleMap.get(command);
        if (commandHandle == null) {
            try {
                Class<?> clazz = Class.forName(COMMAND_CLASS_PREFIX + transForm(command));
                Constructor<?> constructor = clazz.getConstructor();
                commandHandle = (IBaseCmdHandler) constructor.newInstance();
            } catch (Exception e) {
                Log.d(TAG, "exception e:" + e.getMessage());
            }

            if (commandHandle != null) {
                sCommandHandleMap.put(command, commandHandle);
            }
        }
        return commandHandle;
    }

    /**
     * Example: "heart_beat" first becomes "Heart_beat", then "_b" is replaced by "B", giving
     * "HeartBeat". An empty string throws at substring.
     */
    public static String transForm(String original) {
        String result = original;
        String firstleter = result.substring(0, 1);
        result = result.replaceFirst(firstleter, firstleter.toUpperCase(Locale.ENGLISH));
        while (result.contains("_")) {
            int index = result.indexOf("_");
            String letter = result.substring(index + 1, index + 2);
            result = result.replaceFirst("_" + letter, letter.toUpperCase(Locale.ENGLISH));
        }
        return result;
    }
}
