/*
 * Holds fixed groups of call cause codes as strings, one public list per category, so that other
 * code can test membership with contains. Nothing here computes anything; the lists are built once
 * when the class loads. The groups overlap, so one code can match several categories: "3", for
 * example, is in five lists, namely generalCauses, voiceChannelCauses, allFailureCauses,
 * qualityCauses and radioCauses.
 */
package com.oplus.postmanservice.network.detect.call;

import java.util.Arrays;
import java.util.List;

public class CallCauseList {
    /**
     * The entries are strings, so a lookup must use the code's decimal text: contains("18")
     * matches, while contains with an Integer 18 never does. Arrays.asList gives a fixed-size
     * list, so add or remove throws UnsupportedOperationException.
     */
    public static final List generalCauses = Arrays.asList("1", "2", "3",
            "4", "5", "6", "8", "18", "20", "23", "25", "27", "34", "38",
            "41", "42", "43", "44", "47", "50", "58", "65", "66", "79", "81",
            "88", "95", "98", "101", "102", "103", "111", "121", "131", "243",
            "331", "332", "333", "334", "335", "336", "337", "339", "340",
            "341", "351", "352", "353", "354", "363", "364", "373", "404",
            "1503", "1504", "1507", "1510", "1512", "1613");

    public static final List mobileDataCauses = Arrays.asList("474", "485",
            "497", "516");

    public static final List networkAccessCauses = Arrays.asList("401",
            "402", "1500", "1513");

    public static final List registrationCauses = Arrays.asList("471", "472",
            "473");

    public static final List simCardCauses = Arrays.asList("17", "19", "21",
            "28", "31", "338", "361", "399", "1014");

    public static final List handoverCauses = Arrays.asList("425", "469");

    /**
     * Both entries also appear in generalCauses and qualityCauses, so being in this list does not
     * make a code exclusive to this category.
     */
    public static final List voiceChannelCauses = Arrays.asList("3", "4");

    /**
     * Of these entries, "0" appears only here and in allFailureCauses.
     */
    public static final List dropCauses = Arrays.asList("0", "1", "2");

    public static final List setupCauses = Arrays.asList("27", "34", "36",
            "38", "41", "42", "44", "47", "58", "63", "88", "96", "102", "113",
            "117", "127", "251", "252", "255", "258", "259", "260", "1006");

    public static final List releaseCauses = Arrays.asList("5", "9", "12");

    public static final List timeoutCauses = Arrays.asList("18", "23", "36");

    public static final List authenticationCauses = Arrays.asList("111", "250");

    public static final List smsCauses = Arrays.asList("7", "31");

    /**
     * Being in another list does not imply being in this one: "17" is in simCardCauses but not
     * here.
     */
    public static final List allFailureCauses = Arrays.asList("0", "1", "2",
            "3", "4", "5", "6", "8", "18", "20", "23", "25", "27", "34", "38",
            "41", "42", "43", "44", "47", "50", "58", "65", "66", "79", "81",
            "88", "95", "98", "101", "102", "103", "111", "127", "403",
            "404", "406", "408", "410", "480", "481", "482", "483", "484",
            "491", "500", "501", "502", "503", "504", "513", "580", "604",
            "606", "1002", "1003",  "1004", "1005");

    public static final List networkRejectCauses = Arrays.asList("400",
            "413", "415", "488");

    /**
     * The first five entries match the first five of simCardCauses, and subscriptionCauses holds
     * "19", "21" and "28" from both.
     */
    public static final List simErrorCauses = Arrays.asList("17", "19", "21",
            "28", "31", "486", "487", "600", "603");

    public static final List qualityCauses = Arrays.asList("1", "2", "3", "4",
            "8", "20", "22", "27", "34", "38", "41", "42", "44", "47", "50",
            "55", "57", "58", "63", "79", "81", "88", "95", "96", "98",
            "111", "127");

    public static final List mobilityCauses = Arrays.asList("2", "50", "53",
            "54", "55", "56", "57", "60", "63", "64", "100", "103", "104",
            "105", "106", "107", "109", "110", "113", "114", "153", "154",
            "155", "156", "157", "163", "401", "402", "404", "802", "803",
            "805", "806", "808", "809", "810");

    public static final List radioCauses = Arrays.asList("2", "3", "7", "9",
            "10", "13", "15", "17", "111", "127");

    public static final List subscriptionCauses = Arrays.asList("19","21","28");
}
