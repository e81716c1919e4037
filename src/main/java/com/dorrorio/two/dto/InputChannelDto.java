/*
 * Request body pairing one channel id with the device's installation id. Gson writes the id field
 * under the key channelId, which the getter and setter names follow rather than the field name.
 */
package com.dorrorio.two.dto;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class InputChannelDto implements Serializable {
    @SerializedName("channelId")
    private String id;

    @SerializedName("installation")
    private String installation;

    public String getChannelId() {
        return id;
    }

    public void setChannelId(String id) {
        this.id = id;
    }

    public String getInstallation() {
        return installation;
    }

    public void setInstallation(String installation) {
        this.installation = installation;
    }
}
