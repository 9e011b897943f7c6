package jp.lanrania.gnssview.android.CalcSatPosition;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.Calendar;

/**
 * Entry points of the satellite position calculation. getAlmanacFile and getTleFile load the orbit
 * data and keep it; calc works on the kept data only, so it may run on the UI thread.
 */
public class CSP_main {

	private static final String TAG = "CSP_main";

	/** GPS time 0, 1980-01-06 00:00:00 UTC, in seconds since 1970 */
	private static final long GPS_EPOCH_SEC = 315964800L;

	/** Julian date of 1970-01-01 00:00:00 UTC */
	private static final double JD_UNIX_EPOCH = 2440587.5;

	private static volatile loadAlmanacInfo_t almInfo = new loadAlmanacInfo_t();
	private static volatile loadTleInfo_t tleInfo = new loadTleInfo_t();
	private static volatile loadSatInfo_t satInfo = new loadSatInfo_t();

	/**
	 * Loads the almanac for the days before observTm from the server; when that fails, the bundled
	 * almanac is kept instead and the server's error is returned.
	 */
	public static int getAlmanacFile(Calendar observTm, Activity activity) {
		loadAlmanacInfo_t info = new loadAlmanacInfo_t();
		info.observTm = observTm;
		int iRet = CSP_loadAlmanac.loadAlmanac(info, activity);
		if (CSP_error.IS_ERR(iRet)) {
			info.clearData();
			info.almanacFileDir = "";
			info.almanacFileName = CSP_define.ALMANAC_FILE_DEFAULT;
			try (BufferedReader reader = new BufferedReader(new InputStreamReader(
					activity.getAssets().open(CSP_define.ALMANAC_FILE_DEFAULT), "UTF-8"))) {
				String line;
				while ((line = reader.readLine()) != null) {
					CSP_loadAlmanac.readAlmLine(line, info);
				}
				// "qg" + four-digit year + day of year
				CSP_loadAlmanac.setRollOverCnt(info, Integer.parseInt(CSP_define.ALMANAC_FILE_DEFAULT.substring(2, 6)));
			} catch (IOException e) {
				Log.d(TAG, "default almanac: " + e);
				info.clearData();
			}
		}
		almInfo = info;
		return iRet;
	}

	/**
	 * Loads the four TLE files from their sources when the network is connected; when any of them
	 * fails, the bundled files are kept instead and E_CSP_ERR_FILE_TLE is returned.
	 */
	public static int getTleFile(Calendar observTm, Activity activity) {
		loadSatInfo_t sats = new loadSatInfo_t();
		CSP_loadSat.loadSat(sats);
		loadTleInfo_t tles = new loadTleInfo_t();
		tles.observTm = observTm;

		int iRet = CSP_error.E_CSP_ERR_FILE_TLE;
		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();
		if (ni != null && ni.isConnected()) {
			String[] urls = new String[CSP_define.TLE_FILE_ID_MAX];
			urls[CSP_define.TLE_FILE_ID_GLONASS] = CSP_define.GLONASS_TLE_FILE_URL;
			urls[CSP_define.TLE_FILE_ID_GALILEO] = CSP_define.GALILEO_TLE_FILE_URL;
			urls[CSP_define.TLE_FILE_ID_BEIDOU] = CSP_define.BEIDOU_TLE_FILE_URL;
			urls[CSP_define.TLE_FILE_ID_SBAS] = CSP_define.SBAS_TLE_FILE_URL;
			try {
				for (String url : urls) {
					tles.tleFileName = url;
					try (BufferedReader reader = new BufferedReader(new InputStreamReader(new URL(url).openStream(), "UTF-8"))) {
						tles.readTleData(reader, sats);
					}
				}
				iRet = CSP_error.E_CSP_ERR_OK;
			} catch (IOException e) {
				Log.d(TAG, "TLE download failed: " + tles.tleFileName + " " + e);
			}
		}
		if (CSP_error.IS_ERR(iRet)) {
			tles.loadDefaultData(activity, sats);
		}
		satInfo = sats;
		tleInfo = tles;
		return iRet;
	}

