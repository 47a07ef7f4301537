/*
 * A news item read from JSON by Gson, with a title, summary, image, a link to the full article and
 * a creation time.
 */
package com.velsatia.musicloveteacher.entity;

import com.google.gson.annotations.SerializedName;

/**
 * 资讯（活动、明星秀、读者）
 */
public class News {

    @SerializedName("Title")
    private String title;

    @SerializedName("Summary")
    private String summary;

    @SerializedName("FeaturedImage")
    private String featuredImage;

    @SerializedName("DetailLink")
    private String detailLink;

    // 自公元1年起的毫秒数
    @SerializedName("DateCreated")
    private long dateCreated;

    public String getTitle() {
        return title;
    }

    public String getSummary() {
        return summary;
    }

    public String getFeaturedImage() {
        return featuredImage;
    }

    public String getDetailLink() {
        return detailLink;
    }

    /**
     * Counted from year 1, as the field notes, so it must be shifted to the 1970 epoch before use
     * with Date or TimeFormat.
     */
    public long getDateCreated() {
        return dateCreated;
    }

}
