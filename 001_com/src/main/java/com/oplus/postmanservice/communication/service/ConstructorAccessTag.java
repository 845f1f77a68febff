package com.oplus.postmanservice.communication.service;

/**
 * Trick to access the inner class constructor.
 */
public abstract class ConstructorAccessTag {
}
