package com.oplus.thirdkit.sdk.diagnosis.switches.list;

/**
 * One configItem of switchList/diagnosis_config_list.xml: the setting (key, dbType 0 system,
 * 1 secure, 2 global) that detectId checks against exceptValue, the error number (suggest) when it
 * differs, the error number (defaultValue) when it can't be read, and the repairId that sets it.
 */
public class SwitchBean {
    public int settingType;
    public int expectValue;
    public String settingKey;
    public String errorNo;
    public String detectId;
    public String repairId;
    public String defaultErrorNo;

    public SwitchBean(int settingType, int expectValue, String settingKey, String errorNo,
                      String detectId, String repairId, String defaultErrorNo) {
        this.settingType = settingType;
        this.expectValue = expectValue;
        this.settingKey = settingKey;
        this.errorNo = errorNo;
        this.detectId = detectId;
        this.repairId = repairId;
        this.defaultErrorNo = defaultErrorNo;
    }
}
