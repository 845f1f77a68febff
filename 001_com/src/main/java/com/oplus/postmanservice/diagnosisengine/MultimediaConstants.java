/*
 * Holds the shared constants for multimedia diagnosis: numeric and string ids for items and
 * entries, headset plug-in type codes, numeric limits, keys and values for log maps, and the
 * version, type and chart-id strings attached to charts and results. There is no state or
 * behaviour here. MultimediaDetectHandler writes the same version, type and chart-id text as
 * literals rather than referring to these fields, so a change here must be matched there.
 */
package com.oplus.postmanservice.diagnosisengine;

public class MultimediaConstants {
   /**
    * These ints have the same digits as the ID_ITEM_AUDIO_PLAY, ID_ITEM_AUDIO_RECORD and
    * ID_ITEM_AUDIO_TRIPARTITE strings ("020131" → 20131) but lose the leading zero, which an int
    * cannot hold; compare ints with ints and strings with strings.
    */
   public static final int DIAGNOSTIC_ID_AUDIO_PLAY = 20131;
   public static final int DIAGNOSTIC_ID_AUDIO_RECORD = 20132;
   public static final int DIAGNOSTIC_ID_TRIPARTITE = 20211;
   /**
    * MINUS_1 through _5 are the single bits 1, 2, 4, 8, 16, 32 and 64, so any set of them fits in
    * one int without overlap; NONE (0) has no bit set.
    */
   public static final int HEADSET_PLUGIN_TYPE_0 = 2;
   public static final int HEADSET_PLUGIN_TYPE_1 = 4;
   public static final int HEADSET_PLUGIN_TYPE_2 = 8;
   public static final int HEADSET_PLUGIN_TYPE_3 = 16;
   public static final int HEADSET_PLUGIN_TYPE_4 = 32;
   public static final int HEADSET_PLUGIN_TYPE_5 = 64;
   public static final int HEADSET_PLUGIN_TYPE_MINUS_1 = 1;
   public static final int HEADSET_PLUGIN_TYPE_NONE = 0;
   /**
    * Unlike the flags above, 35 and 115 are not single bits (35 = 32 + 2 + 1), so they are whole
    * values to compare with ==, not masks to test with &.
    */
   public static final int HEADSET_PLUGIN_TYPE_NOT_SUPPORT = 35;
   public static final int HEADSET_PLUGIN_TYPE_SUCCESS = 115;
   /**
    * These six-digit codes are strings, so the leading zero survives. By prefix, the audio codes
    * sit under 0900, the video codes under 0901 and the display codes under 0902.
    */
   public static final String ID_AUDIOSERVER_Crash = "090002";
   public static final String ID_AUDIO_ADSP_CRASH = "090001";
   public static final String ID_AUDIO_ADSP_RESET = "090045";
   public static final String ID_AUDIO_HAL_ENABLE_DEVICE = "090007";
   public static final String ID_AUDIO_HAL_OPEN_STREAM = "090006";
   public static final String ID_AUDIO_HAL_PCM_OPEN = "090003";
   public static final String ID_AUDIO_HAL_READ_WRITE = "090004";
   public static final String ID_AUDIO_HAL_START_STREAM = "090005";
   public static final String ID_AUDIO_HEADSET = "090009";
   public static final String ID_AUDIO_PA = "090041";
   public static final String ID_AUDIO_SPEAKER = "090042";
   public static final String ID_AUDIO_UNDER_RUN = "090043";
   public static final String ID_DISPLAY_DRIVER_ERROR = "090202";
   public static final String ID_DISPLAY_GPU_PAGE_FAULT = "090205";
   public static final String ID_DISPLAY_HUNG_SCREEN = "090203";
   public static final String ID_DISPLAY_HUNG_SCREEN_RESTART = "090204";
   public static final String ID_DISPLAY_SCREEN_BLACK = "090201";
   /**
    * Each eight-digit entry id starts with a six-digit item id from below: 02013101 is "020131"
    * (ID_ITEM_AUDIO_PLAY) plus "01", 08041101 starts with ID_ITEM_AUDIO_HEADSET, and 09021101
    * starts with ID_ITEM_SCREEN.
    */
   public static final String ID_ENTRY_02013101 = "02013101";
   public static final String ID_ENTRY_02013102 = "02013102";
   public static final String ID_ENTRY_02013103 = "02013103";
   public static final String ID_ENTRY_02013104 = "02013104";
   public static final String ID_ENTRY_02013105 = "02013105";
   public static final String ID_ENTRY_02013106 = "02013106";
   public static final String ID_ENTRY_02013107 = "02013107";
   public static final String ID_ENTRY_02013108 = "02013108";
   public static final String ID_ENTRY_02013201 = "02013201";
   public static final String ID_ENTRY_02013202 = "02013202";
   public static final String ID_ENTRY_02013203 = "02013203";
   public static final String ID_ENTRY_02013204 = "02013204";
   public static final String ID_ENTRY_02013301 = "02013301";
   public static final String ID_ENTRY_02013302 = "02013302";
   public static final String ID_ENTRY_02021103 = "02021103";
   public static final String ID_ENTRY_02021105 = "02021105";
   public static final String ID_ENTRY_02021106 = "02021106";
   public static final String ID_ENTRY_02021107 = "02021107";
   public static final String ID_ENTRY_02021108 = "02021108";
   public static final String ID_ENTRY_08041101 = "08041101";
   public static final String ID_ENTRY_08041102 = "08041102";
   public static final String ID_ENTRY_08041103 = "08041103";
   public static final String ID_ENTRY_08041104 = "08041104";
   public static final String ID_ENTRY_09021101 = "09021101";
   public static final String ID_ENTRY_09021102 = "09021102";
   public static final String ID_ENTRY_09021103 = "09021103";
   public static final String ID_ENTRY_09021104 = "09021104";
   public static final String ID_ENTRY_09021401 = "09021401";
   public static final String ID_ENTRY_09021402 = "09021402";
   public static final String ID_ITEM_AUDIO_HEADSET = "080411";
   public static final String ID_ITEM_AUDIO_PLAY = "020131";
   public static final String ID_ITEM_AUDIO_RECORD = "020132";
   public static final String ID_ITEM_AUDIO_TRIPARTITE = "020211";
   public static final String ID_ITEM_REBOOT = "090212";
   public static final String ID_ITEM_SCREEN = "090211";
   public static final String ID_ITEM_VIDEO_PLAY = "020133";
   public static final String ID_VIDEO_CODEC_ERROR = "090101";
   public static final String ID_VIDEO_STUCK = "090102";
   /**
    * Each name states its value, so changing a value also needs a new name. LIMIT_NUMBER_DOT_2 is
    * the only float here.
    */
   public static final int LIMIT_NUMBER_10 = 10;
   public static final int LIMIT_NUMBER_20 = 20;
   public static final int LIMIT_NUMBER_3 = 3;
   public static final int LIMIT_NUMBER_30 = 30;
   public static final int LIMIT_NUMBER_5 = 5;
   public static final int LIMIT_NUMBER_50 = 50;
   public static final float LIMIT_NUMBER_DOT_2 = 0.2F;
   public static final int LIMIT_NUMBER_MINUS_73 = -73;
   /**
    * Map keys match by exact, case-sensitive text, and the spellings are mixed ("MSG",
    * "LteSignal", "payload"), so copy them exactly.
    */
   public static final String LOG_MAP_KEY_FUNC = "func";
   public static final String LOG_MAP_KEY_LTE_SIGNAL = "LteSignal";
   public static final String LOG_MAP_KEY_MODE = "mode";
   public static final String LOG_MAP_KEY_MSG = "MSG";
   public static final String LOG_MAP_KEY_PAYLOAD = "payload";
   public static final String LOG_MAP_KEY_PLUG_TYPE = "plug_type";
   public static final String LOG_MAP_KEY_WIFI_RSSI = "WifiRssi";
   /**
    * This holds the same text as LOG_MAP_VALUE_PLUG_TYPE_3, so a value check cannot tell the two
    * apart.
    */
   public static final String LOG_MAP_VALUE_3 = "3";
   public static final String LOG_MAP_VALUE_ADEV_OPEN_INPUT = "adev_open_input_stream";
   public static final String LOG_MAP_VALUE_ADEV_OPEN_OUTPUT = "adev_open_output_stream";
   public static final String LOG_MAP_VALUE_CURRENT_HIGH = "CurrentHigh";
   public static final String LOG_MAP_VALUE_ESD = "ESD";
   public static final String LOG_MAP_VALUE_FSA4480_SWITCH_EVENT = "fsa4480_switch_event";
   public static final String LOG_MAP_VALUE_GPU = "GPU";
   public static final String LOG_MAP_VALUE_IN_CREATE = "in_create_mmap_buffer";
   public static final String LOG_MAP_VALUE_NO_CLOCK = "NoClock";
   public static final String LOG_MAP_VALUE_OUT_CREATE = "out_create_mmap_buffer";
   public static final String LOG_MAP_VALUE_OVER_TEMPERATURE = "OverTemperature";
   public static final String LOG_MAP_VALUE_PCM_OPEN = "pcm_open_prepare_helper";
   /**
    * These are the decimal strings "-1" to "5", not the bit values held by the HEADSET_PLUGIN_TYPE
    * ints.
    */
   public static final String LOG_MAP_VALUE_PLUG_TYPE_0 = "0";
   public static final String LOG_MAP_VALUE_PLUG_TYPE_1 = "1";
   public static final String LOG_MAP_VALUE_PLUG_TYPE_2 = "2";
   public static final String LOG_MAP_VALUE_PLUG_TYPE_3 = "3";
   public static final String LOG_MAP_VALUE_PLUG_TYPE_4 = "4";
   public static final String LOG_MAP_VALUE_PLUG_TYPE_5 = "5";
   public static final String LOG_MAP_VALUE_PLUG_TYPE_Minus_1 = "-1";
   public static final String LOG_MAP_VALUE_START_INPUT = "start_input_stream";
   public static final String LOG_MAP_VALUE_START_OUTPUT = "start_output_stream";
   public static final String LOG_MAP_VALUE_VBATLOW = "VbatLow";
   public static final String LOG_MAP_VALUE_WCD_CHECK_PLUGIN_IRQ_FN = "wcd_check_plugin_irq_fn";
   /**
    * Same text as the version and type literals that addChartData sets on every chart.
    */
   public static final String CHART_VERSION = "V1.1";
   public static final String CHART_TYPE_01 = "01";
   /**
    * The value is "charId", not "chartId"; assembleCharString looks up and removes this exact key.
    * A map keyed "chartId" instead would get an empty chart id, and that entry would go into the
    * chart JSON.
    */
   public static final String CHART_ID = "charId";
   /**
    * Has the same text as CHART_VERSION but is a separate field; onAssembleResult sets this
    * version on the result.
    */
   public static final String DIAGNOSIS_VERSION = "V1.1";
}
