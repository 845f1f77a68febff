package com.calnotec;

import android.content.Context;
import android.content.SharedPreferences;

import com.platform.usercenter.account.ams.interfaces.IAcTraceStorage;
import com.platform.usercenter.account.ams.trace.Chain;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in (account SDK): keeps the trace settings in shared preferences and the traced chains in
 * memory.
 */
public class AcTraceStorageImpl implements IAcTraceStorage {
    private final SharedPreferences preferences;
    private final Map<String, Chain> chains = new LinkedHashMap<>();

    public AcTraceStorageImpl(Context context) {
        preferences = context.getSharedPreferences("ac_trace_config", Context.MODE_PRIVATE);
    }

    @Override
    public void saveTraceConfig(String key, long configValue) {
        preferences.edit().putLong(key, configValue).apply();
    }

    @Override
    public long getTraceConfig(String key, long defaultValue) {
        return preferences.getLong(key, defaultValue);
    }

    @Override
    public void removeTraceConfig(String key) {
        preferences.edit().remove(key).apply();
    }

    @Override
    public synchronized void saveTraceChain(Chain chain) {
        chains.put(chain.chainId, chain);
    }

    @Override
    public synchronized void removeTraceChain(String chainId) {
        chains.remove(chainId);
    }

    @Override
    public synchronized void clearTraceChain() {
        chains.clear();
    }

    @Override
    public synchronized List getTraceChainAll() {
        return new ArrayList<>(chains.values());
    }
}
