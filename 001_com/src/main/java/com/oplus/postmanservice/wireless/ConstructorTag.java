package com.oplus.postmanservice.wireless;

/**
 * The diagnosis id of the check item that the check screen runs now: the wireless items show
 * their prompts only while it is their own id. The engine sets it when it starts an item.
 */
public final class ConstructorTag {
    private static volatile String currentTag = "";

    private ConstructorTag() {
    }

    public static void setCurrentTag(String tag) {
        currentTag = tag == null ? "" : tag;
    }

    public static String getCurrentTag() {
        return currentTag;
    }

    public static String getCurrentId() {
        return currentTag;
    }
}
