/*
 * Gson-mapped earphone record whose fields come from the JSON keys named in the annotations; every
 * field is a string except supportIds, which is a string list, and toString renders them as
 * comma-separated label and value pairs.
 */
package com.oplus.postmanservice.earphone.result;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class EarphoneData {
    @SerializedName("name")
    private String name;
    @SerializedName("color")
    private String color;
    @SerializedName("versions")
    private String versions;
    @SerializedName("batteries")
    private String batteries;
    @SerializedName("sn")
    private String sn;
    @SerializedName("supportIds")
    private List<String> supportIds;

    @Override
    public String toString() {
        // Null fields print as the text null rather than failing.
        return "name: " +
            name +
            ", color: " +
            color +
            ", versions: " +
            versions +
            ", batteries: " +
            batteries +
            ", sn: " +
            sn +
            ", supportIds: " +
            supportIds;
    }
}
