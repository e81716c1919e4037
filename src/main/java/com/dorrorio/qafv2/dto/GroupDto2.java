/*
 * Wraps a list of GroupDto found under the JSON key result, so a response shaped as an object
 * holding a result array can be parsed.
 */
package com.dorrorio.qafv2.dto;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

import org.parceler.Parcel;

@Parcel
public class GroupDto2 implements Serializable {

    @SerializedName("result")
    private List<GroupDto> result;


    public List<GroupDto> getResult() {
        return result;
    }

    public void setResult(List<GroupDto> result) {
        this.result = result;
    }
}
