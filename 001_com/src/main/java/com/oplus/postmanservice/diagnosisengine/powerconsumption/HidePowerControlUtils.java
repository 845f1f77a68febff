/*
 * Decides whether an app should be hidden from power-control lists, using a process-wide instance
 * built from the first context given. isHidePowerControlForPkg runs four checks in order and stops
 * at the first that returns true: FLAG_SYSTEM, the global white list, a customisation XML white
 * list read only when a system feature is present, and a frozen-package state. The XML list is
 * fetched and parsed again on every call, with nothing cached. Read or parse failures in the later
 * checks count as not hidden rather than being thrown.
 */
package com.oplus.postmanservice.diagnosisengine.powerconsumption;

import android.app.OplusWhiteListManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.OplusPackageManager;
import android.os.Build;
import android.os.UserHandle;
import android.text.TextUtils;
import android.util.Log;
import android.util.Xml;

import com.oplus.settings.OplusSettings;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 应用隐藏电控工具类
 */

public class HidePowerControlUtils {
    /**
     * Log tag shared by every method here.
     */
    private static final String TAG = "HideDemo";
    private Context mContext;


    /**
     * volatile so the double-checked creation in getInstance publishes a fully built instance to
     * other threads.
     */
    private static volatile HidePowerControlUtils sInstance;

    private HidePowerControlUtils(Context context) {
        mContext = context;
    }

    /**
     * Only the first caller's context is stored; later contexts are ignored once the instance
     * exists.
     */
    public static HidePowerControlUtils getInstance(Context context) {
        if (sInstance == null) {
            synchronized (HidePowerControlUtils.class) {
                if (sInstance == null) {
                    sInstance = new HidePowerControlUtils(context);
                }
            }
        }
        return sInstance;
    }

    /**
     * 对指定包名来进行电控隐藏判定
     */
    public boolean isHidePowerControlForPkg(ApplicationInfo appInfo) {
        // Checks short-circuit, so the whitelist lookup, XML read and freeze query run only for
        // apps without FLAG_SYSTEM and only until one matches.
        boolean isHide = false;
        // 显式系统应用，不管理
        // true表示系统应用
        isHide = checkIsSysPkg(appInfo);
        // OplusWhiteListManager
        if (!isHide) {
            isHide = checkIsOplusWhiteListPackage(appInfo);
        }
        // SubCoreWhiteList
        if (!isHide) {
            isHide = isSubCoreWhiteListPkg(appInfo);
        }
        // oplus disable
        if (!isHide) {
            isHide = isOplusDisable(appInfo);
        }
        return isHide;
    }

    /**
     * 判断是否为系统应用
     */
    private boolean checkIsSysPkg(ApplicationInfo appInfo) {
        return (appInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
    }

    private boolean checkIsOplusWhiteListPackage(ApplicationInfo appInfo) {
        // A new manager is built for each check; a null global list means not hidden.
        OplusWhiteListManager oplusWhiteListManager = new OplusWhiteListManager(mContext);
        ArrayList<String> pkgList = oplusWhiteListManager.getGlobalWhiteList();
        return pkgList != null && pkgList.contains(appInfo.packageName);
    }

    private boolean isSubCoreWhiteListPkg(ApplicationInfo appInfo) {
        List<String> listForSub = null;
        // Without the feature the XML is never read and the check is false.
        if (hasSystemFeature("oplus.business.custom")) {
            try {
                listForSub = readXMLFile(mContext);
            } catch (Exception e) {
                // unreadable whitelist counts as empty
                listForSub = null;
            }
        }
        return listForSub != null && listForSub.contains(appInfo.packageName);
    }

    private boolean isOplusDisable(ApplicationInfo appInfo) {
        boolean isOplusFreeze = false;
        // Needs both the feature and SDK Q or later; any Throwable from the query is logged and
        // counts as not frozen.
        if (hasSystemFeature("oplus.appdisable.support") && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            try {
                OplusPackageManager oplusPackageManager = new OplusPackageManager();
                // The user id is derived from the app's uid so the state is read for that app's
                // user.
                int state = oplusPackageManager.getOplusFreezePackageState(appInfo.packageName, UserHandle.getUserId(appInfo.uid));
                // 2: package is frozen
                if (state == 2) {
                    isOplusFreeze = true;
                }
            } catch (Throwable e) {
                Log.e(TAG, "isOplusDisable, e =" + e.getMessage());
            }
        }
        return isOplusFreeze;
    }

    public boolean hasSystemFeature(String name) {
        // Null or empty feature names return false without asking PackageManager.
        if (TextUtils.isEmpty(name)) {
            return false;
        } else {
            return mContext.getPackageManager().hasSystemFeature(name);
        }
    }

    private static final String GOVERNMENT_WHITELIST_XML = "oplus_customize_whitelist.xml";
    private static final String GOVERNMENT_WHITELIST_PATH = "/system/etc";

    /**
     * The path is the fixed directory plus separator plus file name; a null stream from the
     * provider gives an empty list.
     */
    private List<String> readXMLFile(Context context) {
        final String fileName = GOVERNMENT_WHITELIST_XML;
        final String filePath = GOVERNMENT_WHITELIST_PATH + File.separator + fileName;
        InputStream inputStream = getFileStreamFromProvider(filePath, context);
        return getListFromStream(inputStream);
    }

    /**
     * Any Throwable from the settings read is logged and turned into a null stream.
     */
    private InputStream getFileStreamFromProvider(String filePath, Context context) {
        InputStream inputStream = null;
        try {
            inputStream = OplusSettings.readConfig(context, filePath, 0);
        } catch (Throwable e) {
            Log.i(TAG, "Fail to read file from provider e=" + e);
        }
        return inputStream;
    }

    /**
     * Collects the att attribute of each "p" start tag in document order; "p" tags without att and
     * other tags are skipped. Example: <p att="x"/><p/><q att="y"/> gives [x]. A listed parse or
     * IO error stops the loop and returns what was gathered so far; the stream is closed in
     * finally either way.
     */
    private List<String> getListFromStream(InputStream inputStream) {
        List<String> list = new ArrayList<>();
        try {
            if (inputStream == null) {
                Log.e(TAG, "getListFromStream stream is null");
                return list;
            }
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(inputStream, null);
            int eventType = XmlPullParser.START_DOCUMENT;
            String resId;
            do {
                // next() is called before the first test, so the loop ends on END_DOCUMENT and the
                // initial START_DOCUMENT value is never checked.
                eventType = parser.next();
                if (eventType == XmlPullParser.START_TAG
                        && "p".equals(parser.getName())
                        && (resId = parser.getAttributeValue(null, "att")) != null) {
                    list.add(resId);
                }
            } while (eventType != XmlPullParser.END_DOCUMENT);
        } catch (NullPointerException e) {
            Log.i(TAG, "failed parsing " + e);
        } catch (NumberFormatException e) {
            Log.i(TAG, "failed parsing " + e);
        } catch (XmlPullParserException e) {
            Log.i(TAG, "failed parsing " + e);
        } catch (IOException e) {
            Log.i(TAG, "failed IOException " + e);
        } catch (IndexOutOfBoundsException e) {
            Log.i(TAG, "failed parsing " + e);
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (IOException e) {
                Log.i(TAG, "Failed to close state FileInputStream " + e);
            }
        }
        return list;
    }
}
