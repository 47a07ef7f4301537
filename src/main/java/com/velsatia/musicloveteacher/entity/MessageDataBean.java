/*
 * The common reply wrapper: each request shown here parses its response into this class, checks
 * isSuccess, and shows getMessage to the user.
 */
package com.velsatia.musicloveteacher.entity;

import com.google.gson.annotations.SerializedName;

/**
 * 服务器返回的消息封装：是否成功、错误码、提示信息和数据
 */
public class MessageDataBean<T> {

    @SerializedName("Success")
    private boolean success;

    @SerializedName("Code")
    private String code;

    @SerializedName("Message")
    private String message;

    /**
     * When parsed with the raw class, as the shown callers do, Gson has no type for T, so Data
     * comes out as generic maps and lists rather than a specific entity.
     */
    @SerializedName("Data")
    private T data;

    public boolean isSuccess() {
        return success;
    }

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public T getData() {
        return data;
    }

}
