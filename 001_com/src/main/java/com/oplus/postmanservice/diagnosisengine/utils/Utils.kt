/*
 * Turns stored game-session stamp records into diagnosis results for three checks: device heat,
 * frame-rate instability and network latency. Each public get...Stamps method loads the records
 * for one event id from StampDbHelper. It parses each record's JSON log through a matching
 * get...Data helper, which adds a status flag: 0 normal, 1 abnormal, 2 not enough data. It then
 * groups the records by dashed day string and compares the abnormal share with rate to choose the
 * result. Error entries come from the matching getErrors... helper, and one chart string comes
 * from getCharts, all built from per-call local collections.
 */
package com.oplus.postmanservice.diagnosisengine.utils

import android.util.JsonReader
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.oplus.postmanservice.diagnosisengine.bean.ChartItem
import com.oplus.postmanservice.diagnosisengine.resultdata.ChartData
import com.oplus.postmanservice.diagnosisengine.resultdata.DiagnosisData
import com.oplus.postmanservice.diagnosisengine.resultdata.ErrorData
import com.oplus.postmanservice.common.utils.Log
import java.io.StringReader

object Utils {

    const val tag = "game->Utils"
    /**
     * Keys from here down name fields read from, or written into, each record's parsed log map;
     * the same map is later serialised whole as the record's chart data.
     */
    const val COSA_FRAME_INTERVAL_RATE = "cosa_frame_interval_rate"
    const val FRAME_INTERVAL_RATE = "frame_interval_rate"
    const val GAME_FRAME_INTERVAL_RATE = "game_frame_interval_rate"
    const val GAME_FRAME_INTERVAL_RATE_LIMIT = "game_frame_interval_rate_limit"
    /**
     * Key the parse helpers add to every record map they return: "0" within limit, "1" over limit,
     * "2" when a needed field is missing or unparsable; callers read it back with toInt().
     */
    const val GAME_IS_NORMAL = "game_is_normal"
    const val GAME_AVE_NETWORK_LATENCY = "game_ave_network_latency"
    const val GAME_AVE_NETWORK_LATENCY_LIMIT = "game_ave_network_latency_limit"
    const val GAME_APP_NAME = "gamespace_app_name"
    const val GAME_PKG_NAME = "gamespace_pkg_name"
    const val GAME_START_TIME = "gamespace_game_start_time"
    const val GAME_OVER_TIME = "gamespace_game_over_time"
    const val GAME_THERMAL_LIMIT = "game_thermal_limit"
    const val GAMESPACE_BRIGHTNESS = "gamespace_brightness"
    const val GAMESPACE_PIC_QUALITY = "gamespace_key8"
    const val GAMESPACE_RESOLUTION = "gamespace_key10"
    const val GAMESPACE_SOUND_TYPE = "gamespace_sound_type"
    const val GAMESPACE_SOUND_VALUE = "gamespace_sound_value"
    const val BATTERY_AVG_CURRENT = "gamespace_avg_current"
    const val BATTERY_USAGE_STR = "gamespace_game_batteryusage"
    const val TIME_USAGE_STR = "gamespace_game_timeusage"
    const val APK_VERSION_NAME = "gamespace_apk_version"
    const val BATTERY_IS_CHARGING = "gamespace_ischarging"
    const val GAMESPACE_DATA_TYPE = "gamespace_network_type"
    const val GAMESPACE_TOTAL_BRIGHTNESS = "gamespace_total_brightness"
    const val GAME_SPACE_PERFORMANCE_VALUE = "gamespace_performance_value"
    const val INNER_AVG_FPS = "gamespace_avg_fps"
    const val INNER_MIN_FPS = "gamespace_min_fps"
    const val INNEREYE_MAX_THERMAL = "gamespace_max_thermal"
    const val COSA_TARGET_FPS = "tgpa_traget_fps"
    const val FRAME_CNT = "frameCnt"
    const val GAME_FRAME_CNT = "game_frame_cnt"

