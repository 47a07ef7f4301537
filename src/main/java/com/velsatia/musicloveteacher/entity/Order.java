/*
 * Holds one order summary as Gson fills it from JSON: each field's @SerializedName ties a
 * capitalised JSON key such as "OrderId" to the field, so the annotation strings, not the Java
 * names, must match the payload. The class is Serializable so an instance can be passed as a whole
 * object. Accessors are plain get/set pairs with no checks, and fields missing from the JSON keep
 * Java defaults (0 or null).
 */
package com.velsatia.musicloveteacher.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 订单对象
 * 
 */
public class Order implements Serializable {
    /**
     * Fixed version id; if it changes, instances serialized under the old value fail to
     * deserialize with InvalidClassException.
     */
    private static final long serialVersionUID = -9038399563978759298L;

    // 订单Id
    @SerializedName("OrderId")
    private long orderId;

    // 学生姓名
    @SerializedName("StudentName")
    private String studentName;

    // 订单状态
    @SerializedName("Status")
    private int status;

    // 我的计划时间段类型(1：上午，2：下午，3：晚上)
    @SerializedName("DayType")
    private int dayType;

    // 上课星期（1~7）
    @SerializedName("WeekId")
    private int weekId;

    // 课程安排——地点
    @SerializedName("Address")
    private String address;

    public long getOrderId() {
        return orderId;
    }

    public void setOrderId(long orderId) {
        this.orderId = orderId;
    }

    public String getStudentName() {
        return studentName;
    }

    public void setStudentName(String studentName) {
        this.studentName = studentName;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getDayType() {
        return dayType;
    }

    /**
     * No range check: the key's documented 1–3 values are not enforced, so anything the JSON
     * carries is stored as given.
     */
    public void setDayType(int dayType) {
        this.dayType = dayType;
    }

    public int getWeekId() {
        return weekId;
    }

    /**
     * Stored as given, even outside 1–7.
     */
    public void setWeekId(int weekId) {
        this.weekId = weekId;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

}
