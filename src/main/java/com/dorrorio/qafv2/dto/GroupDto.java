/*
 * Gson model of one group from the server. It is Serializable so a list of groups can travel in
 * MainActivity's GROUPS intent extra.
 */
package com.dorrorio.qafv2.dto;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

public class GroupDto implements Serializable {

    /**
     * Tests match this id against the group argument of each page fragment.
     */
    @SerializedName("id")
    private String id;

    @SerializedName("name")
    private String name;

    @SerializedName("background")
    private String background;

    /**
     * Stays null when the response has no "contents" key.
     */
    @SerializedName("contents")
    private List<GroupContentDto> contents;

    @SerializedName("last_updated")
    private Date lastUpdated;

    /**
     * A missing key leaves 0, the int default.
     */
    @SerializedName("subChannelCount")
    private int subChannelCount;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getBackground() {
        return background;
    }

    public List<GroupContentDto> getContents() {
        return contents;
    }

    public Date getLastUpdated() {
        return lastUpdated;
    }

    public int getSubChannelCount() {
        return subChannelCount;
    }
}
