/*
 * Carries the full record of a single order, from schedule slot and teaching mode to price,
 * contact, student and piano data, as Gson deserializes it from a JSON object whose capitalised
 * keys are bound by @SerializedName. It overlaps Order on OrderId, DayType, WeekId, Status,
 * StudentName and Address but adds the remaining detail fields. Being Serializable, a whole
 * instance can be handed on at once. Every accessor only reads or writes its field, so validation
 * of codes and ranges rests with the caller.
 */
package com.velsatia.musicloveteacher.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 订单详细信息对象
 * 
 */
public class OrderDetail implements Serializable {
    /**
     * Fixed version id; changing it breaks deserialization of previously serialized instances.
     */
    private static final long serialVersionUID = -4550821694756340954L;

    // 订单id
    @SerializedName("OrderId")
    private long orderID;

    // 课程时间段（1:上午, 2:下午，3:晚上）
    @SerializedName("DayType")
    private int dayType;

    // 课程星期（1-7）
    @SerializedName("WeekId")
    private int weekId;

    // 订单状态
    @SerializedName("Status")
    private int status;

    // 订单类型
    @SerializedName("OrderType")
    private int orderType;

    // 授课类型（2：多人上课）
    @SerializedName("ClassType")
    private int classType;

    // 上门服务（1：教师上门上课，2：学生上门上课）
    @SerializedName("HomeService")
    private int homeService;

    // 老师
    @SerializedName("TeacherName")
    private String teacherName;

    // 价格
    @SerializedName("Price")
    private int price;

    // 日期
    @SerializedName("DateCreated")
    private long dateCreated;

    // 类别
    @SerializedName("CategoryId")
    private int categoryId;

    // 对接人
    @SerializedName("ContactName")
    private String contactName;

    // 电话
    @SerializedName("ContactMobile")
    private String contactMobile;

    // 地址
    @SerializedName("Address")
    private String address;

    // 学生姓名
    @SerializedName("StudentName")
    private String studentName;

    // 学生年龄
    @SerializedName("StudentAge")
    private int studentAge;

    // 学生性别
    @SerializedName("StudentGender")
    private int studentGender;

    // 学生简介
    @SerializedName("Introduction")
    private String introduction;

    // 钢琴类型
    @SerializedName("PianoType")
    private int pianoType;

    // 最近一次调音
    @SerializedName("LastTimeOfTuning")
    private int lastTimeOfTuning;

    // 预约日期
    @SerializedName("DateAppointment")
    private String dateAppointment;

    // 期望性别
    @SerializedName("WishGender")
    private int wishGender;

    // 备注
    @SerializedName("Remarks")
    private String remarks;

    /**
     * Returns the value read from the JSON key "OrderId"; the Java name's different casing has no
     * effect on parsing because Gson goes by the annotation.
     */
    public long getOrderID() {
        return orderID;
    }

    public void setOrderID(long orderID) {
        this.orderID = orderID;
    }

    public int getDayType() {
        return dayType;
    }

    /**
     * Codes 1, 2, 3 stand for morning, afternoon and evening per the field note, but no check
     * enforces that range.
     */
    public void setDayType(int dayType) {
        this.dayType = dayType;
    }

    public int getWeekId() {
        return weekId;
    }

    public void setWeekId(int weekId) {
        this.weekId = weekId;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getOrderType() {
        return orderType;
    }

    public void setOrderType(int orderType) {
        this.orderType = orderType;
    }

    public int getClassType() {
        return classType;
    }

    /**
     * Only code 2 (group class) is named in the field note; other values pass through unchanged.
     */
    public void setClassType(int classType) {
        this.classType = classType;
    }

    public int getHomeService() {
        return homeService;
    }

    /**
     * 1 means the teacher travels and 2 means the student travels; 0 stays when the key is absent.
     */
    public void setHomeService(int homeService) {
        this.homeService = homeService;
    }

    public String getTeacherName() {
        return teacherName;
    }

    public void setTeacherName(String teacherName) {
        this.teacherName = teacherName;
    }

    public int getPrice() {
        return price;
    }

    /**
     * Held as an int, so it carries whole numbers only; a fractional JSON number does not fit this
     * field.
     */
    public void setPrice(int price) {
        this.price = price;
    }

    public long getDateCreated() {
        return dateCreated;
    }

    /**
     * Gson reads this as a number into a long, whereas ScheduleOrder maps the same "DateCreated"
     * key to a String, so the two classes expect different JSON shapes for it.
     */
    public void setDateCreated(long dateCreated) {
        this.dateCreated = dateCreated;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public String getContactName() {
        return contactName;
    }

    public void setContactName(String contactName) {
        this.contactName = contactName;
    }

    public String getContactMobile() {
        return contactMobile;
    }

    public void setContactMobile(String contactMobile) {
        this.contactMobile = contactMobile;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getStudentName() {
        return studentName;
    }

    public void setStudentName(String studentName) {
        this.studentName = studentName;
    }

    public int getStudentAge() {
        return studentAge;
    }

    public void setStudentAge(int studentAge) {
        this.studentAge = studentAge;
    }

    /**
     * Stored as a numeric code exactly as sent; no mapping to text happens here.
     */
    public int getStudentGender() {
        return studentGender;
    }

    public void setStudentGender(int studentGender) {
        this.studentGender = studentGender;
    }

    public String getIntroduction() {
        return introduction;
    }

    public void setIntroduction(String introduction) {
        this.introduction = introduction;
    }

    public int getPianoType() {
        return pianoType;
    }

    public void setPianoType(int pianoType) {
        this.pianoType = pianoType;
    }

    public int getLastTimeOfTuning() {
        return lastTimeOfTuning;
    }

    public void setLastTimeOfTuning(int lastTimeOfTuning) {
        this.lastTimeOfTuning = lastTimeOfTuning;
    }

    public String getDateAppointment() {
        return dateAppointment;
    }

    /**
     * The appointment date is kept as a String, unlike dateCreated, so any date parsing is left to
     * the caller.
     */
    public void setDateAppointment(String dateAppointment) {
        this.dateAppointment = dateAppointment;
    }

    public int getWishGender() {
        return wishGender;
    }

    public void setWishGender(int wishGender) {
        this.wishGender = wishGender;
    }

    public String getRemarks() {
        return remarks;
    }

    /**
     * May be null when the JSON omits "Remarks".
     */
    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

}