    /**
     * NAME and VALUE are written both into each record map and into each per-day chart object.
     */
    const val NAME = "name"
    const val VALUE = "value"
    /**
     * Written as diagnosisVersion on every result; the chart version is set separately as "V1.1".
     */
    const val VERSION = "V1.0"

    // 诊断项编号
    const val EVENT_THERMAL_DETECTION = "160101" // 手机发热
    const val EVENT_FPS_DETECTION = "160201" // 帧率异常
    const val EVENT_NETWORK_DETECTION = "160301" // 网络波动
    const val STR_SUCCESS = "t0" // 非X%事件逻辑全部检测成功
    const val STR_NA = "t3" // 事件数据不足以支撑诊断结果
    const val STR_THERMAL_ABNORMAL = "t16010101" // X%事件逻辑存在发热现象
    const val STR_FPS_ABNORMAL = "t16020101" // X%事件逻辑存在帧率不稳现象
    const val STR_NETWORK_ABNORMAL = "t16030101" // X%事件逻辑存在网络卡顿现象
    const val STAMP_THERMAL_EVENT_ID = "080000"// 手机发热事件id
    const val STAMP_FRAME_EVENT_ID = "080100"// 帧率不稳定事件id
    const val STAMP_NETWORK_EVENT_ID = "080200"// 网络波动事件id

    /**
     * The abnormal share must be strictly greater than this for a "1" result: 3 abnormal of 10
     * gives 0.3 and stays "0", while 4 of 10 gives 0.4 and fails.
     */
    const val rate = 0.3f

    /**
     * Builds the heat diagnosis. Only flag-1 records raise errorCount, while every record,
     * including flag 2, raises totalCount, so records lacking data lower the abnormal share. With
     * no records at all the result is "0" with an NA error entry.
     */
    @JvmStatic
    fun getThermalStamps(): DiagnosisData {
        var errorCount = 0
        var totalCount = 0
        val chartItemList = HashMap<String, ArrayList<ChartItem>>()
        val diagnosisData = DiagnosisData()
        // The returned map is indexed by event id; a null entry skips the loop and leaves
        // totalCount at 0.
        val map = StampDbHelper.getStamps(STAMP_THERMAL_EVENT_ID)
        val stampEventList = map[STAMP_THERMAL_EVENT_ID]

        stampEventList?.forEach {
            val chartItem = ChartItem()
            // getThermalData still sees the raw start time here, which it needs to fill NAME, so
            // the time conversions below must come after this call.
            val dataMap = getThermalData(it.logMap)

            // Replaces both times with the fourth space-separated token, or an empty string when
            // there is none.
            dataMap[GAME_START_TIME] = convertToDate(dataMap[GAME_START_TIME])
            dataMap[GAME_OVER_TIME] = convertToDate(dataMap[GAME_OVER_TIME])

            chartItem.dayno = getYear(it.dayNo)
            chartItem.startTime = dataMap[GAME_START_TIME]
            // The !! relies on getThermalData writing GAME_IS_NORMAL whenever its JSON parse
            // succeeds.
            chartItem.isNormal = dataMap[GAME_IS_NORMAL]!!.toInt()

            when (chartItem.isNormal) {
                0 -> {
                }
                1 -> {
                    errorCount++
                }
            }
            totalCount++
            chartItem.data = Gson().toJson(dataMap)

            // Groups records under the dashed day string; the same keys are passed on to
            // getErrorsThermal and getCharts.
            if (chartItemList.containsKey(getYear(it.dayNo))) {
                chartItemList[getYear(it.dayNo)]?.add(chartItem)
            } else {
                val list = ArrayList<ChartItem>()
                list.add(chartItem)
                chartItemList[getYear(it.dayNo)] = list
            }
        }

        diagnosisData.itemNo = EVENT_THERMAL_DETECTION

        if (totalCount == 0) {
            diagnosisData.diagnosisResult = "0"//无诊断结果，数据不足以支持诊断结果
            diagnosisData.errors = getErrorsThermal(chartItemList, "NA")
        } else {
            // Float division avoids integer truncation; for example 1 abnormal record in 2 gives
            // 0.5, above rate, so the result is "1".
            if (errorCount.toFloat() / totalCount > rate) {
                diagnosisData.diagnosisResult = "1"//错误
                diagnosisData.errors = getErrorsThermal(chartItemList, "FAILED")
            } else {
                diagnosisData.diagnosisResult = "0"//正常
                diagnosisData.errors = getErrorsThermal(chartItemList, "SUCCESS")
            }
        }
        diagnosisData.diagnosisVersion = VERSION

        val chartData = ChartData()
        chartData.chartId = EVENT_THERMAL_DETECTION
        chartData.chartType = "01"
        chartData.chartVersion = "V1.1"
        // getCharts reads the same grouped items, so the chart and the errors describe identical
        // data.
        chartData.chartData = getCharts(chartItemList)

        diagnosisData.charts = arrayListOf(chartData)

        return diagnosisData
    }

