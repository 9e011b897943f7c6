/*
 * Fetches a GPS almanac text file over HTTP and parses it into the alms records of a
 * loadAlmanacInfo_t. loadAlmanac picks a date, builds the file name for it and calls getAlmanac,
 * which streams the file line by line into readAlmLine; readAlmLine sets one field and one check
 * bit per line in the current record. isIncorrectAlmanac then rejects a result with no records, a
 * missing check bit or a bad week, and on rejection loadAlmanac steps back one more day and tries
 * again. An accepted result gets its week rollover count from setRollOverCnt.
 */
package jp.lanrania.gnssview.android.CalcSatPosition;

import android.content.Context;
import android.content.ContextWrapper;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Calendar;
import java.util.TimeZone;

import jp.lanrania.gnssview.android.CalcSatPosition.CSP_define.almState_e;

public class CSP_loadAlmanac {

	private static final String TAG = "CSP_loadAlmanac";
	/**
	 * Gates the debug logging in the methods here; when false the Log.d calls are skipped.
	 */
	private static final boolean D = true;

	/**
	 * Returns 0 on success, with strAlmInfo holding the parsed records, or the error code of the
	 * last failed try, with strAlmInfo cleared.
	 */
	public static int loadAlmanac(loadAlmanacInfo_t strAlmInfo, ContextWrapper mContext) {

		Calendar utcNowtime = Calendar.getInstance(TimeZone.getTimeZone("UTC"));

		long tval = CSP_util.mktimeUTC(strAlmInfo.observTm);
		Boolean isToday = false;
		long nowval = CSP_util.mktimeUTC(utcNowtime);
//		a time later than the current time is limited to the current time
		if (tval > nowval) {
			tval = nowval;
			isToday = true;
		} else {
			// The same UTC year and day of year means the observation falls on today even though
			// it is not in the future.
			if ((utcNowtime.get(Calendar.YEAR)        == strAlmInfo.observTm.get(Calendar.YEAR))
					&& (utcNowtime.get(Calendar.DAY_OF_YEAR) == strAlmInfo.observTm.get(Calendar.DAY_OF_YEAR))) {
				isToday = true;
			}
		}

		int         iRet        = 0;
		// The do/while(false) runs once and only gives the failure path a break target.
		do {
			int nRetryCnt = CSP_define.INIT_RETRYMAX_DEFAULT;
			// every try goes back one more day
			for(int nTryCnt = 1; nTryCnt <= nRetryCnt ; nTryCnt++) {

				// Clearing before each try keeps records from a rejected file out of the next try.
				clearAlmanac(strAlmInfo);
				// The day is subtracted before the first try, so the first file requested is for
				// the day before the (clamped) observation date: with observation day-of-year 100
				// and a retry maximum of 3, the files are for days 99, 98 and 97. Calendar handles
				// the year boundary, so stepping back from day 1 gives the last day of the
				// previous year.
				tval -= CSP_define.DAY_SEC; // one day before
				Calendar targetDate = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
				//表示対象日をCalendarクラスに変換
				targetDate.setTimeInMillis(tval * 1000L);
				//サーバから取得するファイル名を作る
				strAlmInfo.almanacFileName = String.format(CSP_define.ALMANAC_FILE_FORMAT,
						targetDate.get(Calendar.YEAR),
						targetDate.get(Calendar.DAY_OF_YEAR));

				// The URL is directory and file name joined as they stand, with no separator
				// inserted, so any separator has to be inside one of the two constants.
				strAlmInfo.almanacFileDir = CSP_define.ALMANAC_FILE_DIR;

//				calling the method getAlmanac(), which will connect to the internet and log alamanac_file information in strAlmInfo
				iRet = getAlmanac(strAlmInfo, mContext, isToday);
				if(CSP_error.IS_ERR(iRet)) {
					// ERROR OK
					if (D) Log.d("loadAlmanac", String.format("getAlmanac Error. file=[%1$s/%2$s] (%3$dtimes/%4$d)",
							strAlmInfo.almanacFileDir,
							strAlmInfo.almanacFileName,
							nTryCnt+1,
							nRetryCnt));
				} else {
					// A download that succeeded can still be rejected here, for example a file
					// with no records or a record missing a field; the data error code then makes
					// the loop try the previous day.
					if(false == isIncorrectAlmanac(strAlmInfo)){
						// 正常なデータ
						setRollOverCnt(strAlmInfo, targetDate.get(Calendar.YEAR));
						break; // Retry OFF
					} else {
						// INCORRECT DATA
						if (D) Log.d("loadAlmanac", String.format("incorrect data. file=[%1$s/%2$s] ",
								strAlmInfo.almanacFileDir,
								strAlmInfo.almanacFileName,
								nTryCnt+1,
								nRetryCnt));
						iRet = CSP_error.E_CSP_ERR_FILE_DATA;
					}
				}
			}

			// Reached with an error only when every try failed; the records are cleared so a
			// rejected almanac is not left in strAlmInfo.
			if(CSP_error.IS_ERR(iRet)) {
				// ERROR OK
				if (D) Log.d("loadAlmanac", "getAlmanac Error. (Retry failure)");
				clearAlmanac(strAlmInfo);
				break;
			}
		} while(false);

		return iRet;
	}

