/*
 * Formats times as yyyy-MM-dd HH:mm:ss strings, either from a parseable date string or from the
 * current clock.
 */
package cn.dalsaren.driver.android.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 时间工具类
 * 
 */
public class MyTimeUtils {
	private static String fm = "yyyy-MM-dd HH:mm:ss";

	/**
	 * 将时间字符串格式化为 yyyy-MM-dd HH:mm:ss，失败时返回null
	 */
	public static String fromatTime(String time) {
		try {
			SimpleDateFormat sdf = new SimpleDateFormat(fm);
			// new Date(String) parses with Date.parse and throws IllegalArgumentException for text
			// it cannot read, which leads to the null return.
			String dateStr = sdf.format(new Date(time));
			return dateStr;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 获取当前时间
	 */
	public static String getCurTime() {
		// Each call builds its own formatter, so no formatter state is shared between calls.
		SimpleDateFormat sdf = new SimpleDateFormat(fm);
		Calendar calendar = Calendar.getInstance();
		String timeStr = sdf.format(calendar.getTime());
		return timeStr;
	}
}
