/*
 * Holds an address, port and id for a connection. The fields map to JSON through Gson with plain
 * names and accept m-prefixed alternates.
 */
package com.oplus.postmanservice.remotediagnosis.http;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ConnectInfo implements Serializable {
    private static final long serialVersionUID = 937651725625846700L;

    @SerializedName(alternate = {"mAddress"}, value = "address")
    private String mAddress;
    /**
     * Because port is a primitive int, it stays 0 when the JSON has no port or mPort entry.
     */
    @SerializedName(alternate = {"mPort"}, value = "port")
    private int mPort;
    @SerializedName(alternate = {"mId"}, value = "id")
    private String mId;

    public String getAddress() {
        return this.mAddress;
    }

    public String getId() {
        return this.mId;
    }

    public int getPort() {
        return this.mPort;
    }

    public void setAddress(String address) {
        this.mAddress = address;
    }

    public void setId(String id) {
        this.mId = id;
    }

    public void setPort(int port) {
        this.mPort = port;
    }

    @Override
    public String toString() {
        // Prints id first, then address and port; port is not quoted because it is numeric.
        return "ConnectInfo{mId='" + this.mId + "', mAddress='" + this.mAddress + "', mPort=" + this.mPort + '}';
    }
}
