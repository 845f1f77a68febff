/*
 * Stand-in for the vendor framework's com.oplus.cust.OplusCfgFilePolicy: finds a configuration file
 * on the customisation partitions, the one with the highest priority first.
 */
package com.oplus.cust;

import java.io.File;

public class OplusCfgFilePolicy {
    private static final String[] PARTITIONS = {"/my_product", "/my_region", "/odm", "/vendor", "/system"};

    /**
     * The first existing file dir/name under the partitions in priority order, or null when none
     * has it. type (the configuration class) is not used by this stand-in.
     */
    public static File getCfgTopPriorityFile(String name, String dir, int type) {
        for (String partition : PARTITIONS) {
            File file = new File(partition + dir, name);
            if (file.isFile()) {
                return file;
            }
        }
        return null;
    }
}
