/*
 * Shared flag that ProceduralUtils reads to choose between stopping detection and rebooting.
 */
package com.oplus.postmanservice.common.utils

object ValueHelper {
    /**
     * false 表示不存在需要系统级别的重启时
     */
    var isNeedReboot = false
}
