/*
 * Loads channel (ARFCN) tables from three XML sources into separate maps keyed by ChannelModeNode:
 * a bundled asset of defaults, a project file located through OplusCfgFilePolicy, and a user file
 * under sdcard/rftoolkit. getInstance builds one shared instance and calls tryLoad on it only the
 * first time. parse walks the XML and tracks the current version, mode list, radio tech and band
 * as nesting state, filing each Channel under the node of its enclosing Band. populateChannel then
 * fills a PATestCase by searching the user map first, then the project map, then the defaults.
 */
package com.oplus.rftoolkitlib;

import android.content.Context;
import android.util.Log;
import android.util.Xml;

import com.oplus.cust.OplusCfgFilePolicy;
import com.oplus.rftoolkitlib.enumtype.RadioTech;
import com.oplus.rftoolkitlib.enumtype.WizardMode;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

public class ChannelManager extends CommonCfgManager {
  private static final String LOG_TAG = "ChannelManager";
  private static final boolean VDB = false;
  private static final String RFTOOLKIT_TAG = "RFTOOLKIT";
  private static final String GENERALMODE_TAG = "GeneralMode";
  private static final String BAND_TAG = "Band";
  private static final String CHANNEL_TAG = "Channel";
  private static final String RAT_TAG = "RAT";

  /**
   * Each map goes from a band-plus-modes node to the channels listed under that Band, in document
   * order; populateChannel searches the three maps in the reverse of the order declared here.
   */
  private HashMap<ChannelModeNode, List<ARFCN>> defaultChan;
  private HashMap<ChannelModeNode, List<ARFCN>> projectChan;
  private HashMap<ChannelModeNode, List<ARFCN>> userChan;
  private static ChannelManager instance;

  private ChannelManager(Context context) {
    super(context, LOG_TAG);
    defaultChan = new HashMap<ChannelModeNode, List<ARFCN>>();
    projectChan = new HashMap<ChannelModeNode, List<ARFCN>>();
    userChan = new HashMap<ChannelModeNode, List<ARFCN>>();
  }

  /**
   * Once the instance exists, the Context passed on later calls is ignored.
   */
  public static ChannelManager getInstance(Context context) {
    if (instance == null) {
      instance = new ChannelManager(context);
      instance.tryLoad();
    }
    return instance;
  }

  /**
   * Appends into map rather than replacing it, so an equal node seen again gets more channels
   * added to its existing list.
   */
  private void parse(InputStream inputStream,
                     HashMap<ChannelModeNode, List<ARFCN>> map) {
    XmlPullParser parser;
    try {
      RadioTech tech = RadioTech.UNKNOWN;
      ChannelModeNode currentNode = null;
      String xmlModes = null, xmlVersion = null;
      parser = Xml.newPullParser();
      parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
      parser.setInput(inputStream, null);

      // Only start and end tags are handled; end tags clear the matching state, so a Band or
      // Channel after its RAT closes is not attributed to that RAT.
      for (int eventType = parser.getEventType();
           eventType != XmlPullParser.END_DOCUMENT; eventType = parser.next()) {
        switch (eventType) {
        case XmlPullParser.START_TAG:
          String name = parser.getName();
          if (name.equalsIgnoreCase(RFTOOLKIT_TAG)) {
            xmlVersion = parser.getAttributeValue(null, "version");
            Log.d(LOG_TAG, "xml version = " + xmlVersion);
          } else if (name.equalsIgnoreCase(GENERALMODE_TAG)) {
            xmlModes = parser.getAttributeValue(null, "mode");
            Log.d(LOG_TAG, "xml modes = " + xmlModes);
          } else if (name.equalsIgnoreCase(RAT_TAG)) {
            tech = RadioTech
                .getEnumFromString(parser.getAttributeValue(null, "name"));
          } else {
            // This break exits the switch, so Band, Channel and other tags seen while no RAT is
            // open, or while the RAT name mapped to UNKNOWN, are skipped.
            if (tech == RadioTech.UNKNOWN)
              break;
            if (name.equalsIgnoreCase(BAND_TAG)) {
              String bandNumber = parser.getAttributeValue(null, "number");
              // The node captures the GeneralMode mode list and RFTOOLKIT version in force right
              // now; a Band inside an RFTOOLKIT with version V2 gets V2 mode filtering in
              // findChannel.
              ChannelModeNode modeNode =
                  new ChannelModeNode(new Band(tech, bandNumber), xmlModes, xmlVersion);
              currentNode = modeNode;
              // If an equal node is already a key, its list is kept and this Band's channels are
              // appended to it.
              if (!map.containsKey(modeNode))
                map.put(modeNode, new ArrayList<ARFCN>());
            } else if (currentNode != null && name.equalsIgnoreCase(CHANNEL_TAG)) {
              String type = parser.getAttributeValue(null, "type");
              // nextText reads the element text and leaves the parser on the Channel end tag,
              // which the loop's next() then steps past.
              String value = parser.nextText().trim();
              // Both type and text must be non-blank; otherwise the Channel is logged and skipped.
              if (type != null && !type.trim().isEmpty()) {
                if (value != null && !value.trim().isEmpty()) {
                  ARFCN arfcn = new ARFCN(currentNode.getBand(), type, value);
                  map.get(currentNode).add(arfcn);
                } else {
                  Log.e(LOG_TAG, "unexpected ARFCN");
                }
              } else {
                Log.e(LOG_TAG, "unexpected Channel tag");
              }
            }
          }
          break;
        case XmlPullParser.END_TAG:
          name = parser.getName();
          if (name.equalsIgnoreCase(RFTOOLKIT_TAG)) {
            xmlVersion = null;
          } else if (name.equalsIgnoreCase(GENERALMODE_TAG)) {
            xmlModes = null;
          } else if (name.equalsIgnoreCase(RAT_TAG)) {
            tech = RadioTech.UNKNOWN;
          } else if (name.equalsIgnoreCase(BAND_TAG)) {
            currentNode = null;
          }
          break;
        }
      }
    } catch (Exception e) {
      // Any parser or I/O error becomes an unchecked exception, and entries added before it stay
      // in the map; loadDefault catches only IOException, so this escapes it, while loadProjects
      // and loadUser catch it and return false.
      throw new RuntimeException(e);
    }
  }

