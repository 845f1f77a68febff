package com.oplus.postmanservice.connector.packet;

/**
 * The JSON text a DataPacket carries; JSONObjects are taken in their string form.
 */
public class JsonPayload {
    private String mJson;

    public void setJson(Object json) {
        mJson = json == null ? null : json.toString();
    }

    public void setData(Object data) {
        setJson(data);
    }

    public String getJson() {
        return mJson;
    }
}