    /**
     * 发热相关errors
     * 标准错误产入参数 type  SUCCESS NA FAILED
     */
    private fun getErrorsThermal(chartItemList: HashMap<String, ArrayList<ChartItem>>, type: String): MutableList<ErrorData> {

        val errorDataList = ArrayList<ErrorData>()

        val successErrorData = ErrorData()
        val failedErrorData = ErrorData()
        val naErrorData = ErrorData()

        // Counts flags 0, 1 and 2 per day and stores each nonzero count as params of the form
        // [count, day].
        chartItemList.forEach { (dayNo, chartItems) ->
            var successCount = 0
            var errorCount = 0
            var naCount = 0
            chartItems.forEach {
                when (it.isNormal) {
                    0 -> {
                        successCount++
                    }
                    1 -> {
                        errorCount++
                    }
                    2 -> {
                        naCount++
                    }
                }
            }
            if (successCount > 0) {
                successErrorData.params = arrayOf(successCount.toString(), dayNo)
            }
            if (errorCount > 0) {
                failedErrorData.params = arrayOf(errorCount.toString(), dayNo)
            }
            if (naCount > 0) {
                naErrorData.params = arrayOf(naCount.toString(), dayNo)
            }
        }

        // Exactly one entry is returned for SUCCESS, NA or FAILED, and an empty list for any other
        // type. With an empty map no params are ever assigned.
        when (type) {
            "SUCCESS" -> {
                successErrorData.errorNo = STR_SUCCESS
                errorDataList.add(successErrorData)
            }
            "NA" -> {
                naErrorData.errorNo = STR_NA
                errorDataList.add(naErrorData)
            }
            "FAILED" -> {
                failedErrorData.errorNo = STR_THERMAL_ABNORMAL
                errorDataList.add(failedErrorData)
            }
        }

        return errorDataList
    }

    /**
     * Reads the log as a flat JSON object of name/string pairs, then adds GAME_IS_NORMAL, NAME and
     * VALUE. The parse sits before the try block, so malformed JSON or a nested value throws out
     * of this method instead of yielding flag 2.
     */
    private fun getThermalData(logMap: String): HashMap<String, String> {
        val dataMap = HashMap<String, String>()
        JsonReader(StringReader(logMap)).use { jsonReader ->
            jsonReader.beginObject()
            while (jsonReader.hasNext()) {
                dataMap[jsonReader.nextName()] = jsonReader.nextString()
            }
        }
        try {
            dataMap[GAME_IS_NORMAL] = "0"

            // Both values must parse as whole numbers; a value such as "45.5" throws
            // NumberFormatException, which the catch turns into flag 2.
            val gameFrameIntervalRateLimit = dataMap[GAME_THERMAL_LIMIT]?.toInt()
            val maxThermal = dataMap[INNEREYE_MAX_THERMAL]?.toInt()

            // NAME takes the converted raw start time, matching the startTime the caller later
            // gives the chart item.
            dataMap[NAME] = convertToDate(dataMap[GAME_START_TIME])
            dataMap[VALUE] = ""

            if (gameFrameIntervalRateLimit == null || maxThermal == null) {
                dataMap[GAME_IS_NORMAL] = "2"
            } else {
                // Example: limit 45 and maximum 47 set flag 1 and VALUE "47"; equal values keep
                // flag 0.
                if (maxThermal > gameFrameIntervalRateLimit) {
                    dataMap[GAME_IS_NORMAL] = "1"
                }
                dataMap[VALUE] = maxThermal.toString()
            }
        } catch (e: Exception) {
            Log.d(tag, e.message)
            dataMap[GAME_IS_NORMAL] = "2"
        }


        return dataMap
    }


