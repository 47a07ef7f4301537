/*
 * The teacher's account record as the server sends it, filled by Gson using the capitalised
 * SerializedName keys. BaseApplication also saves it as JSON with the same keys and reads it back
 * at start-up. Renaming a key or changing a field's type therefore changes what previously saved
 * data restores to. Fields are only read through getters; a changed record arrives as a whole new
 * object passed to setLoginInfo.
 */
package com.velsatia.musicloveteacher.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * 登录信息，也是注册各步骤中已填写的教师资料
 */
public class LoginInfo implements Serializable {

    /**
     * A fixed serialVersionUID keeps Java serialization of this class compatible as long as the
     * fields stay compatible.
     */
    private static final long serialVersionUID = 1L;

    @SerializedName("UserId")
    private long userId;

    // 是否已完善资料（完善后等待审核）
    @SerializedName("PefectedOfInfo")
    private boolean pefectedOfInfo;

    @SerializedName("Name")
    private String name;

    @SerializedName("TrueName")
    private String trueName;

    // 1：男，2：女
    @SerializedName("Gender")
    private int gender;

    // 自公元1年起的毫秒数
    @SerializedName("Birthday")
    private long birthday;

    @SerializedName("Email")
    private String email;

    /**
     * Each side of the identity card is held twice, as a numeric id and as a URL string; they are
     * separate JSON keys and nothing here keeps them in step.
     */
    @SerializedName("FrontIdentityId")
    private long frontIdentityId;

    @SerializedName("FrontIdentityUrl")
    private String frontIdentityUrl;

    @SerializedName("ReverseIdentityId")
    private long reverseIdentityId;

    @SerializedName("ReverseIdentityUrl")
    private String reverseIdentityUrl;

    @SerializedName("SchoolName")
    private String schoolName;

    /**
     * Certificates and Photos both reuse Photo, so each entry carries its own id and path.
     */
    @SerializedName("Certificates")
    private List<Photo> certificates;

    @SerializedName("Avatar")
    private String avatar;

    @SerializedName("Seniority")
    private int seniority;

    @SerializedName("Price")
    private int price;

    @SerializedName("Introduction")
    private String introduction;

    @SerializedName("Motto")
    private String motto;

    @SerializedName("Address")
    private String address;

    /**
     * Gson leaves a missing key at the default 0.0, which cannot be told apart from a real zero
     * coordinate.
     */
    @SerializedName("Longitude")
    private double longitude;

    @SerializedName("Latitude")
    private double latitude;

    /**
     * A String here, while Area.areaCode is a long, so matching the two needs a conversion.
     */
    @SerializedName("AreaCode")
    private String areaCode;

    @SerializedName("Photos")
    private List<Photo> photos;

    // 所授专业的分类id
    @SerializedName("Courses")
    private List<Integer> courses;

    public long getUserId() {
        return userId;
    }

    public boolean isPefectedOfInfo() {
        return pefectedOfInfo;
    }

    public String getName() {
        return name;
    }

    public String getTrueName() {
        return trueName;
    }

    /**
     * 0 means the Gender key was absent, since the field keeps its default.
     */
    public int getGender() {
        return gender;
    }

    /**
     * The value counts from year 1, so it cannot go straight into java.util.Date, which counts
     * from 1970.
     */
    public long getBirthday() {
        return birthday;
    }

    public String getEmail() {
        return email;
    }

    public long getFrontIdentityId() {
        return frontIdentityId;
    }

    public String getFrontIdentityUrl() {
        return frontIdentityUrl;
    }

    public long getReverseIdentityId() {
        return reverseIdentityId;
    }

    public String getReverseIdentityUrl() {
        return reverseIdentityUrl;
    }

    public String getSchoolName() {
        return schoolName;
    }

    public List<Photo> getCertificates() {
        return certificates;
    }

    public String getAvatar() {
        return avatar;
    }

    public int getSeniority() {
        return seniority;
    }

    public int getPrice() {
        return price;
    }

    public String getIntroduction() {
        return introduction;
    }

    public String getMotto() {
        return motto;
    }

    public String getAddress() {
        return address;
    }

    public double getLongitude() {
        return longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public String getAreaCode() {
        return areaCode;
    }

    public List<Photo> getPhotos() {
        return photos;
    }

    public List<Integer> getCourses() {
        return courses;
    }

}
