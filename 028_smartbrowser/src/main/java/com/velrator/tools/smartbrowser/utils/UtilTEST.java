/*
 * Measures elapsed wall-clock milliseconds from one shared static start time. START and then
 * END("load") 120 ms later prints "load: 120 [ms]", and a nested START overwrites the outer one.
 */
package com.velrator.tools.smartbrowser.utils;

public class UtilTEST {
	private static long startTime_for_TIME_MEASUREMENT;
	public static void START_TIME_MEASUREMENT() {
		startTime_for_TIME_MEASUREMENT = 0;
		startTime_for_TIME_MEASUREMENT = System.currentTimeMillis();
	}
	public static void END_TIME_MEASUREMENT(String title) {
		long endTime = System.currentTimeMillis();
		String strMesurmentTime = title + String.format(": %d [ms]", (endTime - startTime_for_TIME_MEASUREMENT));
		System.out.println(strMesurmentTime);

	}

}
