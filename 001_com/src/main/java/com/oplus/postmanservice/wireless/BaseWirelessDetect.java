package com.oplus.postmanservice.wireless;

import com.oplus.postmanservice.detect.BaseStampDetect;

/**
 * Description : 无线检测指令基类，可扩展
 */
public abstract class BaseWirelessDetect extends BaseStampDetect {
}
