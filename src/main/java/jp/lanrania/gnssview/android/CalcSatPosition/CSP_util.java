package jp.lanrania.gnssview.android.CalcSatPosition;

import java.util.Calendar;

public class CSP_util {

	/**
	 * Seconds since 1970-01-01 00:00:00 UTC of the instant the calendar holds, whatever its zone.
	 */
	public static long mktimeUTC(Calendar cal) {
		return Math.floorDiv(cal.getTimeInMillis(), 1000L);
	}

	/**
	 * True when value lies outside [min, max].
	 */
	public static boolean isErrorNumMaxMin(int value, int max, int min) {
		return (value > max) || (value < min);
	}

	/**
	 * Base-10 integer such as "000" or "-12". RET_OK with out[0] set, RET_NG otherwise.
	 */
	public static int strToInt(int[] out, String str) {
		try {
			out[0] = Integer.parseInt(str.trim(), CSP_define.BASE_10);
			return CSP_define.RET_OK;
		} catch (NumberFormatException e) {
			return CSP_define.RET_NG;
		}
	}

	/**
	 * Decimal number such as "0.5740165710E-002". RET_OK with out[0] set, RET_NG otherwise.
	 */
	public static int strToDouble(double[] out, String str) {
		String s = str.trim();
		if (!s.matches("[-+]?(\\d+\\.?\\d*|\\.\\d+)([eE][-+]?\\d+)?")) {
			return CSP_define.RET_NG;
		}
		out[0] = Double.parseDouble(s);
		return CSP_define.RET_OK;
	}
}
