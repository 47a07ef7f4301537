/*
 * Compact order entry nested inside a schedule slot, carrying the contact name, creation date as
 * text and order status, filled by Gson from JSON or built directly through the three-argument
 * constructor.
 */
package com.velsatia.musicloveteacher.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ScheduleOrder implements Serializable {

    /**
     * Fixed version id for Java serialization compatibility.
     */
    private static final long serialVersionUID = -4291308081933622416L;

    // 对接人姓名
    @SerializedName("ContactName")
    private String contactName;

    // 日期
    @SerializedName("DateCreated")
    private String dateCreated;

    // 订单状态
    @SerializedName("OrderStatus")
    private int orderStatus;

    /**
     * With no arguments the fields start as null, null and 0 until Gson or the setters assign
     * them.
     */
    public ScheduleOrder() {
    }

    /**
     * Builds an entry in code with all three values set at once, with no validation.
     */
    public ScheduleOrder(String contactName, String dateCreated,
            int orderStatus) {
        this.contactName = contactName;
        this.dateCreated = dateCreated;
        this.orderStatus = orderStatus;
    }

    public String getContactName() {
        return contactName;
    }

    public void setContactName(String contactName) {
        this.contactName = contactName;
    }

    public String getDateCreated() {
        return dateCreated;
    }

    public void setDateCreated(String dateCreated) {
        this.dateCreated = dateCreated;
    }

    public int getOrderStatus() {
        return orderStatus;
    }

    public void setOrderStatus(int orderStatus) {
        this.orderStatus = orderStatus;
    }

}
