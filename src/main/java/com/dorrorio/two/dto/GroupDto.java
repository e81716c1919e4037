/*
 * Holds one group as Gson reads it from the server's JSON, with "last_updated" mapped to
 * lastUpdated. It is Serializable, so LocalGroupManager writes lists of it to its file and
 * GroupPagerFragment reads them from its arguments.
 */
package com.dorrorio.two.dto;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Date;

/**
 * One group as the server sends it. Style is "blue", "yellow", "green" or a "#" colour.
 */
public class GroupDto implements Serializable {
    /**
     * LocalGroupManager and the drawer find a group by this id; a null id matches nothing in
     * isGroupExisted or setData.
     */
    @SerializedName("id")
    private String id;
    @SerializedName("name")
    private String name;
    @SerializedName("style")
    private String style;
    @SerializedName("password")
    private String password;
    @SerializedName("logo")
    private String logo;
    @SerializedName("background")
    private String background;
    @SerializedName("subject")
    private String subject;
    @SerializedName("description")
    private String description;
    /**
     * Gson turns the string into a Date with the date format of the Gson instance that reads it.
     */
    @SerializedName("last_updated")
    private Date lastUpdated;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getStyle() {
        return style;
    }

    public String getPassword() {
        return password;
    }

    public String getLogo() {
        return logo;
    }

    public String getBackground() {
        return background;
    }

    public String getSubject() {
        return subject;
    }

    public String getDescription() {
        return description;
    }

    public Date getLastUpdated() {
        return lastUpdated;
    }
}
