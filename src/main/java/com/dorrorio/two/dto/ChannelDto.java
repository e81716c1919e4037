/*
 * Channel record that Gson fills from JSON, mapping each SerializedName key onto its field, and
 * that is marked for both Java serialization and Parceler through @Parcel. It nests a list of
 * ContentDto items, the newest PostDto and a LocationDto, so those objects go wherever the channel
 * goes. Accessors are plain field reads and writes with no validation or defaults of their own.
 */
package com.dorrorio.two.dto;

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
    @SerializedName("description")
    private String description;
    /**
     * Null when the JSON omits contents, as with every object field here.
     */
    @SerializedName("contents")
    private List<ContentDto> contents;
    /**
     * Gson parses these dates with whatever date format its instance is configured with.
     */
    @SerializedName("created_time")
    private Date createdTime;
    @SerializedName("last_updated")
    private Date lastUpdated;
    @SerializedName("newest_post")
    private PostDto newestPost;
    /**
     * Both flags are false when absent; the setters drop the is prefix, so setNotify and setJoin
     * write them.
     */
    @SerializedName("is_notify")
    private boolean isNotify;
    @SerializedName("is_join")
    private boolean isJoin;

    /**
     * Kept as a string, so any count the server sends arrives as text and is not parsed here.
     */
    @SerializedName("attends")
    private String attends;

    // logo url
    @SerializedName("logo")
    private String logo;

    // priority
    @SerializedName("on_top")
    private boolean isOnTop;

    // channel type
    @SerializedName("type")
    private String type;

    /**
     * Keys from here on are camelCase while the earlier ones are snake_case; each must match the
     * server's JSON exactly or the field keeps its default.
     */
    @SerializedName("subChannelCount")
    private int subChannelCount;

    @SerializedName("isSubscribable")
    private boolean isSubscribable;

    @SerializedName("locationName")
    private String locationName;

    /**
     * Nested object decoded into LocationDto, alongside the flat locationName text.
     */
    @SerializedName("location")
    private LocationDto location;

    @SerializedName("groupName")
    private String groupName;

    @SerializedName("postTitle")
    private String postTitle;

    public String getPostTitle(){
        return postTitle;
    }

    public void setPostTitle(String postTitle){
        this.postTitle = postTitle;
    }

    public String getAttends() {
        return attends;
    }

    public void setAttends(String attends) {
        this.attends = attends;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public boolean isOnTop() {
        return isOnTop;
    }

    /**
     * The parameter onTop is assigned to the field isOnTop; Gson sets fields directly by
     * reflection, not through this setter.
     */
    public void setOnTop(boolean onTop) {
        isOnTop = onTop;
    }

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

    /**
     * Returns the nested PostDto itself, not a copy, so changes made through it affect this
     * channel.
     */
    public PostDto getNewestPost() {
        return newestPost;
    }

    public void setNewestPost(PostDto newestPost) {
        this.newestPost = newestPost;
    }

    public boolean isNotify() {
        return isNotify;
    }

    public void setNotify(boolean notify) {
        isNotify = notify;
    }

    public boolean isJoin() {
        return isJoin;
    }

    public void setJoin(boolean join) {
        isJoin = join;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getSubChannelCount() {
        return subChannelCount;
    }

    public void setSubChannelCount(int subChannelCount) {
        this.subChannelCount = subChannelCount;
    }

    public boolean isSubscribable() {
        return isSubscribable;
    }

    public void setSubscribable(boolean subscribable) {
        isSubscribable = subscribable;
    }

    public String getLocationName() {
        return locationName;
    }

    public void setLocationName(String locationName) {
        this.locationName = locationName;
    }

    public LocationDto getLocation() {
        return location;
    }

    public void setLocation(LocationDto location) {
        this.location = location;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }
}
