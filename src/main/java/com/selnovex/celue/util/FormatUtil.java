/*
 * Converts numbers, strings and timestamps into display text for money, counts, trading volumes,
 * masked phone numbers and names, and times, and parses comma-grouped text back to numbers. Most
 * numeric formatters build a fresh DecimalFormat with HALF_UP rounding on each call and pass the
 * value through BigDecimal. Many of them return a blank or zero default for null input before any
 * parsing happens.
 */
package com.selnovex.celue.util;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

public class FormatUtil {

	public static String formatMoney(String enter) {
		if (enter == null || enter.equals("")) {
			return "";
		}
		DecimalFormat df = new DecimalFormat("###,###,###,##0.00");
		df.setRoundingMode(RoundingMode.HALF_UP);
		// new BigDecimal(String) keeps the exact decimal, so "1234.565" rounds half up to
		// "1,234.57"; non-numeric text throws NumberFormatException.
		return df.format(new BigDecimal(enter));
	}

	public static String formatInt(int enter) {
		DecimalFormat df = new DecimalFormat("###,###,###,##0");
		df.setRoundingMode(RoundingMode.HALF_UP);
		return df.format(new BigDecimal(enter));
	}

	public static String formatToday(int enter) {
		DecimalFormat df = new DecimalFormat("00");
		return df.format(new BigDecimal(enter));
	}

	public static String formatShou(int enter) {
		DecimalFormat df = null;

		if (enter % 100 > 0)
			df = new DecimalFormat("###,###,###,##0.00");
		else
			df = new DecimalFormat("###,###,###,##0");

		// Divides by 100 in float, and the pattern set next always shows two decimals: 12345
		// prints "123.45" and 500 prints "5.00".
		float temp = Float.valueOf(enter) / 100;

		df = new DecimalFormat("###,###,###,##0.00");
		df.setRoundingMode(RoundingMode.HALF_UP);
		return df.format(new BigDecimal(temp));
	}

	public static String formatShou(String enter) {
		if (enter == null || enter.equals("")) {
			return "0.00";
		}
		float entera = Float.valueOf(enter);
		DecimalFormat df = null;

		// Whole hundreds drop the decimals: "500" prints "5" and "12345" prints "123.45". A
		// negative remainder fails the test, so "-12345" prints "-123".
		if (entera % 100 > 0)
			df = new DecimalFormat("###,###,###,##0.00");
		else
			df = new DecimalFormat("###,###,###,##0");

		float temp = Float.valueOf(entera) / 100;

		df.setRoundingMode(RoundingMode.HALF_UP);
		return df.format(new BigDecimal(temp));
	}

	public static String formatFloat(Float enter) {
		if (enter == null) {
			return "";
		}
		DecimalFormat df = new DecimalFormat("###########0.00");
		df.setRoundingMode(RoundingMode.HALF_UP);
		// No grouping separators, unlike formatMoney: 1234.5f prints "1234.50".
		return df.format(new BigDecimal(enter));
	}

	public static String formatDouble(Double enter) {
		if (enter == null) {
			return "";
		}
		DecimalFormat df = new DecimalFormat("###########0.00");
		df.setRoundingMode(RoundingMode.HALF_UP);
		// Rounding acts on the double's exact binary value, so 2.675 prints "2.67" rather than
		// "2.68".
		return df.format(new BigDecimal(enter));
	}

	public static String formatMoney(Double enter) {
		if (enter == null) {
			return "";
		}
		DecimalFormat df = new DecimalFormat("###,###,###,##0.00");
		df.setRoundingMode(RoundingMode.HALF_UP);
		return df.format(new BigDecimal(enter));
	}

	public static String formatMoney(Float enter) {
		if (enter == null) {
			return "";
		}
		DecimalFormat df = new DecimalFormat("###,###,###,##0.00");
		df.setRoundingMode(RoundingMode.HALF_UP);
		return df.format(new BigDecimal(enter));
	}

	public static float formatMoney2(float enter) {
		BigDecimal b = new BigDecimal(enter);
		// Returns a number rather than text, and converting back to float can make the rounded
		// value inexact again.
		return b.setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
	}

	public static double formatMoney3(double enter) {
		BigDecimal b = new BigDecimal(enter);
		return b.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
	}

