/*
 * Loads RF test parameter tables from three XML sources and fills a test case's parameters from
 * them. The three sources are a bundled asset, a project configuration file and a user file under
 * sdcard/rftoolkit. parse turns each file into a list of ParamModeNode, each holding a
 * RAT/GeneralConfig/Band/Channel/PaAnt tree. populateParam looks up each parameter name in the
 * user list, then the project list, then the default list, and stores the first hit on the case. A
 * load failure is logged and leaves that list as it was, and every load method returns true either
 * way.
 */
package com.oplus.rftoolkitlib;

import android.content.Context;
import android.util.Log;
import android.util.Xml;

import com.oplus.cust.OplusCfgFilePolicy;
import com.oplus.rftoolkitlib.enumtype.ChannelType;
import com.oplus.rftoolkitlib.enumtype.TemperatureMode;
import com.oplus.rftoolkitlib.enumtype.WizardMode;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public class ParamManager extends CommonCfgManager {
    static final boolean VDB = false;
    private static final String LOG_TAG = "ParamManager";

    static final String RFTOOLKIT_TAG = "RFTOOLKIT";
    static final String GENERALMODE_TAG = "GeneralMode";
    static final String RAT_TAG = "RAT";
    static final String GENERAL_TAG = "GeneralConfig";
    static final String BAND_TAG = "Band";
    static final String CHANNEL_TAG = "Channel";
    static final String PA_ANT_TAG = "PaAnt";
    static final String TEMPMODE_TAG = "TempMode";
    static final String DEFAULT_TAG = "default";

    private static ParamManager sInstance;

    /**
     * Filled from the asset by loadDefault. It is the only list searched with sysDefault set to
     * true.
     */
    private List<ParamModeNode> defaultParam = new ArrayList<ParamModeNode>();
    private List<ParamModeNode> projectParams = new ArrayList<ParamModeNode>();
    private List<ParamModeNode> userParam = new ArrayList<ParamModeNode>();

    public static ParamManager getInstance(Context ctxt) {
        if (sInstance == null) {
            sInstance = new ParamManager(ctxt);
            // Loading runs only when the singleton is first built, so later getInstance calls
            // reuse the parsed lists.
            sInstance.tryLoad();
        }
        return sInstance;
    }

    private ParamManager(Context ctxt) {
        super(ctxt, LOG_TAG);
    }

    public void populateParam(PATestCase currentCase, TemperatureMode temp,
            WizardMode mode, boolean ULCA) {
        populateParam(currentCase, temp, mode, ULCA, -1, -1);
    }

    public void populateParam(PATestCase currentCase, TemperatureMode temp,
                              WizardMode mode, boolean ULCA, int pa, int ant) {
        CommonParam param;
        // Each name is resolved on its own, so one case can mix values from different sources. A
        // name found in no list leaves setParam uncalled for that key.
        for (String key : PATestCase.PARAM_NAMES) {
            param = findParam(userParam, key, currentCase.getBand(), currentCase.getChanType(),
                    false, mode, temp, ULCA, pa, ant);

            if (param == null) {
                param = findParam(projectParams, key, currentCase.getBand(),
                        currentCase.getChanType(), false, mode, temp, ULCA, pa, ant);
                if (param == null) {
                    // User and project lookups pass false for sysDefault, while this last-resort
                    // lookup passes true.
                    param = findParam(defaultParam, key, currentCase.getBand(),
                            currentCase.getChanType(), true, mode, temp, ULCA, pa, ant);
                }
            } else {
                Log.d(LOG_TAG, "match user param :" + key + " = "
                        + param.getDefault() + " for case=" + currentCase);
            }

            if (param != null) {
                currentCase.setParam(key, param);
            } else {
                Log.d(LOG_TAG, "do not match param(" + key + ") for :" + currentCase);
            }
        }
    }

    /**
     * Nodes with modes take precedence: the first one that returns non-null wins. Nodes with no
     * mode are a fallback, and each one overwrites targetAgingParam, so only the last mode-less
     * node's result counts, even if it is null. For example, nodes [no-mode A gives p1, QtTest B
     * gives null, no-mode C gives null] return null.
     */
    private CommonParam findParam(List<ParamModeNode> paramNodes, String name, Band band,
            ChannelType cType, boolean sysDefault, WizardMode mode, TemperatureMode temp,
                                  boolean ULCA, int pa, int ant) {
        CommonParam targetParam = null;
        CommonParam targetAgingParam = null;
        for (ParamModeNode node : paramNodes) {
            if (node.isEmptyMode()) {
                targetAgingParam = node.findParam(name, band, cType, sysDefault, mode, temp, ULCA, pa, ant);
            } else {
                if (targetParam == null) {
                    targetParam = node.findParam(name, band, cType, sysDefault, mode, temp, ULCA, pa, ant);
                }
            }
        }

        if (targetParam != null) {
            return targetParam;
        }

        return targetAgingParam;
    }

    /**
     * Builds the tree by tracking which element objects are open. A child tag is recognised only
     * while its parent object is non-null, so tags outside this nesting are ignored. END_TAG
     * attaches the finished child to its parent and clears it. Any parser or I/O error is rethrown
     * as RuntimeException, which the load methods catch.
     */
    private List<ParamModeNode> parse(InputStream xmlfile) {
        XmlPullParser parser;
        ParamModeNode node = null;
        RatSepcParam ratParam = null;
        GeneralParam gParam = null;
        BandSepcParam bParam = null;
        ChannelSpecParam chParam = null;
        String xml_version = null;
        List<RatSepcParam> ratList = new ArrayList<RatSepcParam>();
        List<ParamModeNode> nodeList = new ArrayList<ParamModeNode>();

        try {
            parser = Xml.newPullParser();
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            String att;

            parser.setInput(xmlfile, null);
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                String tag;
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        break;
                    case XmlPullParser.START_TAG:
                        tag = parser.getName();
                        if (tag.equalsIgnoreCase(RFTOOLKIT_TAG)) {
                            att = parser.getAttributeValue(null, "version");
                            xml_version = att;
                            Log.d(LOG_TAG, "xml version = " + att);
                        } else if (tag.equalsIgnoreCase(GENERALMODE_TAG) || xml_version == null) {
                            // A node opens on a GeneralMode tag, or on any tag while no version is
                            // known, such as under a root with no version attribute. In that case
                            // the first such tag's mode attribute decides the modes; if the
                            // attribute is absent, the node has none. Only one node is open at a
                            // time.
                            if (node == null) {
                                att = parser.getAttributeValue(null, "mode");
                                node = new ParamModeNode(att);
                                Log.d(LOG_TAG, "xml modes = " + att);
                            }
                        }
                        // RAT
                        if (tag.equalsIgnoreCase(RAT_TAG)) {
                            att = parser.getAttributeValue(null, "name");
                            ratParam = new RatSepcParam(att);
                        } else if (ratParam != null) {
                            // general param
                            if (tag.equalsIgnoreCase(GENERAL_TAG)) {
                                att = parser.getAttributeValue(null, "name");
                                gParam = new GeneralParam(att);
                            } else if (bParam == null) {
                                // TempMode, default and Band count only inside an open
                                // GeneralConfig and outside any Band. nextText consumes the
                                // element's text and its end tag, so that text never reaches the
                                // TEXT case.
                                if (gParam != null) {
                                    if (tag.equalsIgnoreCase(TEMPMODE_TAG)) {
                                        String text = parser.nextText().trim();
                                        gParam.addTempMode(text);
                                    } else if (tag.equalsIgnoreCase(DEFAULT_TAG)) {
                                        String text = parser.nextText().trim();
                                        gParam.setDefault(text);
                                    } else if (tag.equalsIgnoreCase(BAND_TAG)) {
                                        String band = parser.getAttributeValue(null, "number");
                                        String sub = parser.getAttributeValue(null, "type");
                                        String endc = parser.getAttributeValue(null, "endc");
                                        bParam = new BandSepcParam(sub, band, endc);
                                    }
                                }
                            } else {
                                // Inside an open Band, a default element sets the band's default
                                // whether or not a Channel is open.
                                if (tag.equalsIgnoreCase(DEFAULT_TAG)) {
                                    String text = parser.nextText().trim();
                                    bParam.setDefault(text);
                                } else if (tag.equalsIgnoreCase(CHANNEL_TAG)) {
                                    att = parser.getAttributeValue(null, "type");
                                    Log.d(LOG_TAG, "create Channel param for " + att);
                                    chParam = new ChannelSpecParam(att);
                                } else if (chParam != null) {
                                    if (tag.equalsIgnoreCase(PA_ANT_TAG)) {
                                        String pa = parser.getAttributeValue(null, "paIndex");
                                        String ant = parser.getAttributeValue(null, "antIndex");
                                        PaAntSpecParam param = new PaAntSpecParam(pa, ant);
                                        // nextText takes the PaAnt text here, so it goes to this
                                        // entry and does not overwrite the channel default in the
                                        // TEXT case.
                                        String text = parser.nextText().trim();
                                        param.setDefault(text);
                                        Log.d(LOG_TAG, "create PaAntSpecParam = " + param);
                                        chParam.add(param);
                                    }
                                }
                            }
                        }
                        break;
                    // Every non-empty text event while a channel is open replaces the channel
                    // default with its trimmed text. The last such one before the channel closes wins.
                    case XmlPullParser.TEXT:
                        if (chParam != null) {
                            String chText = parser.getText().trim();
                            if (!chText.isEmpty()) {
                                chParam.setDefault(chText);
                            }
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        tag = parser.getName();
                        if (tag.equalsIgnoreCase(RFTOOLKIT_TAG)) {
                            // A node still open when the root closes, as in an unversioned file,
                            // is committed with a null version. Resetting xml_version means the
                            // next tag opens a new node again.
                            if (node != null) {
                                node.addVersion(null);
                                node.addRatParam(ratList);
                                nodeList.add(node);
                            }
                            xml_version = null;
                        } else if (tag.equalsIgnoreCase(GENERALMODE_TAG)) {
                            if (node != null) {
                                node.addVersion(xml_version);
                                node.addRatParam(ratList);
                                nodeList.add(node);
                                // addRatParam copies the RATs into the node's own list, so
                                // clearing the shared list starts the next GeneralMode block empty
                                // without touching this node.
                                ratList.clear();
                                node = null;
                            }
                        } else if (tag.equalsIgnoreCase(RAT_TAG)) {
                            if (ratParam != null) {
                                ratList.add(ratParam);
                                ratParam = null;
                            }
                        } else if (tag.equalsIgnoreCase(GENERAL_TAG)) {
                            // A child is attached to its parent and cleared only when both objects
                            // are open.
                            if (gParam != null && ratParam != null) {
                                ratParam.add(gParam);
                                gParam = null;
                            }
                        } else if (tag.equalsIgnoreCase(BAND_TAG)) {
                            if (bParam != null && gParam != null) {
                                gParam.add(bParam);
                                bParam = null;
                            }
                        } else if (tag.equalsIgnoreCase(CHANNEL_TAG)) {
                            if (chParam != null && bParam != null) {
                                bParam.add(chParam);
                                chParam = null;
                            }
                        }
                        break;
                }
                eventType = parser.next();
            }
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
        return nodeList;
    }

    @Override
    public boolean loadDefault() {
        InputStream infile = null;
        Log.d(LOG_TAG, "load default parameters ...");
        try {
            // Read from the app's assets. If opening or parsing fails, defaultParam keeps its
            // earlier contents, which start as an empty list.
            infile = mCtxt.getAssets().open("rftoolkit_default_param.xml");
            defaultParam = parse(infile);
            infile.close();
            RftoolkitLog.dbg(LOG_TAG, "Loaded  rftoolkit_default_param.xml -> ");
            for (ParamModeNode node : defaultParam) {
                RftoolkitLog.dbg(LOG_TAG, node.paramToString());
            }
        } catch (Exception e) {
            closeQuietly(infile);
            Log.e(LOG_TAG, e.toString());
        }

        return true;
    }

    /**
     * Used only on the error path. A null stream, left by a failed open, is skipped, and close
     * errors are swallowed so that the original exception is the one logged.
     */
    private static void closeQuietly(InputStream in) {
        if (in == null) {
            return;
        }
        try {
            in.close();
        } catch (Exception ignored) {
        }
    }

    @Override
    public boolean loadProjects() {
        InputStream infile = null;
        File projects_param_file = OplusCfgFilePolicy.getCfgTopPriorityFile("proj_param.xml", "/etc/rftoolkit",
                -2);
        try {
            // Any failure here, including a failed open of the file from the policy lookup, is
            // logged and leaves projectParams unchanged.
            infile = new FileInputStream(projects_param_file);
            projectParams = parse(infile);
            infile.close();

            for (ParamModeNode node : projectParams) {
                RftoolkitLog.dbg(LOG_TAG, node.paramToString());
            }

        } catch (Exception e) {
            closeQuietly(infile);
            Log.e(LOG_TAG, e.toString() + ":open /etc/rftoolkit/proj_param.xml fail");
        }

        return true;
    }

    @Override
    public boolean loadUser() {
        InputStream infile = null;
        // The path has no leading separator, so java.io.File resolves it against the process's
        // current working directory.
        String user_param_path = "sdcard" + File.separator + "rftoolkit" + File.separator
                + "user_param.xml";
        File user_param_file = new File(user_param_path);
        try {
            infile = new FileInputStream(user_param_file);
            userParam = parse(infile);
            infile.close();

            for (ParamModeNode node : userParam) {
                RftoolkitLog.dbg(LOG_TAG, node.paramToString());
            }

        } catch (Exception e) {
            closeQuietly(infile);
            Log.e(LOG_TAG, e.toString());
        }

        return true;
    }

}
