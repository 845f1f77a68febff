/*
 * Receives each message from the PC as its payload text.
 */
package com.oplus.postmanservice.wirelessconnection.connector.client;

/**
 * 处理PC端返回的Socket信息，用于返回PC端的Socket信息到业务层
 *
 */
public interface MessageCallback {
    void onMessage(String jsonString);
}
