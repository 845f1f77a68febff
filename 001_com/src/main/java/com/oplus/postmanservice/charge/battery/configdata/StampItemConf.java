/*
 * Plain mutable pair of key and value strings with public fields and matching getters and setters;
 * either may be null.
 */
package com.oplus.postmanservice.charge.battery.configdata;

public class StampItemConf {
    public String key;
    public String value;

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
