/*
 * Parameters for one band selector, with an ENDC flag and channel-level entries that are consulted
 * before the band-level values.
 */
package com.oplus.rftoolkitlib;

import com.oplus.rftoolkitlib.enumtype.ChannelType;

import java.util.ArrayList;
import java.util.List;

public class BandSepcParam extends CommonParam {
	private BandConfig band;
	private List<ChannelSpecParam> channelParams;
	private boolean isEndc = false;

	public BandSepcParam(String type, String num, String isEndc) {
	    band = new BandConfig(type, num);
	    channelParams = new ArrayList<>();
	    // Boolean.valueOf gives true only for "true" in any letter case; any other text gives
	    // false.
	    if (isEndc != null)
	        this.isEndc = Boolean.valueOf(isEndc);
	}

    public void add(ChannelSpecParam param) {
        channelParams.add(param);
    }

    public boolean bandEqual(Band b) {
        return band.bandEqual(b);
    }

    public BandConfig getBand() {
        return this.band;
    }

    public boolean isEndcBand() {
        return this.isEndc;
    }

    /**
     * Channel params are asked in the order they were added, and the first non-null answer wins.
     * If none matches, this band-level param is returned, so the result is never null.
     */
    public CommonParam query(ChannelType t, int chanType, int essChannel) {
        CommonParam val = null;
        for (ChannelSpecParam param: channelParams) {
            val = param.query(t, chanType, essChannel);
            if (val != null)
                break;
        }
        return val != null? val: this;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("{BandSepcParam_");
        sb.append(this.band+ ",");
        sb.append("def=" + this.getDefault());
        if (channelParams.size() > 0) {
            sb.append(", ");
            for (ChannelSpecParam chnParam: channelParams) {
                sb.append(chnParam.toString());
                sb.append(", ");
            }
        }
        sb.append("}");
        return sb.toString();
    }
}
