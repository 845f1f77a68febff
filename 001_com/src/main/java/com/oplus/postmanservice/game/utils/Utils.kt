/*
 * Turns game-session stamp events from a FaultTreeInfo into per-day chart JSON for thermal,
 * frame-interval and network-latency checks. Each fill*Chart method takes one event list from
 * stampEventMap by a fixed id. It runs every event's log map through the matching fill*CommonData,
 * which sets game_is_normal to "0" (within limit), "1" (over limit) or "2" (missing, non-positive
 * or unparsable input). It then wraps the map in a ChartItem keyed by start time and grouped by
 * formatted day, and hands the groups to buildChartJson. Each fill*Chart replaces
 * diagnosisData.charts with a one-element list, so on a shared DiagnosisData only the last call's
 * chart remains.
 */
package com.oplus.postmanservice.game.utils

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.oplus.postmanservice.common.stampdata.StampEvent
import com.oplus.postmanservice.common.utils.Log
import com.oplus.postmanservice.detect.BaseStampDetect
import com.oplus.postmanservice.detect.result.ChartData
import com.oplus.postmanservice.detect.result.DiagnosisData
import com.oplus.postmanservice.faulttree.bean.FaultTreeInfo
import com.oplus.postmanservice.game.background.bean.ChartItem

/**
 * Extends BaseStampDetect so the inherited toStr, toInt and addErrorData can be called directly.
 */
object Utils : BaseStampDetect() {
    @JvmStatic
    fun extractTime(strDate: String?): String {
        // Strings of four characters or fewer give "" before any split is attempted.
        if (strDate == null || strDate.length <= 4) {
            return ""
        }
        // Splits on single spaces and takes the fourth token, so "a b c 10:20:30 x" gives
        // "10:20:30". Input with fewer than four tokens gives "".
        val list = strDate.split(" ").toMutableList()
        if (list.size > 3) {
            return list[3]
        }
        return ""
    }

    @JvmStatic
    fun buildChartJson(data: HashMap<String, ArrayList<ChartItem>>) : String {
        val topJsonObject = JsonObject()
        // Each map entry becomes one day object. Its key is already a formatted day such as
        // "1234-56-78", which is 10 characters, so formatDate below returns it unchanged.
        for (item in data) {
            val key = item.key
            val value = item.value
            val gameJsonObject = JsonObject()
            val childrenJsonObject = JsonObject()
            var count = 0
            for (chartItem in value) {
                // chartItem.value already holds a JSON string, so Gson encodes it again as a
                // quoted, escaped string. Items sharing the same key overwrite each other here,
                // while game_count below still counts every item.
                childrenJsonObject.addProperty(chartItem.key, Gson().toJson(chartItem.value))
                // The nested checks pass only index 1, so count is the number of sessions marked
                // "1" (over limit); "2" is not counted.
                if (chartItem.index !=  0) {
                    if (chartItem.index == 1) {
                        count++
                    }
                }
            }
            gameJsonObject.addProperty("children", childrenJsonObject.toString())
            gameJsonObject.addProperty("date", formatDate(key))
            gameJsonObject.addProperty("exception_count", count)
            gameJsonObject.addProperty("game_count", value.size)
            gameJsonObject.addProperty("name", formatDate(key))
            // With 1 flagged item out of 4 this gives 0.25. An empty list would divide 0 by 0 and
            // give NaN.
            gameJsonObject.addProperty("proportion", count.toFloat() / value.size)
            gameJsonObject.addProperty("value", value.size)

            topJsonObject.addProperty(formatDate(key), gameJsonObject.toString())
        }

        // Nested objects were added as strings, so stripping backslashes and the quotes around
        // braces turns them back into inline JSON objects. This also removes any backslash that
        // appears inside the data itself.
        return topJsonObject.toString().replace("\\", "").replace("\"{", "{").replace("}\"", "}")
    }

    @JvmStatic
    fun fillFrameCommonData(commonData : MutableMap<String, Any>): MutableMap<String, Any> {
        try {
            // Starts as normal, and the checks below can only move it to "1" or "2".
            commonData["game_is_normal"] = "0"
            // If toStr yields null, the !! throws, and the catch below marks the session "2".
            var frameIntervalRate = Utils.toStr(commonData["frame_interval_rate"])!!
            commonData["game_frame_interval_rate"] = frameIntervalRate
            // The display copy keeps only the first six characters, so "0.0123456" becomes
            // "0.0123". The comparison below uses the full parsed value.
            if (frameIntervalRate.length > 6) {
                frameIntervalRate = frameIntervalRate.substring(0, 6)
                commonData["game_frame_interval_rate"] = frameIntervalRate
            }
            // If frameCnt is absent, Kotlin's toString on null stores the text "null".
            commonData["game_frame_cnt"] = commonData["frameCnt"].toString()
            val minFps = toInt(commonData["gamespace_min_fps"])
            val avgFps = toInt(commonData["gamespace_avg_fps"])
            // toFloat throws NumberFormatException on non-numeric text, which is also caught and
            // gives "2".
            val intervalRateLimit = toStr(commonData["game_frame_interval_rate_limit"])?.toFloat()
            val intervalRate = toStr(commonData["frame_interval_rate"])?.toFloat()

            commonData["name"] = extractTime(Utils.toStr(commonData["gamespace_game_start_time"]))
            commonData["value"] = ""
            // Any non-positive fps or a missing rate means the session cannot be judged, so it is
            // marked "2" and value stays "".
            if (minFps <= 0 || avgFps <= 0 || intervalRateLimit == null || intervalRate == null) {
                commonData["game_is_normal"] = "2"
            } else {
                // The check is strictly greater-than, so a rate equal to the limit stays "0".
                if (intervalRate > intervalRateLimit) {
                    commonData["game_is_normal"] = "1"
                }
                commonData["value"] = intervalRate.toString()
            }
        } catch (e: Exception) {
            Log.d("game->Utils", e.message)
            commonData["game_is_normal"] = "2"
        }
        return commonData
    }

