/*
 * Empty abstract type; UpdateManager's tagged constructor accepts and ignores it.
 */
package com.oplus.postmanservice.updater;

public abstract class UpdateManagerTag {
}
