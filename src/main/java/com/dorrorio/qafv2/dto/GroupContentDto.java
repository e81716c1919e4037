package com.dorrorio.qafv2.dto;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One button of a group page: a link, an image with a caption, or a text.
 */
public class GroupContentDto implements Serializable {

    @SerializedName("title")
    private String title;

    @SerializedName("type")
    private ContentType type;

    @SerializedName("value")
    private String value;

    @SerializedName("text")
    private String text;

    public String getTitle() {
        return title;
    }

    public ContentType getType() {
        return type;
    }

    public String getValue() {
        return value;
    }

    public String getText() {
        return text;
    }
}
