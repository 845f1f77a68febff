/*
 * Holds the string keys, ids and small int indexes used to read the diagnosis-item config, name
 * result categories, look up values in event maps and format results. The class has no behaviour.
 * Each value only works if it matches the text used by whatever writes the config or the maps, so
 * changing one breaks lookups without any compile error.
 */
package com.oplus.postmanservice.diagnosisengine;

/**
 * This class defines some static string as the name key of data which packed into Map.
 */
public class PerformanceConstants {
    /**
     * Rule config file which defines the diagnosis items
     */
    public static final String DIAGNOSIS_CONF_DIAGNOSIS_ITEM_FILE = "performance_diagnosis_item_conf.xml";

    /**
     * ---------------------------------------------------------------------------------------------------------
     * Keywords must be maintained in {@link #DIAGNOSIS_CONF_DIAGNOSIS_ITEM_FILE} below
     * ---------------------------------------------------------------------------------------------------------
     */
    public static final String DIAGNOSIS_CONF_KEY_DIAGNOSIS_ITEM = "diagnosis-item";
    /**
     * These names are looked up in that config file, so each must match its text exactly,
     * including case.
     */
    public static final String DIAGNOSIS_CONF_KEY_TARGET_CLASS_NAME = "name";
    public static final String DIAGNOSIS_CONF_KEY_DIAGNOSIS_ID = "diagnosisId";
    public static final String DIAGNOSIS_CONF_KEY_STAMP_ID = "stampId";
    public static final String DIAGNOSIS_CONF_KEY_TIMES_THRESHOLD = "thresholdPerDay";
    public static final String DIAGNOSIS_CONF_KEY_DIAGNOSIS_RESULT = "diagnosis-result";
    public static final String DIAGNOSIS_CONF_KEY_DIAGNOSIS_REASON = "diagnosis-reason";

    /**
     * ---------------------------------------------------------------------------------------------------------
     * Reason Category Index
     * ---------------------------------------------------------------------------------------------------------
     */
    // packageName + label
    public static final int DIAGNOSIS_RESULT_TOP_REASON_PACKAGE_LABEL = 1;
    // {huge memory use|too many auto launchd app|...}
    public static final int DIAGNOSIS_RESULT_TOP_REASON_CATEGORY = 2;

    /**
     * ---------------------------------------------------------------------------------------------------------
     * Top reason for diagnosis result
     * ---------------------------------------------------------------------------------------------------------
     */

    /**
     * Damage app
     */
    public static final String ERROR_RESULT_KEY_DAMAGE_APP = "DamageApp";
    /**
     * Result keys are separate exact strings, so LowMemory and SpLowMemory are distinct and a
     * check for one does not match the other.
     */
    public static final String ERROR_RESULT_KEY_LOW_MEMORY = "LowMemory";
    public static final String ERROR_RESULT_KEY_LOW_STORAGE = "LowStorage";
    /**
     * Too many third party apps
     */
    public static final String ERROR_RESULT_KEY_THIRD_PARTY_APP = "tooManyThirdPartyApp";
    /**
     * Too many auto launched apps
     */
    public static final String ERROR_RESULT_KEY_AUTO_LAUNCH_APP = "tooManyAutoLaunch";
    /**
     * These keys line up with the isEnableZoomGesture and isBetaVersion event keys and with repair
     * keys 0204 and 0203 by name only; nothing in this class ties them together.
     */
    public static final String ERROR_RESULT_KEY_ZOOM_GESTURE = "ZoomGesture";
    public static final String ERROR_RESULT_KEY_BETA_VERSION = "BetaVersion";
    /**
     * 高温降频
     */
    public static final String ERROR_RESULT_KEY_HIGH_TEMP_REDUCE_FREQ = "CPUReduceTemp";
    /**
     * 其他原因导致的降频
     */
    public static final String ERROR_RESULT_KEY_OTHER_CAUSE_REDUCE_FREQ = "CPUReduce";
    /**
     * Unknown has no matching event map key in this class.
     */
    public static final String ERROR_RESULT_KEY_UNKNOWN = "Unknown";
    public static final String ERROR_RESULT_KEY_SP_LOW_MEMORY = "SpLowMemory";

