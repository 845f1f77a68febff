/*
 * Answers rule questions about stamp events held in a map from event id to event list. The daily
 * checks first bucket events by their dayNo string. They then test whether any one day goes over a
 * limit, either in raw count (for one id or for all ids) or in repeats of one JSON field value.
 * The lastTimeEvent methods return the final element of a list.
 */
package com.oplus.postmanservice.faulttree.rule

import com.oplus.postmanservice.common.stampdata.StampEvent
import com.oplus.postmanservice.faulttree.bean.MethodDefinition
import com.oplus.postmanservice.faulttree.rule.param.JsonValueMethod

/**
 * 规则描述辅助类
 */
class DescriptionsUtils(val stampEventMap: Map<String, List<StampEvent>>?) :
    RuleUtils() {
    /**
     * 判断当天内某一类埋点的大小是否大于某一阈值
     *
     * @param eventId 某一类埋点的标识符
     * @param limit 大小阈值
     * @return true：大于阈值，false：小于等于阈值
     */
    fun checkDailySizeLimit(eventId: String, limit: Int): Boolean {
        if (stampEventMap == null || stampEventMap.isEmpty()) {
            return false
        }
        val stampEvents: List<StampEvent> = stampEventMap[eventId] ?: return false
        if (stampEvents.isNotEmpty()) {
            // Buckets events by dayNo; the test below is strictly greater than, so with limit 3,
            // four events on one day give true while exactly three give false.
            val listMap: MutableMap<String, MutableList<StampEvent>> = LinkedHashMap()
            for (stampEvent: StampEvent in stampEvents) {
                var list: MutableList<StampEvent>? = listMap[stampEvent.dayNo]
                if (list == null) {
                    list = ArrayList()
                    listMap[stampEvent.dayNo] = list
                }
                list.add(stampEvent)
            }
            for (key in listMap.keys) {
                val eventList = listMap[key]
                if ((eventList?.size ?: 0) > limit) {
                    return true
                }
            }
        }
        return false
    }

    /**
     * 获取某一事件最新一次埋点时间
     *
     * @param eventId 某一类埋点的标识符
     * @return 埋点事件
     */
    fun lastTimeEvent(eventId: String): StampEvent? {
        if (stampEventMap == null) {
            return null
        }
        // Returns the list's last element, so it is the newest only if lists are in time order; an
        // absent id or an empty list gives null.
        return stampEventMap[eventId]?.lastOrNull()
    }

    /**
     * 获取事件最新一次埋点时间
     *
     * @return 埋点事件
     */
    fun lastTimeEvent(): StampEvent? {
        if (stampEventMap == null || stampEventMap.isEmpty()) {
            return null
        }
        // The loop returns on its first pass, so only the first key in the map's iteration order
        // is consulted.
        for (key in stampEventMap.keys) {
            return lastTimeEvent(key)
        }
        return null
    }

    /**
     * 判断当天内所有类埋点的大小之和是否大于某一阈值
     *
     * @param limit 大小阈值
     * @return true：大于阈值，false：小于等于阈值
     */
    fun checkDailySizeLimit(limit: Int): Boolean {
        if (stampEventMap == null || stampEventMap.isEmpty()) {
            return false
        }
        // Events of every id are pooled before bucketing by day, so with limit 5 a day holding
        // three events of one id and three of another gives true.
        val stampEvents: MutableList<StampEvent> = ArrayList()
        for (stampId: String? in stampEventMap.keys) {
            val list = stampEventMap[stampId]
            if (list != null && list.isNotEmpty()) {
                stampEvents.addAll(list)
            }
        }
        val listMap: MutableMap<String, MutableList<StampEvent>> = LinkedHashMap()
        for (stampEvent in stampEvents) {
            var eventList: MutableList<StampEvent>? = listMap[stampEvent.dayNo]
            if (eventList == null) {
                eventList = ArrayList()
                listMap[stampEvent.dayNo] = eventList
            }
            eventList.add(stampEvent)
        }
        for (key in listMap.keys) {
            val list = listMap[key]
            if (list!!.size > limit) {
                return true
            }
        }
        return false
    }

    /**
     * 判断当天内某一类埋点json的某一字段同一取值的出现次数是否大于某一阈值
     *
     * @param eventId 某一类埋点的标识符
     * @param key 解析的json字段
     * @param limit 大小阈值
     * @return true：大于阈值，false：小于等于阈值
     */
    fun checkJsonValueDailySizeLimit(eventId: String, key: String, limit: Int): Boolean {
        if (stampEventMap == null || stampEventMap.isEmpty()) {
            return false
        }
        val stampEvents: List<StampEvent> = stampEventMap[eventId] ?: return false
        if (stampEvents.isNotEmpty()) {
            return checkJsonValueDailySizeLimit(
                stampEvents,
                key,
                limit
            )
        }
        return false
    }

    /**
     * 判断当天内所有类埋点json的某一字段同一取值的出现次数是否大于某一阈值
     *
     * @param key 解析的json字段
     * @param limit 大小阈值
     * @return true：大于阈值，false：小于等于阈值
     */
    fun checkJsonValueDailySizeLimit(key: String, limit: Int): Boolean {
        if (stampEventMap == null || stampEventMap.isEmpty()) {
            return false
        }
        // All ids' events are pooled, so counts of a field value are taken across ids within each
        // day.
        val stampEvents: MutableList<StampEvent> = ArrayList()
        for ((_, value) in stampEventMap) {
            stampEvents.addAll(value)
        }
        return checkJsonValueDailySizeLimit(stampEvents, key, limit)
    }

    private fun checkJsonValueDailySizeLimit(
        events: List<StampEvent>,
        key: String,
        limit: Int
    ): Boolean {
        if (events.isEmpty()) {
            return false
        }
        val listMap: MutableMap<String, MutableList<StampEvent>> = LinkedHashMap()
        for (stampEvent in events) {
            var list: MutableList<StampEvent>? = listMap[stampEvent.dayNo]
            if (list == null) {
                list = ArrayList()
                listMap[stampEvent.dayNo] = list
            }
            list.add(stampEvent)
        }
        val devicesMap: MutableMap<String, Int> = LinkedHashMap()
        for (dayNo: String in listMap.keys) {
            val list = listMap[dayNo]
            if (list.isNullOrEmpty()) {
                continue
            }
            // A day with fewer events than limit cannot hold any value more than limit times, so
            // it is skipped without reading any JSON.
            if (list.size < limit) {
                continue
            }
            // Counts are reset for each day, so repeats on different days never add up.
            devicesMap.clear()
            for (stampEvent in list) {
                // Reads the value for key through JsonValueMethod; only String results are
                // counted, so null or other types are skipped.
                val fieldValue: Any? = JsonValueMethod.getValue(
                    MethodDefinition(
                        "String",
                        listOf(key)
                    ), stampEvent
                )
                if (fieldValue !is String) {
                    continue
                }
                if (devicesMap.containsKey(fieldValue)) {
                    devicesMap[fieldValue] = devicesMap[fieldValue]!! + 1
                } else {
                    devicesMap[fieldValue] = 1
                }
            }
            // True once any value repeats more than limit times in one day: with limit 2, values
            // x, x, x give true and x, x, y give false.
            for ((_, value) in devicesMap) {
                if (value > limit) {
                    return true
                }
            }
        }
        return false
    }
}
