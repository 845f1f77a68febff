/*
 * Holds the PC endpoint (host, port, token) and the phone's local address and port; setters return
 * this so calls chain. ConnectManager owns one instance. IoClient reads host and port when it is
 * built, and the verify message carries localPort and token. localIp has no getter here.
 */
package com.oplus.postmanservice.wirelessconnection.connector.data;

/**
 * data class
 *
 */
public class ConnectionConfig {
    public String token;
    public String localIp;
    public int localPort;
    public String host;
    public int port;

    public String getToken() {
        return token;
    }

    public int getLocalPort() {
        return this.localPort;
    }

    public String getHost() {
        return this.host;
    }

    public int getPort() {
        return this.port;
    }

    public ConnectionConfig setToken(String token) {
        this.token = token;
        return this;
    }

    public ConnectionConfig setLocalIp(String localIp) {
        this.localIp = localIp;
        return this;
    }

    public ConnectionConfig setLocalPort(int localPort) {
        this.localPort = localPort;
        return this;
    }
    public ConnectionConfig setHost(String host) {
        this.host = host;
        return this;
    }

    public ConnectionConfig setPort(int port) {
        this.port = port;
        return this;
    }

}
