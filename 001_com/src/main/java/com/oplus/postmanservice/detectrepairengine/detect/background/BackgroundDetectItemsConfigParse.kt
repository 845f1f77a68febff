/*
 * Reads the background detection configuration from an XML asset and turns each module element
 * into a BackgroundDetection with its items. loadConfig walks the pull-parser events and hands
 * every start tag named module to parseTag, which reads that element's attributes and appends to
 * the shared list. XML and I/O errors are logged, not thrown, so the caller gets the modules read
 * before the failure, or an empty list.
 */
package com.oplus.postmanservice.detectrepairengine.detect.background

import android.text.TextUtils
import android.util.Xml
import com.oplus.postmanservice.common.utils.ContextUtils
import com.oplus.postmanservice.common.utils.FileUtils
import com.oplus.postmanservice.common.utils.Log
import com.oplus.postmanservice.detectrepairengine.detect.history.BackgroundDetection
import com.oplus.postmanservice.detectrepairengine.detect.history.BackgroundDetectionItem
import java.io.IOException
import java.io.InputStream
import java.util.LinkedList
import java.util.regex.PatternSyntaxException
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserException

class BackgroundDetectItemsConfigParse {

    fun loadConfig(): List<BackgroundDetection> {
        val backgroundDetections = LinkedList<BackgroundDetection>()
        var inputStream: InputStream? = null
        try {
            // The asset stream is closed in the finally block whether parsing succeeds or fails.
            inputStream = ContextUtils.getContext().resources.assets.open("background_item_config.xml")
            val parser = Xml.newPullParser()
            // A null encoding lets the parser take the encoding from the document itself.
            parser.setInput(inputStream, null)
            var eventType = parser.eventType
            // Only module start tags are acted on; every other event is skipped by advancing one
            // event at a time.
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG) {
                    if (TAG_MODULE == parser.name) {
                        parseTag(parser, backgroundDetections)
                    }
                }
                eventType = parser.next()
            }
        } catch (e: XmlPullParserException) {
            Log.e(TAG, "parseLogConfig() error ", e)
        } catch (e: IOException) {
            Log.e(TAG, "parseLogConfig() error ", e)
        } finally {
            FileUtils.closeStream(inputStream)
        }
        return backgroundDetections
    }

    private fun parseTag(parser: XmlPullParser, backgroundDetections: LinkedList<BackgroundDetection>) {
        val classPrefix = parser.getAttributeValue(null, ATTR_CLASS_PREFIX)
        val name = parser.getAttributeValue(null, ATTR_NAME)
        val detectionIdsStr = parser.getAttributeValue(null, ATTR_DETECTION_ITEMS)
        val detectionIdTimeOutStr = parser.getAttributeValue(null, ATTR_DETECTION_ITEMS_TIME_OUT)
        // Modules lacking name or diagnosis_id are dropped silently; class_prefix and
        // no_timeout_diagnosis_id are optional.
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(detectionIdsStr)) {
            return
        }
        try {
            val detectionItems = ArrayList<BackgroundDetectionItem>()
            // Splits on commas without trimming, so "a, b" yields "a" and " b"; entries here get
            // true as the second argument, entries from no_timeout_diagnosis_id get false.
            val detectionItemArray = detectionIdsStr!!.split(DELIMITER).toList()
            for (item in detectionItemArray) {
                detectionItems.add(BackgroundDetectionItem(item, true))
            }
            if (!TextUtils.isEmpty(detectionIdTimeOutStr)) {
                val detectionItemsTimeOut = detectionIdTimeOutStr!!.split(DELIMITER)
                for (item in detectionItemsTimeOut) {
                    detectionItems.add(BackgroundDetectionItem(item, false))
                }
            }
            // A missing class_prefix becomes an empty string, which DetectModuleFactory treats as
            // no prefix.
            backgroundDetections.add(BackgroundDetection(name!!, classPrefix ?: "", detectionItems))
        } catch (e: PatternSyntaxException) {
            Log.e(TAG, "parseTag $e")
        }
    }

    companion object {
        private const val TAG = "BackgroundConfigParse"
        private const val TAG_MODULE = "module"
        private const val ATTR_CLASS_PREFIX = "class_prefix"
        private const val ATTR_NAME = "name"
        private const val ATTR_DETECTION_ITEMS = "diagnosis_id"
        private const val ATTR_DETECTION_ITEMS_TIME_OUT = "no_timeout_diagnosis_id"
        private const val DELIMITER = ","
    }
}
