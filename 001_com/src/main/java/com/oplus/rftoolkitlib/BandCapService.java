/*
 * Collects a 64-bit band-capability mask for each radio technology from RfToolkitAgingHelper and
 * turns masks into lists of Band objects. loadloopHandle sends one request per call, for the first
 * RAT in mRequestTechBandInfo with no stored mask. The reply's message id is mapped back to its
 * RAT by handleCfgMsg, which stores the mask in mTechBandInfoReady. getAllBands and getBands walk
 * the mask bits, translate each set bit through lookupUIband and drop downlink-only bands, while
 * satellite-type RATs take their bands from TestCaseManager. getInstance returns the one shared
 * instance.
 */
package com.oplus.rftoolkitlib;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;

import com.oplus.rftoolkitlib.enumtype.RadioTech;
import com.oplus.rftoolkitlib.util.EngineerRfSystemProperties;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class BandCapService extends CommonCfgManager {

    /**
     * Pairs a RAT with the message id of its capability request, so that a reply id can be mapped
     * back to the RAT.
     */
    public static class RATMessageId {
        private RadioTech _rat;
        private int _id;
        public RATMessageId (RadioTech rat, int id) {
            _rat = rat;
            _id = id;
        }

        public int getMessge() {
            return _id;
        }

        public RadioTech getRAT() {
            return _rat;
        }
    };

    /**
     * Bit positions in the GSM, WCDMA, CDMA and TD-SCDMA capability masks, used as keys of the
     * _bit2UIbandMap tables below.
     */
    private static final int MASK_GSM850_BIT = 0x13;
    private static final int MASK_GSM900_BIT = 0x08;
    private static final int MASK_GSM1800_BIT = 0x07;
    private static final int MASK_GSM1900_BIT = 0x15;

    private static final int MASK_WCDMAB1_BIT = 0x16;
    private static final int MASK_WCDMAB2_BIT = 0x17;
    private static final int MASK_WCDMAB4_BIT = 0x19;
    private static final int MASK_WCDMAB5_BIT = 0x1a;
    private static final int MASK_WCDMAB8_BIT = 0x31;
    private static final int MASK_WCDMAB9_BIT = 0x32;
    private static final int MASK_WCDMAB19_BIT = 0x3c;

    private static final int MASK_CDMABC0_BIT = 0x01;

    private static final int MASK_TDSB34_BIT = 0x00;
    private static final int MASK_TDSB39_BIT = 0x05;

    /**
     * Reply message ids; each must differ from the others, because getRatWithMessage resolves an
     * id to the first RAT that carries it.
     */
    private static final int EVENT_GET_WCDMA_BAND_CAP_DONE      = 1100;
    private static final int EVENT_GET_TDSCDMA_BAND_CAP_DONE    = 1101;
    private static final int EVENT_GET_LTE_BAND_CAP_DONE        = 1102;
    private static final int EVENT_GET_GSM_BAND_CAP_DONE         = 1103;
    private static final int EVENT_GET_CDMA_BAND_CAP_DONE        = 1104;
    private static final int EVENT_GET_NR5G_BAND_CAP_DONE        = 1105;
    private static final int EVENT_GET_NR5G_HIGH_BAND_CAP_DONE        = 1106;
    private static final int EVENT_GET_LTE_HIGH_BAND_CAP_DONE        = 1107;

    private static final String LOG_TAG  = "BandCapService";
    /**
     * Maps a mask bit position to the band number shown to the user; for example, bit 0x08 set in
     * a GSM mask yields band 900.
     */
    private static final HashMap<Integer, Integer> _bit2UIbandMapGSM = new HashMap<Integer, Integer>() {{
        put(MASK_GSM850_BIT, 850);
        put(MASK_GSM900_BIT, 900);
        put(MASK_GSM1800_BIT, 1800);
        put(MASK_GSM1900_BIT, 1900);
    }};

    private static final HashMap<Integer, Integer> _bit2UIbandMapCDMA = new HashMap<Integer, Integer>() {{
        put(MASK_CDMABC0_BIT, 0);
    }};

    private static final HashMap<Integer, Integer> _bit2UIbandMapWCDMA = new HashMap<Integer, Integer>() {{
        put(MASK_WCDMAB1_BIT, 1);
        put(MASK_WCDMAB2_BIT, 2);
        put(MASK_WCDMAB4_BIT, 4);
        put(MASK_WCDMAB5_BIT, 5);
        put(MASK_WCDMAB8_BIT, 8);
        put(MASK_WCDMAB9_BIT, 9);
        put(MASK_WCDMAB19_BIT, 19);
    }};

    private static final HashMap<Integer, Integer> _bit2UIbandMapTDSCDMA = new HashMap<Integer, Integer>() {{
        put(MASK_TDSB34_BIT, 34);
        put(MASK_TDSB39_BIT, 39);
    }};

    /**
     * The order of this list is the order in which loadloopHandle requests capabilities.
     */
    private static List<RATMessageId> mRequestTechBandInfo =  new ArrayList<RATMessageId>() {{
        add(new RATMessageId(RadioTech.WCDMA, EVENT_GET_WCDMA_BAND_CAP_DONE));
        add(new RATMessageId(RadioTech.TDSCDMA, EVENT_GET_TDSCDMA_BAND_CAP_DONE));
        add(new RATMessageId(RadioTech.LTE, EVENT_GET_LTE_BAND_CAP_DONE));
        add(new RATMessageId(RadioTech.LTE_HIGH, EVENT_GET_LTE_HIGH_BAND_CAP_DONE));
        add(new RATMessageId(RadioTech.GSM, EVENT_GET_GSM_BAND_CAP_DONE));
        add(new RATMessageId(RadioTech.CDMA, EVENT_GET_CDMA_BAND_CAP_DONE));
        add(new RATMessageId(RadioTech.SUB6, EVENT_GET_NR5G_BAND_CAP_DONE));
        add(new RATMessageId(RadioTech.NR5G_HIGH, EVENT_GET_NR5G_HIGH_BAND_CAP_DONE));
    }};

    private RfToolkitAgingHelper mRfToolkitAgingHelper;
    /**
     * A key's presence marks its RAT as loaded, whatever the value; an error reply stores 0.
     */
    private HashMap<RadioTech, Long> mTechBandInfoReady;


    private static BandCapService _instance = null;
    private void dumpBandCap() {
        Log.d(LOG_TAG, "Dump band cap ================>");
        Set<Map.Entry<RadioTech,Long>> s1=mTechBandInfoReady.entrySet();
        Iterator<Map.Entry<RadioTech, Long>> it=s1.iterator();

        while(it.hasNext()){
            Map.Entry<RadioTech,Long> en=it.next();
            Log.d(LOG_TAG, en.getKey() + " cap = " + en.getValue());

        }

    }



    /**
     * Creates the instance on the first call only; ctxt is ignored on later calls.
     */
    public static BandCapService getInstance(Context ctxt) {
        if (_instance == null) {
            _instance = new BandCapService(ctxt);
        }
        return _instance;

    }
    private List<Band> getSatBands(RadioTech rat) {
        return TestCaseManager.getInstance(mCtxt).getCaseBandCap(rat);

    }
    /**
     * For LTE, LTE_HIGH, SUB6 and NR5G_HIGH, bit i is band i+1 (bit 2 gives band 3); other RATs
     * use their table, and a RAT or bit with no entry returns -1 so that callers skip it.
     */
    private int lookupUIband(RadioTech rat, int band) {
        HashMap<Integer, Integer> bandMap = null;
        int value = -1;
        if (rat == RadioTech.LTE || rat == RadioTech.LTE_HIGH || rat == RadioTech.SUB6 || rat == RadioTech.NR5G_HIGH) {
            value = band + 1;
            return value;
        }

        switch (rat)
        {
            case GSM:
                bandMap = _bit2UIbandMapGSM;
                break;
            case CDMA:
                bandMap = _bit2UIbandMapCDMA;
                break;
            case WCDMA:
                bandMap = _bit2UIbandMapWCDMA;
                break;
            case TDSCDMA:
                bandMap = _bit2UIbandMapTDSCDMA;
                break;
            default:
                break;
        }
        if (bandMap != null && bandMap.containsKey(band)) {
            value = bandMap.get(band);
        }
        return value;
    }
    private BandCapService(Context ctxt) {
        super(ctxt, LOG_TAG);
        mRfToolkitAgingHelper = RfToolkitAgingHelper.getInstance(mCtxt);
        mTechBandInfoReady = new  HashMap<>();
    }

    public List<Band> getAllBands( RadioTech rat) {
        // TTS, BDS and TTSZK never use a mask. RPC uses the case list only when isRpcFactory() is
        // true; otherwise it falls through, and because lookupUIband has no table for it, the
        // result is an empty list.
        if ( rat == RadioTech.TTS || rat == RadioTech.BDS || rat == RadioTech.TTSZK) {
            return this.getSatBands(rat);
        } else if (rat == RadioTech.RPC) {
            Log.d(LOG_TAG, "getAllBands is_rpc_factory:" + EngineerRfSystemProperties.isRpcFactory());
            if (EngineerRfSystemProperties.isRpcFactory()) {
                return this.getSatBands(rat);
            }
        }
        long bandCaps = this.getBandMask(rat);
        List<Band> rats = new ArrayList<>();
        for (int i = 0; i < 64; i++) {
            int numInBand = lookupUIband(rat, i);
            if (numInBand != -1 && (bandCaps & (1l << i)) != 0) {
                Band b = new Band(rat, numInBand);
                // High-band masks restart at bit 0, so 64 is added and the band is filed under the
                // base RAT: LTE_HIGH bit 0 gives band 1 + 64, which is LTE band 65.
                if (rat== RadioTech.LTE_HIGH)
                {
                    numInBand = numInBand + 64;
                    b = new Band(RadioTech.LTE, numInBand);
                }
                else if(rat== RadioTech.NR5G_HIGH)
                {
                    numInBand = numInBand + 64;
                    b = new Band(RadioTech.SUB6, numInBand);
                }

                if (b.isDLOnly() == false) {
                    rats.add(b);
                }
            }
        }
        return rats;
    }

    /**
     * Returns 0 for BDS and for any RAT not yet loaded: unboxing the missing entry throws, and the
     * catch supplies 0.
     */
    public long getBandMask(RadioTech rat)
    {
        long bCap = 0;

        if (rat == RadioTech.BDS) {
            return bCap;
        }

        try {
           bCap = mTechBandInfoReady.get(rat);
        } catch (Exception e) {
            Log.d(LOG_TAG, "getBancCap with error:" + e.toString());
            bCap = 0;
        }

        return bCap;
    }

    /**
     * Decodes the same way as getAllBands, but uses a mask the caller passes in instead of the
     * stored one.
     */
    public List<Band> getBands(RadioTech rat,long bandCaps){
        if ( rat == RadioTech.TTS || rat == RadioTech.BDS || rat == RadioTech.TTSZK) {
            return this.getSatBands(rat);
        } else if (rat == RadioTech.RPC) {
            Log.d(LOG_TAG, "getBands is_rpc_factory:" + EngineerRfSystemProperties.isRpcFactory());
            if (EngineerRfSystemProperties.isRpcFactory()) {
                return this.getSatBands(rat);
            }
        }

        List<Band> rats = new ArrayList<>();
        for (int i = 0; i < 64; i++) {
            int numInBand = lookupUIband(rat, i);
            if (numInBand != -1 && (bandCaps & (1l << i)) != 0) {
                Band b = new Band(rat, numInBand);
                if (rat== RadioTech.LTE_HIGH)
                {
                    numInBand = numInBand + 64;
                    b = new Band(RadioTech.LTE, numInBand);
                }
                else if(rat== RadioTech.NR5G_HIGH)
                {
                    numInBand = numInBand + 64;
                    b = new Band(RadioTech.SUB6, numInBand);
                }
                if (b.isDLOnly() == false) {
                    rats.add(b);
                }
            }
        }

        return rats;

    }

    /**
     * Searches mRequestTechBandInfo in order; UNKNOWN means the message is not a capability reply.
     */
    public  RadioTech getRatWithMessage (int messageId) {

        for (RATMessageId entry: mRequestTechBandInfo) {
            if (messageId == entry.getMessge())
                return entry.getRAT();
        }
        return RadioTech.UNKNOWN;
    }

    /**
     * Ignores messages that are not capability replies; a result of 0 means the mask is read from
     * keyLong.
     */
    @Override
    public int handleCfgMsg(int what, Bundle data) {
        RadioTech available_rat = getRatWithMessage(what);
        long bandmask = 0;

        if (RadioTech.UNKNOWN != available_rat) {
            int ret = data.getInt("result");
            if (0 == ret) {
                bandmask = data.getLong("keyLong");
                Log.d(LOG_TAG, "get band info, cap=" + bandmask);
            } else {
                Log.e(LOG_TAG, "get band info with error!");
                bandmask = 0;
            }
            // set to HashMap even the return error
            mTechBandInfoReady.put(available_rat, bandmask);
        }
        return 1;
    }

    @Override
    public int  initloopHandle() {

        // nothing to initialize
        return 1;
    }

    /**
     * Each call skips RATs already present in mTechBandInfoReady, sends at most one request whose
     * message id is that RAT's reply id, and returns 2. Once every RAT has an entry, it logs all
     * masks and returns 3.
     */
    @Override
    public  int loadloopHandle() {
        int idx = 0;
        int ret = 3;
        while (idx < mRequestTechBandInfo.size()) {
            RadioTech rat = mRequestTechBandInfo.get(idx).getRAT();
            if (mTechBandInfoReady.containsKey(mRequestTechBandInfo.get(idx).getRAT())){
                idx++;
                continue;
            }
            Message msg = mAsyncEventsHandler.obtainMessage(mRequestTechBandInfo.get(idx).getMessge());
            Log.d(LOG_TAG, "get band cap for UI RAT = " + mRequestTechBandInfo.get(idx).getRAT() + ", msg id=" + mRequestTechBandInfo.get(idx).getMessge());
            mRfToolkitAgingHelper.getSupportBand(mRequestTechBandInfo.get(idx).getRAT(), msg);
            ret = 2;
            break;

        }
        // all RATs already have a band cap
        if (ret == 3)
            dumpBandCap();
        return ret;
    }

    public void tryLoad(Message callback) {
        this.tryLoopLoad(callback);
    }
}