    @JvmStatic
    fun fillFrameChart(diagnosisData: DiagnosisData, faultTreeInfo: FaultTreeInfo) {
        val frameChartItemData = HashMap<String, ArrayList<ChartItem>>()

        // A missing list and an empty list both end with error "t3", yet a chart is still built
        // from the empty map.
        val dataList =
            faultTreeInfo.stampEventMap?.get("080100")
        if (dataList == null) {
            addErrorData(diagnosisData.errors, "t3")
        } else {
            var dataCount = 0

            for (value in dataList) {
                val chartItem = ChartItem()
                // Works on a mutable copy of the log map, so the event's own logMapObject is not
                // changed here.
                val commonData = fillFrameCommonData(value.logMapObject.toMutableMap())
                // The start and end fields are overwritten with their time part only. The key
                // below uses the shortened start time.
                commonData["gamespace_game_start_time"] =
                    extractTime(Utils.toStr(commonData["gamespace_game_start_time"]))
                commonData["gamespace_game_over_time"] =
                    extractTime(Utils.toStr(commonData["gamespace_game_over_time"]))


                chartItem.name = formatDate(value.dayNo)
                chartItem.key =
                    Utils.toStr(commonData["gamespace_game_start_time"])
                // Carries the "0"/"1"/"2" verdict as a number, which buildChartJson uses to count
                // flagged sessions.
                chartItem.index =
                    Utils.toInt(commonData["game_is_normal"])


                // This is incremented on every iteration, so it stays 0 only when dataList is
                // empty.
                dataCount++
                chartItem.value = Gson().toJson(commonData)


                // Groups sessions by their formatted day, creating that day's list on first sight.
                if (frameChartItemData.containsKey(formatDate(value.dayNo))) {
                    frameChartItemData[formatDate(value.dayNo)]?.add(chartItem)
                } else {
                    frameChartItemData[formatDate(value.dayNo)] = ArrayList<ChartItem>().also {
                        it.add(chartItem)
                    }
                }
            }

            if (dataCount == 0) {
                addErrorData(diagnosisData.errors, "t3")
            }
        }


        val chartData = ChartData()
        chartData.chartId = "160201"
        chartData.chartType = "01"
        chartData.chartVersion = "V1.1"
        // buildChartJson of an empty map yields "{}".
        chartData.chartData = buildChartJson(frameChartItemData)

        // This replaces, rather than appends to, any charts already set on diagnosisData.
        diagnosisData.charts = arrayListOf(chartData)
    }

    @JvmStatic
    fun fillLatencyCommonData(commonData : MutableMap<String, Any>): MutableMap<String, Any> {
        try {
            commonData["game_is_normal"] = "0"
            // Both values go through the inherited toInt. A result of zero or less on either side
            // marks the session "2" below.
            val downloadTestLimit = toInt(commonData["game_ave_network_latency_limit"])
            val downloadTestResult = toInt(commonData["game_ave_network_latency"])

            commonData["name"] = extractTime(Utils.toStr(commonData["gamespace_game_start_time"]))
            commonData["value"] = ""
            if (downloadTestLimit <= 0 || downloadTestResult <= 0) {
                commonData["game_is_normal"] = "2"
            } else {
                // A higher average latency than the limit flags the session as "1", and an equal
                // value stays "0".
                if (downloadTestResult > downloadTestLimit) {
                    commonData["game_is_normal"] = "1"
                }
                commonData["value"] = downloadTestResult.toString()
            }
        } catch (e: Exception) {
            Log.d("game->Utils", e.message)
            commonData["game_is_normal"] = "2"
        }
        return commonData
    }

