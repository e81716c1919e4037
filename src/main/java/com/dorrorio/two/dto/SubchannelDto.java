package com.dorrorio.two.dto;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One sub channel of a channel.
 */
public class SubchannelDto implements Serializable {
    @SerializedName("id")
    private String id;

    public String getId() {
        return id;
    }
}
