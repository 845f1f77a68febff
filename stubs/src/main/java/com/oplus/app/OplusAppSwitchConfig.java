/*
 * Stand-in for the vendor's app-switch observer config: which packages (or activities) an observer
 * hears about, by type.
 */
package com.oplus.app;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OplusAppSwitchConfig {
    final Map<Integer, List<String>> configs = new HashMap<>();

    public void addAppConfig(int type, List<String> names) {
        configs.computeIfAbsent(type, key -> new ArrayList<>()).addAll(names);
    }
}