	public static String formatMobile(String enter) {
		if (enter == null) {
			return "";
		}
		if (enter.length() != 11) {
			return enter;
		}
		// Keeps the first three and last four characters of an 11-character value, so
		// "12345678901" becomes "123****8901"; other lengths pass through unchanged.
		return enter.substring(0, 3) + "****" + enter.substring(7);
	}

	public static String formatMoney1(String enter) {
		if (enter == null || enter.equals("")) {
			return "";
		}
		DecimalFormat df = new DecimalFormat("###,###,###,##0");
		df.setRoundingMode(RoundingMode.HALF_UP);
		return df.format(new BigDecimal(enter));
	}

	public static String formatMoney1(Double enter) {
		if (enter == null) {
			return "";
		}
		DecimalFormat df = new DecimalFormat("###,###,###,##0");
		df.setRoundingMode(RoundingMode.HALF_UP);
		return df.format(new BigDecimal(enter));
	}

	public static Double getMoney(String enter) {
		if (enter == null || enter.equals("")) {
			return 0d;
		}
		// Strips grouping commas so "1,234.50" parses to 1234.5; other non-numeric text throws
		// NumberFormatException.
		return Double.valueOf(enter.replace(",", ""));
	}
	
	public static Float getFloat(String enter) {
		if (enter == null || enter.equals("")) {
			return 0f;
		}
		return Float.valueOf(enter.replace(",", ""));
	}

	/**
	 * 只保留最后一个字, 其余以*代替, 如 **明
	 */
	public static String formatName(String enter) {

		if (enter == null || enter.equals("")) {
			return "";
		}
		StringBuffer res = new StringBuffer();
		for (int i = 0; i < enter.length() - 1; i++) {
			res.append("*");
		}
		// A one-character name comes back unchanged; "abc" becomes "**c".
		res.append(enter.substring(enter.length() - 1));
		return res.toString();
	}

	public static String formatTime(Integer entert) {
		if (entert == null) {
			return "00:00:00";
		}
		// Only the time of day is printed, and the start is local midnight, so 3725 seconds gives
		// "01:02:05"; a day or more wraps around.
		Date begin = new Date(2000, 1, 1);
		Date end = new Date(begin.getTime() + entert * 1000L);

		SimpleDateFormat bartDateFormat = new SimpleDateFormat("HH:mm:ss");

		return bartDateFormat.format(end);
	}

	public static String formatDate(Long time) {

		SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");//设置日期格式
		// format(Object) treats the Long as epoch milliseconds in the default time zone; a null
		// time cannot be formatted and throws.
		return df.format(time);

	}

	public static String formatDateByday(Long time) {

		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");//设置日期格式
		return df.format(time);

	}

	public static void main(String[] args) {
		String[] ss = new String[3];
		ss[0] = "1";
		ss[1] = "2";
		ss[2] = "3";
		System.out.println(Arrays.toString(ss));
	}

	public static long formatVolume(String volume) {
		long volumeInt = 0;
		if (volume == null) {
			return 0;
		}
		// The two-character suffix must be tested before "手", which it also ends with.
		if (volume.endsWith("万手")) {
			// Strips the unit suffix and scales by 10000, so "1.5万手" yields 15000. "300手" yields
			// 300, and fractions are truncated toward zero by longValue.
			volumeInt = Double.valueOf(Double.valueOf(volume.substring(0, volume.length() - 2)) * 10000).longValue();
		} else if (volume.endsWith("手")) {
			volumeInt = Double.valueOf(volume.substring(0, volume.length() - 1)).longValue();
		} else if (volume.endsWith("万")) {
			volumeInt = Double.valueOf(Double.valueOf(volume.substring(0, volume.length() - 1)) * 10000).longValue();
		} else {
			volumeInt = Double.valueOf(volume).longValue();
		}
		return volumeInt;
	}

	public static String formatToVolumeText(String volume) {
		if (volume == null) {
			return "0.00手";
		}
		// Divides the raw count by 100 without grouping, so "12345" gives "123.45手"; non-numeric
		// text throws NumberFormatException.
		return formatDouble(Double.valueOf(volume) / 100) + "手";
	}

}
