/*
 * Reads the pending update for one package from the update_info content provider and decides
 * whether to offer it. CheckTask runs the provider query in doInBackground and stores the result
 * in updateRecord. onPostExecute then runs isEligible, a launch-count gate followed by
 * UpdateDecision, and reports through buttonAction.onCheckResult. The getters return null, -1 or
 * false until updateRecord is set. The static accessors let the inner task reach the checker
 * through its owner field.
 */
package com.valberen.sau.common.compatible;

import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;

import com.valberen.sau.common.client.InternalButtonAction;

import java.lang.reflect.Method;

public class UpdateChecker {
    /**
     * queryRecordByPackage reads columns by index, so the order matters: position 1 must stay
     * pkg_name and 17 status_updating. Index 0, _id, is not read.
     */
    public static final String[] queryColumns = new String[]{"_id","pkg_name","type","new_version_code","new_version_name","description","can_use_old","md5_patch","md5_all","url","size","all_size","file_name","old_file_dir","download_finished","patch_finished","install_finished","status_updating"};
    public Context context;
    /**
     * A value of 0 makes checkLaunchCount read the threshold from a system property. Together with
     * canUseOld, it also decides whether the launch count is checked at all.
     */
    public int launchThreshold;
    public String channelName;
    public String packageName;
    public Float ratio;
    public Integer retryLimit;
    public UpdateRecord updateRecord;
    public InternalButtonAction buttonAction;

    public static Context getContext(UpdateChecker checker) {
        return checker.context;
    }

    public static UpdateRecord queryRecord(UpdateChecker checker, Context context, String pkg) {
        return checker.queryRecordByPackage(context, pkg);
    }

    public static UpdateRecord setRecord(UpdateChecker checker, UpdateRecord record) {
        checker.updateRecord = record;
        return record;
    }

    public static boolean checkUpdateAllowed(UpdateChecker checker, Context context, UpdateRecord record) {
        return checker.isEligible(context, record);
    }

    public static String getPackageName(UpdateChecker checker) {
        return checker.packageName;
    }

    public static InternalButtonAction getButtonAction(UpdateChecker checker) {
        return checker.buttonAction;
    }

    public class CheckTask extends AsyncTask<String, Integer, UpdateRecord>{
        /**
         * Every read of the checker goes through this field, so it must be set before the task
         * executes.
         */
        public UpdateChecker owner;

        @Override
        public UpdateRecord doInBackground(String... params){
            // Exceptions from the query are logged and swallowed, leaving null. That null is still
            // stored in the checker, so a failed check clears any earlier record.
            UpdateRecord updateRecord = null;
            try {
                Context context = UpdateChecker.getContext(this.owner);
                String packageName = UpdateChecker.getPackageName(this.owner);
                updateRecord = UpdateChecker.queryRecord(this.owner, context, packageName);
                
            } catch(Exception e) {
                Log.i("SauJar", "the errorInfo is " + e.getMessage());
            }
            return UpdateChecker.setRecord(this.owner, updateRecord);
        }

        @Override
        public void onPostExecute(UpdateRecord pkgInfo){
            // If isEligible throws, result stays false, but the record's version code is still
            // reported with status 1.
            boolean result = false;
            if(pkgInfo != null) {
                try {
                    Context context = UpdateChecker.getContext(this.owner);
                    result = UpdateChecker.checkUpdateAllowed(this.owner, context, pkgInfo);
                    
                } catch(Exception e) {
                    Log.i("SauJar", "the errorInfo is " + e.getMessage());
                }
                if(UpdateChecker.getButtonAction(this.owner) != null) {
                	// Status 1 means a record was found, and result says whether it should be
                	// offered.
                	UpdateChecker.getButtonAction(this.owner).onCheckResult(1, pkgInfo.newVersionCode, result);
                }
            } else {
                Log.i("SauJar", "pkgInfo = null");
                if(UpdateChecker.getButtonAction(this.owner) != null) {
                	// Status 0 with version -1 means no record. This also covers a row dropped
                	// because its status was 1, and a failed query.
                	UpdateChecker.getButtonAction(this.owner).onCheckResult(0, -1, false);
                }
            }
        }
    }

    // SystemProperties is a hidden API, so it is read through reflection
    public static Integer getSystemPropertyInt(Context context, String property, int defaultVal) {
        // Calls SystemProperties.getInt(property, defaultVal) by reflection; the receiver passed
        // to invoke is ignored for a static method. An IllegalArgumentException is rethrown, and
        // any other failure, such as a missing class or method, yields defaultVal.
        Integer result;
        try {
            ClassLoader loader = context.getClassLoader();
            Class<?> systemProperties = loader.loadClass("android.os.SystemProperties");
            Method method = systemProperties.getMethod("getInt", new Class<?>[] { String.class, Integer.TYPE });
            result = (Integer) method.invoke(systemProperties, new String(property), Integer.valueOf(defaultVal));
        } catch (IllegalArgumentException e) {
            throw e;
        } catch (Exception e) {
            result = defaultVal;
        }
        return result;
    }

