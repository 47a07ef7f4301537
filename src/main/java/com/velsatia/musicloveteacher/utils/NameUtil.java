/*
 * Turns numeric codes from the server into the Chinese labels shown on screen.
 */
package com.velsatia.musicloveteacher.utils;

import com.velsatia.musicloveteacher.entity.TeacherSchedule;

/**
 * 代码转中文名称；星期、时段和授课类型的文字与 TeacherSchedule 相同
 */
public class NameUtil {

	/**
	 * 1：男，2：女，其他为空
	 */
	public static String getSexName(int gender) {
		if (gender == 1) {
			return "男";
		} else if (gender == 2) {
			return "女";
		}
		return "";
	}

	/**
	 * Gives exactly the same result as getSexName.
	 */
	public static String getSex(int gender) {
		return getSexName(gender);
	}

	/**
	 * 1：等待处理，2：已确认，3：已拒绝
	 */
	public static String getOrderStatus(int status) {
		// Any code outside 1 to 3, including 0, gives an empty label.
		switch (status) {
		case 1:
			return "等待处理";
		case 2:
			return "已确认";
		case 3:
			return "已拒绝";
		default:
			return "";
		}
	}

	public static String getWeekAndPeriod(int weekId, int dayType) {
		// Builds a throwaway TeacherSchedule only to reuse its text for the week and time of day.
		return new TeacherSchedule(weekId, dayType).getWeekAndPeriod();
	}

	public static String getClassType(int classType, int homeService) {
		// Only the class type and home-service flag are set before getClazzType is read.
		TeacherSchedule schedule = new TeacherSchedule();
		schedule.setClassType(classType);
		schedule.setHomeService(homeService);
		return schedule.getClazzType();
	}
}
