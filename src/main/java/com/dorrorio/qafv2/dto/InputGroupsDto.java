package com.dorrorio.qafv2.dto;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * Request body naming the installation and the group ids, sent as "installation" and "groups".
 */
public class InputGroupsDto implements Serializable {

    @SerializedName("installation")
    private String installation;

    @SerializedName("groups")
    private List<String> groups;

    public void setInstallation(String installation) {
        this.installation = installation;
    }

    public List<String> getGroups() {
        return groups;
    }

    public void setGroups(List<String> groups) {
        this.groups = groups;
    }
}
