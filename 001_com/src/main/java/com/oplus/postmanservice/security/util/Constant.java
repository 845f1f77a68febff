/*
 * Holds no members.
 */
package com.oplus.postmanservice.security.util;

public class Constant {
}
