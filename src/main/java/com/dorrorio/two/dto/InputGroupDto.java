/*
 * Request body naming a group and the device's installation id, written by Gson under the keys
 * group and installation. Both fields stay null until set, and nothing checks them.
 */
package com.dorrorio.two.dto;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class InputGroupDto implements Serializable {
    @SerializedName("group")
    private String group;

    @SerializedName("installation")
    private String installation;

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
