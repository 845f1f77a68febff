/*
 * Checks the update service for a newer country phone-number package, downloads it, verifies it
 * and reloads the number table. checkAndDownload builds the request and chains checkResult,
 * downloadPlugin and checkDownloadState in one Rx pipeline on the io scheduler, with results
 * handled on the main thread. downloadPlugin stores the chosen PluginInfo in the companion field
 * mDownloadPluginInfo, which checkDownloadState later reads to verify the finished file.
 * Verification first compares the version inside the zip with the advertised version, then checks
 * the signature.
 */
package com.oplus.postmanservice.remotediagnosis.updatenumber

import android.annotation.SuppressLint
import com.garberex.appcompat.version.COUIVersionUtil
import com.oplus.postmanservice.common.utils.CommonUtils
import com.oplus.postmanservice.common.utils.ContextUtils
import com.oplus.postmanservice.common.utils.JudgeUtils
import com.oplus.postmanservice.common.utils.Log
import com.oplus.postmanservice.common.utils.ZipUtils
import com.oplus.postmanservice.lib.download.DownloadState
import com.oplus.postmanservice.lib.download.DownloadUtil
import com.oplus.postmanservice.remotediagnosis.util.VersionUtils
import com.oplus.postmanservice.updater.PluginUpdateException
import com.oplus.postmanservice.updater.UpdateApiService
import com.oplus.postmanservice.updater.plugin.PluginInfo
import com.oplus.postmanservice.updater.plugin.PluginParam
import com.oplus.postmanservice.updater.plugin.PluginResult
import com.oplus.postmanservice.updater.utils.VerificationUtil
import com.tencent.shadow.core.manager.installplugin.SafeZipFile
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.BackpressureStrategy
import io.reactivex.rxjava3.core.ObservableSource
import io.reactivex.rxjava3.schedulers.Schedulers
import java.io.BufferedReader
import java.io.Closeable
import java.io.File
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.nio.charset.StandardCharsets
import java.util.zip.ZipFile
import org.json.JSONException

