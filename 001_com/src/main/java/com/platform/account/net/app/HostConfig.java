/*
 * Holds a map of host strings keyed by environment label, plus a start and end time, and resolves
 * a host by case-insensitive substring match on the keys. If no key matches, it falls back to the
 * entry stored under a default key.
 */
package com.platform.account.net.app;

import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class HostConfig
{
    public final Map<String, String> hosts = new ConcurrentHashMap<String, String>();
    public long startTime;
    public long endTime;

    public HostConfig(Map<String, String> host, long startTime, long endTime) {
        // Copies the entries into a ConcurrentHashMap, which rejects null keys and values, so a
        // null entry throws NullPointerException here.
        this.hosts.putAll(host);
        this.startTime = startTime;
        this.endTime = endTime;
    }



    public String getDefaultHost(){
        return hosts.get("default");
    }


    public String getHostByKey(String envKey){
        return findHost(envKey, "default");
    }

    /**
     * Returns the host whose key contains the given key (case-insensitive),
     * or the host stored under defaultKey if none matches.
     */
    public String findHost(String key, String defaultKey){
        for (Map.Entry<String, String> entry : hosts.entrySet()) {
            // Iteration order is unspecified, so when several keys contain the search key, any one
            // may be returned; an empty key matches the first entry seen.
            if (entry.getKey().toUpperCase(Locale.ROOT).contains(key.toUpperCase(Locale.ROOT))) {
                return entry.getValue();
            }
        }
        return hosts.get(defaultKey);
    }

    public long getEndTime() {
        return endTime;
    }

    public long getStartTime() {
        return startTime;
    }
}
