/*
 * Loads service telephone numbers, keyed by brand, country and operator, from an XML file. It
 * picks either a copy in the app's files directory or the bundled asset by comparing their version
 * strings. On first use, getTelList fills the shared telNumberList through getVersionAndTelNumber,
 * which opens the chosen stream with getNewStream and walks it with a pull parser, passing each
 * start tag to parseFile. Entries are then filtered to the device brand, ignoring case, and the
 * requested country. If nothing matches, "CN" entries are used as a fallback. The list and the
 * parsed version are companion fields shared by every caller.
 */
package com.oplus.postmanservice.remotediagnosis.updatenumber

import android.util.Xml
import com.oplus.postmanservice.common.utils.ContextUtils
import com.oplus.postmanservice.common.utils.DeviceInfoUtils
import com.oplus.postmanservice.common.utils.FileUtils
import com.oplus.postmanservice.common.utils.JudgeUtils
import com.oplus.postmanservice.common.utils.Log
import com.oplus.postmanservice.remotediagnosis.util.VersionUtils
import com.oplus.wrapper.os.SystemProperties
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserException
import java.io.BufferedReader
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.nio.charset.StandardCharsets
import kotlin.LazyThreadSafetyMode
import kotlin.jvm.JvmField
import kotlin.jvm.JvmStatic

class TelConfigParse {

    data class TelNumberInfo(val brand: String, val country: String, val operator: String, val tel: String)

    companion object {
        private const val TAG = "TelConfigParse"
        private const val TAG_VERSION = "version"
        private const val TAG_ITEM = "item"
        @JvmField
        var version: String = ""
        /**
         * Computed when the companion object is initialized, so ContextUtils must already hold a
         * context by then.
         */
        private val filePath: String = ContextUtils.getContext().filesDir.absolutePath +
                File.separator + "countrys_telnumber.xml"

        private val mInstance: TelConfigParse by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
            TelConfigParse()
        }

