/*
 * Holds one channel as Gson reads it from JSON, with each @SerializedName giving the exact JSON
 * key for its field, and lets Parceler and Java serialization carry it between components. It has
 * only plain getters and setters, with no validation or derived values. Some keys are snake_case
 * (created_time, is_join) and others camelCase (postTitle, subChannelCount), so each name must
 * match the server's key exactly.
 */
package com.dorrorio.qafv2.dto;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

import org.parceler.Parcel;

@Parcel
public class ChannelDto implements Serializable {

    @SerializedName("id")
    private String id;

    @SerializedName("name")
    private String name;

    @SerializedName("postTitle")
    private String postTitle;

    @SerializedName("description")
    private String description;

    /**
     * Gson turns this key into a Date using the date format it is configured with, so a timestamp
     * in an unexpected format fails the whole parse.
     */
    @SerializedName("created_time")
    private Date createdTime;

    @SerializedName("last_updated")
    private Date lastUpdated;

    /**
     * Stays null when the JSON has no contents key, so callers must check before iterating.
     */
    @SerializedName("contents")
    private List<ContentDto> contents;

    @SerializedName("newest_post")
    private PostDto newestPost;

    /**
     * Booleans and the int below default to false and 0 when their key is missing, so an absent
     * value cannot be told apart from an explicit false or 0.
     */
    @SerializedName("is_join")
    private boolean isJoin;

    /**
     * The JSON key on_top maps to isOnTop, whose accessors are isOnTop() and setOnTop().
     */
    @SerializedName("on_top")
    private boolean isOnTop;

    @SerializedName("attends")
    private String attends;

    @SerializedName("logo")
    private String logo;

    @SerializedName("type")
    private String type;

    @SerializedName("subChannelCount")
    private int subChannelCount;

    @SerializedName("isSubscribable")
    private boolean isSubscribable;

    @SerializedName("locationName")
    private String locationName;

    /**
     * Both a display name (locationName) and a structured LocationDto are kept, and either can be
     * set without the other.
     */
    @SerializedName("location")
    private LocationDto location;

    @SerializedName("groupName")
    private String groupName;

    public String getPostTitle() {return postTitle;}

    public void setPostTitle(String postTitle) { this.postTitle = postTitle;  }

    public String getAttends() {return attends;}

    public void setAttends(String attends) {this.attends = attends;}

    public String getLogo() {return logo;}

    public void setLogo(String logo) {this.logo = logo;}

    public boolean isOnTop() {return isOnTop;}

    public void setOnTop(boolean isOnTop) {this.isOnTop = isOnTop;}

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Returns the stored list itself rather than a copy, so changes a caller makes to it also
     * change this DTO.
     */
    public List<ContentDto> getContents() {
        return contents;
    }

    public void setContents(List<ContentDto> contents) {
        this.contents = contents;
    }

    public Date getCreatedTime() {
        return createdTime;
    }

    public void setCreatedTime(Date createdTime) {
        this.createdTime = createdTime;
    }

    public Date getLastUpdated() {
        return lastUpdated;
    }

    public void setLastUpdated(Date lastUpdated) {
        this.lastUpdated = lastUpdated;
    }

    public PostDto getNewestPost() {
        return newestPost;
    }

    public void setNewestPost(PostDto newestPost) {
        this.newestPost = newestPost;
    }

    /**
     * The accessor is named isJoin and the setter setJoin, after the is_join key.
     */
    public boolean isJoin() {
        return isJoin;
    }

    public void setJoin(boolean isJoin) {
        this.isJoin = isJoin;
    }

    public String getType() {return type;}

    public void setType(String type) {this.type = type;}

    public int getSubChannelCount() {
        return subChannelCount;
    }

    public void setSubChannelCount(int subChannelCount) {
        this.subChannelCount = subChannelCount;
    }

    public boolean isSubscribable() {
        return isSubscribable;
    }

    public void setSubscribable(boolean isSubscribable) {
        this.isSubscribable = isSubscribable;
    }

    public String getLocationName() {return locationName;}

    public void setLocationName(String locationName) {this.locationName = locationName;}

    public LocationDto getLocation() {
        return location;
    }

    public void setLocation(LocationDto location) {
        this.location = location;
    }

    public String getGroupName() {return groupName;}

    public void setGroupName(String groupName) {this.groupName = groupName;}

}
