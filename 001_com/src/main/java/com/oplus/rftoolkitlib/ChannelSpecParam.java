/*
 * Holds spec values for a set of channel types plus optional per-PA/antenna sub-parameters. query
 * answers for one channel type, power index and antenna: with itself when there are no
 * sub-parameters, else with the first sub-parameter whose own query gives non-null.
 */
package com.oplus.rftoolkitlib;

import com.oplus.rftoolkitlib.enumtype.ChannelType;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ChannelSpecParam extends CommonParam {
  private List<ChannelType> types;
  private List<PaAntSpecParam> paAntParams;

  /**
   * Parts are not trimmed; a part that getEnumFromString rejects by throwing becomes UNKNOWN, so
   * each comma-separated part adds exactly one entry.
   */
  public ChannelSpecParam(String chTypeStr) {
    types = new ArrayList<ChannelType>();
    paAntParams = new ArrayList<PaAntSpecParam>();

    if (chTypeStr != null && !chTypeStr.isEmpty()) {
      String[] stringArray = chTypeStr.split(",");
      for (String curStr : stringArray) {
        ChannelType curCt = null;
        try {
          curCt = ChannelType.getEnumFromString(curStr);
        } catch (Exception x) {
          curCt = ChannelType.UNKNOWN;
        }
        types.add(curCt);
      }
    }
  }

  /**
   * Linear scan comparing by identity.
   */
  private boolean ChanTypeContains(ChannelType channelType) {
    boolean bIsContained = false;
    for (ChannelType chType : types) {
      if (chType == channelType) {
        return true;
      }
    }
    return bIsContained;
  }

  public void add(PaAntSpecParam ant) {
    paAntParams.add(ant);
  }

  /**
   * Null when channelType is not listed. Sub-parameters are tried in the order add was called, so
   * earlier ones take priority; with none, this object itself is returned so the caller reads the
   * channel-level values.
   */
  public CommonParam query(ChannelType channelType, int powerIndex,
                           int antenna) {
    CommonParam result = null;
    boolean bChanTypeContained = ChanTypeContains(channelType);
    if (bChanTypeContained) {
      if (paAntParams.isEmpty() && getDefault() != "") {
        // Enter here to return global's info!!!
        result = this;
      } else if (!paAntParams.isEmpty()) {
        for (PaAntSpecParam cur : paAntParams) {
          result = cur.query(powerIndex, antenna);
          if (result != null) {
            break;
          }
        }
      }
    }
    return result;
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("{ ");
    sb.append("ChannelSpecParam_");
    for (ChannelType chType : types) {
      sb.append(chType + "_");
    }
    if (!paAntParams.isEmpty()) {
      for (PaAntSpecParam cur : paAntParams) {
        sb.append(cur + "_");
      }
    }
    sb.append(" def=" + getDefault());
    sb.append("}");
    return sb.toString();
  }
}