	/**
	 * Positions, seen from the observer of args at args.observTm, of every listed satellite that
	 * has an almanac entry or a TLE. Those at or above the elevation mask go into output[0].
	 */
	public static int calc(CSP_Arguments_t args, CSP_output_t out, ContextWrapper context) {
		int iRet = checkArguments(args);
		if (CSP_error.IS_ERR(iRet)) {
			return iRet;
		}
		loadAlmanacInfo_t alm = almInfo;
		loadTleInfo_t tle = tleInfo;
		loadSatInfo_t sats = satInfo;

		double lat = toRad(dmsToDeg(args.lat) * ((args.lat.type == CSP_Arguments_t.TYPE_SOUTH_LATITUDE) ? -1 : 1));
		double lon = toRad(dmsToDeg(args.lon) * ((args.lon.type == CSP_Arguments_t.TYPE_WEST_LONGITUDE) ? -1 : 1));
		CSP_Postion3D_t obs = geodeticToEcef(lat, lon, args.height);
		long utcSec = CSP_util.mktimeUTC(args.observTm);

		CSP_oneTimeOutputData_t one = out.output[0];
		one.satDatCnt = 0;
		for (int i = 0; i <= sats.lastIndex; i++) {
			String prn = sats.sats[i].id;
			CSP_satOutputData_t data = new CSP_satOutputData_t();
			almanac_t a = findAlmanac(alm, prn);
			tle_t t = (a == null) ? findTle(tle, prn) : null;
			if (a != null) {
				almanacPosition(a, utcSec - GPS_EPOCH_SEC, data.rawPos);
				data.health_ALM = healthBit(a, CSP_define.CSP_1BIT_HEALTH_BIT1);
				data.health_L1C_A = healthBit(a, CSP_define.CSP_5BIT_HEALTH_BIT1_L1C_A);
				data.health_L2C = healthBit(a, CSP_define.CSP_5BIT_HEALTH_BIT2_L2C);
				data.health_L5 = healthBit(a, CSP_define.CSP_5BIT_HEALTH_BIT3_L5);
				data.health_L1C = healthBit(a, CSP_define.CSP_5BIT_HEALTH_BIT4_L1C);
				data.health_LEX = healthBit(a, CSP_define.CSP_5BIT_HEALTH_BIT5_LEX);
			} else if (t != null) {
				tlePosition(t, utcSec, data.rawPos);
			} else {
				continue;
			}
			lookAngles(obs, lat, lon, data);
			if (data.elv < args.elevationMask) {
				continue;
			}
			data.prn = prn;
			data.fileExist = CSP_define.FLAG_ON;
			double r = (90.0 - data.elv) / 90.0;
			data.elvLinearPos.x = args.drawLeft + args.drawWidth / 2.0 + (args.drawWidth / 2.0) * r * Math.sin(toRad(data.az));
			data.elvLinearPos.y = args.drawTop + args.drawHeight / 2.0 - (args.drawHeight / 2.0) * r * Math.cos(toRad(data.az));
			one.satDataList[one.satDatCnt++] = data;
		}
		return CSP_error.E_CSP_ERR_OK;
	}

	/**
	 * Turns in about x by -a1, then about y by -a2, then about z by -a3 (degrees; x east, y north,
	 * z up), so (0,0,1) lands at zenith angle a1 and azimuth a3. in is left alone.
	 */
	public static void rotatePostion(CSP_Postion3D_t in, double a1, double a2, double a3, CSP_Postion3D_t out) {
		double c1 = Math.cos(toRad(a1)), s1 = Math.sin(toRad(a1));
		double c2 = Math.cos(toRad(a2)), s2 = Math.sin(toRad(a2));
		double c3 = Math.cos(toRad(a3)), s3 = Math.sin(toRad(a3));
		double x1 = in.x;
		double y1 = in.y * c1 + in.z * s1;
		double z1 = -in.y * s1 + in.z * c1;
		double x2 = x1 * c2 - z1 * s2;
		double z2 = x1 * s2 + z1 * c2;
		out.x = x2 * c3 + y1 * s3;
		out.y = -x2 * s3 + y1 * c3;
		out.z = z2;
	}

	/**
	 * rotatePostion applied to the four corners.
	 */
	public static void rotateSquare(CSP_Square3D_t in, double a1, double a2, double a3, CSP_Square3D_t out) {
		rotatePostion(in.leftTop, a1, a2, a3, out.leftTop);
		rotatePostion(in.leftBottom, a1, a2, a3, out.leftBottom);
		rotatePostion(in.rightTop, a1, a2, a3, out.rightTop);
		rotatePostion(in.rightBottom, a1, a2, a3, out.rightBottom);
	}