  /**
   * Every entry is tried against patc; a match from a node where isEmptyMode is true sets result
   * but the scan continues, so a later mode-specific match returns at once and may overwrite the
   * channel already set on patc. Among several empty-mode matches, the last in HashMap order stays
   * in patc.
   */
  private boolean populateChannelPriv(PATestCase patc,
                                      HashMap<ChannelModeNode, List<ARFCN>> map,
                                      WizardMode wizardMode) {
    boolean result = false;
    if (map != null) {
      for (Map.Entry<ChannelModeNode, List<ARFCN>> entry : map.entrySet()) {
        if (entry.getKey().findChannel(patc, entry.getValue(), wizardMode)) {
          // try to match set
          if (entry.getKey().isEmptyMode()) {
            // still need try to traversal mode node
            result = true;
          } else {
            return true;
          }
        }
      }
    }
    return result;
  }

  /**
   * True only when the asset opened and parsed; the stream is closed after a successful parse.
   */
  public boolean loadDefault() {
    boolean result = false;
    InputStream chn_strm;
    try {
      Log.d(LOG_TAG, "load default channels ...");
      chn_strm = this.mCtxt.getAssets().open("rftoolkit_default_chan.xml");
      parse(chn_strm, defaultChan);
      chn_strm.close();
      result = true;
    } catch (IOException x) {
      Log.e(LOG_TAG, x.toString());
    }
    return result;
  }

  /**
   * A missing or unreadable file or a parse failure is logged and gives false; closeQuietly closes
   * the stream on every path.
   */
  public boolean loadProjects() {
    File cfg_bands = OplusCfgFilePolicy.getCfgTopPriorityFile(
        "proj_chan.xml", "/etc/rftoolkit", -2);
    FileInputStream strm = null;
    boolean result = false;
    try {
      strm = new FileInputStream(cfg_bands);
      parse(strm, projectChan);
      result = true;
    } catch (Exception e) {
      Log.e(LOG_TAG,
            e.toString() + ":open /etc/rftoolkit/proj_chan.xml fail");
    } finally {
      closeQuietly(strm);
    }
    return result;
  }

  public boolean loadUser() {
    // This path has no leading separator, so java.io.File resolves it against the process working
    // directory.
    File cfg_bands =
        new File("sdcard" + File.separator + "rftoolkit" + File.separator +
                 "user_chan.xml");
    FileInputStream strm = null;
    boolean result = false;
    try {
      strm = new FileInputStream(cfg_bands);
      parse(strm, userChan);
      result = true;
    } catch (Exception e) {
      Log.e(LOG_TAG, e.toString());
    } finally {
      closeQuietly(strm);
    }
    return result;
  }

  /**
   * Close failures are logged, not thrown, so they cannot replace the load result.
   */
  private static void closeQuietly(InputStream strm) {
    if (strm == null)
      return;
    try {
      strm.close();
    } catch (IOException e) {
      Log.e(LOG_TAG, e.toString());
    }
  }

  /**
   * The first map that yields a match wins, so user entries override project entries, which
   * override defaults; the default search result is returned as is.
   */
  public boolean populateChannel(PATestCase patc, WizardMode wizardMode) {
    if (populateChannelPriv(patc, userChan, wizardMode)) {
      Log.d(LOG_TAG, "match user channel for " + patc.getBand() + " " +
                         patc.getChanType());
      return true;
    }
    if (populateChannelPriv(patc, projectChan, wizardMode)) {
      Log.d(LOG_TAG, "match project channel for " + patc.getBand() + " " +
                         patc.getChanType());
      return true;
    }
    return populateChannelPriv(patc, defaultChan, wizardMode);
  }
}