class UpdateNumberHelper {
    /**
     * check plug-in upgrade
     */
    @SuppressLint("CheckResult")
    fun checkAndDownload() {
        // Request parameters say which plugin is wanted and describe the client: app version,
        // tablet or phone, domestic or foreign build.
        val param = PluginParam()
        param.clientVersion = (CommonUtils.getVersionName(ContextUtils.getContext()))
        param.deviceType = if (JudgeUtils.isTablet()) "tablet" else "phone"
        param.colorOsLevel = (COUIVersionUtil.c())
        param.envType = if (JudgeUtils.isExpVersion()) "foreign" else "domestic"
        param.tool = (PLUGIN_NAME)
        Log.i(TAG, "param=$param")
        val apiService = UpdateApiService.getInstance()
        apiService.checkPluginUpdate(param)
            .doOnError {
                Log.e(TAG, "checkPluginUpdate has error")
            }
            .map {
                checkResult(it)
            }
            .flatMap {
                downloadPlugin(it)
            }
            .toFlowable(BackpressureStrategy.LATEST)
            .map {
                checkDownloadState(it)
            }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { pluginUpdateEvent ->
                    if (pluginUpdateEvent is DownloadState.Complete) {
                        Log.i(TAG, "update success")
                        // The zip was already verified in checkDownloadState before a Complete
                        // state gets here; the number table is only re-read if unzipping reports
                        // success.
                        if (ZipUtils.unZipFolder(
                                ContextUtils.getContext().filesDir.absolutePath + File.separator + COUNTRY_TELNUMBER_ZIP,
                                ContextUtils.getContext().filesDir.absolutePath + File.separator + "countrys_telnumber.xml")) {
                            TelConfigParse.getInstance().getVersionAndTelNumber()
                        }
                    }
                },
                { error ->
                    if (error is PluginUpdateException) {
                        if (error.code == -1) {
                            Log.i(TAG, "update cancel")
                        }
                    }
                }
            )
    }

    /**
     * An intermediate state passes through unchanged; a Complete file that fails verification
     * becomes an error with code -3, which ends the stream before the success handler sees it.
     */
    private fun checkDownloadState(downloadState: DownloadState): DownloadState {
        if (downloadState is DownloadState.Complete) {
            Log.i(TAG, "download completed")
            val checkFileSuccess = checkFile(mDownloadPluginInfo, downloadState.file)
            if (!checkFileSuccess) {
                throw PluginUpdateException(-3, "plugin file verification failed")
            }
        }
        return downloadState
    }

    private fun checkResult(pluginResult: PluginResult): PluginInfo {
        Log.i(TAG, "checkPluginResult:$pluginResult")
        // getVersionAndTelNumber is called before TelConfigParse.version is read, and that version
        // is what an entry must be newer than.
        TelConfigParse.getInstance().getVersionAndTelNumber()
        val version = TelConfigParse.version
        val pluginInfo: List<PluginInfo>? = pluginResult.data
        if (pluginResult.data != null) {
            // The first entry whose pluginId matches PLUGIN_NAME and whose version is newer wins;
            // later entries are ignored.
            for (element in pluginResult.data) {
                if (PLUGIN_NAME == element.pluginId) {
                    if (VersionUtils.instance.hasNewVersion(element.pluginVersion, version)) {
                        Log.i(TAG, "plugin has update")
                        return element
                    }
                }
            }
        }
        // Both outcomes raise code -2; only the message tells an empty or missing list apart from
        // a list with no newer matching entry.
        if (pluginInfo == null || pluginInfo.isEmpty()) {
            Log.e(TAG, "pluginResult is empty")
            throw PluginUpdateException(-2, "config or plugin info is null")
        } else {
            throw PluginUpdateException(-2, "no updates")
        }
    }

    private fun downloadPlugin(updateInfo: PluginInfo): ObservableSource<DownloadState> {
        Log.i(TAG, "downloadPlugin")
        // This must be set before the download emits Complete, because checkDownloadState checks
        // the file against this info.
        mDownloadPluginInfo = updateInfo
        var downloadUrl = updateInfo.downloadUrl
        val savePath = ContextUtils.getContext().filesDir.absolutePath
        val fileName = COUNTRY_TELNUMBER_ZIP
        return DownloadUtil.download(downloadUrl, savePath, fileName)
    }

    /**
     * Short-circuits: the signature is only checked when the embedded version matches the
     * advertised one.
     */
    private fun checkFile(pluginInfo: PluginInfo, file: File): Boolean {
        val version = pluginInfo.pluginVersion
        val sign = pluginInfo.pluginSignature
        val versionCheckResult = checkVersion(version, file)
        if (versionCheckResult) {
            return checkSign(file, sign)
        }
        return false
    }

    private fun checkSign(file: File, sign: String): Boolean {
        val isSignOk = VerificationUtil.checkSign(file, sign)
        Log.i("Plugin", "checkSign result=$isSignOk")
        return isSignOk
    }

    /**
     * For example, with advertised version "V12" and a config value of "v12", both become "12", so
     * the check passes; a null config always fails.
     */
    private fun checkVersion(version: String, file: File): Boolean {
        val config = getConfigJson(file)
        val configVerName = if (config != null) replaceV(config) else null
        val isVersionOk = replaceV(version) == configVerName
        Log.i(
            TAG,
            """
                check puling version:
                pluginConfig.version=${if (config == null) null else replaceV(config)}
                version=${replaceV(version)}
                result=$isVersionOk
            """.trimIndent())
        return isVersionOk
    }

    /**
     * Removes every v and V anywhere in the string, not just a leading one, so "V1.2v" becomes
     * "1.2".
     */
    private fun replaceV(version: String): String {
        return version.replace("v", "")
            .replace("V", "")
    }

    /**
     * Reads the countrys_telnumber.xml entry from the zip and returns the first double-quoted text
     * after the first occurrence of "value".
     */
    private fun getConfigJson(zip: File): String? {
        var iis: InputStream? = null
        var zipFile: ZipFile? = null
        var br: BufferedReader? = null
        try {
            zipFile = SafeZipFile(zip)
            iis = zipFile.getInputStream(zipFile.getEntry("countrys_telnumber.xml"))
            br = BufferedReader(InputStreamReader(iis, StandardCharsets.UTF_8))
            val sb = StringBuilder()
            var line: String?
            while (br.readLine().also { line = it } != null) {
                sb.append(line)
            }
            // For example, with content <config value="v12">, the split on "value" gives ="v12">,
            // and the split on the quote gives v12.
            return sb.split("value")[1].split("\"")[1]
        } catch (e: JSONException) {
            Log.e(TAG, "getConfigJson error", e)
        } catch (e: IOException) {
            Log.e(TAG, "getConfigJson error", e)
        } finally {
            // Each resource is closed separately, so a failure closing one still lets the others
            // close.
            safeClose(iis)
            safeClose(br)
            safeClose(zipFile)
        }
        return null
    }

    private fun safeClose(closeable: Closeable?) {
        if (closeable != null) {
            try {
                closeable.close()
            } catch (e: IOException) {
                Log.e("Plugin", "close error", e)
            }
        }
    }

    companion object {
        private const val TAG = "UpdateNumberHelper"
        private const val COUNTRY_TELNUMBER_ZIP = "countrys_telnumber.zip"
        private const val PLUGIN_NAME = "OVERSEAS_CUSTOMER_PHONE"
        /**
         * Lives in the companion, so every instance shares it; it keeps an empty PluginInfo until
         * downloadPlugin runs.
         */
        private var mDownloadPluginInfo = PluginInfo()

        /**
         * Synchronized lazy init makes concurrent getInstance callers get the same single
         * instance.
         */
        private val mInstance: UpdateNumberHelper by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            UpdateNumberHelper()
        }

        @JvmStatic
        fun getInstance(): UpdateNumberHelper {
            return mInstance
        }
    }
}
