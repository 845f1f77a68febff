/*
 * Gathers, per band and PA index, the transmit antennas the modem reports and, on MTK with the
 * AUTO_QURRY_ANTENNA features, per-antenna PA aging records. initloopHandle must run first: it
 * reads the feature flags, builds one empty antenna list per SubBand and PA index found in the
 * test cases, and starts an iterator over those keys. loadloopHandle then walks the keys and sends
 * one antenna or carkit query per key; handleCfgMsg takes the replies and fills txAnts or parses
 * bytes into txCarkit and txVerifyIndexs. The lookup methods read NPT channel cases first, then
 * these maps, and fall back to DEFAULT_ANT.
 */
package com.oplus.rftoolkitlib;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;

import com.oplus.rftoolkitlib.enumtype.PAAgingFeature;
import com.oplus.rftoolkitlib.enumtype.RadioTech;
import com.oplus.rftoolkitlib.enumtype.WizardMode;
import com.oplus.rftoolkitlib.util.EngineerRfSTSManager;
import com.oplus.rftoolkitlib.util.EngineerRfSystemProperties;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class TxAntennaManager extends CommonCfgManager{
    private static TxAntennaManager _instance = null;
    private static final String LOG_TAG = "TxAntennaManager";
    /**
     * Read once when the class loads; every branch below keys off this fixed value.
     */
    private static final boolean IS_MTK_PLATFORM = EngineerRfSystemProperties.isMtkPlatform();
    /**
     * What codes put on messages from mAsyncEventsHandler; handleCfgMsg branches on the same
     * values.
     */
    private static final int EVENT_QUERY_TX_ANT_DONE = 1000;
    private static final int EVENT_RF_EM_INIT_READY  = 1001;
    private static final int EVENT_QUERY_TX_CARKIT_DONE = 1002;

    /**
     * Stays false until initloopHandle computes it, so before that the lookups never consult
     * txCarkit.
     */
    private boolean autoGetTxAnt = false;
    private TestCaseManager casesMgr;
    private PaInstanceaManager paMgr;
    /**
     * One list per band and PA pair, holding antenna numbers from query replies, or DEFAULT_ANT
     * when the query was skipped or failed.
     */
    private HashMap<BandbyPaIndex, ArrayList<Integer>> txAnts;
    /**
     * Outer key is computeKey(rat, band), inner key the antenna index; each list holds aging
     * records with distinct verify indexes for that antenna.
     */
    private HashMap<Integer, HashMap<Integer,ArrayList< PA_AGING_INFO_T>>> txCarkit;
    /**
     * Same outer key as txCarkit; each list holds the distinct verify indexes seen for that rat
     * and band, sorted in place when read.
     */
    private HashMap<Integer, ArrayList<Integer> > txVerifyIndexs;
    /**
     * The placeholder antenna: no specific antenna.
     */
    public static final int DEFAULT_ANT = 0xFFFF;
    private ArrayList<BandbyPaIndex> txAntKeys;
    /**
     * The iterator is kept across loadloopHandle calls so loading resumes at the next key;
     * curBandbyPa is the key whose antenna reply is awaited.
     */
    private Iterator<BandbyPaIndex> curKey;
    private BandbyPaIndex curBandbyPa;
    private EngineerRfSTSManager stsMgr;
    private WizardMode mode;

    public class PA_AGING_INFO_T {
        public int verify_idx;
        public int felg;
        public int tx_state;
        public int rx_state;
        public int is_single_band_use;
        /**
         * Arguments come in a different order from the fields; addTxCarkit passes tas_state1 as
         * tx_state and tas_state2 as rx_state.
         */
        public PA_AGING_INFO_T(int felg, int verify_idx, int is_single_band_use, int tx_state, int rx_state){
            this.felg = felg;
            this.verify_idx = verify_idx;
            this.tx_state = tx_state;
            this.rx_state = rx_state;
            this.is_single_band_use = is_single_band_use;
        }

        public int getVerifyIndex() {
            return verify_idx;
        }

        @Override
        public String toString() {
            String str = "";
            str += "felg=" + felg;
            str += ", verify_idx=" + verify_idx;
            str += ", tx_state=" + tx_state;
            str += ", rx_state=" + rx_state;
            return "{PaAgingInfo: " + str + "}";
        }
    }

    /**
     * SubBand extended with a PA index, so the same sub-band with two PAs gives two distinct
     * txAnts keys.
     */
    public class BandbyPaIndex extends SubBand {
        int paIndex;

        public BandbyPaIndex(SubBand band, int paIndex) {
            super(band);
            this.paIndex = paIndex;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) return true;
            if (obj == null) return false;
            if (getClass() != obj.getClass()) return false;
            // Equality needs both the SubBand part and the PA index to match.
            if (!super.equals(obj)) return false;
            BandbyPaIndex other = (BandbyPaIndex) obj;
            if (paIndex != other.paIndex) return false;
            return true;
        }

        @Override
        public String toString() {
            // Appends the PA index to the SubBand text, so PA 1 of a band ends in "-pa1".
            return super.toString() + "-pa" + paIndex;
        }
    }

    private TxAntennaManager(Context context) {
        super(context, LOG_TAG);
        casesMgr = TestCaseManager.getInstance(context);
        paMgr= PaInstanceaManager.getInstance(context);
        txAnts = new HashMap<BandbyPaIndex, ArrayList<Integer>>();
        txCarkit = new HashMap<Integer, HashMap<Integer,ArrayList< PA_AGING_INFO_T>>>();
        txVerifyIndexs = new HashMap<Integer, ArrayList<Integer>>();
        txAntKeys = new ArrayList<>();
        stsMgr = EngineerRfSTSManager.getInstance(-1);
    }

    /**
     * LTE variants map to 0 and NR variants to 1; every other tech gives -1, which getPaAgingInfo
     * and getPaAgingInfo_V2 check before building a key.
     */
    public static int MapRadioTech2MMTSTRat(RadioTech tech) {
        switch (tech) {
            case LTE:
            case LTE_HIGH:
                return 0x00000000;
            case SUB6:
            case NR5G_HIGH:
                return 0x00000001;
        }
        return -1;
    }

    /**
     * Keeps each key's list free of duplicates; adding verify index 5 twice for one key leaves a
     * single 5.
     */
    private void addVerifyIndex(int i_key, int i_verifyIndex){
        if(txVerifyIndexs.containsKey(i_key)){
            if(!txVerifyIndexs.get(i_key).contains(i_verifyIndex)){
                txVerifyIndexs.get(i_key).add(i_verifyIndex);
            }
        }else{
            ArrayList<Integer> txVerifyIndex = new ArrayList<Integer>();
            txVerifyIndex.add(i_verifyIndex);
            txVerifyIndexs.put(i_key, txVerifyIndex);
        }
    }

    /**
     * Parses a carkit reply made of fixed-size records into txCarkit and txVerifyIndexs; all
     * records of one reply are expected to share a single rat and band.
     */
    private void addTxCarkit(byte[] data, int len){
        int step = 0;
        //ext projects has 24 bytes size
        boolean isNPI = TestCaseManager.getInstance(mCtxt).featureDefined(PAAgingFeature.AUTO_QURRY_ANTENNA_EXT);
        // Record size is 24 bytes with the EXT feature and 20 otherwise.
        final int MMTST_CUSTOM_SET_AGING_INFO_RSP_SIZE = isNPI ? 24 : 20;

        // Integer division drops a trailing partial record: 50 bytes of 24-byte records give 2
        // records and 2 unread bytes.
        int num = len/MMTST_CUSTOM_SET_AGING_INFO_RSP_SIZE;
        int lastRatBand = 0;

        if(num == 0){
            Log.d(LOG_TAG, "addTxCarkit data is null");
            return;
        }

        HashMap<Integer, ArrayList<PA_AGING_INFO_T>> mPaInfo = new HashMap<Integer,ArrayList<PA_AGING_INFO_T>>();
        Log.d(LOG_TAG, "addTxCarkit num=" + num);
        for (int ii = 0; ii < num; ii++) {
            TxCarkitInfo txcarkitinfo = getTxcarkit(data, step, MMTST_CUSTOM_SET_AGING_INFO_RSP_SIZE);
            step += MMTST_CUSTOM_SET_AGING_INFO_RSP_SIZE;
            int key = computeKey(txcarkitinfo.rat.getValue(), txcarkitinfo.band);
            // If the first record's key is already stored, the whole reply is dropped, so a rat
            // and band is only filled once until txCarkit changes.
            if (ii == 0 && txCarkit.containsKey(key)) {
                return;
            }
            // Parsing stops at the first record whose key differs from the one before; records
            // already stored stay.
            if(lastRatBand != 0 && key != lastRatBand) {
                Log.d(LOG_TAG, "addTxCarkit data is invalid");
                return;
            }
            int ant_idx = txcarkitinfo.ant_idx;

            // The verify index is recorded even when the aging record itself turns out to be a
            // duplicate below.
            addVerifyIndex(key,txcarkitinfo.verify_idx);
            PA_AGING_INFO_T mAgingInfo = new PA_AGING_INFO_T(txcarkitinfo.felg,txcarkitinfo.verify_idx,
                    txcarkitinfo.is_single_band_use,
                    txcarkitinfo.tas_state1.getValue(), txcarkitinfo.tas_state2.getValue());

            // Per antenna, a record whose verify index is already in the list is discarded,
            // keeping verify indexes unique within each list.
            if(mPaInfo.containsKey(ant_idx)) {
                for(PA_AGING_INFO_T info : mPaInfo.get(ant_idx)) {
                    if(info.verify_idx == mAgingInfo.verify_idx) {
                        mAgingInfo = null;
                        break;
                    }
                }
                if(mAgingInfo != null) {
                    mPaInfo.get(ant_idx).add(mAgingInfo);
                }
            } else {
                ArrayList<PA_AGING_INFO_T> verify_list = new ArrayList<>();
                verify_list.add(mAgingInfo);
                mPaInfo.put(ant_idx, verify_list);
            }
            // mPaInfo is one map reused for every record, so putting it on each pass keeps the
            // entry current even if a later record stops the loop.
            txCarkit.put(key, mPaInfo);

            lastRatBand = key;

        } // for (int ii = 0; ii < num; ii++)
    }

    /**
     * Rat goes in the upper 16 bits and band in the lower: rat 1 with band 78 gives (1 << 16) | 78
     * = 65614.
     */
    private int computeKey(int rat/*Rat value, not UI define*/, int band) {
        return ((rat << 16)|band);
    }

    /**
     * Creates the single instance on first call; later calls return it and ignore their context.
     */
    public static TxAntennaManager getInstance(Context context){
        if(_instance == null){
            _instance = new TxAntennaManager(context);
        }
        return _instance;
    }
    /**
     * Reads one record starting at start: little-endian 16-bit fields for band, atc_verify_idx,
     * felg, verify_idx and is_single_band_use, single bytes for the two TAS states, carkit_idx and
     * ant_idx.
     */
    private TxCarkitInfo getTxcarkit(byte [] payload, int start, int length)
    {
        TxCarkitInfo txCarkitInfo= new TxCarkitInfo();

        // Rat spans bytes 0 to 3, least significant byte first.
        txCarkitInfo.rat = TxCarkitInfo.MMTST_RAT_E.getEnumFromInt((int)(payload[start] +
                payload[start + 1]*256 +
                payload[start + 2]*65536 +
                payload[start + 3]*16777216));
        // Two bytes, low byte first: bytes 0x4E then 0x00 give 78 + 0 * 256 = 78.
        txCarkitInfo.band = (payload[start + 4] & 0xFF)+(payload[start + 5] & 0xFF)*256;
        txCarkitInfo.atc_verify_idx = (payload[start + 6] & 0xFF)+(payload[start + 7] & 0xFF)*256;
        txCarkitInfo.felg = (payload[start + 8] & 0xFF)+(payload[start + 9] & 0xFF)*256;
        txCarkitInfo.verify_idx = (payload[start + 10] & 0xFF)+(payload[start + 11] & 0xFF)*256;
        txCarkitInfo.is_single_band_use = (payload[start + 12] & 0xFF)+(payload[start + 13] & 0xFF)*256;
        txCarkitInfo.tas_state1 = TxCarkitInfo.MMTST_CUSTOM_TAS_STATE_E.getEnumFromInt(payload[start + 14]);
        txCarkitInfo.tas_state2 = TxCarkitInfo.MMTST_CUSTOM_TAS_STATE_E.getEnumFromInt(payload[start + 15]);
        // Only bytes 0 to 17 are read; addTxCarkit steps past the rest of each 20 or 24-byte
        // record.
        txCarkitInfo.carkit_idx = payload[start + 16] & 0xFF;
        txCarkitInfo.ant_idx = payload[start + 17] & 0xFF;
        Log.d(LOG_TAG, "start=" + start + ", rat=" + txCarkitInfo.rat +
                ", band=" + txCarkitInfo.band +
                ", felg=" + txCarkitInfo.felg +
                ", verify_idx=" + txCarkitInfo.verify_idx +
                ", is_single=" + txCarkitInfo.is_single_band_use +
                ", tas_state1=" + txCarkitInfo.tas_state1 +
                ", tas_state2=" + txCarkitInfo.tas_state2 +
                ", ant_idx=" + txCarkitInfo.ant_idx);
        return txCarkitInfo;
    }

    /**
     * Returns the record with the requested verify index, or the one with the smallest verify
     * index when verifyIndex is -1 or has no match; null only for a null or empty list.
     */
    private PA_AGING_INFO_T lookupPaAgingInfo(int verifyIndex,ArrayList<PA_AGING_INFO_T> info){
        PA_AGING_INFO_T rst = null;

        if(info == null || info.size() == 0){
            return rst;
        }

        // Sorts the stored list in place, which also changes the order getPaAgingInfo later
        // indexes into.
        info.sort(Comparator.comparingInt(PA_AGING_INFO_T::getVerifyIndex));

        if(-1 == verifyIndex){
            return info.get(0);
        }

        for(PA_AGING_INFO_T target : info){
            if(target.verify_idx == verifyIndex){
                return target;
            }
        }

        return info.get(0);
    }

    /**
     * Maps a PA index to the paIdx-th smallest verify index for the key: stored [7, 3, 5] with
     * paIdx 1 sorts to [3, 5, 7] and yields 5; a missing key or out-of-range paIdx yields -1.
     */
    private int lookupVerifyIndex(int key, int paIndex){
        int verifyIndex = -1;

        if(txVerifyIndexs.containsKey(key)){
            ArrayList<Integer> listVerifyIndex = txVerifyIndexs.get(key);
            if(listVerifyIndex != null && listVerifyIndex.size() > paIndex && paIndex >=0){
                listVerifyIndex.sort(Comparator.naturalOrder());
                verifyIndex = listVerifyIndex.get(paIndex);
                Log.d(LOG_TAG, "find verify index" + verifyIndex);
            }else {
                Log.d(LOG_TAG, "can't find valid verifyIndex!");
            }
        }else{
            Log.d(LOG_TAG, "can't find valid verifyIndex!");
        }

        return verifyIndex;
    }

    /**
     * Get PA aging info for specify band,PA and ant.If paIdx is out of range,it will take the first aging info of the ant
     * @param band: contrail which band to get
     * @param antena: contorl which antenna to get
     * @return    //null or PA tag info
     */
    public PA_AGING_INFO_T getPaAgingInfo(Band band, int antena, int paIdx){
        Log.d(LOG_TAG, "getPaAgingInfo param band=" + band + ", ant=" + antena + "paIdx=" + paIdx);
        PA_AGING_INFO_T mPaInfo = null;
        int rat = 0xFF;

        // A tech outside LTE and NR gives -1 and the result stays null.
        rat = MapRadioTech2MMTSTRat(band.getTech());
        if(rat != -1 && hasAutoGetAntennaFeature()) {
            int key = computeKey(rat, band.getNumber());
            if (txCarkit.containsKey(key)) {
                HashMap<Integer,ArrayList< PA_AGING_INFO_T>> rat_band_info = txCarkit.get(key);
                if (rat_band_info.containsKey(antena)) {
                    ArrayList<PA_AGING_INFO_T> pa_info_list = rat_band_info.get(antena);
                    // paIdx indexes the list in its current order, arrival order or verify-index
                    // order once getPaAgingInfo_V2 has sorted it; paIdx 3 with two records falls
                    // back to element 0.
                    if(paIdx >= 0 && paIdx < pa_info_list.size()) {
                        mPaInfo = pa_info_list.get(paIdx);
                    }else{
                        mPaInfo = pa_info_list.get(0);
                    }
                }
            }
        }

        if(mPaInfo == null) {
            Log.d(LOG_TAG, "can't find valid data!");
        }
        return mPaInfo;
    }

    /**
     * Get PA aging info for specify band,PA and ant
     * @param band: contrail which band to get
     * @param antena: contorl which antenna to get
     * @return    //null or PA tag info
     */
    public PA_AGING_INFO_T getPaAgingInfo_V2(Band band, int antena, int paIdx){
        // Unlike getPaAgingInfo, paIdx selects a verify index through txVerifyIndexs, and the
        // antenna's record with that verify index is returned.
        Log.d(LOG_TAG, "getPaAgingInfo_V2 param band=" + band + ", ant=" + antena + ",paIdx=" + paIdx);
        PA_AGING_INFO_T paAgingInfo = null;
        int rat = 0xFF;
        int verify_idx = -1;
        rat = MapRadioTech2MMTSTRat(band.getTech());
        if(rat != -1 && hasAutoGetAntennaFeature()) {
            int key = computeKey(rat, band.getNumber());
            // -1 here makes lookupPaAgingInfo return the record with the smallest verify index.
            verify_idx = lookupVerifyIndex(key,paIdx);
            if (txCarkit.containsKey(key)) {
                HashMap<Integer,ArrayList< PA_AGING_INFO_T>> rat_band_info = txCarkit.get(key);
                if (rat_band_info.containsKey(antena)) {
                    ArrayList<PA_AGING_INFO_T> pa_info_list = rat_band_info.get(antena);
                    paAgingInfo = lookupPaAgingInfo(verify_idx,pa_info_list);
                }
            }
        }

        if(paAgingInfo == null) {
            Log.d(LOG_TAG, "can't find valid data!");
        }
        return paAgingInfo;
    }


    /**
     * Applies a query reply to the maps; the result is 1 for every code.
     */
    @Override
    public int handleCfgMsg(int what, Bundle bundle) {
        if(what == EVENT_QUERY_TX_ANT_DONE){
            int result = bundle.getInt("result");
            if(result == 0){
                int [] array = bundle.getIntArray("keyIntArray");
                Log.d(LOG_TAG, "get tx antenna of " + curBandbyPa + " with ant =" + Arrays.toString(array));
                for(int e : array){
                    // The list exists because initloopHandle created an entry for every key
                    // loadloopHandle can set as curBandbyPa.
                    txAnts.get(curBandbyPa).add(e);
                }
            }else{
                Log.e(LOG_TAG, "get tx antenna with error!");
                // A failed query still records DEFAULT_ANT, so the key never stays empty.
                txAnts.get(curBandbyPa).add(DEFAULT_ANT);
            }
        }else if(what == EVENT_RF_EM_INIT_READY){
            // The init-ready reply is only logged; no state changes.
            int result = bundle.getInt("result");
            Log.d(LOG_TAG, "receive EVENT_RF_EM_INIT_READY, result = " + result);
        } else if(what == EVENT_QUERY_TX_CARKIT_DONE) {
            byte [] array = bundle.getByteArray("keyByteArray");
            Log.d(LOG_TAG, "ants received, len = "+array.length);
            // getByteArray returns null if the bundle lacks the key, and array.length would then
            // throw.
            addTxCarkit(array,array.length);
        }
        return 1;
    }

    public boolean hasAutoGetAntennaFeature() {
        return autoGetTxAnt;
    }

    @Override
    public int initloopHandle() {

        int ret = 1;
        txAnts.clear();
        autoGetTxAnt = (TestCaseManager.getInstance(mCtxt).featureDefined(PAAgingFeature.AUTO_QURRY_ANTENNA)) || (TestCaseManager.getInstance(mCtxt).featureDefined(PAAgingFeature.AUTO_QURRY_ANTENNA_EXT));
        Log.d(LOG_TAG, "autoGetTxAnt = " + autoGetTxAnt + ", IS_MTK_PLATFORM = " + IS_MTK_PLATFORM);
        // On MTK without the feature, curKey is null, loadloopHandle does nothing and txAnts stays
        // empty, so the NPT lookups end at DEFAULT_ANT.
        if (!IS_MTK_PLATFORM || autoGetTxAnt) {
            Iterator<PATestCase> iter = casesMgr.getCaseIter();
            while(iter.hasNext()){
                PATestCase tc = iter.next();
                SubBand subBand = new SubBand(tc.getBand(), tc.subBand);
                // One key per PA index; several test cases on the same sub-band reuse the existing
                // key through containsKey.
                for(int ii = 0; ii < paMgr.getPaNumber(subBand); ii++) {
                    BandbyPaIndex bandPaIdx = new BandbyPaIndex(subBand, ii);
                    if(!txAnts.containsKey(bandPaIdx)){
                        ArrayList<Integer> tat = new ArrayList<Integer>();
                        txAnts.put(bandPaIdx, tat);
                    }
                }
            }

            Log.d(LOG_TAG, "tx antenna map has " + txAnts.keySet().size() + " keys.");
            // Snapshot of the keys so the iterator is not affected by later changes to txAnts.
            txAntKeys = new ArrayList<>(txAnts.keySet());

            curKey = txAntKeys.iterator();
        }else{
            curKey = null;
        }

        if(autoGetTxAnt) {
            Log.d(LOG_TAG, "autoGetTxAnt = " + autoGetTxAnt + ", setAtcTableInit");
            // The table init is requested before any carkit query, and 2 is returned instead of 1
            // while that reply is outstanding.
            RfToolkitAgingHelper.getInstance(mCtxt).setAtcTableInit(mAsyncEventsHandler.obtainMessage(EVENT_RF_EM_INIT_READY));
            ret =  2;
        }
        return ret;
    }

    @Override
    public int loadloopHandle() {
        int ret = 3;
        if(curKey != null){
            while(curKey.hasNext()){
                curBandbyPa = curKey.next();
                // Without the antenna API, or for BDS, no query is sent and DEFAULT_ANT is
                // recorded.
                if(stsMgr.checkgetAntennaAPI() && curBandbyPa.getBand().getTech() != RadioTech.BDS) {
                    Log.d(LOG_TAG, "loadloopHandle autoGetTxAnt = " + autoGetTxAnt + ", IS_MTK_PLATFORM = " + IS_MTK_PLATFORM);
                    if(IS_MTK_PLATFORM && autoGetTxAnt) {
                        RadioTech tech = curBandbyPa.getBand().getTech();
                        Log.d(LOG_TAG, "curBandbyPa.getTech() = " + tech);

                        // MTK carkit queries are sent for every key without waiting for the reply
                        if (tech == RadioTech.LTE || tech == RadioTech.LTE_HIGH || tech == RadioTech.SUB6 || tech == RadioTech.NR5G_HIGH) {
                            Log.d(LOG_TAG, "loadloopHandle getTxCarkit MapRadioTech2UIRAT = " + RfToolkitUtils.MapRadioTech2UIRAT(tech) + ", band = " + curBandbyPa.getBand().getNumber());
                            stsMgr.getTxCarkit(RfToolkitUtils.MapRadioTech2UIRAT(tech), curBandbyPa.getBand().getNumber(), curBandbyPa.getSub(), curBandbyPa.paIndex, mAsyncEventsHandler.obtainMessage(EVENT_QUERY_TX_CARKIT_DONE));
                            try {
                                // Spaces out the back-to-back carkit queries by 20 ms each.
                                Thread.sleep(20);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                                Log.d(LOG_TAG, "msgChecker exception");
                            }
                        } else {
                            // Other techs on this path get no carkit query and take DEFAULT_ANT.
                            txAnts.get(curBandbyPa).add(DEFAULT_ANT);
                        }
                    }else {
                        // The reply is written to curBandbyPa's list, so it must be handled before
                        // the next call moves curBandbyPa on.
                        stsMgr.getTxAntenna(curBandbyPa.getBand().getTech().getValue(), curBandbyPa.getBand().getNumber(), curBandbyPa.getSub(), curBandbyPa.paIndex, mAsyncEventsHandler.obtainMessage(EVENT_QUERY_TX_ANT_DONE));
                        return 2;
                    }
                }else{
                    txAnts.get(curBandbyPa).add(DEFAULT_ANT);
                }
            }
            Log.d(LOG_TAG, "loading tx antenna finishes.");
        }

        return ret;
    }

    /**
     * Finds the PA index serving an antenna: the first NPT channel case decides if it has one,
     * then txCarkit, then a scan of txAnts; the result may be -1.
     */
    public int lookupPAIndexNPT(SubBand band, int ant){
        int pa = -1;
        List<ChannelTestCase> channelCaseList = TestCaseManager.getInstance(mCtxt).getChannelCase(WizardMode.NPT, band.getBand());
        if(channelCaseList != null && channelCaseList.size() > 0){
            pa = channelCaseList.get(0).lookupPaIndex(ant);
        }

        Log.d(LOG_TAG, "lookupPAIndexNPT" + " band = " + band + ", antenna = " + ant + ", pa = " + pa);

        if(pa == -1 && hasAutoGetAntennaFeature() && IS_MTK_PLATFORM) {
            int key = computeKey(MapRadioTech2MMTSTRat(band.getBand().getTech()), band.getBand().getNumber());
            if (txCarkit.containsKey(key)) {
                if (txCarkit.get(key).containsKey(ant)) {
                    // The carkit data is not split by PA, so any antenna found there maps to PA 0.
                    pa = 0;
                    Log.d(LOG_TAG, "lookupPAIndexNPT find paIdx in txCarkit");
                }
            }
        }

        // Scans keys of the same sub-band and takes the PA index of the first list containing ant;
        // HashMap order decides which PA wins if several match.
        if(pa < 0){
            for(BandbyPaIndex key : txAnts.keySet()){
                if(band.equals(new SubBand(key))){
                    if(txAnts.get(key).contains(ant)){
                        pa = key.paIndex;
                        break;
                    }
                }
            }
        }

        // An unmatched DEFAULT_ANT maps to PA 0, while any other unmatched antenna returns -1.
        return (pa < 0) && (ant == DEFAULT_ANT) ? 0:pa;
    }

    /**
     * Lists the antennas of a sub-band, trying the first NPT channel case, then the carkit
     * antennas, then every PA list in txAnts, stopping at the first source that yields any.
     */
    public ArrayList<Integer> lookupTxAntennaNPT(SubBand band){
        ArrayList<Integer> res = new ArrayList<Integer> ();
        List<ChannelTestCase> channelCaseList = TestCaseManager.getInstance(mCtxt).getChannelCase(WizardMode.NPT, band.getBand());
        if(channelCaseList != null && channelCaseList.size() > 0){
            res = channelCaseList.get(0).getAntenna();
        }

        if(res.size() == 0 && hasAutoGetAntennaFeature() && IS_MTK_PLATFORM) {
            int key = computeKey(MapRadioTech2MMTSTRat(band.getBand().getTech()), band.getBand().getNumber());
            if (txCarkit.containsKey(key)) {
                for(Integer ant : txCarkit.get(key).keySet()) {
                    res.add(ant);
                }
            }
        }

        if(res.size() == 0){
            for(BandbyPaIndex key : txAnts.keySet()){
                if(band.equals(new SubBand(key))){
                    // Lists from all PAs of the sub-band are concatenated, so an antenna used by
                    // two PAs appears twice.
                    res.addAll(txAnts.get(key));
                }
            }
        }

        if(res.size() == 0){
            // An empty result becomes [DEFAULT_ANT], so callers get at least one entry.
            res.add(DEFAULT_ANT);
        }
        return res;
    }

    /**
     * Logs every stored aging record, splitting each key back into rat (key >> 16) and band (key &
     * 0xFFFF): key 65614 logs rat 1 and band 78.
     */
    public void printTxCarkitInfo(){
        int tx_state = -1;
        int rx_state = -1;
        int verify_idx = 0xff;
        int rat = 0xff;
        int band = 0xFFFF;
        for(Integer key : txCarkit.keySet())
        {
            for(Integer ant : txCarkit.get(key).keySet()){
                // cnum counts the records of one antenna and is logged after them.
                int cnum = 0;
                for(PA_AGING_INFO_T info : txCarkit.get(key).get(ant)){
                    tx_state = info.tx_state;
                    rx_state = info.rx_state;
                    verify_idx = info.verify_idx;
                    rat = (key >> 16);
                    band = key&0xFFFF;
                    Log.d(LOG_TAG, "Rat = " + rat + ", band= " + band  +
                            ", ant = " + ant +
                            ", verify_idx = " + verify_idx +
                            ", Tx state = " + tx_state +
                            ", rx state = " + rx_state + "\n");
                    cnum += 1;
                }
                Log.d(LOG_TAG, "cnum = " + cnum + "\n");
            }
        }
    }

    /**
     * Hands msg to the tryLoopLoad method inherited from CommonCfgManager.
     */
    public void tryLoad(Message msg) {
        super.tryLoopLoad(msg);
    }

}
