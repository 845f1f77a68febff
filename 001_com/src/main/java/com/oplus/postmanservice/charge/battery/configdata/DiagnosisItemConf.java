package com.oplus.postmanservice.charge.battery.configdata;

import java.util.List;

/**
 * Plain holder pairing an id with its stamp items (StampItemConf).
 */
public class DiagnosisItemConf {
    public String id;
    public List items;

    public List<StampItemConf> getItems() {
        return items;
    }

    public String getId() {
        return id;
    }

    public void setItems(List items) {
        this.items = items;
    }

    public void setId(String id) {
        this.id = id;
    }
}
