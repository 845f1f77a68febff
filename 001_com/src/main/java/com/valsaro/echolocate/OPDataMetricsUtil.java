/*
 * Holds three static lookup tables that map int codes to a network type name, a float bandwidth
 * value and a modulation name.
 */
package com.valsaro.echolocate;

import java.util.HashMap;

public class OPDataMetricsUtil {
    /**
     * Built by double-brace initialization, which creates an anonymous HashMap subclass. The raw
     * field type makes get return Object, so callers must cast. Unlike the other two tables, this
     * field is not final. Codes -2 and -1 map to their own digits as text.
     */
    public static HashMap networkTypeNames = new HashMap<Integer,String>() {{
            put(-2, "-2");
            put(-1, "-1");
            put(0, "CDMA");
            put(1, "HDR");
            put(2, "GSM");
            put(3, "WCDMA");
            put(4, "LTE");
            put(5, "TDS");
            put(6, "NR5G");
        }
    };

    /**
     * For example, bandwidthValues.get(50) gives 10.0f, while a key that is not listed, such as
     * 60, gives null.
     */
    final public static  HashMap bandwidthValues = new HashMap<Integer,Float>() {{
            put(-2,(float) -2);
            put(-1,(float) -1);
            put(6,(float) 1.4);
            put(15,(float) 3);
            put(25,(float) 5);
            put(50,(float) 10);
            put(75,(float) 15);
            put(100,(float) 20);
            put(125,(float) 25);
            put(150,(float) 30);
            put(175,(float) 40);
            put(200,(float) 50);
            put(225,(float) 60);
            put(250,(float) 70);
            put(275,(float) 80);
            put(300,(float) 90);
            put(325,(float) 100);
            put(350,(float) 200);
            put(375,(float) 400);
        }
    };

    public static final HashMap modulationNames = new HashMap<Integer,String>() {{
            put(-2, "-2");
            put(-1, "-1");
            put(0, "BPSK");
            put(1, "QPSK");
            put(2, "16QAM");
            put(3, "64QAM");
            put(4, "256QAM");
            put(5, "1024QAM");
        }
    };
}
