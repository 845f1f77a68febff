/*
 * Holds one stamp-item entry: the stamp id whose events are looked up, and the fully qualified
 * name of the class whose detect method receives those events.
 */
package com.oplus.postmanservice.wireless;

/**
 * Description : 项目支持 xml 存放
 */
public class StampItemConf {
    public String handlerClassName;
    public String stampId;

    public String getHandlerClassName() {
        return handlerClassName;
    }

    public String getStampId() {
        return stampId;
    }

    public void setHandlerClassName(String handlerClassName) {
        this.handlerClassName = handlerClassName;
    }

    public void setStampId(String stampId) {
        this.stampId = stampId;
    }
}
