package com.oplus.postmanservice.logcapture.service;

/**
 * Base class for log services.
 */
public abstract class BaseLogService {

}
