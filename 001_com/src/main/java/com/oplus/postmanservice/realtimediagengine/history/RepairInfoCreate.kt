/*
 * Maps a repair ID string to a RepairInfo whose texts come from localized string resources, read
 * through the given Context. HistoryBaseDetection calls it once for each comma-separated ID in an
 * error's repairList and appends each result to that error. Every call creates a new RepairInfo
 * with mRepairNo set to the ID. The matching branch then fills in the description and, for some
 * IDs, an action label, a title, mRepairType and mIsAuto.
 */
package com.oplus.postmanservice.realtimediagengine.history

import android.content.Context
import com.oplus.postmanservice.protocol.result.RepairInfo
import com.oplus.postmanservice.realtimediagengine.ResourceIds

object RepairInfoCreate {
  /**
   * 根据修复项ID组装repair信息
   */
  @JvmStatic
  fun createRepairInfo(context: Context, repairId: String): RepairInfo {
    // Any field the matching branch does not set keeps the default that RepairInfo gives it.
    val info = RepairInfo()
    // The ID is stored before matching, so it is kept even when no branch matches.
    info.mRepairNo = repairId
    // Matching is an exact string comparison, so "201" or " 0201" (with a leading space) falls
    // through to the empty else branch.
    when (repairId) {
      //磁盘空间过低
      "0201" -> info.mRepairDes = context.getString(ResourceIds.StringResources.history_low_memory_repair_des)
      //系统新版本
      "0203" -> {
        // Only the 0203, 1801, 1701, 1707 and 1708 branches clear mIsAuto, and each of them also
        // sets an action label.
        info.mIsAuto = false
        info.mActionLabel =
          context.getString(ResourceIds.StringResources.history_ota_new_version_repair_action)
        info.mRepairDes =
          context.getString(ResourceIds.StringResources.history_ota_new_version_repair_des)
      }
      //打开定位
      "0208" -> info.mRepairDes =
        context.getString(ResourceIds.StringResources.history_open_fine_location_repair_des)
      //存储健康异常
      "1801" -> {
        info.mIsAuto = false
        // Uses the storage-health result text as the repair description instead of a
        // repair-specific string.
        info.mActionLabel = context.getString(ResourceIds.StringResources.rom_repair_label)
        info.mRepairDes = context.getString(ResourceIds.StringResources.result_storage_health_error)
      }
      //恢复WiFi设置
      "0205" -> info.mRepairDes =
        context.getString(ResourceIds.StringResources.history_restore_wifi_settings_repair_des)
      //恢复蓝牙设置
      "0206" -> info.mRepairDes =
        context.getString(ResourceIds.StringResources.history_reset_bluetooth_settings_repair_des)
      //三方应用通知
      "1701" -> {
        // The 1701 through 1709 branches are the only ones that set mRepairType to 1 and a
        // mRepairName title; the 02xx and 1801 branches leave both at their defaults.
        info.mRepairType = 1
        info.mIsAuto = false
        info.mRepairName =
          context.getString(ResourceIds.StringResources.third_app_notification_repair_title)
        info.mActionLabel =
          context.getString(ResourceIds.StringResources.setting_repair_action)
        info.mRepairDes =
          context.getString(ResourceIds.StringResources.app_notification_repair_des)
      }
      //锁屏通知
      "1702" -> {
        // Unlike 1701, this branch sets an action label but leaves mIsAuto at its default.
        info.mRepairType = 1
        info.mRepairName =
          context.getString(ResourceIds.StringResources.lock_screen_notification_repair_title)
        info.mActionLabel =
          context.getString(ResourceIds.StringResources.open_repair_action)
        info.mRepairDes =
          context.getString(ResourceIds.StringResources.lock_screen_bright_repair_des)
      }
      //通知反馈
      "1703" -> {
        info.mRepairType = 1
        info.mRepairName =
          context.getString(ResourceIds.StringResources.notification_feedback_repair_title)
        // 1703, 1704 and 1706 use the close action label, 1702, 1705 and 1709 use the open label,
        // and 1701, 1707 and 1708 use the setting label.
        info.mActionLabel =
          context.getString(ResourceIds.StringResources.close_repair_action)
        info.mRepairDes =
          context.getString(ResourceIds.StringResources.notification_feedback_repair_des)
      }
      //睡眠待机设置
      "1704" -> {
        info.mRepairType = 1
        info.mRepairName =
          context.getString(ResourceIds.StringResources.sleep_standby_repair_title)
        info.mActionLabel =
          context.getString(ResourceIds.StringResources.close_repair_action)
        info.mRepairDes =
          context.getString(ResourceIds.StringResources.sleep_standby_repair_des)
      }
      //桌面角标
      "1705" -> {
        info.mRepairType = 1
        info.mRepairName =
          context.getString(ResourceIds.StringResources.desktop_mark_repair_title)
        info.mActionLabel =
          context.getString(ResourceIds.StringResources.open_repair_action)
        info.mRepairDes =
          context.getString(ResourceIds.StringResources.desktop_mark_repair_des)
      }
      //勿扰模式
      "1706" -> {
        info.mRepairType = 1
        info.mRepairName =
          context.getString(ResourceIds.StringResources.not_disturb_repair_title)
        info.mActionLabel =
          context.getString(ResourceIds.StringResources.close_repair_action)
        info.mRepairDes =
          context.getString(ResourceIds.StringResources.not_disturb_repair_des)
      }
      //应用分身
      "1707" -> {
        info.mRepairType = 1
        // Assigns the title before mIsAuto, the reverse of the 1708 branch; the order has no
        // effect because each line writes a separate field.
        info.mRepairName = context.getString(ResourceIds.StringResources.app_separation_repair_title)
        info.mIsAuto = false
        info.mActionLabel =
          context.getString(ResourceIds.StringResources.setting_repair_action)
        info.mRepairDes = context.getString(ResourceIds.StringResources.app_separation_repair_des)
      }
      //应用分身快捷方式
      "1708" -> {
        info.mIsAuto = false
        info.mRepairType = 1
        info.mRepairName =
          context.getString(ResourceIds.StringResources.app_separation_shortcut_repair_title)
        info.mActionLabel =
          context.getString(ResourceIds.StringResources.setting_repair_action)
        info.mRepairDes =
          context.getString(ResourceIds.StringResources.app_separation_shortcut_repair_des)
      }
      //视频通话美颜
      "1709" -> {
        info.mRepairType = 1
        info.mRepairName =
          context.getString(ResourceIds.StringResources.wechat_video_call_beauty_repair_title)
        info.mActionLabel =
          context.getString(ResourceIds.StringResources.open_repair_action)
        info.mRepairDes = context.getString(ResourceIds.StringResources.wechat_video_call_repair_des)
      }
      else -> {}
    }
    // An unrecognized ID such as "9999" returns an instance with only mRepairNo set, and every ID
    // gets its own new object.
    return info
  }
}
