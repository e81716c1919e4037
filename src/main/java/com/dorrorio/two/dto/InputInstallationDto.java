/*
 * Request body holding only the device's installation id under the JSON key installation;
 * ParseUtility fills it and shares one instance across callers.
 */
package com.dorrorio.two.dto;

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
