/*
 * Request body carrying only an installation string under the JSON key installation.
 */
package com.dorrorio.qafv2.dto;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class InputInstallationDto implements Serializable {

    @SerializedName("installation")
    private String installation;

    public String getInstallation() {
        return installation;
    }

    public void setInstallation(String installation) {
        this.installation = installation;
    }
}
