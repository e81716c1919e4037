package com.dorrorio.qafv2.dto;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * Wraps a response whose list sits under "result". The list is null if that key is missing.
 */
public class ResultsDto<T> implements Serializable {

    @SerializedName("result")
    private List<T> result;

    public List<T> getResult() {
        return result;
    }
}
