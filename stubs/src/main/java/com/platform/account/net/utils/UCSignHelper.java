package com.platform.account.net.utils;

import com.platform.account.net.netrequest.annotation.NoSign;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Map;
import java.util.TreeMap;

/**
 * Stand-in (account SDK network layer): the text a request is signed over: its non-null fields
 * (up the class chain, @NoSign and static ones left out) as "name=value" sorted by name, joined by "&".
 */
public final class UCSignHelper {
    private UCSignHelper() {
    }

    public static String buildSignString(Object request) {
        Map<String, String> values = new TreeMap<>();
        for (Class<?> type = request.getClass(); type != null && type != Object.class; type = type.getSuperclass()) {
            for (Field field : type.getDeclaredFields()) {
                if (field.isAnnotationPresent(NoSign.class) || Modifier.isStatic(field.getModifiers())) {
                    continue;
                }
                try {
                    field.setAccessible(true);
                    Object value = field.get(request);
                    if (value != null) {
                        values.put(field.getName(), String.valueOf(value));
                    }
                } catch (IllegalAccessException e) {
                    // an unreadable field is not signed
                }
            }
        }
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> entry : values.entrySet()) {
            if (text.length() > 0) {
                text.append('&');
            }
            text.append(entry.getKey()).append('=').append(entry.getValue());
        }
        return text.toString();
    }
}
