package com.dorrorio.qafv2.dto;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One part of a post. An unknown type string leaves type null.
 */
public class ContentDto implements Serializable {

    @SerializedName("type")
    private ContentType type;

    @SerializedName("value")
    private String value;

    @SerializedName("title")
    private String title;

    public ContentType getType() {
        return type;
    }

    public String getValue() {
        return value;
    }

    public String getTitle() {
        return title;
    }
}
