/*
 * Mutable chart entry with a name, a position, a key and a value. The index stays -1 until
 * setIndex is called, and the name can be set but has no getter.
 */
package com.oplus.postmanservice.game.background.bean;

public class ChartItem {
    public String name;
    public int index = -1;
    public String key;
    public String value;

    public String getValue() {
        return value;
    }

    public int getIndex() {
        return index;
    }

    public String getKey() {
        return key;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setKey(String key) {
        this.key = key;
    }
}
