/*
 * Reads combo test definitions from a project XML file and a user XML file into two candidate
 * lists. For a chosen wizard mode, setTestCases expands the matching definition into concrete
 * combo cases and keeps only those in which every band gets a channel and parameters. The
 * resulting mTestCase list is walked in order: findCurrentCase returns the first untested case,
 * and finishCurrentCase marks it tested and stores per-band results. The counting, dumping and
 * flag-clearing methods read or reset that same list for reruns. setTestCases needs the candidate
 * lists loaded first, or it leaves mTestCase empty.
 */
package com.oplus.rftoolkitlib;

import android.content.Context;
import android.util.Log;
import android.util.Xml;

import com.oplus.cust.OplusCfgFilePolicy;
import com.oplus.rftoolkitlib.enumtype.PATestStatus;
import com.oplus.rftoolkitlib.enumtype.TemperatureMode;
import com.oplus.rftoolkitlib.enumtype.WizardMode;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ComboTestCaseManager extends CommonCfgManager {
    private static final boolean VDB = false;
    private static final String LOG_TAG = "ComboTestCaseManager";

    private static final String COMBO_TAG = "Combo";
    private static final String BAND_TAG = "Band";
    private static final String CHANNEL_TAG = "Channel";
    private static final String CASE_TAG = "TestCase";

    private ArrayList<ComboPATestCase> mTestCase;

    private static ComboTestCaseManager sInstance;

    private ArrayList<ModeComboTestCase> projectCandidateTestCase = new ArrayList<>();
    private ArrayList<ModeComboTestCase> userCandidateTestCase = new ArrayList<>();

    public int getCaseNumber() {
        return mTestCase.size();
    }
    /**
     * Counts cases, not bands. A case is counted once if any of its bands has result res, so a
     * case with two FAIL bands adds 1 for FAIL.
     */
    public int getCaseNumber(PATestStatus res) {
        int count = 0;

        for (ComboPATestCase i: mTestCase) {
            for (int j = 0; j < i.getBandCount(); ++j) {
                if (i.combo.get(j).getResult() == res) {
                    ++count;
                    break;
                }
            }
        }
        return count;
    }

    private ComboTestCaseManager(Context ctxt) {
        super(ctxt, LOG_TAG);
        mTestCase = new ArrayList<>();
    }

    /**
     * There is no break, so when several entries match the mode the last one in list order wins. A
     * null list or no match returns null.
     */
    private ModeComboTestCase getComboCase(WizardMode mode, ArrayList<ModeComboTestCase> modes) {
        ModeComboTestCase modeCase = null;

        if (modes != null) {
            for (ModeComboTestCase user: modes) {
                if (user.modeEqual(mode)) {
                    modeCase = user;
                }
            }
        }
        return modeCase;
    }

    /**
     * tryLoad from the base class runs only on the first call, so the configuration is read once
     * while the static instance lives.
     */
    public static ComboTestCaseManager getInstance(Context ctxt) {
        if (sInstance == null) {
            sInstance = new ComboTestCaseManager(ctxt);
            sInstance.tryLoad();
        }
        return sInstance;
    }

    /**
     * A streaming parser that keeps one open TestCase, Combo and Band at a time. A start tag opens
     * an element only inside its parent: Combo inside TestCase, Band inside Combo, Channel inside
     * an open Band. Other tags, and tags out of place, are skipped. End tags attach each child to
     * its parent: Band to Combo, Combo to TestCase, and TestCase to the result. Tag names match
     * case-insensitively.
     */
    private List<ModeComboTestCase> parse(InputStream is) {
        XmlPullParser parser;
        ComboTestCase parsingCombo = null;
        BandTestCase2 parsingBand = null;
        ModeComboTestCase parsingCase = null;
        List<ModeComboTestCase> testCases = new ArrayList<>();

        try {
            parser = Xml.newPullParser();
            // set the parser to ignore the namespace in the XML document
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            parser.setInput(is, null);

            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT: {
                        break;
                    }
                    case XmlPullParser.START_TAG: {
                        String name = parser.getName();
                        if (name.equalsIgnoreCase(CASE_TAG)) {
                            // A missing attribute yields null, which is passed to the
                            // ModeComboTestCase constructor together with the parser.
                            String mode = parser.getAttributeValue(null, "mode");
                            String dur = parser.getAttributeValue(null, "duration");
                            parsingCase = new ModeComboTestCase(mode, dur, parser);
                        } else if (parsingCase == null) {
                            break;
                        } else if (name.equalsIgnoreCase(COMBO_TAG)) {
                            parsingCombo = new ComboTestCase();
                        } else if (parsingCombo == null) {
                            break;
                        } else if (name.equalsIgnoreCase(BAND_TAG)) {
                            String num = parser.getAttributeValue(null, "number");
                            String rat = parser.getAttributeValue(null, "rat");

                            parsingBand = new BandTestCase2(rat, num);
                        } else if ((parsingBand != null) && name.equalsIgnoreCase(CHANNEL_TAG)) {
                            String type = parser.getAttributeValue(null, "type");

                            parsingBand.add(new ChannelTestCase(type));
                        }
                        break;
                    }
                    case XmlPullParser.END_TAG: {
                        String name = parser.getName();
                        if (name.equalsIgnoreCase(CASE_TAG) && (parsingCase != null)) {
                            testCases.add(parsingCase);
                            parsingCase = null;
                        } else if (name.equalsIgnoreCase(COMBO_TAG) && (parsingCombo != null)) {
                            if (parsingCase != null) {
                                parsingCase.add(parsingCombo);
                                parsingCombo = null;
                            }
                        } else if (name.equalsIgnoreCase(BAND_TAG) && (parsingCombo != null) && (parsingBand != null)) {
                            parsingCombo.add(parsingBand);
                            parsingBand = null;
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
        return testCases;
    }

    /**
     * Marks every case untested but keeps the stored results.
     */
    public void ClearTestFlag() {
        for (ComboPATestCase item: mTestCase) {
            item.mHasTest = false;
        }
    }

    /**
     * For a case with any band not PASS, the flag is cleared and every band's result is removed,
     * so findCurrentCase hands the case out again. Cases that fully passed keep their flag and
     * results.
     */
    public void clearTestFlagNonPass() {
        for (ComboPATestCase param: mTestCase) {
            boolean fail = false;
            for (int i = 0; i < param.getBandCount(); ++i) {
                if (param.combo.get(i).getResult() != PATestStatus.PASS ) {
                    fail = true;
                    param.mHasTest = false;
                    break;
                }
            }

            if (fail) {
                for (int i = 0; i < param.getBandCount(); ++i) {
                    param.combo.get(i).removeResult();
                }
            }
        }
    }

    public void dumpCases() {
        Log.d(LOG_TAG, "Total test case: " + mTestCase.size());
        for (ComboPATestCase item: mTestCase) {
            Log.d(LOG_TAG, item.toString());
        }
    }

    /**
     * Counts the cases with at least one non-PASS band, which are the same cases
     * clearTestFlagNonPass resets.
     */
    public int dumpNonPassCases() {
        int index = 0;

        for (ComboPATestCase param: mTestCase) {
            for (int i = 0; i < param.getBandCount(); ++i) {
                if (param.combo.get(i).getResult() != PATestStatus.PASS) {
                    index += 1;
                    break;
                }
            }
        }

        Log.d(LOG_TAG, "Total non-passing test case: " + index);
        return index;
    }

    /**
     * Returns the first untested case in list order, or null when all cases are tested or the list
     * is empty.
     */
    public ComboPATestCase findCurrentCase() {
        ComboPATestCase curCase = null;

        for (ComboPATestCase param: mTestCase) {
            if (param.mHasTest == false) {
                curCase = param;
                return curCase;
            }
        }
        return curCase;
    }

    /**
     * Applies res by position: result i goes to band i, extra results are ignored, and bands
     * beyond res.size() get nothing. With three bands and two results, bands 0 and 1 are filled.
     * res must be non-null whenever an untested case exists.
     */
    public ComboPATestCase finishCurrentCase(ArrayList<PATestResult> res) {
        ComboPATestCase curCase = findCurrentCase();

        if (curCase != null) {
            curCase.mHasTest = true;
            for (int i = 0; i < curCase.getBandCount(); ++i) {
                if (i < res.size()) {
                    curCase.combo.get(i).addResult(res.get(i));
                }
            }
        }
        return curCase;
    }

    @Override
    public boolean loadDefault() {
        return true;
    }

    @Override
    public boolean loadProjects() {
        // Asks OplusCfgFilePolicy for the top-priority copy of the project file. The parsed cases
        // are appended to projectCandidateTestCase.
        File projectPath = OplusCfgFilePolicy.getCfgTopPriorityFile(
                "proj_combocases.xml", "/etc/rftoolkit", -2);
        try {
            InputStream is = new FileInputStream(projectPath);
            try {
                projectCandidateTestCase.addAll(parse(is));
            } finally {
                is.close();
            }

            Log.d(LOG_TAG, "=========== project combo test cases ==========");
            for (ModeComboTestCase i: projectCandidateTestCase) {
                Log.d(LOG_TAG, i.toString());
            }
        } catch (Exception e) {
            Log.e(LOG_TAG, e.toString() + ":open /etc/rftoolkit/proj_combocases.xml fail");
        }
        return true;
    }

    @Override
    public boolean loadUser() {
        File userCfgPath = new File("sdcard"
                +File.separator+"rftoolkit"+File.separator+"user_combocases.xml");

        try {
            InputStream is = new FileInputStream(userCfgPath);
            try {
                userCandidateTestCase.addAll(parse(is));
            } finally {
                is.close();
            }

            Log.d(LOG_TAG, "=========== user combo test cases ==========");
            for (ModeComboTestCase i: userCandidateTestCase) {
                Log.d(LOG_TAG, i.toString());
            }
        } catch (IOException e) {
            Log.e(LOG_TAG, e.toString());
            return true;
        }
        return true;
    }

    public void setTestCases(ChannelManager channelManager, ParamManager paraManager,
                             WizardMode mode, int duration) {
        // The list is cleared first, so a mode with no definition leaves no cases at all.
        mTestCase.clear();

        // User cfg has the highest priority
        ModeComboTestCase rawCase = getComboCase(mode, userCandidateTestCase);

        // Project cfg has the second priority
        if (rawCase == null) {
            rawCase = getComboCase(mode, projectCandidateTestCase);
        }

        if (rawCase == null) {
            return;
        }

        // Update the duration time
        if (rawCase.duration > 0) {
            duration = rawCase.duration;
        }

        // generate all the combinations
        List<ComboPATestCase> tmpCase = rawCase.generate();

        // A candidate combo is kept only if channelManager finds a channel for every band, and a
        // single failure drops the whole combo. Bands that are kept get ORDINARY-temperature
        // parameters and the duration, and the same PATestCase objects go into the new
        // ComboPATestCase. An empty combo leaves valid null and is dropped.
        for (ComboPATestCase r: tmpCase) {
            boolean available = true;
            ComboPATestCase valid = null;

            Log.d(LOG_TAG, "candidata case = " + r);
            for (PATestCase b: r.combo) {
                if (!channelManager.populateChannel(b, mode)) {
                    available = false;
                    break;
                }

                paraManager.populateParam(b, TemperatureMode.ORDINARY, mode,
                        true);

                b.duration = duration;
                if (valid == null) {
                    valid = new ComboPATestCase(b);
                } else {
                    valid.combo.add(b);
                }
            }

            if (available && valid != null) {
                mTestCase.add(valid);
            }
        }

        dumpCases();
    }
}
