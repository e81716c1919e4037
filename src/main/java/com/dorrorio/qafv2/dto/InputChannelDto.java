/*
 * Request body carrying one channel id and an installation string, sent under the JSON keys
 * channelId and installation.
 */
package com.dorrorio.qafv2.dto;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class InputChannelDto implements Serializable {

    @SerializedName("channelId")
    private String channelId;

    @SerializedName("installation")
    private String installation;

    public String getChannelId() {
        return channelId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public String getInstallation() {
        return installation;
    }

    public void setInstallation(String installation) {
        this.installation = installation;
    }
}
