/*
 * Performs the same reflective lookup as for command handlers, but for IDetectRepairCommandHandler
 * and with its own cache. The snake_case command becomes a class name in this package, its public
 * no-argument constructor is called once, and the instance is kept for that command string.
 */
package com.oplus.postmanservice.protocol;

import com.oplus.postmanservice.common.utils.Log;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class DetectRepairHandleFactory {
    private static final String TAG = "DetectRepairHandleFactory";
    private static final String COMMAND_CLASS_PREFIX = "com.oplus.postmanservice.protocol.";
    private static final Map<String, IDetectRepairCommandHandler> sCommandHandleMap = new HashMap<>();

    public static IDetectRepairCommandHandler getCommandHandle(String command) {
        // Failures are logged and not cached, so a missing or mismatched class returns null each
        // time and is looked up again.
        IDetectRepairCommandHandler commandHandle = sCommandHandleMap.get(command);
        if (commandHandle == null) {
            try {
                Class<?> clazz = Class.forName(COMMAND_CLASS_PREFIX + transForm(command));
                Constructor<?> constructor = clazz.getConstructor();
                commandHandle = (IDetectRepairCommandHandler) constructor.newInstance();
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
     * Example: "mobile_check_menu" becomes "Mobile_check_menu", then "MobileCheck_menu", then
     * "MobileCheckMenu". Each pass upper-cases the letter after the first underscore and drops the
     * underscore.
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
