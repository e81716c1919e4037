package com.dorrorio.two.dto;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Wraps a response whose single item sits under "result".
 */
public class ResultDto<T> implements Serializable {

    @SerializedName("result")
    private T result;

    public T getResult() {
        return result;
    }
}
