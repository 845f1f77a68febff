/*
 * Reads PA error stamps from the system stamp content provider and decides which bands, or whether
 * any band, need further PA testing. tryLoad records the wizard mode and passes the message to the
 * base loader. initloopHandle reads FBRx rows into per-band ErrorCode counters in fbrxStampMap
 * and, on MTK platforms, OCP rows into the suspiciousTechs list. Both isSuspiciousBand methods
 * answer from those two collections, except in CLSS and RSETEST modes, where every band counts.
 */
package com.oplus.rftoolkitlib;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Message;
import android.util.Log;

import com.oplus.rftoolkitlib.enumtype.RadioTech;
import com.oplus.rftoolkitlib.enumtype.WizardMode;
import com.oplus.rftoolkitlib.util.EngineerRfSystemProperties;
import com.tencent.shadow.core.runtime.UriConverter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class PAStampManger extends CommonCfgManager {
    private static final String TAG = "PAStampManger";
    private static final boolean IS_MTK_PLATFORM = EngineerRfSystemProperties.isMtkPlatform();
    private static final String DB_URI = "content://SystemStampDbProvider/systemstamp";
    private static final String SELECTION_STR = " eventid=? ";

    private static final String FBRX_PA_EVENT = "053300";
    private static final String FBRX_ERR_CODE = "ErrCode";
    private static final String FBRX_ERR_0 = "0";
    private static final String FBRX_ERR_1 = "1";
    private static final String FBRX_ERR_2 = "2";
    private static final String FBRX_ERR_3 = "3";
    private static final String FBRX_ERR_4 = "4";
    private static final String FBRX_ERR_5 = "5";

    private static final String OCP_PA_EVENT = "053301";
    private static final String OCP_LTE = "LTE_OCP";
    private static final String OCP_NR = "NR_OCP";

    private static final String ORDER_STR = "dayno asc";
    private static final String ORDER_STR_DESC = "dayno desc";
    private static final String[] DB_COLUMNS = new String[]{
            "timestamp",
            "dayno",
            "otaversion",
            "hour",
            "eventid",
            "logmap"
    };
    /**
     * Sums of each FBRx error code 0 to 5 for one band, added up across all stamp rows by
     * addErrCode.
     */
    public class ErrorCode {
        public int code0 = 0;
        public int code1 = 0;
        public int code2 = 0;
        public int code3 = 0;
        public int code4 = 0;
        public int code5 = 0;

        /**
         * RF techs are judged by code2 against code0, other techs by codes 4 and 5 against all six
         * codes.
         */
        public boolean needFurtherCheck(Band band) {
            if (PaTestInterFaceManager.isRFTechorNot(band.getTech())) {
                return (needFurtherCheckRF());
            } else {
                return (needFurtherCheckSATEL());
            }
        }

        public boolean needFurtherCheckRF() {
            Log.d(TAG, "RF error code0=" + code0 + " code2=" + code2);
            // With code2 above 10, the rate is rounded. For example, code0=2 and code2=12 give
            // 12/14*100 = 85.7, rounded to 86, which is above 80, so the result is true.
            if (code2 <= 10) {
                return false;
            }

            int rate = Math.round((float)code2 / (float) (code2+code0) * 100);
            Log.d(TAG, "RF error rate = " + rate);

            if (rate > 80) {
                return true;
            }

            return false;
        }

        public boolean needFurtherCheckSATEL() {
            Log.d(TAG, "SATEL error code0=" + code0 + " code1=" + code1 + " code2=" + code2);

            Log.d(TAG, "SATEL error code3=" + code3 + " code4=" + code4 + " code5=" + code5);
            // For example, code4+code5=20 with the other codes summing to 5 gives 20/25*100 = 80.
            // That is not above 80, so the result is false.
            if (code4 + code5 <= 10) {
                return false;
            }

            int rate = Math.round((float)(code4+code5) / (float) (code0+code1+code2+code3+code4+code5) * 100);
            Log.d(TAG, "SATEL error rate = " + rate);

            if (rate > 80) {
                return true;
            }

            return false;
        }

        @Override
        public String toString() {
            String ret = "";
            ret += "FBRx ";
            ret += "code0=" + code0;
            ret += " code1=" + code1;
            ret += " code2=" + code2;
            ret += " code3=" + code3;
            ret += " code4=" + code4;
            ret += " code5=" + code5;

            return (ret);
        }
    }

    /**
     * Created by the first getInstance call; contexts passed in later calls are ignored.
     */
    private static PAStampManger _instance = null;
    /**
     * Techs marked by OCP stamps; emptied at the start of each stamp read.
     */
    private ArrayList<RadioTech> suspiciousTechs = new ArrayList<RadioTech>();
    /**
     * Keyed by the Band built in addErrCode from tech and band number.
     */
    private HashMap<Band, ErrorCode> fbrxStampMap = new HashMap<Band, ErrorCode>();

    private WizardMode mMode = WizardMode.Diagnostic;

    /**
     * Checks run in order: a BDS band, CLSS or RSETEST mode, then on MTK an OCP-marked tech. Only
     * if none of these applies are the band's FBRx counters tested, and a band with no counters is
     * not suspicious.
     */
    public boolean isSuspiciousBand(Band band) {
        if (band.getTech() == RadioTech.BDS) {
            return true;
        }
        // All bands are suspicious in CLSS mode, and PA error-stamps are not checked.
        if (mMode == WizardMode.CLSS) {
            return true;
        }

        // All bands are suspicious in RSETEST mode, and PA error-stamps are not checked.
        if (mMode == WizardMode.RSETEST) {
            return true;
        }

        boolean ret = false;
        if (IS_MTK_PLATFORM) {
            ret |= this.suspiciousTechs.contains(band.getTech());
        }

        if (!ret) {
            ErrorCode error = this.fbrxStampMap.get(band);
            if (null != error) {
                ret |= error.needFurtherCheck(band);
            }
        }

        return ret;
    }

    /**
     * Outside CLSS and RSETEST, this is true as soon as any stamp data was loaded, whatever the
     * counter values.
     */
    public boolean isSuspiciousBand() {
        // All bands are suspicious in CLSS mode, and PA error-stamps are not checked.
        if (mMode == WizardMode.CLSS) {
            return true;
        }

        // All bands are suspicious in RSETEST mode, and PA error-stamps are not checked.
        if (mMode == WizardMode.RSETEST) {
            return true;
        }

        if (IS_MTK_PLATFORM) {
            return (this.suspiciousTechs.size()>0) || (fbrxStampMap.size()>0);
        } else {
            return (fbrxStampMap.size()>0);
        }
    }

    private PAStampManger(final Context context) {
        super(context, TAG);
    }

    private void addErrCode(String key, String value) {
        // For a key such as "ErrCode2Cnt4LB41", group 1 is "2", group 2 is "L", the [^0-9]+ part
        // takes "B" and group 3 is "41". The letters B and R match but map to no tech, so those
        // keys are dropped.
        String pattern = FBRX_ERR_CODE + "(\\d+)Cnt4([LNBTR])[^0-9]+([0-9]+)";
        Pattern p = Pattern.compile(pattern);
        Matcher matcher = p.matcher(key);
        if (matcher.find()) {
            RadioTech tech = RadioTech.UNKNOWN;
            if ("L".equals(matcher.group(2))) {
                tech = RadioTech.LTE;
            } else if ("N".equals(matcher.group(2))) {
                tech = RadioTech.SUB6;
            } else if ("T".equals(matcher.group(2))) {
                tech = RadioTech.TTS;
                Log.d("PAStampManger", "addErrCode TTS");
            }

            // On MTK only TTS counters are kept; LTE and SUB6 come from OCP stamps there instead.
            if (IS_MTK_PLATFORM) {
                if (tech != RadioTech.TTS) {
                    tech = RadioTech.UNKNOWN;
                }
            }

            // A band number that does not parse stays 0, and the key is skipped.
            int band = 0;
            try {
                band = Integer.parseInt(Objects.requireNonNull(matcher.group(3)));
            } catch (NumberFormatException e) {
            }
            if (tech != RadioTech.UNKNOWN && band != 0) {
                Band b = new Band(tech, band);
                // A non-numeric value adds 0 but still creates the band's entry. A code number
                // above 5, such as "12", also creates the entry without adding to any counter.
                int val = 0;
                try {
                    val = Integer.parseInt(value);
                } catch (NumberFormatException ignored) {
                }

                if (!this.fbrxStampMap.containsKey(b)) {
                    this.fbrxStampMap.put(b, new ErrorCode());
                }
                ErrorCode error = this.fbrxStampMap.get(b);

                if (null != error) {
                    if (FBRX_ERR_0.equals(matcher.group(1))) {
                        error.code0 += val;
                    } else if (FBRX_ERR_1.equals(matcher.group(1))) {
                        error.code1 += val;
                    } else if (FBRX_ERR_2.equals(matcher.group(1))) {
                        error.code2 += val;
                    } else if (FBRX_ERR_3.equals(matcher.group(1))) {
                        error.code3 += val;
                    } else if (FBRX_ERR_4.equals(matcher.group(1))) {
                        error.code4 += val;
                    } else if (FBRX_ERR_5.equals(matcher.group(1))) {
                        error.code5 += val;
                    }

                    Log.e(TAG, "add error code"+ matcher.group(1)
                            +" times "+val+" times for "+b);
                }
            }
        }
    }

    public static PAStampManger getInstance(Context context) {
        if (_instance == null) {
            _instance = new PAStampManger(context);
        }
        return _instance;
    }

    /**
     * Each key and value in a row's logmap JSON goes to addErrCode. Row order does not change the
     * sums. A row whose JSON fails to parse is logged and skipped, and the remaining rows are
     * still read.
     */
    private synchronized void getStampsFbrx() {
        this.suspiciousTechs.clear();

        Uri url = UriConverter.parse(DB_URI);
        ContentResolver resolver = mCtxt.getContentResolver();

        // Only rows whose eventid equals the FBRx event id are returned, newest dayno first.
        Cursor c = resolver.query(url, DB_COLUMNS, SELECTION_STR, new String[]{FBRX_PA_EVENT}, ORDER_STR_DESC);
        if (c != null) {
            while (c.moveToNext()) {
                int paramCol = c.getColumnIndex(DB_COLUMNS[5]);
                if (paramCol != -1) {
                    String json = c.getString(paramCol);
                    try {
                        JSONObject o = new JSONObject(json);
                        Iterator<String> keys = o.keys();
                        while (keys.hasNext()) {
                            String keyst = keys.next();
                            String value = o.getString(keyst);
                            addErrCode(keyst, value);
                        }
                    } catch (JSONException e) {
                        Log.e(TAG, "parser json error, " + e);
                    }
                }
            }
            c.close();
        }

        for (Map.Entry<Band, ErrorCode> errorCodeEntry : this.fbrxStampMap.entrySet()) {
            Log.e(TAG, " " + errorCodeEntry.getKey() + " " + errorCodeEntry.getValue());
        }
    }

    /**
     * Marks a tech when a row's content text names LTE_OCP or NR_OCP. LTE is tested first, so
     * content naming both counts as LTE only. Rows are read oldest first.
     */
    private synchronized void getStampsOcp() {
        this.suspiciousTechs.clear();

        Uri url = UriConverter.parse(DB_URI);
        ContentResolver resolver = mCtxt.getContentResolver();

        int num = 0;
        Cursor c = resolver.query(url, DB_COLUMNS, SELECTION_STR, new String[]{OCP_PA_EVENT}, ORDER_STR);
        if (c != null) {
            while (c.moveToNext()) {
                int paramCol = c.getColumnIndex(DB_COLUMNS[5]);
                if (paramCol != -1) {
                    String json = c.getString(paramCol);
                    try {
                        JSONObject o = new JSONObject(json);
                        // A row without a content field throws here, so it is skipped and not
                        // counted in num.
                        String msg = o.getString("content");
                        Log.e(TAG, "content =" + msg);

                        RadioTech tech = RadioTech.UNKNOWN;
                        if (msg.indexOf(OCP_LTE) > -1) {
                            tech = RadioTech.LTE;
                        } else if (msg.indexOf(OCP_NR) > -1) {
                            tech = RadioTech.SUB6;
                        }

                        // The list stays free of duplicates and never holds UNKNOWN.
                        if (!this.suspiciousTechs.contains(tech) && (tech != RadioTech.UNKNOWN)) {
                            this.suspiciousTechs.add(tech);
                        }

                        num++;
                    } catch (JSONException e) {
                        Log.e(TAG, "parser json error, " + e);
                    }
                }
            }
            c.close();
        }

        Log.e(TAG, "OCP PA record number = " + num);
    }

    @Override
    public int initloopHandle() {
        Log.d(TAG, "load stamp db ... ");
        // OCP stamps are read after FBRx and only on MTK, so on other platforms suspiciousTechs
        // stays empty.
        getStampsFbrx();
        if (IS_MTK_PLATFORM) {
            getStampsOcp();
        }

        return 1;
    }

    /**
     * The mode is stored before the load starts, so both isSuspiciousBand methods apply the CLSS
     * and RSETEST rules for this call's mode.
     */
    public synchronized void tryLoad(Message msg, WizardMode mode) {
        mMode = mode;
        super.tryLoopLoad(msg);
    }
}
