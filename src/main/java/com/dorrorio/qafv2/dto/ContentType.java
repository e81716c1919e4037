/*
 * Lists the kinds of channel content, each tied by @SerializedName to the lowercase string that
 * appears in JSON.
 */
package com.dorrorio.qafv2.dto;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public enum ContentType implements Serializable {
    @SerializedName("text")
    TEXT,
    @SerializedName("link")
    LINK,
    @SerializedName("image")
    IMAGE,
    /**
     * VIDEO is read from and written as youtube, not video.
     */
    @SerializedName("youtube")
    VIDEO,
    @SerializedName("file")
    FILE,
    @SerializedName("ticket")
    TICKET,
    @SerializedName("logo")
    LOGO,
    @SerializedName("qrcode")
    QRCODE;
}
