/*
 * Pairs a Band with the wizard modes and XML format version it was declared under, and picks a
 * channel for a test case from a list of ARFCNs. A match needs the same band and channel type, and
 * V2 nodes also filter by mode.
 */
package com.oplus.rftoolkitlib;

import com.oplus.rftoolkitlib.enumtype.WizardMode;

import java.util.ArrayList;
import java.util.List;

public class ChannelModeNode extends GeneralModeNode {
  private Band band;
  private final static String CHANNEL_XML_V1 = "V1";
  private final static String CHANNEL_XML_V2 = "V2";

  /**
   * The mode string is split on commas without trimming and each part is mapped by
   * WizardMode.getEnum; null or empty leaves the list empty.
   */
  public ChannelModeNode(Band band, String xmlModes, String xmlVersion) {
    this.band = band;
    this.version = xmlVersion;
    this.modes = new ArrayList<WizardMode>();
    if (xmlModes != null && !xmlModes.isEmpty()) {
      String[] strModes = xmlModes.split(",");
      for (String curMode : strModes) {
        modes.add(WizardMode.getEnum(curMode));
      }
    }
  }

  /**
   * A V2 node with modes that lack wizardMode rejects at once. Otherwise the first ARFCN matching
   * patc's band and channel type is set on patc and true returned; the second loop handles non-V2
   * nodes and any V2 node the first loop did not settle.
   */
  public boolean findChannel(PATestCase patc, List<ARFCN> chnlList,
                             WizardMode wizardMode) {
    if (this.version != null && this.version.equalsIgnoreCase(CHANNEL_XML_V2)) {
      if (!isEmptyMode() && !isContainsMode(wizardMode)) {
        return false;
      }
      // first find exactly modes
      if (band.equals(patc.getBand()) && isContainsMode(wizardMode)) {
        for (ARFCN chn : chnlList) {
          if (chn.getType() == patc.getChanType()) {
            patc.setChan(chn);
            return true;
          }
        }
      }
    }
    // second find empty modes
    if (band.equals(patc.getBand())) {
      for (ARFCN chn : chnlList) {
        if (chn.getType() == patc.getChanType()) {
          patc.setChan(chn);
          return true;
        }
      }
    }
    return false;
  }

  public Band getBand() { return band; }
}
