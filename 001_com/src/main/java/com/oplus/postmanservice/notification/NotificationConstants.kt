/*
 * Holds the string IDs of the notification detection items (2215xx) and of their matching repair
 * items (15xx). Each repair ID repeats the last four digits of its detection ID. NotificationUtils
 * sorts both sets into four global cases and five per-app cases.
 */
package com.oplus.postmanservice.notification

object NotificationConstants {
    const val GLOBAL_NOTIFICATION_ID = "221501"

    const val SLEEP_STANDBY_ID = "221502"

    const val LOCK_SCREEN_NOTIFICATION_ID = "221503"

    const val TURN_OFF_NOT_DISTURB_NOTIFICATIONS_ID = "221504"

    const val APP_NOTIFICATION_SETTINGS_ID = "221505"

    const val TURN_OFF_APP_HIDING_ID = "221506"

    const val POWER_CONSUMPTION_BEHAVIOR_CONTROLS_ID = "221507"

    const val DATA_CONSUMPTION_SETTINGS_ID = "221508"

    const val TURN_OFF_DATA_SAVING_ID = "221509"

    /**
     * Repair IDs are the values that appear in an error's comma-separated repairList, and they
     * choose which texts NotificationUtils puts on each RepairInfo.
     */
    const val REPAIR_GLOBAL_NOTIFICATION_SETTINGS_ID = "1501"

    const val REPAIR_SLEEP_STANDBY_ID = "1502"

    const val REPAIR_LOCK_SCREEN_NOTIFICATIONS_ID = "1503"

    const val REPAIR_TURN_OFF_NOT_DISTURB_NOTIFICATIONS_ID = "1504"

    const val REPAIR_APP_NOTIFICATION_SETTINGS_ID = "1505"

    const val REPAIR_TURN_OFF_APP_HIDING_ID = "1506"

    const val REPAIR_POWER_CONSUMPTION_BEHAVIOR_CONTROLS_ID = "1507"

    const val REPAIR_DATA_CONSUMPTION_SETTINGS_ID = "1508"

    const val REPAIR_TURN_OFF_DATA_SAVING_ID = "1509"
}
