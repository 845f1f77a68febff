package com.oplus.postmanservice.connector;

import com.oplus.postmanservice.observer.Observable;

import org.apache.mina.core.session.IoSession;

/**
 * Holds the session of the connected PC. Observers registered under this class hear
 * "socket_disconnect" when the PC goes away.
 */
public class ConnectionHolder implements Observable {
    public static volatile IoSession session;
}
