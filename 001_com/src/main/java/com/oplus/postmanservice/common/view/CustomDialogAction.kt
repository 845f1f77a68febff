package com.oplus.postmanservice.common.view

import com.garberex.appcompat.dialog.COUIAlertDialogBuilder

/**
 * 自定义弹窗的接口
 */
interface CustomDialogAction {
    /**
     * 初始化Dialog
     *
     * @param builder alertbuilder对象
     */
    fun init(builder: COUIAlertDialogBuilder)
}