	private static void clearAlmanac(loadAlmanacInfo_t strAlmInfo) {
		strAlmInfo.clearData();
	}


	/**
	 * Returns true when there are no records, or when any record from 0 to lastIndex lacks a check
	 * bit or has a week that CSP_util.isErrorNumMaxMin flags against GPS_WEEK_MAX and
	 * GPS_WEEK_MIN; the scan stops at the first bad record.
	 */
	private static Boolean isIncorrectAlmanac(loadAlmanacInfo_t strAlmInfo){

		Boolean bIncorrectData     = false;

		if(strAlmInfo.lastIndex < 0) {
			if (D) Log.d("isIncorrectAlmanac", "Error. sat count 0");
			bIncorrectData = true;
		}else{
			int iAlmIdx = 0;
			for(iAlmIdx = 0; iAlmIdx <= strAlmInfo.lastIndex; iAlmIdx++) {

				// Each field line that readAlmLine parses ORs in its own bit, so a record passes
				// only if its bits cover every bit of CSP_ALM_CHECK_BIT_ALL. One unparsable number
				// leaves its bit clear and fails the whole almanac.
				if((strAlmInfo.alms[iAlmIdx].checkBit & CSP_define.CSP_ALM_CHECK_BIT_ALL) != CSP_define.CSP_ALM_CHECK_BIT_ALL){
					// 伝送に誤りあり
					if (D) Log.d("isIncorrectAlmanac", String.format("Error. (checkbit=[0x%1$08X])",
							strAlmInfo.alms[iAlmIdx].checkBit));

					bIncorrectData = true;
					break;
				}

				if(CSP_util.isErrorNumMaxMin(strAlmInfo.alms[iAlmIdx].GpsWeek, CSP_define.GPS_WEEK_MAX, CSP_define.GPS_WEEK_MIN)) {
					// GPS Week 指定間違い
					if (D) Log.d("isIncorrectAlmanac", String.format("GPS Week Error. week=[%1$d]",
							strAlmInfo.alms[iAlmIdx].GpsWeek));
					bIncorrectData = true;
					break;
				}
			}

			if (bIncorrectData) {
				// After the break iAlmIdx still indexes the bad record, so iAlmIdx+1 is its
				// 1-based position.
				if (D) Log.d("isIncorrectAlmanac", String.format("Error. (alm cnt=[%1$d] (1~n))]", iAlmIdx+1));
			}
		}

		return bIncorrectData;
	}

	// GPS week rollover count from the year of the almanac
	public static void setRollOverCnt(loadAlmanacInfo_t strAlmInfo, int t_year){
		int iAlmIdx = 0;
		for(iAlmIdx = 0; iAlmIdx <= strAlmInfo.lastIndex; iAlmIdx++) {
			// Years before GPS_WEEK_2ND_ROLLOVER_YEAR get 1 and years after it get 2. Within that
			// year the week decides: a record with GpsWeek 1000 gets 1 and one with GpsWeek 30
			// gets 2, the split being at 512.
			if( t_year < CSP_define.GPS_WEEK_2ND_ROLLOVER_YEAR){
				strAlmInfo.alms[iAlmIdx].RollOverCnt = 1;
			} else if(t_year > CSP_define.GPS_WEEK_2ND_ROLLOVER_YEAR){
				strAlmInfo.alms[iAlmIdx].RollOverCnt = 2;
			} else {
				if( strAlmInfo.alms[iAlmIdx].GpsWeek > 512) {
					strAlmInfo.alms[iAlmIdx].RollOverCnt = 1;
				} else {
					strAlmInfo.alms[iAlmIdx].RollOverCnt = 2;
				}
			}
		}
	}

