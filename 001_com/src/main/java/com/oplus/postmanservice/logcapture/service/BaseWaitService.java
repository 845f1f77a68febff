package com.oplus.postmanservice.logcapture.service;

/**
 * Base class for wait services.
 */
public abstract class BaseWaitService {

}