    /**
     * ---------------------------------------------------------------------------------------------------------
     * Event map keys
     * ---------------------------------------------------------------------------------------------------------
     */
    public static final String EVENT_MAP_KEY_PACKAGE_LABEL = "packageLabel";
    /**
     * The same strings must be used where the event maps are filled, or a lookup here finds
     * nothing.
     */
    public static final String EVENT_MAP_KEY_STORAGE_AVAILABLE = "storageAvailable";
    public static final String EVENT_MAP_KEY_MEMORY_AVAILABLE = "memAvailable";
    public static final String EVENT_MAP_KEY_SKIN_TEMP = "skinTemp";
    public static final String EVENT_MAP_KEY_PACKAGE_MEMORY_USED = "maxMemoryUsedSize";
    public static final String EVENT_MAP_KEY_DAMAGE_APP = "hasInstalledDamageApp";
    /**
     * These two event keys have the same values as ERROR_RESULT_KEY_THIRD_PARTY_APP and
     * ERROR_RESULT_KEY_AUTO_LAUNCH_APP, so a string taken from either constant matches both.
     */
    public static final String EVENT_MAP_KEY_THIRD_PARTY_APP = "tooManyThirdPartyApp";
    public static final String EVENT_MAP_KEY_AUTO_LAUNCH_APP = "tooManyAutoLaunch";

    /**
     * Cpu default max frequency
     */
    public static final String EVENT_MAP_KEY_LITTLE_CPU_DEFAULT_MAX_FREQ = "cpuOriginalLittleClusterMaxFreq";
    /**
     * Default and reachable frequencies use one key per cluster (little, big and super-big). A
     * comparison for one cluster needs the matching pair, for example cpuOriginalBigClusterMaxFreq
     * with cpuBigClusterMaxFreq.
     */
    public static final String EVENT_MAP_KEY_BIG_CPU_DEFAULT_MAX_FREQ = "cpuOriginalBigClusterMaxFreq";
    public static final String EVENT_MAP_KEY_SUPER_BIG_CPU_DEFAULT_MAX_FREQ = "cpuOriginalSuperBigClusterMaxFreq";

    /**
     * Cpu current max reachable frequency
     */
    public static final String EVENT_MAP_KEY_LITTLE_CPU_REACHABLE_MAX_FREQ = "cpuLittleClusterMaxFreq";
    public static final String EVENT_MAP_KEY_BIG_CPU_REACHABLE_MAX_FREQ = "cpuBigClusterMaxFreq";
    public static final String EVENT_MAP_KEY_SUPER_BIG_CPU_REACHABLE_MAX_FREQ = "cpuSuperBigClusterMaxFreq";

    // is beta version or not
    public static final String EVENT_MAP_KEY_BETA_VERSION = "isBetaVersion";

    public static final String EVENT_MAP_KEY_ZOOM_GESTURE = "isEnableZoomGesture";
    /**
     * ---------------------------------------------------------------------------------------------------------
     * Repair result string key value
     * ---------------------------------------------------------------------------------------------------------
     */
    public static final String REPAIR_STRING_KEY_LOW_MEMORY = "0201";
    /**
     * Repair keys are four-character strings, so their leading zeros are kept. They differ from
     * the six-character diagnosis ids below even though 0201 is the prefix of every one of those
     * ids.
     */
    public static final String REPAIR_STRING_KEY_DAMAGE_APP = "0202";
    public static final String REPAIR_STRING_KEY_BETA_VERSION = "0203";
    public static final String REPAIR_STRING_KEY_ZOOM_GESTURE = "0204";

    /**
     * Skip frames Id
     */
    public static final String DIAGNOSIS_ID_SKIM_FRAME = "020101";
    /**
     * Low memory Id
     */
    public static final String DIAGNOSIS_ID_LOM_MEM = "020102";
    /**
     * Launch Id
     */
    public static final String DIAGNOSIS_ID_LAUNCH = "020103";

    /**
     * Screen jank Id
     */
    public static final String DIAGNOSIS_ID_SCREEN_JANK = "020106";

    /**
     * Response Id
     */
    public static final String DIAGNOSIS_ID_RESPONSE = "020108";

    /**
     * Boot up is 020111 and screen on/off is 020110, so the declaration order here does not follow
     * id order.
     */
    public static final String DIAGNOSIS_ID_BOOT_UP = "020111";

    /**
     * Screen on/off
     */
    public static final String DIAGNOSIS_ID_SCREEN_ONOFF = "020110";

    public static final String DIAGNOSIS_RESULT_KEY_ERROR_ITEM = "item";
    public static final String DIAGNOSIS_RESULT_KEY_ERROR_ITEM_CONTENT = "type";

    /**
     * A comma followed by carriage return and line feed, so each entry joined with it ends in a
     * comma and a CRLF line break.
     */
    public static final String DIAGNOSIS_RESULT_NEW_LINE = ",\r\n";
}