	/**
	 * Returns 0 when lines were read, and also when a network exists but is not connected, in
	 * which case nothing is read. Returns E_CSP_ERR_FILE_DATA when there is no active network,
	 * when the first read gives no line, or when any exception is thrown.
	 */
	private static int getAlmanac(loadAlmanacInfo_t strAlmInfo, ContextWrapper mContext, Boolean isToday){

		// stays an error unless the almanac was read
		int iRet = CSP_error.E_CSP_ERR_FILE_DATA;
		int iConnRet = 0;
		String httpString = new String(strAlmInfo.almanacFileDir + strAlmInfo.almanacFileName);

		InputStreamReader  isr    = null;
		BufferedReader     bReder = null;

//		storing the text file lines
		String readline = null;
//		indicates the number of lines
		int lineCnt      = 0;


		try {
			final ConnectivityManager mCMgr = (ConnectivityManager)mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo mNetworkInfo        = mCMgr.getActiveNetworkInfo();
			// getActiveNetworkInfo gives null when there is no active network; this is the only
			// branch that sets iConnRet to the error.
			if(mNetworkInfo == null){
				iConnRet = CSP_error.E_CSP_ERR_FILE_DATA;
			}else {
				if (mNetworkInfo.isConnected()) {
//					this part represent the connection to the internet in order to retrieve and store the data
					URL urlString = new URL(httpString);
					isr = new InputStreamReader(urlString.openStream());

					bReder = new BufferedReader(isr);
				}
				iConnRet = 0;
			}
			if (bReder != null) {
//				an empty response means the file could not be opened
				readline = bReder.readLine();
				if (readline == null) {
					if (D) Log.d(TAG, String.format("[getAlmanac] Cannot open file [%s]", httpString));
				} else {
					while (readline != null) {
						readline.replace('\r', '\0');

						lineCnt++;
						if (D)
							Log.d(TAG, String.format("[getAlmanac] lineCnt=[%d] readline=[%s] lineLen=[%d]", lineCnt, readline, readline.length()));

//						readAlmLine interprets strings to extract values
						readAlmLine(readline, strAlmInfo);

						readline = bReder.readLine();
					}
					// Success is assigned only after the whole file is read, so an exception from
					// readLine or readAlmLine partway through skips it and the error code is
					// returned, while the records parsed so far stay in strAlmInfo until
					// loadAlmanac clears them.
					iRet = iConnRet;
				}
			} else {
				iRet = iConnRet;
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}  catch (Exception e) {
			e.getStackTrace();
		} finally {
			// Closing the reader also closes the stream that openStream returned.
			if (isr != null) {
				try {
					isr.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return iRet;
	}

	/**
	 * Handles one line of the almanac. A line starting with ALM_ALMANAC opens the next record by
	 * advancing lastIndex; a line starting with a field prefix stores the number after its first
	 * ':' into the current record and sets that field's check bit. Prefixes are tested in order
	 * and the first match wins, and lines matching none are ignored. Field lines must come after a
	 * header line because they index alms[lastIndex]. A number that fails to parse leaves both the
	 * field and its bit unset. The return value is 0 in every case.
	 */
	public static int readAlmLine(String line, loadAlmanacInfo_t strAlmInfo) {

		int   iRet  = 0;
		int[]    itg = new int[1];
		double[] dbl = new double[1];
		almState_t strState = new almState_t();

		strState.state = almState_e.ST_ALM_NONE;
		if(line.startsWith(CSP_define.ALM_ALMANAC)) {
			strAlmInfo.lastIndex++;
		} else if(line.startsWith(CSP_define.ALM_ID)) {
			strState.state = almState_e.ST_ALM_ID;
		} else if(line.startsWith(CSP_define.ALM_HEALTH)) {
			strState.state = almState_e.ST_ALM_HEALTH;
		} else if(line.startsWith(CSP_define.ALM_ECCENTRICITY)) {
			strState.state = almState_e.ST_ALM_ECCENTRICITY;
		} else if(line.startsWith(CSP_define.ALM_TIME_OF_APPLICABILITY)) {
			strState.state = almState_e.ST_ALM_TIME_OF_APPLICABILITY;
		} else if(line.startsWith(CSP_define.ALM_ORBITAL_INCLINATION)) {
			strState.state = almState_e.ST_ALM_ORBITAL_INCLINATION;
		} else if(line.startsWith(CSP_define.ALM_RATE_OF_RIGHTASCEN)) {
			strState.state = almState_e.ST_ALM_RATE_OF_RIGHTASCEN;
		} else if(line.startsWith(CSP_define.ALM_SQRTA)) {
			strState.state = almState_e.ST_ALM_SQRTA;
		} else if(line.startsWith(CSP_define.ALM_RIGHT_ASCEN_AT_WEEK)) {
			strState.state = almState_e.ST_ALM_RIGHT_ASCEN_AT_WEEK;
		} else if(line.startsWith(CSP_define.ALM_ARGUMENT_OF_PERIGEE)) {
			strState.state = almState_e.ST_ALM_ARGUMENT_OF_PERIGEE;
		} else if(line.startsWith(CSP_define.ALM_MEAN_ANOM)) {
			strState.state = almState_e.ST_ALM_MEAN_ANOM;
		} else if(line.startsWith(CSP_define.ALM_AF0)) {
			strState.state = almState_e.ST_ALM_AF0;
		} else if(line.startsWith(CSP_define.ALM_AF1)) {
			strState.state = almState_e.ST_ALM_AF1;
		} else if(line.startsWith(CSP_define.ALM_WEEK)) {
			strState.state = almState_e.ST_ALM_WEEK;
		}

		// Without a ':' indexOf gives -1 and the whole trimmed line is used; a line "X:  12 "
		// yields "12".
		String val = line.substring(line.indexOf(':') + 1).trim();
		if(strState.state == almState_e.ST_ALM_ID) {
			iRet = CSP_util.strToInt(itg, val);
			if(iRet != 0) {
				if (D) Log.d("isIncorrectInitData", "ID is not Number");
			} else {
				strAlmInfo.alms[strAlmInfo.lastIndex].ID = itg[0];
				// The OR keeps bits from earlier lines of the same record; a repeated field line
				// overwrites the value and sets the same bit again.
				strAlmInfo.alms[strAlmInfo.lastIndex].checkBit |= CSP_define.CSP_ALM_CHECK_BIT_ID;
			}
		} else if(strState.state == almState_e.ST_ALM_HEALTH) {
			iRet = CSP_util.strToInt(itg, val);
			if(iRet != 0) {
				if (D) Log.d("isIncorrectInitData", "Health is not Number");
			} else {
				strAlmInfo.alms[strAlmInfo.lastIndex].Health = itg[0];
				strAlmInfo.alms[strAlmInfo.lastIndex].checkBit |= CSP_define.CSP_ALM_CHECK_BIT_HEALTH;
			}
		} else if(strState.state == almState_e.ST_ALM_ECCENTRICITY) {
			iRet = CSP_util.strToDouble(dbl, val);
			if(iRet != 0) {
				if (D) Log.d("isIncorrectInitData", "Eccentricity is not Number");
			} else {
				strAlmInfo.alms[strAlmInfo.lastIndex].Eccentricity = dbl[0];
				strAlmInfo.alms[strAlmInfo.lastIndex].checkBit |= CSP_define.CSP_ALM_CHECK_BIT_ECCENTRICITY;
			}
		} else if(strState.state == almState_e.ST_ALM_TIME_OF_APPLICABILITY) {
			iRet = CSP_util.strToDouble(dbl, val);
			if(iRet != 0) {
				if (D) Log.d("isIncorrectInitData", "TimeOfApplicability is not Number");
			} else {
				strAlmInfo.alms[strAlmInfo.lastIndex].TimeOfApplicability = dbl[0];
				strAlmInfo.alms[strAlmInfo.lastIndex].checkBit |= CSP_define.CSP_ALM_CHECK_BIT_TIME_OF_APPLICABILITY;
			}
		} else if(strState.state == almState_e.ST_ALM_ORBITAL_INCLINATION) {
			iRet = CSP_util.strToDouble(dbl, val);
			if(iRet != 0) {
				if (D) Log.d("isIncorrectInitData", "OrbitalInclination is not Number");
			} else {
				strAlmInfo.alms[strAlmInfo.lastIndex].OrbitalInclination = dbl[0];
				strAlmInfo.alms[strAlmInfo.lastIndex].checkBit |= CSP_define.CSP_ALM_CHECK_BIT_ORBITAL_INCLINATION;
			}
		} else if(strState.state == almState_e.ST_ALM_RATE_OF_RIGHTASCEN) {
			iRet = CSP_util.strToDouble(dbl, val);
			if(iRet != 0) {
				if (D) Log.d("isIncorrectInitData", "RateOfRightAscen is not Number");
			} else {
				strAlmInfo.alms[strAlmInfo.lastIndex].RateOfRightAscen = dbl[0];
				strAlmInfo.alms[strAlmInfo.lastIndex].checkBit |= CSP_define.CSP_ALM_CHECK_BIT_RATE_OF_RIGHTASCEN;
			}
		} else if(strState.state == almState_e.ST_ALM_SQRTA) {
			iRet = CSP_util.strToDouble(dbl, val);
			if(iRet != 0) {
				if (D) Log.d("isIncorrectInitData", "SQRTA is not Number");
			} else {
				strAlmInfo.alms[strAlmInfo.lastIndex].SQRTA = dbl[0];
				strAlmInfo.alms[strAlmInfo.lastIndex].checkBit |= CSP_define.CSP_ALM_CHECK_BIT_SQRTA;
			}
		} else if(strState.state == almState_e.ST_ALM_RIGHT_ASCEN_AT_WEEK) {
			iRet = CSP_util.strToDouble(dbl, val);
			if(iRet != 0) {
				if (D) Log.d("isIncorrectInitData", "RightAscenAtWeek is not Number");
			} else {
				strAlmInfo.alms[strAlmInfo.lastIndex].RightAscenAtWeek = dbl[0];
				strAlmInfo.alms[strAlmInfo.lastIndex].checkBit |= CSP_define.CSP_ALM_CHECK_BIT_RIGHT_ASCEN_AT_WEEK;
			}
		} else if(strState.state == almState_e.ST_ALM_ARGUMENT_OF_PERIGEE) {
			iRet = CSP_util.strToDouble(dbl, val);
			if(iRet != 0) {
				if (D) Log.d("isIncorrectInitData", "ArgumentOfPerigee is not Number");
			} else {
				strAlmInfo.alms[strAlmInfo.lastIndex].ArgumentOfPerigee = dbl[0];
				strAlmInfo.alms[strAlmInfo.lastIndex].checkBit |= CSP_define.CSP_ALM_CHECK_BIT_ARGUMENT_OF_PERIGEE;
			}
		} else if(strState.state == almState_e.ST_ALM_MEAN_ANOM) {
			iRet = CSP_util.strToDouble(dbl, val);
			if(iRet != 0) {
				if (D) Log.d("isIncorrectInitData", "MeanAnom is not Number");
			} else {
				strAlmInfo.alms[strAlmInfo.lastIndex].MeanAnom = dbl[0];
				strAlmInfo.alms[strAlmInfo.lastIndex].checkBit |= CSP_define.CSP_ALM_CHECK_BIT_MEAN_ANOM;
			}
		} else if(strState.state == almState_e.ST_ALM_AF0) {
			iRet = CSP_util.strToDouble(dbl, val);
			if(iRet != 0) {
				if (D) Log.d("isIncorrectInitData", "Af0 is not Number");
			} else {
				strAlmInfo.alms[strAlmInfo.lastIndex].Af0 = dbl[0];
				strAlmInfo.alms[strAlmInfo.lastIndex].checkBit |= CSP_define.CSP_ALM_CHECK_BIT_AF0;
			}
		} else if(strState.state == almState_e.ST_ALM_AF1) {
			iRet = CSP_util.strToDouble(dbl, val);
			if(iRet != 0) {
				if (D) Log.d("isIncorrectInitData", "Af1 is not Number");
			} else {
				strAlmInfo.alms[strAlmInfo.lastIndex].Af1 = dbl[0];
				strAlmInfo.alms[strAlmInfo.lastIndex].checkBit |= CSP_define.CSP_ALM_CHECK_BIT_AF1;
			}
		} else if(strState.state == almState_e.ST_ALM_WEEK) {
			iRet = CSP_util.strToInt(itg, val);
			if(iRet != 0) {
				if (D) Log.d("isIncorrectInitData", "GpsWeek is not Number");
			} else {
				strAlmInfo.alms[strAlmInfo.lastIndex].GpsWeek = itg[0];
				strAlmInfo.alms[strAlmInfo.lastIndex].checkBit |= CSP_define.CSP_ALM_CHECK_BIT_WEEK;
			}
		}

		return 0;
	}
}
