/*
 * Mutable holder for a check category's display data: key, title, summary, icon resource id, cost
 * time, category id and parent information, exposed as public fields with matching accessors. Two
 * helpers pick fallbacks: the parent title over the title, and the parent over the key.
 */
package com.oplus.postmanservice.detectrepairengine.detect.foreground.checkcategory;

import android.text.TextUtils;

public class SimpleCheckCategory {
    public int costTime;
    public boolean enabled;
    public String key;
    public int icon;
    public String categoryId;
    public String title;
    public String summary;
    public String parentTitle;
    public String parent;
    public String tailTitle;

    /**
     * Only the key is set here. The other fields keep Java defaults (null or 0) until their
     * setters run.
     */
    public SimpleCheckCategory(String key) {
        this.key = key;
        enabled = true;
    }

    public int getIcon() {
        return icon;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public String getTitle() {
        return title;
    }

    public int getCostTime() {
        return costTime;
    }

    public String getKey() {
        return key;
    }

    public String getSummary() {
        return summary;
    }

    /**
     * Returns parentTitle when it is non-empty, else title. With parentTitle "Screen" and title
     * "Touch" the result is "Screen"; with an empty parentTitle it is "Touch".
     */
    public String getDisplayTitle() {
        return TextUtils.isEmpty(parentTitle) ? title : parentTitle;
    }

    /**
     * Same fallback for identity: a category without a parent is identified by its own key.
     */
    public String getParentOrKey() {
        return TextUtils.isEmpty(parent) ? key : parent;
    }

    public String getParent() {
        return parent;
    }

    public String getTailTitle() {
        return tailTitle;
    }

    public boolean isEnabled() {
        return true;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public void setCategoryId(String id) {
        this.categoryId = id;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setCostTime(int costTime) {
        this.costTime = costTime;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public void setParentTitle(String parentTitle) {
        this.parentTitle = parentTitle;
    }

    public void setParent(String parent) {
        this.parent = parent;
    }

    public void setTailTitle(String tailTitle) {
        this.tailTitle = tailTitle;
    }
}
