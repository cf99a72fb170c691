package com.telralor.game.chongnengbase;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/** Dates as text. */
public class DateUtil {

	/**
	 * The date moved by dayOffset days, in pattern. An empty or unreadable date means today.
	 */
	public static String formatDate(String date, String pattern, int dayOffset) {
		// Locale.US keeps digits and month names the same on every device.
		SimpleDateFormat fmt = new SimpleDateFormat(pattern, Locale.US);
		Calendar cal = Calendar.getInstance();
		if (date != null && date.length() > 0) {
			try {
				cal.setTime(fmt.parse(date));
			} catch (ParseException e) {
				// An unreadable date falls back to now. A null or empty one never gets here and
				// also keeps now.
				cal.setTime(new Date());
			}
		}
		// A negative offset goes back in time. Month and year roll over, so the last day of a
		// month plus one is the first of the next.
		cal.add(Calendar.DAY_OF_MONTH, dayOffset);
		return fmt.format(cal.getTime());
	}

	/** A duration as days, hours and minutes: 90061 seconds give "1天1小时1分钟". */
	public static String formatDuration(int seconds) {
		int days = seconds / 86400;
		int hours = seconds % 86400 / 3600;
		// Leftover seconds are dropped, so 59 seconds give "0分钟".
		int minutes = seconds % 3600 / 60;
		String text = (days > 0 ? days + "天" : "") + (hours > 0 ? hours + "小时" : "") + (minutes > 0 ? minutes + "分钟" : "");
		return text.isEmpty() ? "0分钟" : text;
	}

	public static String currentDate(String pattern) {
		return new SimpleDateFormat(pattern, Locale.US).format(new Date());
	}
}