    @JvmStatic
    fun getFpsStamps(): DiagnosisData {
        var errorCount = 0
        var totalCount = 0
        val chartItemList = HashMap<String, ArrayList<ChartItem>>()
        val diagnosisData = DiagnosisData()
        val map = StampDbHelper.getStamps(STAMP_FRAME_EVENT_ID)
        val stampEventList = map[STAMP_FRAME_EVENT_ID]
        stampEventList?.forEach {
            val chartItem = ChartItem()
            val dataMap = getFpsData(it.logMap)

            dataMap[GAME_START_TIME] = convertToDate(dataMap[GAME_START_TIME])
            dataMap[GAME_OVER_TIME] = convertToDate(dataMap[GAME_OVER_TIME])

            chartItem.dayno = getYear(it.dayNo)
            chartItem.startTime = dataMap[GAME_START_TIME]
            // The !! relies on getFpsData writing GAME_IS_NORMAL once its parse succeeds.
            chartItem.isNormal = dataMap[GAME_IS_NORMAL]!!.toInt()

            when (chartItem.isNormal) {
                0 -> {
                }
                1 -> {
                    errorCount++
                }
            }
            totalCount++
            chartItem.data = Gson().toJson(dataMap)

            if (chartItemList.containsKey(getYear(it.dayNo))) {
                chartItemList[getYear(it.dayNo)]?.add(chartItem)
            } else {
                val list = ArrayList<ChartItem>()
                list.add(chartItem)
                chartItemList[getYear(it.dayNo)] = list
            }
        }
        diagnosisData.itemNo = EVENT_FPS_DETECTION
        if (totalCount == 0) {
            // Setting errors before the result here does not change the outcome, since the two
            // assignments are independent.
            diagnosisData.errors = getErrorsFPS(chartItemList, "NA")
            diagnosisData.diagnosisResult = "0"//无诊断结果，数据不足以支持诊断结果
        } else {
            if (errorCount.toFloat() / totalCount > rate) {
                diagnosisData.diagnosisResult = "1"//错误
                diagnosisData.errors = getErrorsFPS(chartItemList, "FAILED")
            } else {
                diagnosisData.diagnosisResult = "0"//正常
                diagnosisData.errors = getErrorsFPS(chartItemList, "SUCCESS")
            }
        }

        diagnosisData.diagnosisVersion = VERSION

        val chartData = ChartData()
        chartData.chartId = EVENT_FPS_DETECTION
        chartData.chartType = "01"
        chartData.chartVersion = "V1.1"
        chartData.chartData = getCharts(chartItemList)

        diagnosisData.charts = arrayListOf(chartData)

        return diagnosisData
    }

