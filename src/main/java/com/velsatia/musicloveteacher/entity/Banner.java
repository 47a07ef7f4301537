/*
 * An advertisement read from server JSON by Gson; the SerializedName values give the capitalised
 * JSON keys.
 */
package com.velsatia.musicloveteacher.entity;

import com.google.gson.annotations.SerializedName;

/**
 * 广告
 */
public class Banner {

    @SerializedName("Title")
    private String title;

    @SerializedName("ImageUrl")
    private String imageUrl;

    // 点击跳转的链接，为空时不跳转
    @SerializedName("ReturnUrl")
    private String returnUrl;

    public String getTitle() {
        return title;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getReturnUrl() {
        return returnUrl;
    }

}
