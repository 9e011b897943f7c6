/*
 * Fills a loadSatInfo_t with satellite ids and NORAD numbers taken from the satellite code map
 * held by DataSupport rather than from a file. loadSat resets the table with clearSat and then
 * appends one entry per map entry, and printSat writes entries to the debug log.
 */
package jp.lanrania.gnssview.android.CalcSatPosition;

import android.util.Log;

import java.util.Map;

import jp.lanrania.gnssview.android.common.DataSupport;

public class CSP_loadSat {

	private static final String TAG = "CSP_loadSat";
	private static final boolean D = false;

	public static int loadSat(loadSatInfo_t strSatInfo) {

		// the satellites come from the DataSupport class, not from a file
		strSatInfo.satFileDir  = "";
		strSatInfo.satFileName = "";

		int iRet = 0;
		do {
			clearSat(strSatInfo);

			// Entries are added in the map's own iteration order.
			Map<String, DataSupport.SatelliteCodeInfo> mapSatelCode = DataSupport.get().getSatelliteCodeMap();

			//-- get satellite id and norad no -----------------------------------------------------------------------------------------------
			for (String satNo: mapSatelCode.keySet()) {
				DataSupport.SatelliteCodeInfo info = mapSatelCode.get(satNo);
				// lastIndex is advanced before the write, so the first entry lands at index 0; the
				// loop stops once the entry at index SAT_MST_MAX has been written.
				strSatInfo.lastIndex++;
				strSatInfo.sats[strSatInfo.lastIndex].id = info.getPrnNumber();
				strSatInfo.sats[strSatInfo.lastIndex].noradno = info.getSatelliteNo();

				if (strSatInfo.lastIndex >= CSP_define.SAT_MST_MAX) {
					break;
				}
			}

			if (CSP_error.IS_ERR(iRet)) {
				if (D) {
					String temp = String.format("[loadSat] getSat Error.");
					Log.d("CSP_loadSat", temp);
				}
				clearSat(strSatInfo);
				break;
			}

			if (D) {
				String temp = String.format("[loadSat] sat cnt = [%d]", strSatInfo.lastIndex + 1);
				Log.d("CSP_loadSat", temp);

				for (int i = 0; i <= strSatInfo.lastIndex; i++) {
					printSat(strSatInfo.sats[i]);
				}
			}
		} while(false);

		return iRet;
	}

	static void clearSat(loadSatInfo_t strSatInfo) {
		// Fresh satMst_t objects replace all 150 slots, and lastIndex returns to -1, the value for
		// no satellites.
		for (int i = 0; i < 150; i++) {
			strSatInfo.sats[i] = new satMst_t();
		}
		strSatInfo.lastIndex = -1;
	}

	static void printSat(satMst_t str) {
		String temp;
		temp = "-<SAT>----------------------------------";
		if (D) Log.d("CSP_loadSat", temp);

		temp = String.format("id                 :%s", str.id);
		if (D) Log.d("CSP_loadSat", temp);

		temp = String.format("noradno            :%d", str.noradno);
		if (D) Log.d("CSP_loadSat", temp);

		temp = "----------------------------------------";
		if (D) Log.d("CSP_loadSat", temp);
	}
}
