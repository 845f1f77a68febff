/*
 * Declares an empty public class with no members.
 */
package com.oplus.postmanservice.stability.background;

public class StabilityConstants {
}
