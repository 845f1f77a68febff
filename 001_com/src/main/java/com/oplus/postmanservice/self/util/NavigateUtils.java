/*
 * Declares an empty public class with no fields or methods.
 */
package com.oplus.postmanservice.self.util;

public class NavigateUtils {


}
