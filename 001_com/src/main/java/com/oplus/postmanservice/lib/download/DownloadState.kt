package com.oplus.postmanservice.lib.download

import java.io.File

/**
 * Download events arrive as Start, then Progress, then Complete; failures go through onError
 * instead.
 */
sealed class DownloadState {
    /**
     * 开始下载
     */
    object Start : DownloadState()

    /**
     * 下载中
     * @param currentSize 当前下载大小 byte
     * @param totalSize 目标总大小 byte
     */
    data class Progress(val currentSize: Long, val totalSize: Long) : DownloadState()

    /**
     * 下载完成
     * @param file 下载得到的文件
     */
    data class Complete(val file: File) : DownloadState()
}