    @JvmStatic
    fun getNetWorkStamps(): DiagnosisData {
        var errorCount = 0
        var totalCount = 0
        val chartItemList = HashMap<String, ArrayList<ChartItem>>()
        val diagnosisData = DiagnosisData()
        val map = StampDbHelper.getStamps(STAMP_NETWORK_EVENT_ID)
        val stampEventList = map[STAMP_NETWORK_EVENT_ID]
        stampEventList?.forEach {
            val chartItem = ChartItem()
            val dataMap = getNetWorkData(it.logMap)
            dataMap[GAME_START_TIME] = convertToDate(dataMap[GAME_START_TIME])
            dataMap[GAME_OVER_TIME] = convertToDate(dataMap[GAME_OVER_TIME])
            chartItem.dayno = getYear(it.dayNo)
            chartItem.startTime = dataMap[GAME_START_TIME]
            // The !! relies on getNetWorkData writing GAME_IS_NORMAL once its parse succeeds.
            chartItem.isNormal = dataMap[GAME_IS_NORMAL]!!.toInt()

            when (chartItem.isNormal) {
                0 -> {
                }
                1 -> {
                    errorCount++
                }
            }
            totalCount++
            chartItem.data = Gson().toJson(dataMap)
            if (chartItemList.containsKey(getYear(it.dayNo))) {
                chartItemList[getYear(it.dayNo)]?.add(chartItem)
            } else {
                val list = ArrayList<ChartItem>()
                list.add(chartItem)
                chartItemList[getYear(it.dayNo)] = list
            }
        }
        diagnosisData.itemNo = EVENT_NETWORK_DETECTION
        if (totalCount == 0) {
            diagnosisData.diagnosisResult = "0"//无诊断结果，数据不足以支持诊断结果
            diagnosisData.errors = getErrorsNetWork(chartItemList, "NA")
        } else {
            if (errorCount.toFloat() / totalCount > rate) {
                diagnosisData.diagnosisResult = "1"//错误
                diagnosisData.errors = getErrorsNetWork(chartItemList, "FAILED")
            } else {
                diagnosisData.diagnosisResult = "0"//正常
                diagnosisData.errors = getErrorsNetWork(chartItemList, "SUCCESS")
            }
        }
        diagnosisData.diagnosisVersion = VERSION
        val chartData = ChartData()
        chartData.chartId = EVENT_NETWORK_DETECTION
        chartData.chartType = "01"
        chartData.chartVersion = "V1.1"
        chartData.chartData = getCharts(chartItemList)
        diagnosisData.charts = arrayListOf(chartData)
        return diagnosisData
    }

    /**
     * Builds one JSON object keyed by dashed day. Each day holds children (per-record data keyed
     * by start time), date, exception_count, game_count, NAME, proportion and VALUE. Nested
     * objects are added as string properties, so the replace chain at the end strips backslashes
     * and the quotes around braces, turning them back into inline objects.
     */
    private fun getCharts(chartItemList: HashMap<String, ArrayList<ChartItem>>): String {
        val chartJsonObject = JsonObject()
        chartItemList.forEach { (dayNo, chartItems) ->
            val jsonObject = JsonObject()
            val childrenObject = JsonObject()
            var errCount = 0
            chartItems.forEach {
                // it.data is already a JSON string; toJson quotes and escapes it again, and the
                // final replaces remove that extra layer.
                childrenObject.addProperty(it.startTime, Gson().toJson(it.data))
                when (it.isNormal) {
                    0 -> {
                    }
                    1 -> {
                        errCount++
                    }
                }
            }
            jsonObject.addProperty("children", childrenObject.toString())
            // The key is already in dashed form (ten characters), so getYear returns it unchanged.
            jsonObject.addProperty("date", getYear(dayNo))
            jsonObject.addProperty("exception_count", errCount)
            jsonObject.addProperty("game_count", chartItems.size)
            jsonObject.addProperty(NAME, getYear(dayNo))
            // Example: 1 exception among 4 games gives 0.25. Lists here are never empty, because
            // each group is created holding one item.
            jsonObject.addProperty("proportion", errCount.toFloat() / chartItems.size)
            // VALUE repeats game_count, the number of records that day.
            jsonObject.addProperty(VALUE, chartItems.size)

            chartJsonObject.addProperty(getYear(dayNo), jsonObject.toString())
        }

        // Removing every backslash and the quotes next to braces unwraps the string-encoded day
        // objects and children.
        return chartJsonObject.toString().replace("\\", "").replace("\"{", "{").replace("}\"", "}")
    }

