/*
 * Keeps three process-wide integer states (main, secondary and tertiary) in static fields. Each
 * starts at -1 and changes only through its setter, and reads and writes are plain field accesses
 * with no locking or volatile.
 */
package com.oplus.postmanservice.wireless;

/**
 * Description : 缓存初始化状态
 */
public class InitStateHolder {
    public static int initStateMain = -1; // 初始化
    public static int initStateTertiary = -1; // 初始化
    public static int initStateSecondary = -1; // 初始化

    public static int getInitStateMain() {
        return initStateMain;
    }

    public static int getInitStateTertiary() {
        return initStateTertiary;
    }

    public static int getInitStateSecondary() {
        return initStateSecondary;
    }

    public static void setInitStateMain(int value) {
        initStateMain = value;
    }

    public static void setInitStateTertiary(int value) {
        initStateTertiary = value;
    }

    public static void setInitStateSecondary(int value) {
        initStateSecondary = value;
    }
}