    public final UpdateRecord queryRecordByPackage(Context context, String pkg){
        UpdateRecord record = null;
        // A null context or package returns null without querying.
        if (context == null || pkg == null) {
            return record;
        }
        
        String pkgName = "pkg_name=?";
        ContentResolver resolver = context.getContentResolver();
        String[] projection = queryColumns;
        // The package is bound as a selection argument. No sort order is given, so with several
        // matching rows the provider decides which comes first.
        Cursor cursor = resolver.query(SauDbContract.UpdateInfoColumns.CONTENT_URI, projection, pkgName, new String[]{pkg}, null);// 返回 Cursor
        if (cursor != null) {
            try {
                // Only the first row is read; an empty cursor leaves record null.
                if (cursor.moveToFirst()) {
                    record = new UpdateRecord();

                    record.packageName = cursor.getString(1);
                    record.type = cursor.getInt(2);
                    record.newVersionCode = cursor.getInt(3);
                    record.newVersionName = cursor.getString(4);
                    record.description = cursor.getString(5);
                    record.canUseOld = cursor.getInt(6);
                    record.md5Patch = cursor.getString(7);
                    record.md5All = cursor.getString(8);
                    record.url = cursor.getString(9);
                    record.size = cursor.getInt(10);
                    record.allSize = cursor.getInt(11);
                    record.fileName = cursor.getString(12);
                    record.oldFileDir = cursor.getString(13);
                    record.downloadFinished = cursor.getInt(14);
                    record.patchFinished = cursor.getInt(15);
                    record.installFinished = cursor.getInt(16);
                    record.status = cursor.getInt(17);
                }
            } catch (Throwable e) {
                // Closes before rethrowing; the normal path closes below, so the cursor is closed
                // once on either path.
                cursor.close();
                throw e;
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        // 检查状态
        if (record == null || record.status != 1) {
            // A record whose status_updating equals 1 is dropped and null is returned, so the
            // caller treats it like no update. Any other status is returned as is.
            return record;
        }
        return null;
    }

    // 检查更新策略
    public final boolean checkLaunchCount(Context context, String pkgName, int launchThreshold){
        // 获取默认的 SharedPreferences。
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // 缓存值
        int launchTimes = prefs.getInt(pkgName, 1);
        // threshold = 0?
        if (launchThreshold == 0) {
            // A threshold argument of 0 falls back to persist.sys.sau.launchcheck with default 2,
            // and a non-positive property value is also replaced by 2.
            launchThreshold = getSystemPropertyInt(context, "persist.sys.sau.launchcheck", 2);
            if (launchThreshold <= 0) {
                launchThreshold = 2;
            }
        }
        boolean result = false;
        SharedPreferences.Editor editor = prefs.edit();
        // The counter is kept per package and starts at 1. With threshold 2, the first call sees
        // 1, stores 2 and returns false; the second sees 2, resets to 1 and returns true. A stored
        // 0 never passes and becomes 1.
        if (launchTimes != 0 && launchTimes >= launchThreshold) {
            editor.putInt(pkgName, 1);
            result = true;
        } else {
            editor.putInt(pkgName, launchTimes + 1);
        }
        // commit writes synchronously, so the new count is stored before the result is returned.
        editor.commit();
        return result;
    }

    public String getVersionName(){
        if (this.updateRecord != null) {
            return this.updateRecord.newVersionName;
        }
        return null;
    }

    public final boolean isEligible(Context context, UpdateRecord updateRecord){
        if (updateRecord == null) {
            return false;
        }
        boolean result = true;
        int threshold = this.launchThreshold;
        int useOld = updateRecord.canUseOld;
        // The launch-count gate is skipped only when both launchThreshold and the record's
        // canUseOld are 0. Otherwise a false from checkLaunchCount ends the check. The counter has
        // already advanced even if the decision below rejects the update.
        if (threshold != 0 || useOld != 0) {
            if (!checkLaunchCount(context, updateRecord.packageName, this.launchThreshold)) {
                return false;
            }
        }
        // The update is offered only when evaluate returns exactly 1.
        int decision = decide(context, updateRecord);
        if (decision != 1) {
            result = false;
        }
        return result;
    }

    public final int decide(Context context, UpdateRecord updateRecord){
        // A fresh UpdateDecision is built for each call and configured with the record and
        // buttonAction before evaluate uses channelName, ratio and retryLimit.
        UpdateDecision decision = new UpdateDecision();
        decision.configure(context, updateRecord, this.buttonAction);
        return decision.evaluate(this.channelName, this.ratio, this.retryLimit);
    }

    public boolean canUseOld(){
        // True only when canUseOld is exactly 1.
        return this.updateRecord != null && this.updateRecord.canUseOld == 1;
    }

    public long getSize(){
        if (this.updateRecord != null) {
            // Returning -1 keeps "no record" distinct from a size of 0.
            return  (long)this.updateRecord.size;
        }
        return -1L;
    }

    public String getDescription(){
        if (this.updateRecord != null) {
            return this.updateRecord.description;
        }
        return null;
    }
}
