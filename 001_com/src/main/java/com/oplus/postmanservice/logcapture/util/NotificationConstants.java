package com.oplus.postmanservice.logcapture.util;

/**
 * The constants of Notification Manager.
 *
 */
public class NotificationConstants {

}
