/*
 * The teacher's own profile as returned by the server, filled by Gson from capitalised JSON keys.
 * Unlike LoginInfo, it carries a ready-made age and mobile number instead of a birthday and
 * identity images. Its introduction, motto and photos have setters, so they can be changed in
 * place. Being Serializable, it can be passed whole between screens as an extra.
 */
package com.velsatia.musicloveteacher.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * 教师个人资料
 */
public class MyInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    @SerializedName("TeacherId")
    private long teacherId;

    @SerializedName("Name")
    private String name;

    // 1：男，2：女
    @SerializedName("Gender")
    private int gender;

    /**
     * Taken as sent by the server; nothing here computes it.
     */
    @SerializedName("Age")
    private int age;

    @SerializedName("Mobile")
    private String mobile;

    @SerializedName("Avatar")
    private String avatar;

    @SerializedName("Address")
    private String address;

    /**
     * A missing key leaves 0.0 here and in latitude, the same as a real zero coordinate.
     */
    @SerializedName("Longitude")
    private double longitude;

    @SerializedName("Latitude")
    private double latitude;

    @SerializedName("Seniority")
    private int seniority;

    @SerializedName("Price")
    private int price;

    @SerializedName("Introduction")
    private String introduction;

    @SerializedName("Motto")
    private String motto;

    // 所授专业的分类id
    @SerializedName("Courses")
    private List<Integer> courses;

    @SerializedName("Photos")
    private List<Photo> photos;

    public long getTeacherId() {
        return teacherId;
    }

    public String getName() {
        return name;
    }

    public int getGender() {
        return gender;
    }

    public int getAge() {
        return age;
    }

    public String getMobile() {
        return mobile;
    }

    public String getAvatar() {
        return avatar;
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

    public int getSeniority() {
        return seniority;
    }

    public int getPrice() {
        return price;
    }

    public String getIntroduction() {
        return introduction;
    }

    /**
     * Changes only this object; nothing here sends the new text to the server.
     */
    public void setIntroduction(String introduction) {
        this.introduction = introduction;
    }

    public String getMotto() {
        return motto;
    }

    public void setMotto(String motto) {
        this.motto = motto;
    }

    /**
     * Returns the list itself, so changes to it alter this object.
     */
    public List<Integer> getCourses() {
        return courses;
    }

    public List<Photo> getPhotos() {
        return photos;
    }

    /**
     * Replaces the list reference, so anyone still holding the old list keeps seeing the old
     * contents.
     */
    public void setPhotos(List<Photo> photos) {
        this.photos = photos;
    }

}
