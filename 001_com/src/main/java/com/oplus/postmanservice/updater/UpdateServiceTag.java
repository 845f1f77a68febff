/*
 * Empty abstract type; UpdateApiService's tagged constructor accepts and ignores it.
 */
package com.oplus.postmanservice.updater;

public abstract class UpdateServiceTag {
}
