/*
 * Holds five public, mutable parameter fields with defaults: tool is DIAG_SERVICE, deviceType is
 * the PHONE value and envType is ENV_DOMESTIC, with TABLE and ENV_EXPORT as the alternative
 * values. clientVersion stays null and colorOsLevel stays 0 until a caller sets them; toString
 * lists all five fields.
 */
package com.oplus.postmanservice.updater.plugin;

import java.io.Serializable;

public class PluginParam implements Serializable {
    public static final String PHONE = "phone";
    public static final String TABLE = "tablet";

    public static final String ENV_DOMESTIC = "domestic";
    public static final String ENV_EXPORT = "foreign";
    private static final long serialVersionUID = -913299741865684596L;
    /**
     * 端侧工具
     */
    public String tool = "DIAG_SERVICE";


    /**
     * 端侧本地apk版本
     */
    public String clientVersion;

    /**
     * 设备类型
     */
    public String deviceType = PHONE;

    /**
     * ColorOS等级
     */
    public int colorOsLevel;

    /**
     * 版本，国内、出海
     */
    public String envType = ENV_DOMESTIC;

    public PluginParam() {
    }

    @Override
    public String toString() {
        return "PluginParam{" +
                "tool='" + tool + '\'' +
                ", clientVersion='" + clientVersion + '\'' +
                ", deviceType='" + deviceType + '\'' +
                ", colorOsLevel=" + colorOsLevel +
                ", envType='" + envType + '\'' +
                '}';
    }
}
