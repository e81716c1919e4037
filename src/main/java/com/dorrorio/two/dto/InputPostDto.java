package com.dorrorio.two.dto;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Request body naming one post and the installation, sent as "post" and "installation".
 */
public class InputPostDto implements Serializable {

    @SerializedName("installation")
    private String installation;

    @SerializedName("post")
    private String post;

    public void setInstallation(String installation) {
        this.installation = installation;
    }

    public String getPost() {
        return post;
    }

    public void setPost(String post) {
        this.post = post;
    }
}
