/*
 * Gson model of one post: its title, ordered ContentDto parts, times and where it was posted. It
 * has no setters, so every value comes from parsing.
 */
package com.dorrorio.qafv2.dto;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

public class PostDto implements Serializable {

    @SerializedName("title")
    private String title;

    /**
     * Stays null when the response has no "contents" key. Each part's type is null if its type
     * string is unknown.
     */
    @SerializedName("contents")
    private List<ContentDto> contents;

    @SerializedName("created_time")
    private Date createdTime;

    @SerializedName("last_updated")
    private Date lastUpdated;

    /**
     * A missing "on_top" key leaves false, the boolean default.
     */
    @SerializedName("on_top")
    private boolean isOntop;

    @SerializedName("groupName")
    private String groupName;

    @SerializedName("channelName")
    private String channelName;

    public String getTitle() {
        return title;
    }

    public List<ContentDto> getContents() {
        return contents;
    }

    public Date getCreatedTime() {
        return createdTime;
    }

    public Date getLastUpdated() {
        return lastUpdated;
    }

    public boolean isOntop() {
        return isOntop;
    }

    public String getGroupName() {
        return groupName;
    }

    public String getChannelName() {
        return channelName;
    }
}