        @JvmStatic
        fun getInstance(): TelConfigParse {
            return mInstance
        }
        /**
         * getVersionAndTelNumber clears and refills this same list and returns it, so the
         * assignment in getTelList keeps the same object.
         */
        @JvmField
        var telNumberList: MutableList<TelNumberInfo> = ArrayList()
    }

    fun getTelList(): List<TelNumberInfo> {
        // The region comes from a system property and defaults to "CN" when unset.
        val countryFromSet = SystemProperties.get("persist.sys.oplus.region", "CN")
        return getTelList(countryFromSet)
    }
    fun getTelList(countryFromSet: String): MutableList<TelNumberInfo> {
        // An empty cache, whether from a first call or from a load that produced nothing, triggers
        // a reload.
        if (telNumberList.isEmpty()) {
            telNumberList = getVersionAndTelNumber()
        }
        val currentBrandInfo: MutableList<TelNumberInfo> = ArrayList()
        Log.d(TAG, "countryFromSet is $countryFromSet")
        val brand = DeviceInfoUtils.getBrand()
        telNumberList.forEach { telNumberInfo ->
            if (brand.equals(telNumberInfo.brand, ignoreCase = true)
                && telNumberInfo.country == countryFromSet) {
                currentBrandInfo.add(telNumberInfo)
            }
        }

        // 如果没匹配到，则用CN
        if (currentBrandInfo.isEmpty() && !JudgeUtils.isExpVersion()) {
            // The fallback is skipped when JudgeUtils.isExpVersion() is true, so those builds get
            // an empty list when their region has no entry for the brand.
            telNumberList.forEach { telNumberInfo ->
                if (brand.equals(telNumberInfo.brand, ignoreCase = true)
                    && telNumberInfo.country == "CN") {
                    currentBrandInfo.add(telNumberInfo)
                }
            }
        }
        return currentBrandInfo
    }

    /**
     * 从应用files目录或者assets中获取新的xml的stream
     */
    private fun getNewStream(): InputStream? {
        /*
        1、如果files目录下没有文件，则使用assets下面的文件
        2、否则对比files目录文件和assets文件的version
        3、如果files目录的文件新，则用files目录的文件，否则用assets文件
        */
        val fileXml = File(filePath)
        try {
            if (!fileXml.exists()) {
                // With no downloaded copy in the files directory, the bundled asset is used
                // directly.
                return ContextUtils.getContext().resources.assets.open("countrys_telnumber.xml")
            }
            var version = ""
            var sb = StringBuilder()
            var line: String?
            var reader =
                BufferedReader(InputStreamReader(FileInputStream(fileXml), StandardCharsets.UTF_8))
            reader.use {
                // The run block assigns and yields the line, so the loop stops at the end of the
                // stream; lines are joined with no separator.
                while (run {
                        line = it.readLine()
                        line
                    } != null) {
                    sb.append(line)
                }
            }
            // Example: for <version value="3"/>, splitting on "value" gives a second piece
            // starting ="3", and splitting that on quotes gives "3" at index 1. With no such
            // piece, the asset is used.
            val content = sb.split("value")
            version = content.getOrNull(1)?.split("\"")?.getOrNull(1)
                ?: return ContextUtils.getContext().resources.assets.open("countrys_telnumber.xml")
            var assetsFileXml = ""
            reader =
                BufferedReader(
                    InputStreamReader(
                        ContextUtils.getContext().resources.assets.open("countrys_telnumber.xml"),
                        StandardCharsets.UTF_8
                    )
                )
            sb = StringBuilder()
            reader.use {
                while (run {
                        line = it.readLine()
                        line
                    } != null) {
                    sb.append(line)
                }
            }

            val parseXml = sb.split("value")
            // The same extraction is applied to the asset to get its version string.
            assetsFileXml = parseXml[1].split("\"")[1]
            // The files copy is returned only when hasNewVersion(fileVersion, assetVersion) is
            // true; otherwise the asset is opened.
            if (VersionUtils.instance.hasNewVersion(version, assetsFileXml)) {
                return FileInputStream(fileXml)
            }
            return ContextUtils.getContext().resources.assets.open("countrys_telnumber.xml")
        } catch (e: IOException) {
            // After an IOException the method returns null, and getVersionAndTelNumber then
            // returns an empty list.
            Log.e(TAG, "IOException is $e")
        }
        return null
    }

    /**
     * Called for every start tag. A version tag stores its first attribute, an item tag appends
     * its four named attributes as one entry, and other tags are ignored.
     */
    private fun parseFile(xmlPullParser: XmlPullParser, telNumberList: MutableList<TelNumberInfo>) {
        val nodeName = xmlPullParser.name
        if (TAG_VERSION == nodeName) {
            version = xmlPullParser.getAttributeValue(0)
        }

        if (TAG_ITEM == nodeName) {
            val brand = xmlPullParser.getAttributeValue(null, "brand")
            val country = xmlPullParser.getAttributeValue(null, "country")
            val operator = xmlPullParser.getAttributeValue(null, "operator")
            val tel = xmlPullParser.getAttributeValue(null, "tel")
            telNumberList.add(
                TelNumberInfo(
                    brand, country, operator,
                    tel
                )
            )
        }
    }

    fun getVersionAndTelNumber(): MutableList<TelNumberInfo> {
        Log.i(TAG, "start getTelNumber")
        // The list is cleared before loading, so a failed load leaves it empty and the next
        // getTelList call tries again.
        telNumberList.clear()
        val inputStream = getNewStream()
        val xmlPullParser = Xml.newPullParser()
        if (null != inputStream) {
            // A null encoding lets the parser detect the encoding from the document.
            xmlPullParser.setInput(inputStream, null)
        } else {
            return telNumberList
        }
        var type = xmlPullParser.eventType
        try {
            while (type != XmlPullParser.END_DOCUMENT) {
                if (type == XmlPullParser.START_TAG) {
                    parseFile(xmlPullParser, telNumberList)
                }
                type = xmlPullParser.next()
            }
        } catch (e: XmlPullParserException) {
            Log.e(TAG, "XmlPullParserException ", e)
        } catch (e: IOException) {
            Log.e(TAG, "IOException ", e)
        }
        // The stream is closed once parsing ends, whether or not it succeeded.
        FileUtils.closeStream(inputStream)
        return telNumberList
    }
}