    @JvmStatic
    fun fillLatencyChart(diagnosisData: DiagnosisData, faultTreeInfo: FaultTreeInfo) {
        val latencyChartItemData = HashMap<String, ArrayList<ChartItem>>()

        // Uses the same grouping and error flow as fillFrameChart, but with the latency event list
        // and latency verdicts.
        val dataList =
            faultTreeInfo.stampEventMap?.get("080200")
        if (dataList == null) {
            addErrorData(diagnosisData.errors, "t3")
        } else {
            var dataCount = 0

            for (value in dataList) {
                val chartItem = ChartItem()
                val commonData = fillLatencyCommonData(value.logMapObject.toMutableMap())
                commonData["gamespace_game_start_time"] =
                    extractTime(Utils.toStr(commonData["gamespace_game_start_time"]))
                commonData["gamespace_game_over_time"] =
                    extractTime(Utils.toStr(commonData["gamespace_game_over_time"]))


                chartItem.name = formatDate(value.dayNo)
                chartItem.key = Utils.toStr(commonData["gamespace_game_start_time"])
                chartItem.index = Utils.toInt(commonData["game_is_normal"])


                dataCount++
                chartItem.value = Gson().toJson(commonData)


                if (latencyChartItemData.containsKey(formatDate(value.dayNo))) {
                    latencyChartItemData[formatDate(value.dayNo)]?.add(chartItem)
                } else {
                    latencyChartItemData[formatDate(value.dayNo)] = ArrayList<ChartItem>().also {
                        it.add(chartItem)
                    }
                }
            }

            if (dataCount == 0) {
                addErrorData(diagnosisData.errors, "t3")
            }
        }


        val chartData = ChartData()
        chartData.chartId = "160301"
        chartData.chartType = "01"
        chartData.chartVersion = "V1.1"
        chartData.chartData = buildChartJson(latencyChartItemData)

        diagnosisData.charts = arrayListOf(chartData)
    }

    @JvmStatic
    fun fillThermalCommonData(commonData : MutableMap<String, Any>): MutableMap<String, Any> {
        try {
            commonData["game_is_normal"] = "0"
            // Here the limit is game_thermal_limit and the result is gamespace_max_thermal, both
            // read through toInt.
            val downloadTestLimit = toInt(commonData["game_thermal_limit"])
            val downloadTestResult = toInt(commonData["gamespace_max_thermal"])

            commonData["name"] = extractTime(Utils.toStr(commonData["gamespace_game_start_time"]))
            commonData["value"] = ""
            if (downloadTestLimit <= 0 || downloadTestResult <= 0) {
                commonData["game_is_normal"] = "2"
            } else {
                // A peak strictly above the limit flags "1". The peak is kept as the chart value.
                if (downloadTestResult > downloadTestLimit) {
                    commonData["game_is_normal"] = "1"
                }
                commonData["value"] = downloadTestResult.toString()
            }
        } catch (e: Exception) {
            Log.d("game->Utils", e.message)
            commonData["game_is_normal"] = "2"
        }
        return commonData
    }

    @JvmStatic
    fun fillThermalChart(diagnosisData: DiagnosisData, faultTreeInfo: FaultTreeInfo) {
        val thermalChartItemData = HashMap<String, ArrayList<ChartItem>>()

        // Uses the same grouping and error flow as fillFrameChart, but with the thermal event list
        // and thermal verdicts.
        val dataList =
            faultTreeInfo.stampEventMap?.get("080000")
        if (dataList == null) {
            addErrorData(diagnosisData.errors, "t3")
        } else {
            var dataCount = 0

            for (value in dataList) {
                val chartItem = ChartItem()
                val commonData = fillThermalCommonData(value.logMapObject.toMutableMap())
                commonData["gamespace_game_start_time"] =
                    extractTime(Utils.toStr(commonData["gamespace_game_start_time"]))
                commonData["gamespace_game_over_time"] =
                    extractTime(Utils.toStr(commonData["gamespace_game_over_time"]))


                chartItem.name = formatDate(value.dayNo)
                chartItem.key = Utils.toStr(commonData["gamespace_game_start_time"])
                chartItem.index = Utils.toInt(commonData["game_is_normal"])


                chartItem.value = Gson().toJson(commonData)


                // The value was already serialized above, and this assignment stores the same JSON
                // again.
                dataCount++
                chartItem.value = Gson().toJson(commonData)


                if (thermalChartItemData.containsKey(formatDate(value.dayNo))) {
                    thermalChartItemData[formatDate(value.dayNo)]?.add(chartItem)
                } else {
                    thermalChartItemData[formatDate(value.dayNo)] = ArrayList<ChartItem>().also {
                        it.add(chartItem)
                    }
                }
            }

            if (dataCount == 0) {
                addErrorData(diagnosisData.errors, "t3")
            }
        }


        val chartData = ChartData()
        chartData.chartId = "160101"
        chartData.chartType = "01"
        chartData.chartVersion = "V1.1"
        chartData.chartData = buildChartJson(thermalChartItemData)

        diagnosisData.charts = arrayListOf(chartData)
    }

    /**
     * Only exactly eight-character input is split as 4-2-2, so "12345678" becomes "1234-56-78".
     */
    @JvmStatic
    fun formatDate(strDate: String?): String {
        val returnInfo = StringBuilder()
        if (strDate == null || strDate.length != 8) {
            // Any other length is returned as-is, and null becomes the text "null" through
            // Kotlin's toString on null.
            return strDate.toString()
        }
        returnInfo.append(strDate.substring(0, 4)).append("-")
            .append(strDate.substring(4, 6)).append("-")
            .append(strDate.substring(6, 8))
        return returnInfo.toString()
    }
}
