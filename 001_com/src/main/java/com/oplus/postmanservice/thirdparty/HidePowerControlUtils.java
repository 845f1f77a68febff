/*
 * Decides whether an app counts as exempt. An app qualifies if it has the system flag, appears in
 * the global whitelist from OplusWhiteListManager, appears in a customize whitelist, or is frozen.
 * The customize whitelist is an XML config read through OplusSettings, and it is consulted only
 * when the "oplus.business.custom" feature exists. A single lazily created instance serves all
 * callers and keeps the Context from the first call.
 */
package com.oplus.postmanservice.thirdparty;

import android.app.OplusWhiteListManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.OplusPackageManager;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;
import android.util.Xml;

import com.oplus.settings.OplusSettings;
import com.oplus.wrapper.os.UserHandle;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class HidePowerControlUtils {
    public Context context;
    /**
     * getInstance uses double-checked locking on this volatile field, so any later call ignores
     * the context it passes in.
     */
    public static volatile HidePowerControlUtils instance;

    public HidePowerControlUtils(Context context) {
        this.context = context;
    }

    public static HidePowerControlUtils getInstance(Context context) {
        if (instance == null) {
            synchronized (HidePowerControlUtils.class) {
                if (instance == null) {
                    instance = new HidePowerControlUtils(context);
                }
            }
        }
        return instance;
    }

    public final InputStream readConfigStream(String filePath, Context context) {
        InputStream paramsFile = null;
        try {
            // Any Throwable is logged and the method returns null, which parseWhiteListStream then
            // turns into an empty list.
            paramsFile = OplusSettings.readConfig(context, filePath, 0);
        } catch (Throwable e) {
            Log.i("HideDemo", "Fail to read file from provider e=" + e);
        }
        return paramsFile;
    }

    /**
     * Collects the "att" attribute of each start tag named "p". For example, <p att="a.b"/> adds
     * "a.b", while a "p" tag with no att is skipped. If parsing fails, the names gathered so far
     * are kept, and the stream is closed in every case.
     */
    public final List parseWhiteListStream(InputStream stream) {
        List result = new ArrayList();
        if (stream == null) {
            Log.e("HideDemo", "getListFromStream stream is null");
            return result;
        }
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(stream, null);
            int type = 0;
            do {
                // The loop ends only once the parser reports END_DOCUMENT.
                type = parser.next();
                String pName;
                if (type == XmlPullParser.START_TAG && "p".equals(parser.getName())
                        && null != (pName = parser.getAttributeValue(null, "att"))) {
                    result.add(pName);
                }
            } while (type != XmlPullParser.END_DOCUMENT);
        } catch (NullPointerException e) {
            Log.i("HideDemo", "failed parsing " + e);
        } catch (NumberFormatException e) {
            Log.i("HideDemo", "failed parsing " + e);
        } catch (XmlPullParserException e) {
            Log.i("HideDemo", "failed parsing " + e);
        } catch (IOException e) {
            Log.i("HideDemo", "failed IOException " + e);
        } catch (IndexOutOfBoundsException e) {
            Log.i("HideDemo", "failed parsing " + e);
        } finally {
            try {
                stream.close();
            } catch (IOException e) {
                Log.i("HideDemo", "Failed to close state FileInputStream " + e);
            }
        }
        return result;
    }

    public boolean hasSystemFeature(String feature) {
        // A null or empty feature name returns false without querying the PackageManager.
        if (TextUtils.isEmpty(feature)) {
            return false;
        }
        PackageManager pm = context.getPackageManager();
        return pm.hasSystemFeature(feature);
    }

    public boolean isWhiteListed(ApplicationInfo info) {
        // The global whitelist is fetched again on every call, and nothing is cached.
        List globalWhiteList = (new OplusWhiteListManager(context)).getGlobalWhiteList();
        List customizeWhiteList = null;
        if (this.hasSystemFeature("oplus.business.custom")) {
            try {
                customizeWhiteList = this.getCustomizeWhiteList(this.context);
            } catch (Exception e) {
                customizeWhiteList = null;
            }
        }

        // Because && binds tighter than ||, each contains check is guarded by its own null test.
        // The checks short-circuit in order, so the freeze query runs only if the system flag and
        // both lists all fail to match.
        return (info.flags & ApplicationInfo.FLAG_SYSTEM) != 0 || globalWhiteList != null
                && globalWhiteList.contains(info.packageName) || customizeWhiteList != null
                && customizeWhiteList.contains(info.packageName) || this.isPackageFrozen(info);
    }

    public final boolean isPackageFrozen(ApplicationInfo info) {
        if (hasSystemFeature("oplus.appdisable.support")) {
            try {
                OplusPackageManager oplusPkgMn = new OplusPackageManager();
                int userId = UserHandle.getUserId(info.uid);
                // Only a freeze state equal to 2 counts as frozen. Any error is logged and the
                // method falls through to false.
                return oplusPkgMn.getOplusFreezePackageState(info.packageName, userId) == 2;
            } catch (Throwable th) {
                Log.e("HideDemo", "isOplusDisable, e =" + th.getMessage());
            }
        }
        return false;
    }

    public final List getCustomizeWhiteList(Context context) {
        String filePath = "/system/etc" + File.separator + "oplus_customize_whitelist.xml";
        return parseWhiteListStream(readConfigStream(filePath, context));
    }
}
