/*
 * Empty class with no members, fields or methods in this code.
 */
package com.briberen.sysapi.app;

public class StatusBarManagerNative {
}
