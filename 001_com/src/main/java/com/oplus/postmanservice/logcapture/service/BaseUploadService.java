package com.oplus.postmanservice.logcapture.service;

/**
 * Base class for upload services.
 */

public abstract class BaseUploadService {

}