    /**
     * 帧率相关errors
     * 标准错误产入参数 type  SUCCESS NA FAILED
     */
    private fun getErrorsFPS(chartItemList: HashMap<String, ArrayList<ChartItem>>, type: String): MutableList<ErrorData> {

        val errorDataList = ArrayList<ErrorData>()

        val successErrorData = ErrorData()
        val failedErrorData = ErrorData()
        val naErrorData = ErrorData()

        // Same per-day counting as getErrorsThermal, with params of the form [count, day].
        chartItemList.forEach { (dayNo, chartItems) ->
            var successCount = 0
            var errorCount = 0
            var naCount = 0
            chartItems.forEach {
                when (it.isNormal) {
                    0 -> {
                        successCount++
                    }
                    1 -> {
                        errorCount++
                    }
                    2 -> {
                        naCount++
                    }
                }
            }
            if (successCount > 0) {
                successErrorData.params = arrayOf(successCount.toString(), dayNo)
            }
            if (errorCount > 0) {
                failedErrorData.params = arrayOf(errorCount.toString(), dayNo)
            }
            if (naCount > 0) {
                naErrorData.params = arrayOf(naCount.toString(), dayNo)
            }
        }
        // Only the FAILED code differs from the other two error builders.
        when (type) {
            "SUCCESS" -> {
                successErrorData.errorNo = STR_SUCCESS
                errorDataList.add(successErrorData)
            }
            "NA" -> {
                naErrorData.errorNo = STR_NA
                errorDataList.add(naErrorData)
            }
            "FAILED" -> {
                failedErrorData.errorNo = STR_FPS_ABNORMAL
                errorDataList.add(failedErrorData)
            }
        }

        return errorDataList
    }

    /**
     * Parses like getThermalData, then copies the frame fields into game-prefixed keys and flags
     * the record by frame interval rate against its limit.
     */
    fun getFpsData(logMap: String): HashMap<String, String> {
        val dataMap = HashMap<String, String>()
        JsonReader(StringReader(logMap)).use { jsonReader ->
            jsonReader.beginObject()
            while (jsonReader.hasNext()) {
                dataMap[jsonReader.nextName()] = jsonReader.nextString()
            }
        }
        try {
            dataMap[GAME_IS_NORMAL] = "0"

            // toString on a missing value yields the text "null", so this key is always present
            // afterwards.
            dataMap[GAME_FRAME_INTERVAL_RATE] = dataMap[FRAME_INTERVAL_RATE].toString()
            // Keeps at most six characters for display; for example "0.0123456" becomes "0.0123".
            // The comparison below still uses the full FRAME_INTERVAL_RATE.
            if (dataMap[GAME_FRAME_INTERVAL_RATE]!!.length > 6) {
                dataMap[GAME_FRAME_INTERVAL_RATE] = dataMap[GAME_FRAME_INTERVAL_RATE]!!.substring(
                    0,
                    6
                )
            }
            dataMap[GAME_FRAME_CNT] = dataMap[FRAME_CNT].toString()
            // Minimum and average fps are never compared, but both must be present and parse as
            // integers, or the record gets flag 2 (via null or the catch).
            val minFps = dataMap[INNER_MIN_FPS]?.toInt()
            val avgFps = dataMap[INNER_AVG_FPS]?.toInt()

            val gameFrameIntervalRateLimit = dataMap[GAME_FRAME_INTERVAL_RATE_LIMIT]?.toFloat()
            val frameIntervalRate = dataMap[FRAME_INTERVAL_RATE]?.toFloat()

            dataMap[NAME] = convertToDate(dataMap[GAME_START_TIME])
            dataMap[VALUE] = ""

            if (minFps == null || avgFps == null || gameFrameIntervalRateLimit == null || frameIntervalRate == null) {
                dataMap[GAME_IS_NORMAL] = "2"
            } else {
                // Example: rate 0.08 over limit 0.05 sets flag 1 and VALUE "0.08".
                if (frameIntervalRate > gameFrameIntervalRateLimit) {
                    dataMap[GAME_IS_NORMAL] = "1"
                }
                dataMap[VALUE] = frameIntervalRate.toString()
            }
        } catch (e: Exception) {
            Log.d(tag, e.message)
            dataMap[GAME_IS_NORMAL] = "2"
        }
        return dataMap
    }