	private static int checkArguments(CSP_Arguments_t args) {
		int iRet = checkAngle(args.lat, CSP_Arguments_t.TYPE_NORTH_LATITUDE, CSP_Arguments_t.TYPE_SOUTH_LATITUDE,
				CSP_define.CML_ARG_LAT_DEG_MAX, CSP_define.CML_ARG_LAT_DEG_MIN, CSP_error.E_CSP_ERR_CML_ARG_LAT_DIV,
				CSP_error.E_CSP_ERR_CML_ARG_LAT_DEG, CSP_error.E_CSP_ERR_CML_ARG_LAT_MIN, CSP_error.E_CSP_ERR_CML_ARG_LAT_SEC);
		if (iRet == CSP_error.E_CSP_ERR_OK) {
			iRet = checkAngle(args.lon, CSP_Arguments_t.TYPE_EAST_LONGITUDE, CSP_Arguments_t.TYPE_WEST_LONGITUDE,
					CSP_define.CML_ARG_LON_DEG_MAX, CSP_define.CML_ARG_LON_DEG_MIN, CSP_error.E_CSP_ERR_CML_ARG_LON_DIV,
					CSP_error.E_CSP_ERR_CML_ARG_LON_DEG, CSP_error.E_CSP_ERR_CML_ARG_LON_MIN, CSP_error.E_CSP_ERR_CML_ARG_LON_SEC);
		}
		if (iRet != CSP_error.E_CSP_ERR_OK) {
			return iRet;
		}
		if (args.height > CSP_define.CML_ARG_HI_MAX || args.height < CSP_define.CML_ARG_HI_MIN) {
			return CSP_error.E_CSP_ERR_CML_ARG_HI;
		}
		if (CSP_util.isErrorNumMaxMin(args.elevationMask, CSP_define.CML_ARG_ELMASK_MAX, CSP_define.CML_ARG_ELMASK_MIN)) {
			return CSP_error.E_CSP_ERR_CML_ARG_ELMASK;
		}
		if (args.observTm == null) {
			return CSP_error.E_CSP_ERR_CML_ARG_DATETIME;
		}
		return CSP_error.E_CSP_ERR_OK;
	}

	/**
	 * The hemisphere must be one of the two types; degrees, minutes and seconds within bounds.
	 */
	private static int checkAngle(angleArgDMS_t angle, int type1, int type2, int degMax, int degMin,
			int errDiv, int errDeg, int errMin, int errSec) {
		if (angle.type != type1 && angle.type != type2) {
			return errDiv;
		}
		if (CSP_util.isErrorNumMaxMin(angle.degree, degMax, degMin)) {
			return errDeg;
		}
		if (CSP_util.isErrorNumMaxMin(angle.minute, CSP_define.CML_ARG_LATLON_MIN_MAX, CSP_define.CML_ARG_LATLON_MIN_MIN)) {
			return errMin;
		}
		if (CSP_util.isErrorNumMaxMin(angle.second, CSP_define.CML_ARG_LATLON_SEC_MAX, CSP_define.CML_ARG_LATLON_SEC_MIN)) {
			return errSec;
		}
		return CSP_error.E_CSP_ERR_OK;
	}

	private static almanac_t findAlmanac(loadAlmanacInfo_t alm, String prn) {
		int[] id = new int[1];
		if (prn == null || CSP_util.strToInt(id, prn) != CSP_define.RET_OK) {
			return null;
		}
		for (int i = 0; i <= alm.lastIndex; i++) {
			if (alm.alms[i].ID == id[0]) {
				return alm.alms[i];
			}
		}
		return null;
	}

	private static tle_t findTle(loadTleInfo_t tle, String prn) {
		for (int i = 0; i <= tle.lastIndex; i++) {
			if (tle.tles[i].prn.equals(prn)) {
				return tle.tles[i];
			}
		}
		return null;
	}

	private static int healthBit(almanac_t a, int bit) {
		return ((a.Health & bit) == bit) ? 1 : 0;
	}

	/**
	 * The GPS user algorithm on almanac elements; gpsSec is the time in seconds since GPS time 0.
	 */
	private static void almanacPosition(almanac_t a, long gpsSec, CSP_Postion3D_t pos) {
		double A = a.SQRTA * a.SQRTA;
		double n = Math.sqrt(CSP_define.MU / (A * A * A));
		double toa = (double) (a.GpsWeek + CSP_define.GPS_ROLLOVER_WEEK * a.RollOverCnt) * CSP_define.WEEK_SEC
				+ a.TimeOfApplicability;
		double tk = gpsSec - toa;
		double E = solveKepler(a.MeanAnom + n * tk, a.Eccentricity);
		double nu = Math.atan2(Math.sqrt(1.0 - a.Eccentricity * a.Eccentricity) * Math.sin(E), Math.cos(E) - a.Eccentricity);
		double r = A * (1.0 - a.Eccentricity * Math.cos(E));
		double u = nu + a.ArgumentOfPerigee;
		double omega = a.RightAscenAtWeek + (a.RateOfRightAscen - CSP_define.OMEGADOTE) * tk
				- CSP_define.OMEGADOTE * a.TimeOfApplicability;
		orbitToFrame(r * Math.cos(u), r * Math.sin(u), a.OrbitalInclination, omega, pos);
	}

