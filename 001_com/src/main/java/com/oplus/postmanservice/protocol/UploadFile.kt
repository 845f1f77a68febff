/*
 * Receives a file sent as numbered Base64 chunks under the upload_file command, appends them to a
 * file under the external storage root, and answers with an upload_file_result response. handle
 * parses each message into UploadFileInfo and passes it to saveFileToRootDir. A chunk numbered 1
 * resets the transfer state, records the name, total size and handler, and deletes any existing
 * file of that name. Each chunk is then decoded and appended through a stream held in
 * companion-object state, which every instance shares. When the running byte count equals the
 * declared total, the stream is closed, the length on disk is checked, and sendToCaller reports
 * the result and resets the state.
 */
package com.oplus.postmanservice.protocol

import android.os.Environment
import com.google.gson.Gson
import com.oplus.postmanservice.common.utils.Log
import com.oplus.postmanservice.common.utils.toJsonObject
import com.oplus.postmanservice.protocol.bean.Response
import com.oplus.postmanservice.protocol.common.BaseSignProtocol
import com.oplus.postmanservice.protocol.exception.HandleException
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.Base64

class UploadFile : BaseSignProtocol() {

    companion object {
        private const val TAG = "UploadFile"
        private const val KEY_FILE_NAME = "file_name"
        private const val COMMAND_UPLOAD_FILE = "upload_file"
        private const val COMMAND_UPLOAD_FILE_RESULT = "upload_file_result"

        private const val RESULT_SUCCESS = "success"
        private const val RESULT_FAIL = "fail"
        private const val START_DATA_NUM = 1

        /**
         * Opened lazily by the first write of a transfer and kept open across chunks; it is null
         * between transfers.
         */
        private var fileWrite: FileOutputStream? = null
        private val rootDir: File = Environment.getExternalStorageDirectory()
        private var dataHandler: DataHandler? = null
        /**
         * resetProperty leaves this unchanged; only setProperty overwrites it when chunk 1
         * arrives.
         */
        private var totalDataSize: Long = 0

        private var receivedCategory: String = ""
        private var receivedFileName: String = ""
        private var receivedDataSize = 0L
        private var version = ""

        private fun closeWrite() {
            fileWrite?.close()
            fileWrite = null
        }

        /**
         * Canonicalising resolves ".." and symlinks before the prefix test. "a/b.txt" maps to
         * root/a/b.txt, but "../x", an absolute path outside root, and a name that resolves to
         * root itself all give null.
         */
        private fun fileInRootDir(fileName: String): File? {
            val base = rootDir.canonicalFile
            val file = File(base, fileName).canonicalFile
            return if (file != base && file.toPath().startsWith(base.toPath())) file else null
        }

        private fun insetDataToFile(data: ByteArray): Boolean {
            if (fileWrite == null) {
                val file = fileInRootDir(receivedFileName)
                if (file == null) {
                    Log.e(TAG, "insetDataToFile: file name is outside the root dir")
                    return false
                }
                // Opens in append mode, so each chunk is added to the end. The file starts empty
                // because checkFile deleted it on chunk 1.
                fileWrite = FileOutputStream(file, true)
            }
            return try {
                fileWrite!!.write(data)
                return true
            } catch (e: IOException) {
                Log.e(TAG, "insetDataToFile: error happen when inserting data", e)
                false
            }
        }
    }

    /**
     * Deletes any earlier file of this name so append mode does not add to its old content. Names
     * outside root are skipped.
     */
    private fun checkFile(fileName: String) {
        val file = fileInRootDir(fileName) ?: return
        if (file.exists()) {
            Log.d(TAG, "checkAndDelete: file already exits, need delete it firstly")
            file.delete()
        }
    }

    /**
     * Compares the bytes actually on disk with the declared total. Returns false for names outside
     * root.
     */
    private fun checkFileSize(fileName: String): Boolean {
        val file = fileInRootDir(fileName) ?: return false
        val length = file.length()
        return length == totalDataSize
    }

    private fun resetProperty() {
        receivedCategory = ""
        receivedFileName = ""
        receivedDataSize = 0
        dataHandler = null
        version = ""
        closeWrite()
    }

    private fun saveFileToRootDir(fileInfo: UploadFileInfo, protocolVersion: String, handler: DataHandler) {
        // judge if it is the start
        if (START_DATA_NUM == fileInfo.bufferNum) {
            resetProperty()
            setProperty(fileInfo, protocolVersion, handler)
            checkFile(receivedFileName)
        }
        val receivedData = Base64.getDecoder().decode(fileInfo.bufferData)
        if (!insetDataToFile(receivedData)) {
            sendToCaller(RESULT_FAIL)
            return
        }
        // Progress adds the sender's curSize, not the decoded length. For example, with total 10,
        // chunks of curSize 4 and 6 finish the transfer on the second chunk. Only exact equality
        // ends it, and the disk check below compares against the real bytes.
        receivedDataSize += fileInfo.curSize
        if (receivedDataSize == totalDataSize) {
            // The stream is closed before the length is measured, so the next transfer opens a new
            // stream.
            closeWrite()
            if (checkFileSize(receivedFileName)) {
                sendToCaller(RESULT_SUCCESS)
            } else {
                Log.e(
                    TAG,
                    "saveFileToRootDir: received data bytes is not equal" +
                        " to goal, receivedDataSize=$receivedDataSize, totalDataSize=$totalDataSize"
                )
                sendToCaller(RESULT_FAIL)
            }
        } else {
            Log.d(TAG, "saveFileToRootDir: currently receivedDataSize=$receivedDataSize")
        }
    }

    private fun sendToCaller(result: String) {
        // Success sends "1" and failure sends "0" as the Response's third argument, each with the
        // file name attached.
        if (result == RESULT_SUCCESS) {
            Log.d(
                TAG,
                "sendToCaller: receivedFileName=$receivedFileName " +
                    "received succeed, receivedDataSize=$receivedDataSize"
            )
            dataHandler!!.sendWithPre(
                Response(COMMAND_UPLOAD_FILE_RESULT, version, "1").toJsonObject(
                    KEY_FILE_NAME to receivedFileName
                ),
                true
            )
        } else if (result == RESULT_FAIL) {
            Log.e(
                TAG,
                "sendToCaller: error happened, receivedFileName=$receivedFileName, " +
                    "receivedDataSize=$receivedDataSize"
            )
            dataHandler?.sendWithPre(
                Response(COMMAND_UPLOAD_FILE_RESULT, version, "0").toJsonObject(
                    KEY_FILE_NAME to receivedFileName
                ),
                true
            )
        } else {
            Log.e(TAG, "sendToCaller: result=$result")
        }
        // Runs after every outcome, so the next transfer must begin again at chunk 1.
        resetProperty()
    }

    private fun setProperty(fileInfo: UploadFileInfo, protocolVersion: String, handler: DataHandler) {
        receivedFileName = fileInfo.fileName
        totalDataSize = fileInfo.totalSize
        receivedCategory = fileInfo.category
        dataHandler = handler
        version = protocolVersion
    }
    @Throws(HandleException::class)
    override fun handle(protocol: String, protocolVersion: String, handler: DataHandler) {
        super.handle(protocol, protocolVersion, handler)
        Log.d(TAG, "handle: protocol=$protocol")
        saveFileToRootDir(Gson().fromJson(protocol, UploadFileInfo::class.java), protocolVersion, handler)
    }

    override fun protocolKey(): String {
        return COMMAND_UPLOAD_FILE
    }
}
