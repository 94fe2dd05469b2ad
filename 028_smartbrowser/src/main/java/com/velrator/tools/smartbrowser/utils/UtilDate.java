/*
 * Converts between Date and the yyyy/MM/dd text form, and counts whole days between two dates. The
 * two text overloads of differenceDays parse with that pattern and pass the result to the Date
 * overload, which does the arithmetic. Their parse failures become a DATE_COMPLETE_ERR
 * SBCoreException, while parseStringToDate only logs and returns null.
 */
package com.velrator.tools.smartbrowser.utils;

import com.velrator.tools.smartbrowser.Activator;
import com.velrator.tools.smartbrowser.SBCoreException;
import com.velrator.tools.smartbrowser.SBCoreExceptionManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * Date/String型の変換を行うクラスです。<br>
 *
 */
public class UtilDate {

	/** 1日の時間 */
	public static final long ONE_DAY_TIME = 24 * 60 * 60 * 1000;

	/**
	 * タイムスタンプを取得します。<br>
	 * 
	 * @return 現在のタイムスタンプ
	 */
	public static String getTimeStamp() {

		Calendar cal = Calendar.getInstance();
		Date date = cal.getTime();
		long timestamp = date.getTime();

		// The result is milliseconds since the epoch as a plain decimal string, with no grouping.
		return String.format("%d", timestamp); //$NON-NLS-1$
	}

	/**
	 * 2つの世代時間(yyyy/MM/dd)の差分日数を求めるメソッドです。<br>
	 * 
	 * @param strDate1 文字列化された世代時間1
	 * @param strDate2 文字列化された世代時間2
	 * @return 文字列化された世代時間1、2の差分日数
	 * @throws SBCoreException 世代時間が異常の場合に例外をスローします。
	 */
	public static int differenceDays(String strDate1, String strDate2) throws SBCoreException {
		int differenceDay = 0;
		try {
			// A new formatter per call avoids sharing a SimpleDateFormat, which is not
			// thread-safe. It is lenient, so an out-of-range day or month rolls over instead of
			// failing, and text after a valid date is ignored.
			SimpleDateFormat df = new SimpleDateFormat();
			df.applyPattern("yyyy/MM/dd"); /*$NON-NLS-1$*/
			Date date1 = df.parse(strDate1);
			Date date2 = df.parse(strDate2);
			differenceDay = differenceDays(date1, date2);
		} catch (ParseException e) {
			throw SBCoreExceptionManager.createSBCoreException(SBCoreException.SBCoreExceptionType.DATE_COMPLETE_ERR, e);
		}
		return differenceDay;
	}

	/**
	 * 2つの世代時間(yyyy/MM/dd)の差分日数を求めるメソッドです。<br>
	 * 
	 * @param date1 世代時間1
	 * @param strDate2 文字列化された世代時間2
	 * @return 世代時間1と文字列化された世代時間2の差分日数
	 * @throws SBCoreException 世代時間が異常の場合に例外をスローします。
	 */
	public static int differenceDays(Date date1, String strDate2) throws SBCoreException {
		int differenceDay = 0;
		try {
			SimpleDateFormat df = new SimpleDateFormat();
			df.applyPattern("yyyy/MM/dd"); /*$NON-NLS-1$*/
			Date date2 = df.parse(strDate2);
			differenceDay = differenceDays(date1, date2);
		} catch (ParseException e) {
			throw SBCoreExceptionManager.createSBCoreException(SBCoreException.SBCoreExceptionType.DATE_COMPLETE_ERR, e);
		}
		return differenceDay;
	}

	/**
	 * 2つの世代時間(yyyy/MM/dd)の差分日数を求めるメソッドです。<br>
	 * 
	 * @param date1 世代時間1
	 * @param date2 世代時間2
	 * @return 世代時間1、2の差分日数
	 */
	public static int differenceDays(Date date1, Date date2) {
		TimeZone tz = TimeZone.getDefault();
		// Adding the default zone's offset turns each instant into local clock time. Two local
		// midnights across a one-hour daylight-saving shift are 23 hours apart in UTC, but here
		// they differ by exactly 24 hours and count as one day.
		long datetime1 = date1.getTime() + tz.getOffset(date1.getTime());
		long datetime2 = date2.getTime() + tz.getOffset(date2.getTime());
		// Division truncates toward zero: 36 hours apart gives 1, and minus 36 hours gives -1. The
		// result is positive when date1 is later, and ONE_DAY_TIME, 86,400,000, still fits in int
		// arithmetic.
		long diffDays = (datetime1 - datetime2) / ONE_DAY_TIME;
		return (int) diffDays;
	}

	/**
	 * Stringオブジェクトを年月日のDateオプジェクトに変換します。
	 *
	 * @param strDate 文字列化された年月日時間
	 * @return Dateオブジェクト(失敗時はnull)
	 */
	public static Date parseStringToDate(String strDate) {

		Date date = null;

		// Null or empty text returns null without logging; only text that fails to parse is
		// logged.
		if( strDate != null && !strDate.isEmpty() ) {
			SimpleDateFormat df = new SimpleDateFormat("yyyy/MM/dd"); //$NON-NLS-1$
			try {
				date = df.parse(strDate);
			} catch (ParseException e) {
				Activator.logException(e);
			}
		}

		return date;
	}

	/**
	 * Dateオブジェクトを年月日のStringオブジェクトに変換します。
	 *
	 * @param date Dateオブジェクト
	 * @return 文字列化された年月日(dateがnullの場合はnull)
	 */
	public static String parseDateToString(Date date) {

		if( date != null ) {
			SimpleDateFormat df = new SimpleDateFormat("yyyy/MM/dd"); //$NON-NLS-1$
			return df.format(date);
		}

		return null;
	}
}
