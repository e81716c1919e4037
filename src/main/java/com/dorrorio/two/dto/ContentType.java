/*
 * Content kinds read and written by Gson as the lowercase strings in their SerializedName
 * annotations; VIDEO maps to the key youtube, not video.
 */
package com.dorrorio.two.dto;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public enum ContentType implements Serializable {
    @SerializedName("text")
    TEXT,

    @SerializedName("link")
    LINK,

    @SerializedName("image")
    IMAGE,

    @SerializedName("youtube")
    VIDEO,

    @SerializedName("file")
    FILE,

    @SerializedName("ticket")
    TICKET,

    @SerializedName("logo")
    LOGO,

    @SerializedName("qrcode")
    QRCODE
}
