/*
 * Gson model for the first message the phone sends the PC. It serializes as command, a nested data
 * object with port and verify, and protocol_version. The alternate names are only accepted when
 * reading JSON, and Gson leaves null fields out of its output by default.
 */
package com.oplus.postmanservice.wirelessconnection.connector.data;

import com.google.gson.annotations.SerializedName;

public class MobileInfo {
    @SerializedName(value = "command", alternate = "mCommand")
    private String command;
    @SerializedName(value = "data", alternate = "mData")
    private Data data;
    @SerializedName(value = "protocol_version", alternate = "mProtocol_version")
    private String protocolVersion;

    public void setCommand(String command) {
        this.command = command;
    }

    /**
     * The nested object is created on first use, so repeated calls overwrite port and verify in
     * that one object.
     */
    public void setConnectData(String port, String verify){
        if (data == null){
            data = new Data();
        }
        data.setPort(port);
        data.setVerify(verify);
    }

    public void setProtocolVersion(String protocolVersion) {
        this.protocolVersion = protocolVersion;
    }

    public class Data {
        @SerializedName(value = "port", alternate = "mPort")
        private String port;
        @SerializedName(value = "verify", alternate = "mVerify")
        private String verify;

        public void setPort(String port) {
            this.port = port;
        }

        public void setVerify(String verify) {
            this.verify = verify;
        }
    }
}
