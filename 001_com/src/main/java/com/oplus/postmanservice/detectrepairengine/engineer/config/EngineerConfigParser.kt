/*
 * Builds a map of engineer detect items from the bundled calibration_item_config.xml asset.
 * loadConfig walks the pull-parser events and hands each item start tag to parseItem, keyed by the
 * returned id, so a repeated id keeps its last entry.
 */
package com.oplus.postmanservice.detectrepairengine.engineer.config

import android.content.Context
import android.util.Xml
import com.oplus.postmanservice.common.utils.FileUtils
import com.oplus.postmanservice.common.utils.Log
import java.io.IOException
import java.io.InputStream
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserException

class EngineerConfigParser {

    /**
     * On an XML or IO error it logs and returns whatever was read so far, possibly an empty map;
     * the stream is closed in every case.
     */
    fun loadConfig(context: Context): Map<String, EngineerDetectItem> {
        val map = mutableMapOf<String, EngineerDetectItem>()

        val asset = context.resources.assets
        var inputStream: InputStream? = null
        try {
            inputStream = asset.open("calibration_item_config.xml")
            val parser = Xml.newPullParser()
            parser.setInput(inputStream, null)
            var eventType = parser.eventType
            while (eventType != XmlPullParser.END_DOCUMENT) {
                when (eventType) {
                    XmlPullParser.START_TAG -> {
                        if ("item" == parser.name) {
                            val item = parseItem(parser)
                            map[item.id] = item
                        }
                    }
                    else -> {}
                }
                eventType = parser.next()
            }

        } catch (e: XmlPullParserException) {
            Log.e(TAG, "initConfig XmlPullParser ", e)
        } catch (e: IOException) {
            Log.e(TAG, "initConfig IO ", e)
        } finally {
            FileUtils.closeStream(inputStream)
        }
        return map
    }

    /**
     * Reads attributes by position, not name: the first as id, the second as the timeout flag,
     * which is true only for the exact text "1".
     */
    fun parseItem(parser: XmlPullParser): EngineerDetectItem {
        val id = parser.getAttributeValue(0)
        val needTimeout = parser.getAttributeValue(1) == "1"
        return EngineerDetectItem(id, needTimeout)
    }

    companion object {
        private const val TAG = "EngineerConfigParser"
    }
}
