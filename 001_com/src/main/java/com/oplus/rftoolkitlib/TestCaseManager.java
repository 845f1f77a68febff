/*
 * Builds and tracks the ordered list of PA test cases that a test run walks through. Case
 * definitions are parsed from XML into three layers: default cases from an app asset, project
 * cases from a region-specific config file with a generic fallback, and user cases from a file
 * under sdcard. Most lookups try user, then project, then default; featureDefined checks only
 * project and then user. setTestCases expands each supported band's channel cases into one
 * PATestCase per PA index and antenna, then filterTestCases adjusts or prunes them. During a run,
 * findCurrentCase returns the first untested case and finishCurrentCase marks it and records its
 * result; the clear methods reset cases for a rerun.
 */
package com.oplus.rftoolkitlib;

import android.content.Context;
import android.os.SystemProperties;
import android.util.Log;
import android.util.Xml;

import com.oplus.cust.OplusCfgFilePolicy;
import com.oplus.rftoolkitlib.enumtype.ChannelType;
import com.oplus.rftoolkitlib.enumtype.PAAgingFeature;
import com.oplus.rftoolkitlib.enumtype.PATestStatus;
import com.oplus.rftoolkitlib.enumtype.RadioTech;
import com.oplus.rftoolkitlib.enumtype.StrategyMode;
import com.oplus.rftoolkitlib.enumtype.TemperatureMode;
import com.oplus.rftoolkitlib.enumtype.WizardMode;
import com.oplus.rftoolkitlib.interfaces.BandCapQuery;
import com.oplus.rftoolkitlib.util.EngineerRfSystemProperties;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class TestCaseManager extends CommonCfgManager {

    static final String ANT_TAG = "Antenna";
    static final String BAND_TAG = "Band";
    static final String CASE_TAG = "TestCase";
    static final String CHANNEL_TAG = "Channel";
    private static final String LOG_TAG = "TestCaseManager";
    static final String RAT_TAG = "RAT";
    private static final String REGION_PROPERTIES = "ro.vendor.oplus.regionmark";
    static final String SUBBAND_TAG = "SubBand";
    /**
     * Chooses which default asset file is parsed and gates setTxRouteAndTrxState.
     */
    private static final boolean IS_MTK_PLATFORM = EngineerRfSystemProperties.isMtkPlatform();

    /**
     * Created on the first getInstance call; later calls reuse it and ignore their context
     * argument.
     */
    private static TestCaseManager sInstance = null;

    /**
     * Order is generation order, and findCurrentCase relies on it to pick the next case to run.
     */
    private List<PATestCase> mTestCase = new ArrayList<>();

    /**
     * Three definition layers filled by loadDefault, loadProjects and loadUser; the lookups below
     * give user precedence over project and project over default.
     */
    private List<ModeTestCase> defaultCases = new ArrayList<>();
    private List<ModeTestCase> projectCases = new ArrayList<>();
    private List<ModeTestCase> userCases = new ArrayList<>();
    /**
     * Mode used by featureDefined and getCaseBandCap; it stays QtTest until setMode is called and
     * is independent of the mode argument passed to setTestCases.
     */
    private WizardMode mode = WizardMode.QtTest;

    public int getCaseNumber() {
        return mTestCase.size();
    }

    /**
     * Simpler builder: it filters bands by the band mask, keeps only cases whose channel was
     * populated, and does no parameter population, PA/antenna expansion or filtering.
     */
    public void setTestCases(BandCapService bandCap, ChannelManager chM, WizardMode m) {
        mTestCase.clear();
        Log.d("TestCaseManager", "setTestCases call this function when get pa index for each case");
        for (RadioTech tech : RadioTech.values()) {
            if (tech == RadioTech.UNKNOWN) {
                continue;
            }
            for (Band band : bandCap.getBands(tech, bandCap.getBandMask(tech))) {
                List<ChannelTestCase> cases = getChannelCase(m, band);
                for (ChannelTestCase ctc : cases) {
                    PATestCase ptc = new PATestCase(band, ctc.getType(), ctc.getSubBand());
                    if (chM.populateChannel(ptc, m)) {
                        mTestCase.add(ptc);
                    }
                }
            }
        }
    }

    /**
     * Counts cases whose current result equals the given status.
     */
    public int getCaseNumber(PATestStatus status) {
        int c = 0;
        for (PATestCase ptc : mTestCase) {
            if (status == ptc.getResult()) {
                c++;
            }
        }

        return c;
    }

    /**
     * Same as the full overload with TemperatureMode.ORDINARY.
     */
    public void setTestCases(ChannelManager chM, ParamManager paramM, BandCapQuery bandCap, WizardMode m, int duration) {
        setTestCases(chM, paramM, bandCap, m, TemperatureMode.ORDINARY, duration);
    }

    public void setTestCases(ChannelManager chM, ParamManager paramM, BandCapQuery bandCap, WizardMode m, TemperatureMode cMode, int duration) {
        mTestCase.clear();
        Log.d("TestCaseManager", "setTestCases, txDuration=" + duration);
        // A positive duration configured for the mode overrides the caller's value; for example,
        // caller 60 and configured 30 gives 30, while configured 0 or no matching mode keeps 60.
        int cduration = getDuration(m);
        if (cduration > 0) {
            duration = cduration;
        }

        // featureDefined reads the field mode set by setMode, not m, so this flag follows the mode
        // last passed to setMode.
        boolean skipTxTest = featureDefined(PAAgingFeature.PA_AGING_SKIP_TX_TEST);
        Log.d("TestCaseManager", "skipTxTest= " + skipTxTest);
        for (RadioTech tech : RadioTech.values()) {
            if (tech == RadioTech.UNKNOWN) {
                continue;
            }
            for (Band band : bandCap.getBands(tech)) {
                List<ChannelTestCase> cases = getChannelCase(m, band);
                for (ChannelTestCase ctc : cases) {
                    // When skipTxTest is set, every generated case is built with its check flag
                    // off, whatever the channel case says.
                    PATestCase ptc = new PATestCase(band, ctc.getType(), TxAntennaManager.DEFAULT_ANT, ctc.getSubBand(), ctc.getCheckable() && (!skipTxTest), ctc.getStragy());
                    if (chM.populateChannel(ptc, m)) {
                        int dur = duration;
                        // BDS cases ignore the duration and use test time plus twice the wait
                        // time; for example, test 10 and wait 5 gives 20.
                        if (ptc.getBand().getTech() == RadioTech.BDS) {
                            dur = (ptc.getBdsTestTime() + (ptc.getBdsWaitTime() * 2));
                        }
                        // ICCAGING cases get a duration of at least 2.
                        if(ptc.getStrategyMode() == StrategyMode.ICCAGING && dur <= 1){
                            dur = 2;
                        }
                        SubBand sub = new SubBand(ptc);
                        List<Integer> list = new ArrayList<>();
                        // One case per PA instance of the sub-band; when the PA count is 0 the
                        // populated case produces no entries at all.
                        for (int index = 0; index < PaInstanceaManager.getInstance(mCtxt).getPaNumber(sub); index++) {
                            list.add(index);
                        }

                        for (Integer paIndex : list) {
                            // Without an antenna list for this PA index, a single case with the
                            // default antenna is made; otherwise one case is made per listed
                            // antenna.
                            List<Integer> ants = ctc.getAntenna(paIndex);
                            if (ants == null) {
                                // populateParam writes into ptc before the copy constructor runs,
                                // so the new case carries the parameters for this PA and antenna;
                                // swapping these two steps would copy the previous iteration's
                                // values.
                                paramM.populateParam(ptc, cMode, m, false, paIndex, TxAntennaManager.DEFAULT_ANT);
                                PATestCase tc = new PATestCase(ptc, paIndex, dur);
                                mTestCase.add(tc);
                            } else {
                                // Alias of ptc, so every antenna iteration repopulates the same
                                // shared template.
                                PATestCase tptc = ptc;
                                for (Integer antIndex : ants) {
                                    paramM.populateParam(tptc, cMode, m, false, paIndex, antIndex);
                                    PATestCase tc = new PATestCase(tptc, antIndex, paIndex, dur);
                                    setTxRouteAndTrxState(tc, band, antIndex, paIndex);
                                    mTestCase.add(tc);
                                    Log.d("TestCaseManager", "create PATestCase:" + tc.toString());
                                }
                            }
                        }
                    } else {
                        // Cases whose channel cannot be populated are dropped, with only a log
                        // entry.
                        Log.e("TestCaseManager", "ignore case=" + ptc);
                    }
                }
            }
        }
        // Filtering runs after the whole list is built and uses the argument m.
        filterTestCases(m);
    }

    private TestCaseManager(Context ctxt) {
        super(ctxt, LOG_TAG);
    }

    /**
     * Takes the duration from the first layer that has the mode, trying user, then project, then
     * default. A user entry for the mode shadows a project duration even when its own duration is
     * 0.
     */
    private int getDuration(WizardMode m) {
        ModeTestCase mc = getModeCase(m, userCases);

        if (null == mc) {
            mc = getModeCase(m, projectCases);

            if (null == mc) {
                mc = getModeCase(m, defaultCases);
            }
        }

        int duration = 0;
        if (null != mc) {
            duration = mc.duration;
        }
        Log.d("TestCaseManager", "get duration=" + duration + ", mode=" + m);
        return duration;
    }

    /**
     * Lazily creates the singleton and runs the inherited tryLoad once, on that first call only.
     */
    public static TestCaseManager getInstance(Context ctxt) {
        if (sInstance == null) {
            sInstance = new TestCaseManager(ctxt);
            sInstance.tryLoad();
        }

        return sInstance;
    }

    /**
     * The loop does not stop at the first match, so the last entry for the mode wins within one
     * list; null means the list has none.
     */
    private ModeTestCase getModeCase(WizardMode mode, List<ModeTestCase> cases) {
        ModeTestCase modeCase = null;

        if (!cases.isEmpty()) {
            for (ModeTestCase module : cases) {
                if (module.modeEqual(mode)) {
                    modeCase = module;
                }
            }
        }

        return modeCase;
    }

    /**
     * Returns null when the layer lacks the mode, RAT or band, so the caller falls through to the
     * next layer. An existing band entry with no channels returns an empty list and stops the
     * fallback. As in getModeCase, the last matching mode is used.
     */
    private List<ChannelTestCase> getModeChannelCase(WizardMode mode, RadioTech tech, Band band,
            List<ModeTestCase> cases, String info) {

        ModeTestCase modeCase = null;
        if (!cases.isEmpty()) {
            for (ModeTestCase module : cases) {
                if (module.modeEqual(mode)) {
                    modeCase = module;
                }
            }
        }
        if (null == modeCase) {
            Log.e("TestCaseManager", info + " no suitable mode");
            return null;
        }

        RatTestCase ratCase = modeCase.query(tech);
        if (null == ratCase) {
            Log.e("TestCaseManager", info + " no suitable RAT");
            return null;
        }

        BandTestCase bandCase = ratCase.query(band);
        if (null == bandCase) {
            Log.e("TestCaseManager", info + " no suitable Band");
            return null;
        }

        List<ChannelTestCase> list = new ArrayList<>();

        // A new list is returned, so callers can change it without touching the band case's own
        // list.
        list.addAll(bandCase.getCases());
        return list;
    }

    /**
     * Unlike getModeCase, this scans matching modes in order and stops at the first one that
     * defines the RAT; a matching mode without the RAT does not end the search.
     */
    private RatTestCase getTechModeCase(WizardMode mode, RadioTech tech, List<ModeTestCase> cases) {
        RatTestCase ratCase = null;

        if (!cases.isEmpty()) {
            for (ModeTestCase md : cases) {
                if (md.modeEqual(mode)) {
                    ratCase = md.query(tech);
                    if (null != ratCase)
                        break;
                }
            }
        }

        return ratCase;
    }

    /**
     * Pull-parses the TestCase/RAT/Band/Channel hierarchy with one current-node variable per
     * level. A node is created on its start tag and attached to its parent on its end tag. Parser
     * and IO errors are rethrown as RuntimeException, so callers catching only IOException do not
     * stop them.
     */
    private List<ModeTestCase> parse(InputStream ins) {
        List<ModeTestCase> list = new ArrayList<>();

        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            parser.setInput(ins, null);
            int eventType = parser.getEventType();
            ModeTestCase mtc = null;
            RatTestCase rtc = null;
            BandTestCase btc = null;
            ChannelTestCase ctc = null;

            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.END_TAG:
                        String name = parser.getName();
                        // A child is attached only while its parent node exists, and the variable
                        // is then reset for the next sibling.
                        if (name.equalsIgnoreCase(CASE_TAG) && null != mtc) {
                            list.add(mtc);
                            mtc = null;
                        } else if (name.equalsIgnoreCase(RAT_TAG) && null != rtc) {
                            if (null != mtc) {
                                mtc.add(rtc);
                                rtc = null;
                            }
                        } else if (name.equalsIgnoreCase(BAND_TAG) && null != btc) {
                            if (null != rtc) {
                                rtc.add(btc);
                                btc = null;
                            }
                        } else if (name.equalsIgnoreCase(CHANNEL_TAG) && null != ctc && null != btc) {
                            btc.add(ctc);
                            ctc = null;
                        }
                        break;

                    // A new TestCase replaces any open one; deeper tags are only built while every
                    // ancestor level is open, so stray tags are ignored.
                    case XmlPullParser.START_TAG: {
                        name = parser.getName();
                        if (name.equalsIgnoreCase(CASE_TAG)) {
                            String md = parser.getAttributeValue(null, "mode");
                            String duration = parser.getAttributeValue(null, "duration");
                            Log.d("TestCaseManager", "Create TestCase mode:" + md + ",  duration=" + duration);
                            mtc = new ModeTestCase(md, duration, parser);
                        } else if (null != mtc) {
                            if (name.equalsIgnoreCase(RAT_TAG)) {
                                String tech = parser.getAttributeValue(null, "name");
                                Log.d("TestCaseManager", "create RAT case for " + tech);
                                rtc = new RatTestCase(tech, parser, mtc);
                            } else if (null != rtc) {
                                if (name.equalsIgnoreCase(BAND_TAG)) {
                                    String num = parser.getAttributeValue(null, "number");
                                    String type = parser.getAttributeValue(null, "type");
                                    Log.d("TestCaseManager", "create Band case for " + type + ", " + num);
                                    btc = new BandTestCase(type, num, parser, rtc);
                                } else if (null != btc) {
                                    if (name.equalsIgnoreCase(CHANNEL_TAG)) {
                                        String type = parser.getAttributeValue(null, "type");
                                        Log.d("TestCaseManager", "create Channel case for " + type);
                                        ctc = new ChannelTestCase(type, parser, btc);
                                    } else if (null != ctc) {
                                        if (name.equalsIgnoreCase(ANT_TAG)) {
                                            String pa = parser.getAttributeValue(null, "paIndex");
                                            // nextText reads the element's text and moves to its
                                            // end tag, so Antenna and SubBand end tags never reach
                                            // the END_TAG branch.
                                            String ant = parser.nextText().trim();
                                            Log.d("TestCaseManager", "set ant= " + ant + ", paIndex=" + pa);
                                            ctc.setAntenna(ant, pa);
                                        } else if (name.equalsIgnoreCase(SUBBAND_TAG)) {
                                            String sub = parser.nextText().trim();
                                            Log.d("TestCaseManager", "set sub= " + sub);
                                            ctc.setSubBand(sub);
                                        }
                                    }
                                }
                            }
                        }
                        break;
                    }
                }

                eventType = parser.next();
            }
        } catch (XmlPullParserException e) {
            throw new RuntimeException(e);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        return list;
    }

    /**
     * Resets every case to untested but keeps results, so findCurrentCase starts again from the
     * first case.
     */
    public void ClearTestFlag() {
        for (PATestCase ptc : mTestCase) {
            ptc.mHasTest = false;
        }

    }

    /**
     * Resets only cases that have not passed and removes their result, so a rerun repeats just
     * failed or unfinished cases.
     */
    public void clearTestFlagNonPass() {
        for (PATestCase ptc : mTestCase) {
            if (ptc.getResult() != PATestStatus.PASS) {
                ptc.mHasTest = false;
                ptc.removeResult();
            }
        }
    }

    public void dumpCases() {
        Log.d("TestCaseManager", "Total test case: " + mTestCase.size());
        for (PATestCase ptc : mTestCase) {
            Log.d("TestCaseManager", ptc.toString());
        }
    }

    /**
     * Logs each non-passing case and returns how many there were.
     */
    public int dumpNonPassCases() {
        int n = 0;
        for (PATestCase ptc : mTestCase) {
            if (PATestStatus.PASS != ptc.getResult()) {
                Log.d("TestCaseManager", ptc.toString());
                ++n;
            }
        }
        Log.d("TestCaseManager", "Total non-passing test case: " + n);

        return n;
    }

    /**
     * Uses the field mode set by setMode. Checks the project layer first and the user layer only
     * if project gives false; the default layer is never consulted.
     */
    public boolean featureDefined(PAAgingFeature f) {
        ModeTestCase mc = getModeCase(mode, projectCases);
        boolean ret = false;
        if (null != mc) {
            ret = mc.featureDefined(f);
        }

        Log.d("TestCaseManager", "TxAntennaManager projectCases find PAAgingFeature " + f + ", mode = " + mode + ", ret = " + ret);

        if (!ret) {
            mc = getModeCase(mode, userCases);
            if (null != mc) {

                ret |= mc.featureDefined(f);

            }
            Log.d("TestCaseManager", "TxAntennaManager userCases find PAAgingFeature " + f + ", mode = " + mode + ", ret = " + ret);
        }

        return ret;
    }

    /**
     * Rewrites strategy and antenna values and, in RSETEST mode, removes every case that is not
     * BDS, TTS or RPC. Removal goes through the iterator so the list can shrink while it is being
     * walked.
     */
    public void filterTestCases(WizardMode mode) {

        if (mTestCase.isEmpty()) {
            return;
        }

        Iterator<PATestCase> iter = mTestCase.iterator();
        int i = 0;
        while(iter.hasNext()){
            // This local shadows the field of the same name and refers to a single case.
            PATestCase mTestCase = iter.next();
            
            if(mTestCase.getStrategyMode() == StrategyMode.ANTBEAM) {
                // Accepts 70000 to 70049; for example, 70012 % 10000 gives 12, while 70050 keeps
                // its antenna and falls back to the DEFAULT strategy.
                if(mTestCase.mAntenna > 69999 && mTestCase.mAntenna < 70050){
                    // switch mAntenna from 700XX to XX
                    int mNewAntenna = mTestCase.mAntenna % 10000;
                    Log.d("TestCaseManager", "filterTestCases switch mAntenna=" + mTestCase.mAntenna + " mNewAntenna=" + mNewAntenna );
                    mTestCase.mAntenna = mNewAntenna;
                } else {
                    Log.d("TestCaseManager", "filterTestCases switch StrategyMode DEFAULT");
                    mTestCase.setStrategyMode(StrategyMode.DEFAULT);
                }
                Log.d("TestCaseManager", "filterTestCases idx=" + i + " case=" + mTestCase.toString());   
            } else if(mTestCase.getStrategyMode() == StrategyMode.ICCAGING && mTestCase.mAntenna == TxAntennaManager.DEFAULT_ANT){
                mTestCase.setStrategyMode(StrategyMode.DEFAULT);
                Log.d("TestCaseManager", "filterTestCases switch StrategyMode DEFAULT");
            }

            if(mode==WizardMode.RSETEST && mTestCase.getTech() != RadioTech.BDS && mTestCase.getTech() != RadioTech.TTS  && mTestCase.getTech() != RadioTech.RPC){
                iter.remove();
            }
            // Counts every visited case, removed ones included, and is used only in the log.
            i++;
        }
    }

    /**
     * Returns the first untested case in list order, or null once all have been run.
     */
    public PATestCase findCurrentCase() {
        for (PATestCase ptc : mTestCase) {
            if (!ptc.mHasTest) {
                return ptc;
            }
        }

        return null;
    }

    /**
     * Marks the current case tested and appends the result; it returns null and records nothing
     * when no untested case remains.
     */
    public PATestCase finishCurrentCase(PATestResult result) {
        PATestCase ptc = null;

        ptc = findCurrentCase();

        if (null != ptc) {
            ptc.mHasTest = true;
            ptc.addResult(result);
        }

        return ptc;
    }

    /**
     * Adds one band per matching case, so the same band can appear several times.
     */
    public List<Band> getBands(PATestStatus status) {

        List<Band> list = new ArrayList<>();

        for (PATestCase ptc : mTestCase) {
            if (status == ptc.getResult()) {
                list.add(ptc.getBand());
            }
        }

        return list;
    }

    /**
     * Lists the band numbers defined for tech under the field mode, taking the RAT from the first
     * layer that has it in the order user, project, default. Band numbers from all band entries
     * are flattened; for example, entries [1, 3] and [7] give three Bands. Unknown mode, a missing
     * RAT or no numbers all give an empty list.
     */
    @Override
    public List<Band> getCaseBandCap(RadioTech tech) {
        List<Integer> l = null;
        List<Band> ret = new ArrayList<>();
        l = new ArrayList<>();

        Log.d("TestCaseManager", "getCaseBandCap mode = " + mode);
        if (mode == WizardMode.Unknown) {
            return ret;
        }
        RatTestCase ratCase = getTechModeCase(mode, tech, userCases);
        if (null == ratCase) {
            ratCase = getTechModeCase(mode, tech, projectCases);
            if (null == ratCase) {
                ratCase = getTechModeCase(mode, tech, defaultCases);
            }
        }

        if(null == ratCase) {
            Log.d("TestCaseManager", "getCaseBandCap null");
            return ret;
        } else {
            for (BandTestCase btc : ratCase.bandCase) {
                l.addAll(btc.getBand().getNumber());
            }
        }

        if(l.size() == 0){
            Log.d("TestCaseManager", "getCaseBandCap l.size null");
            return ret;
        }

        Log.d("TestCaseManager", "getCaseBandCap l=" + l);
        for (int i = 0; i < l.size(); i++) {
            ret.add(new Band(tech, l.get(i)));
        }
        Log.d("TestCaseManager", "getCaseBandCap tech=" + tech + ",ret=" + ret);
        return ret;
    }

    public Iterator<PATestCase> getCaseIter() {
        return mTestCase.iterator();
    }

    /**
     * Resolves channel cases through the user, project and default layers; it never returns null,
     * and an empty list means no definition.
     */
    public List<ChannelTestCase> getChannelCase(WizardMode m, Band band) {
        RadioTech tech = band.getTech();
        Log.d("TestCaseManager", "==========getChannelCase==========");
        Log.d("TestCaseManager", "get tech: " + tech + ", band: " + band + ", mode=" + m);

        List<ChannelTestCase> list;
        list = getModeChannelCase(m, tech, band, userCases, "userCases");

        if (null == list) {
            list = getModeChannelCase(m, tech, band, projectCases, "projectCases");
            if (null == list) {
                list = getModeChannelCase(m, tech, band, defaultCases, "defaultCases");
            }
        }

        if (null == list) {
            list = new ArrayList<>();
        }

        return list;
    }

    /**
     * Returns the check flag of the first channel case of the given type, or true when none
     * matches.
     */
    public boolean getPwrCheck(WizardMode m, Band band, ChannelType type) {
        List<ChannelTestCase> list = getChannelCase(m, band);

        for (ChannelTestCase cc : list) {
            if (cc.getType() == type) {
                Log.d("TestCaseManager", "PwrCheck = " + cc.getCheckable());
                return cc.getCheckable();
            }
        }

        return true;
    }

    /**
     * Returns true even when the asset cannot be read; in that case the IOException is logged and
     * the default layer stays empty.
     */
    @Override
    public boolean loadDefault() {
        try {
            String path = "rftoolkit_default_cases.xml";
            if (IS_MTK_PLATFORM) {
                path = "rftoolkit_default_cases_mtk.xml";
            }
            InputStream ins = mCtxt.getAssets().open(path);
            defaultCases.addAll(parse(ins));
            ins.close();
            Log.d("TestCaseManager", "=========== default test cases ==========");
            for (ModeTestCase mc : defaultCases) {
                Log.d("TestCaseManager", mc.toString());
            }
        } catch (IOException e) {
            Log.e("TestCaseManager", e.toString());
        }

        return true;
    }

    @Override
    public boolean loadProjects() {
        // The region value picks the file name, for example proj_cases_eu.xml for region EU; an
        // empty region gives proj_cases_.xml.
        String region = SystemProperties.get(REGION_PROPERTIES, "");
        File projectFile;
        Log.d("TestCaseManager", "loadProjects with region: " + region);

        String projCasesXmlName = "proj_cases_" + region.toLowerCase() + ".xml";
        projectFile = OplusCfgFilePolicy.getCfgTopPriorityFile(projCasesXmlName, "/etc/rftoolkit", -2);
        // Any failure, including a parse error, falls back to proj_cases.xml; parse throws before
        // returning, so a failed file adds no partial cases.
        try (InputStream ins = new FileInputStream(projectFile)) {
            projectCases.addAll(parse(ins));
        } catch (Exception e) {

            Log.e("TestCaseManager", e.toString() + ":open /etc/rftoolkit/proj_cases_" + region.toLowerCase() + ".xml fail");
            String projCasesXmlNameOld = "proj_cases.xml";
            projectFile = OplusCfgFilePolicy.getCfgTopPriorityFile(projCasesXmlNameOld, "/etc/rftoolkit", -2);

            try (InputStream ins = new FileInputStream(projectFile)) {
                projectCases.addAll(parse(ins));
            } catch (Exception e1) {
                Log.e("TestCaseManager", e1.toString() + ":open /etc/rftoolkit/proj_cases.xml fail");
            }
        }

        Log.d("TestCaseManager", "=========== projectCases test cases ==========");
        for (ModeTestCase mc : projectCases) {
            Log.d("TestCaseManager", mc.toString());
        }
        return true;
    }

    /**
     * Reads user_cases.xml from a path built relative to sdcard; a missing file is logged and
     * leaves the user layer empty, and the method always returns true.
     */
    @Override
    public boolean loadUser() {
        File userFile = new File("sdcard" + File.separator + "rftoolkit" + File.separator + "user_cases.xml");
        try (InputStream ins = new FileInputStream(userFile)) {
            userCases.addAll(parse(ins));
            Log.d("TestCaseManager", "=========== userCases test cases ==========");
            for (ModeTestCase mc : userCases) {
                Log.d("TestCaseManager", mc.toString());
            }
        } catch (IOException e) {
            Log.e("TestCaseManager", e.toString());
        }

        return true;
    }

    /**
     * Affects featureDefined and getCaseBandCap, and through featureDefined the skipTxTest
     * decision in setTestCases.
     */
    public void setMode(WizardMode m) {
        mode = m;
    }

    /**
     * Runs only on MTK and only when either auto-query antenna feature is defined. It copies the
     * verify index, TX state and RX state for the band, antenna and PA into the case, and leaves
     * the case unchanged when no info is returned.
     */
    public void setTxRouteAndTrxState(PATestCase tc, Band band, int ant, int pa) {
        if(!IS_MTK_PLATFORM) return;
        if (TestCaseManager.getInstance(mCtxt).featureDefined(PAAgingFeature.AUTO_QURRY_ANTENNA)
                || TestCaseManager.getInstance(mCtxt).featureDefined(PAAgingFeature.AUTO_QURRY_ANTENNA_EXT)) {
            TxAntennaManager.PA_AGING_INFO_T txInfo = TxAntennaManager.getInstance(mCtxt).getPaAgingInfo_V2(band, ant, pa);
            if(txInfo != null){
                tc.setTxRoute(txInfo.verify_idx);
                tc.setTxState(txInfo.tx_state);
                tc.setRxState(txInfo.rx_state);

                Log.d("TestCaseManager", "setTxRouteAndTrxState txRoute=" + txInfo.verify_idx + ", txState=" + txInfo.tx_state + ", rxState=" + txInfo.rx_state);
            }
        }
    }
}
