package jp.lanrania.gnssview.android.CalcSatPosition;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * Reads the fixed columns of a TLE line pair into tle_t and keeps the pairs whose satellite is in
 * the satellite list.
 */
public class CSP_loadTLE {

	/**
	 * Line 1: satellite number (columns 3-7) and epoch (year 19-20, day of year 21-32).
	 */
	public static void readTleLine1(tle_t tle, String line) {
		int[] itg = new int[1];
		double[] dbl = new double[1];

		if (CSP_util.strToInt(itg, line.substring(2, 7)) == CSP_define.RET_OK) {
			tle.SatNum = itg[0];
			tle.checkBit |= CSP_define.CSP_TLE_CHECK_BIT_SATNUM;
		}
		if ((CSP_util.strToInt(itg, line.substring(18, 20)) == CSP_define.RET_OK)
				&& (CSP_util.strToDouble(dbl, line.substring(20, 32)) == CSP_define.RET_OK)) {
			// two-digit years 57-99 are 1957-1999, 00-56 are 2000-2056
			int year = (itg[0] < 57) ? 2000 + itg[0] : 1900 + itg[0];
			Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
			cal.clear();
			cal.set(year, Calendar.JANUARY, 1, 0, 0, 0);
			double sec = (dbl[0] - 1.0) * CSP_define.DAY_SEC;
			long whole = (long) Math.floor(sec);
			tle.Epoch.time = CSP_util.mktimeUTC(cal) + whole;
			tle.Epoch.fraction = sec - whole;
			tle.checkBit |= CSP_define.CSP_TLE_CHECK_BIT_EPOCH;
		}
	}

	/**
	 * Line 2: inclination, RAAN, eccentricity (leading "0." implied), argument of perigee and mean
	 * anomaly in degrees, mean motion in revolutions per day.
	 */
	public static void readTleLine2(tle_t tle, String line) {
		double[] dbl = new double[1];

		if (CSP_util.strToDouble(dbl, line.substring(8, 16)) == CSP_define.RET_OK) {
			tle.Incl = dbl[0];
			tle.checkBit |= CSP_define.CSP_TLE_CHECK_BIT_INCL;
		}
		if (CSP_util.strToDouble(dbl, line.substring(17, 25)) == CSP_define.RET_OK) {
			tle.RAAN = dbl[0];
			tle.checkBit |= CSP_define.CSP_TLE_CHECK_BIT_RAAN;
		}
		if (CSP_util.strToDouble(dbl, "0." + line.substring(26, 33).trim()) == CSP_define.RET_OK) {
			tle.Ecce = dbl[0];
			tle.checkBit |= CSP_define.CSP_TLE_CHECK_BIT_ECCE;
		}
		if (CSP_util.strToDouble(dbl, line.substring(34, 42)) == CSP_define.RET_OK) {
			tle.ARGP = dbl[0];
			tle.checkBit |= CSP_define.CSP_TLE_CHECK_BIT_ARGP;
		}
		if (CSP_util.strToDouble(dbl, line.substring(43, 51)) == CSP_define.RET_OK) {
			tle.MA = dbl[0];
			tle.checkBit |= CSP_define.CSP_TLE_CHECK_BIT_MA;
		}
		if (CSP_util.strToDouble(dbl, line.substring(52, 63)) == CSP_define.RET_OK) {
			tle.MM = dbl[0];
			tle.checkBit |= CSP_define.CSP_TLE_CHECK_BIT_MM;
		}
	}

	/**
	 * Gives the TLE the PRN of the listed satellite with its NORAD number, and stores it as the
	 * next entry once every field is set; the table holds SAT_MST_MAX entries.
	 */
	public static void satMstCheckTle(loadTleInfo_t tleInfo, loadSatInfo_t satInfo, tle_t tle) {
		for (int i = 0; i <= satInfo.lastIndex; i++) {
			if (satInfo.sats[i].noradno == tle.SatNum) {
				tle.prn = satInfo.sats[i].id;
				tle.checkBit |= CSP_define.CSP_TLE_CHECK_BIT_PRN;
				break;
			}
		}
		if (((tle.checkBit & CSP_define.CSP_TLE_CHECK_BIT_ALL) == CSP_define.CSP_TLE_CHECK_BIT_ALL)
				&& (tleInfo.lastIndex + 1 < CSP_define.SAT_MST_MAX)) {
			tleInfo.lastIndex++;
			tleInfo.tles[tleInfo.lastIndex] = tle;
		}
	}
}
