/*
 * Empty abstract class declaring no fields, methods or constructors.
 */
package com.oplus.postmanservice;

public abstract class PlaceholderBase {
}
