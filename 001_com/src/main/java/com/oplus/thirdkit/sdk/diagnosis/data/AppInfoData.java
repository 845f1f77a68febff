package com.oplus.thirdkit.sdk.diagnosis.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * App填充信息类，用于存储应用的基本信息
 */
public class AppInfoData implements Serializable {
    
    /**
     * 序列化版本号，用于保证序列化的版本兼容性
     */
    private static final long serialVersionUID = -5054646318770746982L;
    
    /** 应用包名，用于唯一标识应用 */
    @SerializedName("pkg")
    private String mPkg;
    
    /** 应用用户ID */
    @SerializedName("uid")
    private int mUid;
    
    /** 应用名称 */
    @SerializedName("appName")
    private String mAppName;
    
    /**
     * 构造函数，创建应用信息实例
     * 
     * @param pkg 应用包名
     * @param uid 应用用户ID
     * @param appName 应用名称
     */
    public AppInfoData(String pkg, int uid, String appName) {
        // Values are stored as given, with no null or range check. The JSON keys pkg, uid and
        // appName come from @SerializedName, so renaming the fields keeps the Gson format, while
        // changing an annotation changes it.
        mPkg = pkg;
        mUid = uid;
        mAppName = appName;
    }
    
    /**
     * 获取应用名称
     * 
     * @return 应用名称
     */
    public String getAppName() {
        return mAppName;
    }

    /**
     * 获取应用包名
     * 
     * @return 应用包名
     */
    public String getPkg() {
        return mPkg;
    }

    /**
     * 获取应用用户ID
     * 
     * @return 应用用户ID
     */
    public int getUid() {
        return mUid;
    }

    /**
     * 设置应用名称
     * 
     * @param appName 应用名称
     */
    public void setAppName(String appName) {
        this.mAppName = appName;
    }

    /**
     * 设置应用包名
     * 
     * @param pkg 应用包名
     */
    public void setPkg(String pkg) {
        this.mPkg = pkg;
    }

    /**
     * 设置应用用户ID
     * 
     * @param uid 应用用户ID
     */
    public void setUid(int uid) {
        // uid goes to JSON key "uid" regardless of this field's name.
        this.mUid = uid;
    }
}
