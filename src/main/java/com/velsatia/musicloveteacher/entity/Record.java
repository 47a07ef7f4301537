/*
 * Describes one weekly schedule slot, identified by WeekId and DayType, as Gson reads it from
 * JSON, with class type, home-service mode, appointment counts and the list of orders booked in
 * that slot. The nested OrderList is deserialized into ScheduleOrder objects, so a single slot can
 * hold several orders. Accessors only read and write fields without checks.
 */
package com.velsatia.musicloveteacher.entity;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Unlike the other entity classes, this one does not implement Serializable, so writing an
 * instance through Java serialization throws NotSerializableException.
 */
public class Record {

    @SerializedName("WeekId")
    private int weekId;

    @SerializedName("DayType")
    private int dayType;

    @SerializedName("ClassType")
    private int classType;

    @SerializedName("HomeService")
    private int homeService;

    // 账户表，订单的总数目
    @SerializedName("AccountOfAppointment")
    private int accountOfAppointment;

    /**
     * Appointment count for the slot, copied from JSON without being compared against the size of
     * orderList.
     */
    @SerializedName("AppointmentNumber")
    private int appointmentNumber;

    /**
     * Reservation count, filled independently of the other counters.
     */
    @SerializedName("ReservationNumber")
    private int reservationNumber;

    // 有的时候，当天不只有一条记录
    @SerializedName("OrderList")
    private List<ScheduleOrder> orderList;

    public int getDayType() {
        return dayType;
    }

    public void setDayType(int dayType) {
        this.dayType = dayType;
    }

    public int getWeekId() {
        return weekId;
    }

    public void setWeekId(int weekId) {
        this.weekId = weekId;
    }

    public int getClassType() {
        return classType;
    }

    public void setClassType(int classType) {
        this.classType = classType;
    }

    public int getHomeService() {
        return homeService;
    }

    public void setHomeService(int homeService) {
        this.homeService = homeService;
    }

    public int getAccountOfAppointment() {
        return accountOfAppointment;
    }

    public void setAccountOfAppointment(int accountOfAppointment) {
        this.accountOfAppointment = accountOfAppointment;
    }

    public int getAppointmentNumber() {
        return appointmentNumber;
    }

    public void setAppointmentNumber(int appointmentNumber) {
        this.appointmentNumber = appointmentNumber;
    }

    public int getReservationNumber() {
        return reservationNumber;
    }

    public void setReservationNumber(int reservationNumber) {
        this.reservationNumber = reservationNumber;
    }

    /**
     * Returns the stored list itself, not a copy, so changes made through it alter this Record;
     * null when the JSON has no "OrderList" key.
     */
    public List<ScheduleOrder> getOrderList() {
        return orderList;
    }

    /**
     * Keeps the caller's list reference rather than copying it.
     */
    public void setOrderList(List<ScheduleOrder> orderList) {
        this.orderList = orderList;
    }

}
