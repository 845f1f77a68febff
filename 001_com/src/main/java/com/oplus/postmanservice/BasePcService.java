package com.oplus.postmanservice;

/**
 * Base of the services that serve the PC tool (ConnectionService, EngineerCallbackService): they
 * run in the foreground like every diagnosis service and stop when the PC socket goes away.
 */
public abstract class BasePcService extends BaseService {
}