	/**
	 * Two-body orbit from the TLE's mean elements at its epoch, turned from the inertial frame to
	 * the earth by Greenwich mean sidereal time.
	 */
	private static void tlePosition(tle_t t, long utcSec, CSP_Postion3D_t pos) {
		double n = t.MM * 2.0 * CSP_define.PI / CSP_define.DAY_SEC;
		double A = Math.cbrt(CSP_define.MU / (n * n));
		double dt = (utcSec - t.Epoch.time) - t.Epoch.fraction;
		double E = solveKepler(toRad(t.MA) + n * dt, t.Ecce);
		double nu = Math.atan2(Math.sqrt(1.0 - t.Ecce * t.Ecce) * Math.sin(E), Math.cos(E) - t.Ecce);
		double r = A * (1.0 - t.Ecce * Math.cos(E));
		double u = nu + toRad(t.ARGP);
		double days = utcSec / (double) CSP_define.DAY_SEC + JD_UNIX_EPOCH - 2451545.0;
		double gmst = toRad(280.46061837 + 360.98564736629 * days);
		orbitToFrame(r * Math.cos(u), r * Math.sin(u), toRad(t.Incl), toRad(t.RAAN) - gmst, pos);
	}

	/**
	 * Orbit plane coordinates to a frame whose x axis lies at angle -omega from the ascending node.
	 */
	private static void orbitToFrame(double xp, double yp, double incl, double omega, CSP_Postion3D_t pos) {
		pos.x = xp * Math.cos(omega) - yp * Math.cos(incl) * Math.sin(omega);
		pos.y = xp * Math.sin(omega) + yp * Math.cos(incl) * Math.cos(omega);
		pos.z = yp * Math.sin(incl);
	}

	/**
	 * Kepler's equation E - e sin E = M by Newton's method.
	 */
	private static double solveKepler(double M, double e) {
		double E = M;
		for (int i = 0; i < CSP_define.NEWTON_CNT; i++) {
			double d = (E - e * Math.sin(E) - M) / (1.0 - e * Math.cos(E));
			E -= d;
			if (Math.abs(d) < CSP_define.NEWTON_EPS) {
				break;
			}
		}
		return E;
	}

	private static CSP_Postion3D_t geodeticToEcef(double lat, double lon, double height) {
		double f = 1.0 / CSP_define.ONE_F;
		double e2 = f * (2.0 - f);
		double N = CSP_define.A / Math.sqrt(1.0 - e2 * Math.sin(lat) * Math.sin(lat));
		CSP_Postion3D_t p = new CSP_Postion3D_t();
		p.x = (N + height) * Math.cos(lat) * Math.cos(lon);
		p.y = (N + height) * Math.cos(lat) * Math.sin(lon);
		p.z = (N * (1.0 - e2) + height) * Math.sin(lat);
		return p;
	}

	/**
	 * Elevation and azimuth (degrees, azimuth clockwise from north) of data.rawPos.
	 */
	private static void lookAngles(CSP_Postion3D_t obs, double lat, double lon, CSP_satOutputData_t data) {
		double dx = data.rawPos.x - obs.x;
		double dy = data.rawPos.y - obs.y;
		double dz = data.rawPos.z - obs.z;
		double east = -Math.sin(lon) * dx + Math.cos(lon) * dy;
		double north = -Math.sin(lat) * Math.cos(lon) * dx - Math.sin(lat) * Math.sin(lon) * dy + Math.cos(lat) * dz;
		double up = Math.cos(lat) * Math.cos(lon) * dx + Math.cos(lat) * Math.sin(lon) * dy + Math.sin(lat) * dz;
		data.elv = toDeg(Math.atan2(up, Math.sqrt(east * east + north * north)));
		double az = toDeg(Math.atan2(east, north));
		data.az = (az < 0) ? az + 360.0 : az;
	}

	private static double dmsToDeg(angleArgDMS_t a) {
		return a.degree + a.minute / 60.0 + a.second / 3600.0;
	}

	private static double toRad(double deg) {
		return deg * CSP_define.PI / 180.0;
	}

	private static double toDeg(double rad) {
		return rad * 180.0 / CSP_define.PI;
	}
}
