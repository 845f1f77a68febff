/*
 * Holds no members; an empty class in the HTTP library package.
 */
package com.oplus.postmanservice.lib;

public class HttpConstant {
}
