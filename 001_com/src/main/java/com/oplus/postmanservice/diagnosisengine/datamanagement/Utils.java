/*
 * Static helpers shared by the data-management switch checks. They list installed packages, obtain
 * the networking control manager, join app labels into a message parameter, and decide which apps
 * count as data apps. A package counts as a data app when it is not a system app or when it is
 * listed in a bundled XML asset. getDataAppConfInfo reads that list, and isDataApp and
 * getDataUsageApps apply the rule.
 */
package com.oplus.postmanservice.diagnosisengine.datamanagement;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.OplusNetworkingControlManager;
import android.util.Xml;

import com.oplus.compat.net.OplusNetworkingControlManagerNative;
import com.oplus.compat.utils.util.UnSupportedApiVersionException;
import com.oplus.postmanservice.PostmanApplication;
import com.oplus.postmanservice.utils.FileUtils;
import com.oplus.postmanservice.common.utils.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class Utils {

    private static final String TAG = "Utils";

    /**
     * Returns null when there is no PackageManager, and DataUsedBackground treats null as a failed
     * check; the flag also lists packages uninstalled with their data kept.
     */
    public static List<PackageInfo> getInstalledPackages() {
        PackageManager pm = PostmanApplication.getAppContext().getPackageManager();
        if (pm != null) {
            return pm.getInstalledPackages(PackageManager.GET_UNINSTALLED_PACKAGES);
        }
        return null;
    }

    /**
     * Returns null when the API version is unsupported, which WLANAndMobileData turns into its
     * failure result.
     */
    public static OplusNetworkingControlManager getOplusNetworkingControlManager() {
        OplusNetworkingControlManager manager = null;
        try {
            manager = OplusNetworkingControlManagerNative.getOplusNetworkingControlManager();
        } catch (UnSupportedApiVersionException e) {
            e.printStackTrace();
        }
        return manager;
    }

    /**
     * Always returns a one-element array: no items gives {""} and ["A","B"] gives {"A、B"}, with
     * the separator added only between items.
     */
    public static String[] covertListToParam(List<String> appList) {
        String[] paramList = {""};
        StringBuffer paramBf = new StringBuffer();

        if (null != appList) {
            for(String item : appList) {
                if (0 != paramBf.length()) {
                    paramBf.append("、");
                }
                paramBf.append(item);
            }
        }

        if (paramBf.length() > 0) {
            paramList[0] = paramBf.toString();
        }
        return paramList;
    }

    /**
     * Keeps apps listed in the config asset, then any non-system app; system apps not in the list
     * are only logged.
     */
    public static ArrayList<ApplicationInfo> getDataUsageApps(Context context) {
        ArrayList<ApplicationInfo> list = new ArrayList<>();
        PackageManager pm = context.getPackageManager();
        List<ApplicationInfo> apps = pm.getInstalledApplications(PackageManager.GET_UNINSTALLED_PACKAGES);
        List<String> dataUsageApps = getDataAppConfInfo(context);
        if (apps != null) {
            int size = apps.size();
            for (int i = 0; i < size; i++) {
                ApplicationInfo app = apps.get(i);
                 if (dataUsageApps.contains(app.packageName)) {
                    list.add(app);
                    Log.d(TAG, "config dataApp1111:" + app.packageName + ".:" + app.loadLabel(pm) + ";flag:" + app.flags);
                    continue;
                }
                if ((app.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                    list.add(app);
                    Log.d(TAG, "config dataApp2222:" + app.packageName + ".:" + app.loadLabel(pm) + ";flag:" + app.flags);
                    continue;
                }
                Log.d(TAG, "config dataApp3333:" + app.packageName + ".:" + app.loadLabel(pm) + ";flag:" + app.flags);
            }
        }
        return list;
    }

    public static boolean isDataApp(Context context, List<String> configInfo, int uid) {
        boolean isDataApp = false;
        // Returns false without looking at packages for any uid below 10000.
        if(uid < 10000) { //non-user apps
            return false;
        }

        PackageManager pm = context.getPackageManager();
        String [] pkgNames =  pm.getPackagesForUid(uid);
        try {
            if (pkgNames != null) {
                // Several packages can share one uid; one match (listed in configInfo, or not a
                // system app) is enough to return true.
                for (String item : pkgNames){
                    PackageInfo pkgInfo = pm.getPackageInfo(item, 0);
                    if ((configInfo != null && configInfo.contains(item))
                            || ((pkgInfo.applicationInfo.flags) & ApplicationInfo.FLAG_SYSTEM) == 0) {
                        isDataApp = true;
                        break;
                    }
                }
            }
        }catch (Exception e){
            // a package that cannot be looked up is not treated as a data app
        }
        return isDataApp;
    }

    /**
     * Collects pkgName from every appInfo element whose isSystemApp is exactly "0"; elements
     * missing pkgName are skipped. On a parse or read error it returns the names gathered so far,
     * and the stream is closed in every case.
     */
    public static List<String> getDataAppConfInfo(Context context) {
        List<String> list = new ArrayList<>();
        InputStream inputStream = null;
        try {
            inputStream = context.getResources().getAssets().open("comm_trafficmonitor_appconf_list_v2.xml");
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(inputStream, null);
            int eventType = parser.getEventType();
            final String informationList = "appInfo";
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        break;
                    case XmlPullParser.START_TAG:
                        String name = parser.getName();
                        if (informationList.equals(name)) {
                            String pkgName = parser.getAttributeValue(null, "pkgName");
                            String isSysApp = parser.getAttributeValue(null, "isSystemApp");
                            if(pkgName != null && "0".equals(isSysApp)) {
                                list.add(pkgName);
                            }
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        break;
                    default:
                        break;
                }

                // Advancing at the bottom of the loop lets the END_DOCUMENT check stop parsing
                // after the last event.
                eventType = parser.next();
            }
        } catch (XmlPullParserException | IOException xmlError) {
            Log.e(TAG, "parseLogConfig() error ", xmlError);
        } finally {
            FileUtils.closeStream(inputStream);
        }

        return list;
    }
}
