/*
 * Empty interface that declares no methods for implementers to provide.
 */
package com.briberen.sysapi.app;

public interface IProcessObserverNative {
}