    /**
     * 网络波动相关errors
     * 标准错误产入参数 type  SUCCESS NA FAILED
     */
    private fun getErrorsNetWork(chartItemList: HashMap<String, ArrayList<ChartItem>>, type: String): MutableList<ErrorData> {

        val errorDataList = ArrayList<ErrorData>()

        val successErrorData = ErrorData()
        val failedErrorData = ErrorData()
        val naErrorData = ErrorData()

        // Same per-day counting as getErrorsThermal, with params of the form [count, day].
        chartItemList.forEach { (dayNo, chartItems) ->
            var successCount = 0
            var errorCount = 0
            var naCount = 0
            chartItems.forEach {
                when (it.isNormal) {
                    0 -> {
                        successCount++
                    }
                    1 -> {
                        errorCount++
                    }
                    2 -> {
                        naCount++
                    }
                }
            }
            if (successCount > 0) {
                successErrorData.params = arrayOf(successCount.toString(), dayNo)
            }
            if (errorCount > 0) {
                failedErrorData.params = arrayOf(errorCount.toString(), dayNo)
            }
            if (naCount > 0) {
                naErrorData.params = arrayOf(naCount.toString(), dayNo)
            }
        }
        when (type) {
            "SUCCESS" -> {
                successErrorData.errorNo = STR_SUCCESS
                errorDataList.add(successErrorData)
            }
            "NA" -> {
                naErrorData.errorNo = STR_NA
                errorDataList.add(naErrorData)
            }
            "FAILED" -> {
                failedErrorData.errorNo = STR_NETWORK_ABNORMAL
                errorDataList.add(failedErrorData)
            }
        }

        return errorDataList
    }

    /**
     * Same parsing as getThermalData; the average latency and its limit must both be whole
     * numbers.
     */
    private fun getNetWorkData(logMap: String): HashMap<String, String> {
        val dataMap = HashMap<String, String>()
        JsonReader(StringReader(logMap)).use { jsonReader ->
            jsonReader.beginObject()
            while (jsonReader.hasNext()) {
                dataMap[jsonReader.nextName()] = jsonReader.nextString()
            }
        }
        try {
            dataMap[GAME_IS_NORMAL] = "0"

            // These two variables hold the latency limit and the average latency, read from the
            // network keys.
            val gameFrameIntervalRateLimit = dataMap[GAME_AVE_NETWORK_LATENCY_LIMIT]?.toInt()
            val frameIntervalRate = dataMap[GAME_AVE_NETWORK_LATENCY]?.toInt()

            dataMap[NAME] = convertToDate(dataMap[GAME_START_TIME])
            dataMap[VALUE] = ""

            if (gameFrameIntervalRateLimit == null || frameIntervalRate == null) {
                dataMap[GAME_IS_NORMAL] = "2"
            } else {
                // Example: latency 120 against limit 100 sets flag 1 and VALUE "120"; equal values
                // keep flag 0.
                if (frameIntervalRate > gameFrameIntervalRateLimit) {
                    dataMap[GAME_IS_NORMAL] = "1"
                }
                dataMap[VALUE] = frameIntervalRate.toString()
            }
        } catch (e: Exception) {
            Log.d(tag, e.message)
            dataMap[GAME_IS_NORMAL] = "2"
        }

        return dataMap
    }

    /**
     * Returns the fourth space-separated token, or an empty string for null, for text of four
     * characters or fewer, and for fewer than four tokens; for example "a b c d" gives "d", and "a
     * b c" gives "".
     */
    private fun convertToDate(strDate: String?): String {
        if (strDate != null && strDate.length > 4) {
            val dateArr = strDate.split(" ")
            if (dateArr.size > 3) {
                return dateArr[3]
            }
        }
        return ""
    }

    /**
     * Turns an eight-character string into the first four, next two and last two characters joined
     * by dashes, without checking that they are digits. Any other length is returned as is, and
     * null becomes the text "null".
     */
    private fun getYear(strDate: String?): String {
        if (strDate != null && strDate.length == 8) {
            val year = strDate.substring(0, 4)
            val month = strDate.substring(4, 6)
            val day = strDate.substring(6, 8)
            return "$year-$month-$day"
        }
        return strDate.toString()
    }
}
