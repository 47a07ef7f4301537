/*
 * Represents one slot in a teacher's weekly schedule and turns its numeric codes into Chinese
 * display text. Gson fills the fields from JSON through @SerializedName keys, while the three
 * constructors let code build an empty slot, a slot known only by week and period, or a fully
 * specified one. getWeekName and getPeriodName map weekId and dayType to labels, getWeekAndPeriod
 * joins them behind 周, and getClazzType derives a teaching-mode label from classType and
 * homeService. Every label method returns an empty string for codes it does not know instead of
 * throwing.
 */
package com.velsatia.musicloveteacher.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 教师日程实体
 * 
 */
public class TeacherSchedule implements Serializable {
    /**
     * Fixed version id; changing it invalidates earlier serialized forms.
     */
    private static final long serialVersionUID = 2571699232531950573L;

    // 日程ID
    @SerializedName("DayId")
    private int dayId;

    // 星期（1~7）
    @SerializedName("WeekId")
    private int weekId;

    // 日程时间类型(1：上午，2：下午，3：晚上)
    @SerializedName("DayType")
    private int dayType;

    // 是否有效
    @SerializedName("IsEnabled")
    private boolean isEnabled;

    // 上课方式（1：老师上门，2：学生上门上课）
    @SerializedName("HomeService")
    private int homeService;

    // 授课类型（2：多人上课）
    @SerializedName("ClassType")
    private int classType;

    // 账户表(订单的总数目)
    @SerializedName("AccountOfAppointment")
    private int accountOfAppointment;

    // 账户表(授课人数)
    @SerializedName("AccountOfAppointmentPeoples")
    private int accountOfAppointmentPeoples;

    // 订单数量
    @SerializedName("AppointmentNumber")
    private int appointmentNumber;

    // 预约人数
    @SerializedName("ReservationNumber")
    private int reservationNumber;

    // 备注信息
    @SerializedName("Remarks")
    private String remarks;

    public int getDayId() {
        return dayId;
    }

    public void setDayId(int dayId) {
        this.dayId = dayId;
    }

    public int getWeekId() {
        return weekId;
    }

    public void setWeekId(int weekId) {
        this.weekId = weekId;
    }

    public int getDayType() {
        return dayType;
    }

    public void setDayType(int dayType) {
        this.dayType = dayType;
    }

    /**
     * Gson binds "IsEnabled" through the field, so the bean-style getter name does not affect JSON
     * parsing.
     */
    public boolean isEnabled() {
        return isEnabled;
    }

    public void setEnabled(boolean isEnabled) {
        this.isEnabled = isEnabled;
    }

    public int getHomeService() {
        return homeService;
    }

    public void setHomeService(int homeService) {
        this.homeService = homeService;
    }

    public int getClassType() {
        return classType;
    }

    public void setClassType(int classType) {
        this.classType = classType;
    }

    public int getAccountOfAppointment() {
        return accountOfAppointment;
    }

    public void setAccountOfAppointment(int accountOfAppointment) {
        this.accountOfAppointment = accountOfAppointment;
    }

    public int getAccountOfAppointmentPeoples() {
        return accountOfAppointmentPeoples;
    }

    public void setAccountOfAppointmentPeoples(
            int accountOfAppointmentPeoples) {
        this.accountOfAppointmentPeoples = accountOfAppointmentPeoples;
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

    public String getRemarks() {
        return remarks;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    /**
     * Leaves every field at its default (0, false, null) for Gson or the setters to fill.
     */
    public TeacherSchedule() {

    }

    /**
     * Sets only the slot key; counts stay 0, isEnabled stays false and remarks stays null.
     */
    public TeacherSchedule(int weekId, int dayType) {
        this.weekId = weekId;
        this.dayType = dayType;
    }

    /**
     * Assigns every field straight from its arguments, with no range checks on the codes.
     */
    public TeacherSchedule(int dayId, int weekId, int dayType,
            boolean isEnabled, int homeService, int classType,
            int accountOfAppointment, int accountOfAppointmentPeoples,
            int appointmentNumber, int reservationNumber, String remarks) {
        super();
        this.dayId = dayId;
        this.weekId = weekId;
        this.dayType = dayType;
        this.isEnabled = isEnabled;
        this.homeService = homeService;
        this.classType = classType;
        this.accountOfAppointment = accountOfAppointment;
        this.accountOfAppointmentPeoples = accountOfAppointmentPeoples;
        this.appointmentNumber = appointmentNumber;
        this.reservationNumber = reservationNumber;
        this.remarks = remarks;
    }

    /**
     * 获取星期几的中文
     * 
     * @return
     */
    public String getWeekName() {
        // Starts empty so that a weekId outside 1–7 yields "" instead of failing.
        String weekName = "";
        switch (weekId) {
            case 1:
                weekName = "一";
                break;
            case 2:
                weekName = "二";
                break;
            case 3:
                weekName = "三";
                break;
            case 4:
                weekName = "四";
                break;
            case 5:
                weekName = "五";
                break;
            case 6:
                weekName = "六";
                break;
            case 7:
                // Code 7 maps to 日, so the week runs from 一 for 1 through 日 for 7.
                weekName = "日";
                break;
            // Unknown codes, including 0 from a missing key, fall through and leave the label
            // empty.
            default:
        }
        return weekName;
    }

    /**
     * 获取时间段的中文
     * 
     * @return
     */
    public String getPeriodName() {
        // Starts empty so that a dayType outside 1–3 yields "".
        String periodName = "";
        switch (dayType) {
            case 1:
                periodName = "上午";
                break;
            case 2:
                periodName = "下午";
                break;
            case 3:
                periodName = "晚上";
                break;
            default:
        }
        return periodName;
    }

    /**
     * 获取星期和时间段
     * 
     * @return
     */
    public String getWeekAndPeriod() {
        // For example, weekId 3 with dayType 2 gives "周三下午"; with weekId 0 it gives "周下午", since
        // an unknown code adds nothing.
        return "周" + getWeekName() + getPeriodName();
    }

    /**
     * 获取授课类型
     * 
     * @return
     */
    public String getClazzType() {
        String type = "";
        // Checked first, so classType 2 wins whatever homeService holds; classType 2 with
        // homeService 1 still yields the group label.
        if (this.getClassType() == 2) {
            type = "多人上课（大课）";
        } else if (this.getHomeService() == 1) {
            type = "单人教师上门上课";
        } else if (this.getHomeService() == 2) {
            type = "单人学生上门上课";
        }
        // Empty when classType is not 2 and homeService is neither 1 nor 2.
        return type;
    }

}
