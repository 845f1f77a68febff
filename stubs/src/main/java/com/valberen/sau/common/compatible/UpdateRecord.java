/*
 * Stand-in for the vendor SAU client's UpdateRecord: one row of the SAU service's update_info
 * table, as UpdateChecker reads it.
 */
package com.valberen.sau.common.compatible;

public class UpdateRecord {
    public String packageName;
    public int type;
    public int newVersionCode;
    public String newVersionName;
    public String description;
    public int canUseOld;
    public String md5Patch;
    public String md5All;
    public String url;
    public int size;
    public int allSize;
    public String fileName;
    public String oldFileDir;
    public int downloadFinished;
    public int patchFinished;
    public int installFinished;
    public int status;
}
