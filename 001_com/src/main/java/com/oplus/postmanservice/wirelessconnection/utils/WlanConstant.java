package com.oplus.postmanservice.wirelessconnection.utils;

/**
 * 常量
 */
public class WlanConstant {
}
