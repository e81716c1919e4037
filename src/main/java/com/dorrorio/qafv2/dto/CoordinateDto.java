package com.dorrorio.qafv2.dto;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Request body for channels near a point, sent as "latitude", "longitude" and "range".
 */
public class CoordinateDto implements Serializable {

    @SerializedName("latitude")
    private float latitude;

    @SerializedName("longitude")
    private float longitude;

    @SerializedName("range")
    private float range;

    public void setLatitude(float latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(float longitude) {
        this.longitude = longitude;
    }

    public void setRange(float range) {
        this.range = range;
    }
}
