/*
 * Request body pairing an installation string with a group string, sent under the JSON keys
 * installation and group.
 */
package com.dorrorio.qafv2.dto;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class InputDto implements Serializable {

    @SerializedName("installation")
    private String installation;

    @SerializedName("group")
    private String group;

    public String getInstallation() {
        return installation;
    }

    public void setInstallation(String installation) {
        this.installation = installation;
    }

    public String getGroup() {
        return group;
    }

    public void setGroup(String group) {
        this.group = group;
    }
}
