/*
 * Maps diagnosis item ids to setting keys, string resource titles and reminder texts. Ids 221501
 * to 221504 are global items and 221505 to 221509 are per-app items. Each lookup is a plain when
 * over id strings with a fallback for unknown ids. The functions keep no state and sit in the
 * companion object, so callers need no instance.
 */
package com.oplus.postmanservice.notification.utils

import android.content.Context
import com.oplus.postmanservice.notification.NotificationUtils
import com.oplus.postmanservice.notification.R

class DiagnosisResourceUtils {

    companion object {

        /**
         * 根据id,获取参数key
         */
        fun getAppItemKey(id: String): String {
            // Only the five app ids map to keys; for example "221507" yields
            // "item_app_battery_usage".
            when (id) {
                "221505" -> {
                    return "item_app_notification"
                }
                "221506" -> {
                    return "item_app_hide"
                }
                "221507" -> {
                    return "item_app_battery_usage"
                }
                "221508" -> {
                    return "item_app_data_usage"
                }
                "221509" -> {
                    return "item_app_data_saving"
                }
                else -> {}
            }
            // Unknown ids and global ids fall through to an empty key instead of throwing.
            return ""
        }


        fun getAppItemTitleRes(id: String): Int {
            when (id) {
                "221505" -> {
                    return R.string.app_notification_title
                }
                "221506" -> {
                    return R.string.app_hide
                }
                "221507" -> {
                    return R.string.power_consumption_behavior_settings
                }
                "221508" -> {
                    return R.string.data_consumption
                }
                "221509" -> {
                    return R.string.data_saving
                }
                else -> {}
            }
            // Zero is returned for ids outside the app range; it is not a valid resource id, so
            // passing it to getString would throw Resources.NotFoundException.
            return 0
        }

        fun getGlobalItemKey(id: String): String {
            // Covers only the four global ids, the counterparts of the app ids handled above.
            when (id) {
                "221501" -> {
                    return "item_global_notification_setting"
                }
                "221502" -> {
                    return "item_global_deep_sleep"
                }
                "221503" -> {
                    return "item_global_screen_wakeup"
                }
                "221504" -> {
                    return "item_global_qs_no_disturb"
                }
                else -> {}
            }
            return ""
        }

        fun getGlobalItemTitleRes(id: String): Int {
            when (id) {
                "221501" -> {
                    return R.string.global_notification_settings_repair_title
                }
                "221502" -> {
                    return R.string.sleep_standby
                }
                "221503" -> {
                    return R.string.lock_screen_notification
                }
                "221504" -> {
                    return R.string.notification_not_diaturb
                }
                else -> {}
            }
            // Same zero fallback as the app title lookup.
            return 0
        }

        /**
         * Picks the reminder by id category via NotificationUtils; the global text takes no
         * argument, while the app text formats in appName, with null replaced by an empty string.
         */
        fun getReminderText(id: String, context: Context, appName: String?): String {
            return when {
                // Global is tested first, so an id that matched both predicates would get the
                // global reminder.
                NotificationUtils.isGlobalSettingId(id) -> {
                    context.getString(R.string.system_global_notification_reminder)
                }
                NotificationUtils.isAppSettingId(id) -> {
                    context.getString(R.string.app_notification_reminder, appName ?: "")
                }
                else -> ""
            }
        }
    }
}
