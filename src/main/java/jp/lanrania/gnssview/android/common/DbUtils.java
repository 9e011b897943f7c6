/*
 * Loads lookup tables (time zones, mask angles, satellite types and signals, satellite codes,
 * regions, cities) from a caller-supplied SQLiteDatabase into caller-supplied maps, and reads and
 * writes the one settings row. Each reader formats a SELECT, walks the cursor, builds one
 * DataSupport object per row keyed by its code, and then closes the cursor. The settings reader
 * falls back to constant defaults when the table has no row. The writers issue UPDATE statements
 * with no WHERE clause, so they change nothing until a row exists, which debugInitialize inserts.
 */
package jp.lanrania.gnssview.android.common;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import jp.lanrania.gnssview.android.main.Container;

public class DbUtils {
	/**
	 * Borrowed handle that every query goes through via getDb; it becomes null after close, after
	 * which any read or write fails with a NullPointerException.
	 */
	private SQLiteDatabase m_refDb = null;
	
	public DbUtils(SQLiteDatabase refDb) {
		// Only stores the reference; the database is neither opened nor checked here, so the
		// caller must pass an open one.
		m_refDb = refDb;
	}
	
	public void close() {
		// Drops the reference but does not close the SQLiteDatabase itself, so the caller still
		// owns closing it.
		m_refDb = null;
	}
	
	private SQLiteDatabase getDb() {
		return m_refDb;
	}
	
	/**
	 * Accepts null so that callers can pass the result of rawQuery without checking it first.
	 */
	private void closeCursor(Cursor cursor) {
		if (cursor != null) {
			cursor.close();
		}
	}
	
	//*** Public method *************************************************************
	
	public void debugInitialize() {
		SQLiteDatabase writable = getDb();
		
		// Inserts only when the settings table is empty, so repeated calls never add a second row;
		// columns other than MaskAngle take whatever the table defines for an unspecified column.
		if (!hasRecord(Const.TN_BASE_SETTING, writable)) {
			writable.execSQL(
					String.format(
							"INSERT INTO %s ( MaskAngle ) VALUES ( 1 )",
							Const.TN_BASE_SETTING));
		}
	}
	
	private boolean hasRecord(String tableName, SQLiteDatabase db) {
		String sql;
		Cursor cursor;
		boolean hasRecord = false;
		
		// COUNT(*) always yields exactly one row, so the single moveToNext below reads the count
		// whenever the query succeeds.
		sql = String.format("SELECT COUNT(*) FROM %s", tableName);
		cursor = db.rawQuery(sql, new String []{});
		if (cursor != null) {
			if (cursor.moveToNext()) {
				if (cursor.getInt(0) > 0) {
					hasRecord = true;
				}
			}
		}
		// Runs after the checks, whatever the count was, so the cursor is released on both the
		// true and false paths.
		closeCursor(cursor);
		
		return hasRecord;
	}
	
	private Container.StaticListItemData createSLID(int type, String caption, boolean isCheckable) {
		return new Container.StaticListItemData(type, caption, isCheckable);
	}
	
	/*
	 * utility
	 */
	private String intToString(int value) {
		return Integer.valueOf(value).toString();
	}
	
	private String longToString(long value) {
		return Long.valueOf(value).toString();
	}
	
	private String dateToString(Date value) {
		// Gives epoch milliseconds as decimal text, e.g. a Date at 1500 ms after the epoch becomes
		// "1500".
		return longToString(value.getTime());
	}
	
	private Date doubleToDate(double value) {
		// The cast drops any fractional milliseconds toward zero, e.g. 1500.9 becomes a Date at
		// 1500 ms.
		return new Date((long)value);
	}
	
	private String emptyIfNull(String value) {
		return (value == null) ? "" : value;
	}
	
	private void updateSelection(String masterTableName, Set<Integer> selection, String masterIdColumnName,
			String masterStatusColumnName, int selectedValue, int deselectedValue) {
		SQLiteDatabase db = getDb();
		
		// Clears every row first and then marks only the chosen ids; reversing the two statements
		// would wipe the new selection. Example: selection {3, 5}, selected 1, deselected 0 sets
		// all rows to 0, then rows 3 and 5 to 1.
		db.execSQL(String.format("UPDATE %s SET %s = %d", masterTableName, masterStatusColumnName, deselectedValue));
		
		// With an empty set the second statement is skipped, leaving every row deselected.
		if (selection.size() > 0) {
			String inValueText = createSqlInValueTextFromIntegerSet(selection);
			db.execSQL(String.format("UPDATE %s SET %s = %d WHERE %s IN ( %s )",
					masterTableName, masterStatusColumnName, selectedValue, masterIdColumnName, inValueText));
		}
	}
	
	/**
	 * Joins the ids with ", ", e.g. {3, 5} gives "3, 5"; an empty set gives "". The order follows
	 * set iteration, which an IN list ignores.
	 */
	private String createSqlInValueTextFromIntegerSet(Set<Integer> set) {
		StringBuffer sb = new StringBuffer();
		
		for (Integer value : set) {
			if (sb.length() > 0) {
				sb.append(", ");
			}
			sb.append(value);
		}
		
		return sb.toString();
	}
	
	private Set<Integer> readSelectionFrom(String tableName, String idColumnName, String selectionColumnName, int selectedValue) {
		// Stays empty when no row has the selected status or the cursor is null, so callers always
		// get a set, never null.
		Set<Integer> result = new HashSet<Integer>();
		
		String sql = String.format("SELECT %s FROM %s WHERE %s = %d", idColumnName, tableName, selectionColumnName, selectedValue);
		SQLiteDatabase db = getDb();
		Cursor cursor = db.rawQuery(sql, new String[]{});
		
		if (cursor != null) {
			while (cursor.moveToNext()) {
				int id = cursor.getInt(0);
				result.add(id);
			}
			closeCursor(cursor);
		}
		
		return result;
	}
	
	/*
	 * read
	 */
	public void readTimeZoneAsTimeZoneInfoToMap(Map<Integer, DataSupport.TimeZoneInfo> container) {
		// Reads every TIME_ZONE row; the map is not cleared first, so an existing entry is
		// replaced only when a row has the same code, and other keys stay.
		String idColumnName = Const.FN_CODE;
		String minutesColumnName = "Minute";
		String captionJaColumnName = Const.FN_COMMENT_JA;
		String captionEnColumnName = Const.FN_COMMENT_EN;
		
		String sql = String.format("SELECT %s, %s, %s, %s FROM TIME_ZONE",
				idColumnName, minutesColumnName, captionJaColumnName, captionEnColumnName);
		SQLiteDatabase db = getDb();
		Cursor cursor = db.rawQuery(sql, new String[]{});
		
		if (cursor != null) {
			while (cursor.moveToNext()) {
				// A NULL column comes back from getInt as 0, so a missing offset or code reads as
				// zero, not as an error.
				int id = cursor.getInt(0);
				int minutes = cursor.getInt(1);
				String captionJa = cursor.getString(2);
				String captionEn = cursor.getString(3);
				
				DataSupport.TimeZoneInfo tzi = new DataSupport.TimeZoneInfo(id, minutes, captionJa, captionEn);
				container.put(id, tzi);
			}
			closeCursor(cursor);
		}
	}
	
	public void readMaskAngleAsMaskAngleInfoToMap(Map<Integer, DataSupport.MaskAngleInfo> container) {
		// Only the English caption is read from MASK_ANGLE; the angle is taken as a whole number
		// by getInt.
		String idColumnName = Const.FN_CODE;
		String angleColumnName = "Angle";
		String captionEnColumnName = Const.FN_COMMENT_EN;
		
		String sql = String.format("SELECT %s, %s, %s FROM MASK_ANGLE",
				idColumnName, angleColumnName, captionEnColumnName);
		SQLiteDatabase db = getDb();
		Cursor cursor = db.rawQuery(sql, new String[]{});
		
		if (cursor != null) {
			while (cursor.moveToNext()) {
				int id = cursor.getInt(0);
				int angle = cursor.getInt(1);
				String captionEn = cursor.getString(2);
				
				DataSupport.MaskAngleInfo mai = new DataSupport.MaskAngleInfo(id, angle, captionEn);
				container.put(id, mai);
			}
			closeCursor(cursor);
		}
	}
	
	public void readSatelliteTypeAsSimpleInfoToMap(Map<Integer, DataSupport.SimpleInfo> container) {
		String idColumnName = Const.FN_CODE;
		String captionColumnName = Const.FN_COMMENT_EN;
		
		String sql = String.format("SELECT %s, %s FROM SATELLITE_TYPE",
				idColumnName, captionColumnName);
		SQLiteDatabase db = getDb();
		Cursor cursor = db.rawQuery(sql, new String[]{});
		
		if (cursor != null) {
			while (cursor.moveToNext()) {
				int id = cursor.getInt(0);
				String caption = cursor.getString(1);
				
				// SATELLITE_TYPE supplies one English caption, which is passed for both caption
				// arguments of SimpleInfo.
				DataSupport.SimpleInfo si = new DataSupport.SimpleInfo(id, caption, caption);
				container.put(id, si);
			}
			closeCursor(cursor);
		}
	}
	
	public void readSatelliteSignalAsSimpleInfoToMap(Map<Integer, DataSupport.SimpleInfo> container) {
		String idColumnName = Const.FN_CODE;
		String captionColumnName = Const.FN_COMMENT_EN;
		
		String sql = String.format("SELECT %s, %s FROM SATELLITE_SIGNAL",
				idColumnName, captionColumnName);
		SQLiteDatabase db = getDb();
		Cursor cursor = db.rawQuery(sql, new String[]{});
		
		if (cursor != null) {
			while (cursor.moveToNext()) {
				int id = cursor.getInt(0);
				String caption = cursor.getString(1);
				
				// Same shape as the satellite type reader: the single English caption fills both
				// caption slots.
				DataSupport.SimpleInfo si = new DataSupport.SimpleInfo(id, caption, caption);
				container.put(id, si);
			}
			closeCursor(cursor);
		}
	}
	
	/**
	 * Unlike the other readers, this one keys the map by the PRN text rather than a numeric code;
	 * if two rows share a PRN, the later row read replaces the earlier.
	 */
	public void readSatelliteCodeAsSatelliteInfoToMap(Map<String, DataSupport.SatelliteCodeInfo> container) {
		String prnColumnName = "PRN";
		String typeColumnName = "Type";
		String orbitColumnName = "Orbit";
		String signalColumnName = "Signal";
		String iconNameColumnName = "PRNIconName";
		String satNoColumnName = "SatelliteNo";
		
		String sql = String.format("SELECT %s, %s, %s, %s, %s, %s FROM SATELLITE_CODE",
				prnColumnName, typeColumnName, orbitColumnName, signalColumnName, iconNameColumnName, satNoColumnName);
		SQLiteDatabase db = getDb();
		Cursor cursor = db.rawQuery(sql, new String[]{});
		
		if (cursor != null) {
			while (cursor.moveToNext()) {
				String prn = cursor.getString(0);
				int type = cursor.getInt(1);
				int orbit = cursor.getInt(2);
				int signal = cursor.getInt(3);
				String iconName = cursor.getString(4);
				int satelliteNo = cursor.getInt(5);
				
				DataSupport.SatelliteCodeInfo sci = new DataSupport.SatelliteCodeInfo(prn, type, orbit, signal, iconName, satelliteNo);
				container.put(prn, sci);
			}
			closeCursor(cursor);
		}
	}
	
	/**
	 * Region rows carry separate Japanese and English captions, each passed through unchanged,
	 * possibly null.
	 */
	public void readRegionAsSimpleInfoToMap(Map<Integer, DataSupport.SimpleInfo> container) {
		String idColumnName = Const.FN_CODE;
		String captionJaColumnName = Const.FN_COMMENT_JA;
		String captionEnColumnName = Const.FN_COMMENT_EN;
		
		String sql = String.format("SELECT %s, %s, %s FROM REGION_CODE",
				idColumnName, captionJaColumnName, captionEnColumnName);
		SQLiteDatabase db = getDb();
		Cursor cursor = db.rawQuery(sql, new String[]{});
		
		if (cursor != null) {
			while (cursor.moveToNext()) {
				int id = cursor.getInt(0);
				String captionJa = cursor.getString(1);
				String captionEn = cursor.getString(2);
				
				DataSupport.SimpleInfo si = new DataSupport.SimpleInfo(id, captionJa, captionEn);
				container.put(id, si);
			}
			closeCursor(cursor);
		}
	}
	
	/**
	 * Fills a two-level map: region code, then city code, then CityInfo, so cities can be listed
	 * per region.
	 */
	public void readCityAsCityInfoToMap(Map<Integer, Map<Integer, DataSupport.CityInfo>> container) {
		String idColumnName = Const.FN_CODE;
		String regionColumnName = Const.FN_REGION;
		String timeZoneColumnName = Const.FN_TIME_ZONE;
		String latNSColumnName = Const.FN_LAT_NS;
		String latDegColumnName = Const.FN_LAT_D;
		String latMinColumnName = Const.FN_LAT_M;
		String latSecColumnName = Const.FN_LAT_S;
		String lonEWColumnName = Const.FN_LON_EW;
		String lonDegColumnName = Const.FN_LON_D;
		String lonMinColumnName = Const.FN_LON_M;
		String lonSecColumnName = Const.FN_LON_S;
		String captionJaColumnName = Const.FN_COMMENT_JA;
		String captionEnColumnName = Const.FN_COMMENT_EN;
		
		String sql = String.format("SELECT %s, %s, %s, %s, %s, %s, %s, %s, %s, %s, %s, %s, %s FROM CITY_CODE",
				idColumnName, regionColumnName, timeZoneColumnName, latNSColumnName, latDegColumnName, latMinColumnName, latSecColumnName, lonEWColumnName, lonDegColumnName, lonMinColumnName, lonSecColumnName, captionJaColumnName, captionEnColumnName);
		SQLiteDatabase db = getDb();
		Cursor cursor = db.rawQuery(sql, new String[]{});
		
		if (cursor != null) {
			while (cursor.moveToNext()) {
				int id = cursor.getInt(0);
				int region = cursor.getInt(1);
				int timeZone = cursor.getInt(2);
				// 2 = south, 1 = north
				int latitudeNS = "S".equals(cursor.getString(3)) ? Const.LAT_DIRECTION_SOUTH : Const.LAT_DIRECTION_NORTH;
				int latitudeDeg = cursor.getInt(4);
				int latitudeMin = cursor.getInt(5);
				int latitudeSec = cursor.getInt(6);
				// 2 = west, 1 = east
				int longitudeEW = "W".equals(cursor.getString(7)) ? Const.LON_DIRECTION_WEST : Const.LON_DIRECTION_EAST;
				int longitudeDeg = cursor.getInt(8);
				int longitudeMin = cursor.getInt(9);
				int longitudeSec = cursor.getInt(10);
				String captionJa = cursor.getString(11);
				String captionEn = cursor.getString(12);
				
				DataSupport.CityInfo ci = new DataSupport.CityInfo(id, captionJa, captionEn);
				ci.setRegion(region);
				ci.setTimeZone(timeZone);
				ci.setLatNS(latitudeNS, latitudeDeg, latitudeMin, latitudeSec);
				ci.setLonEW(longitudeEW, longitudeDeg, longitudeMin, longitudeSec);
				// The inner map for a region is created when its first city is met; later cities
				// of the same region reuse it.
				Map<Integer, DataSupport.CityInfo> regionMap = container.get(region);
				if (regionMap == null) {
					regionMap = new HashMap<Integer, DataSupport.CityInfo>();
					container.put(region, regionMap);
				}
				regionMap.put(id, ci);
			}
			closeCursor(cursor);
		}
	}
	
	//*** Public Read ***************************************************************
	
	public void readBaseAndSsSettingToMap(Map<String, Object> container) {
		String regionColumnName = Const.FN_REGION;
		String cityColumnName = Const.FN_CITY;
		String latNSColumnName = Const.FN_LAT_NS;
		String latDegColumnName = Const.FN_LAT_D;
		String latMinColumnName = Const.FN_LAT_M;
		String latSecColumnName = Const.FN_LAT_S;
		String lonEWColumnName = Const.FN_LON_EW;
		String lonDegColumnName = Const.FN_LON_D;
		String lonMinColumnName = Const.FN_LON_M;
		String lonSecColumnName = Const.FN_LON_S;
		String timeZoneColumnName = Const.FN_TIME_ZONE;
		String maskAngleColumnName = Const.FN_MASK_ANGLE;
		String graphColumnName = Const.FN_SATELLITE_TYPE;
		String ssTypeColumnName = Const.FN_SATELLITE_SIGNAL;
		String localDateYColumnName = Const.FN_LT_YEAR;
		String localDateMColumnName = Const.FN_LT_MONTH;
		String localDateDColumnName = Const.FN_LT_DATE;
		String localTimeHColumnName = Const.FN_LT_HOUR;
		String localTimeMColumnName = Const.FN_LT_MINUTE;
		String tableName = Const.TN_BASE_SETTING; 
		
		// Column names double as map keys below, so the two settings writers can look the values
		// up with the same Const names.
		String sql = String.format("SELECT %s, %s, %s, %s, %s, %s, %s, %s, %s, %s, %s, %s, %s, %s, %s, %s, %s, %s, %s FROM %s",
				regionColumnName, cityColumnName, latNSColumnName, latDegColumnName, latMinColumnName, latSecColumnName, lonEWColumnName, lonDegColumnName, lonMinColumnName, lonSecColumnName, timeZoneColumnName, maskAngleColumnName, graphColumnName, ssTypeColumnName, localDateYColumnName, localDateMColumnName, localDateDColumnName, localTimeHColumnName, localTimeMColumnName, tableName);
		SQLiteDatabase db = getDb();
		Cursor cursor = db.rawQuery(sql, new String[]{});

		// Only the first row is used; an empty table or a null cursor selects the default branch
		// instead.
		if (cursor != null && cursor.moveToNext()) {
			container.put(regionColumnName, cursor.getInt(0));
			container.put(cityColumnName, cursor.getInt(1));
			// Direction is stored as the raw text, e.g. "S", not converted to a LAT_DIRECTION
			// constant as the city reader does.
			container.put(latNSColumnName, cursor.getString(2));
			container.put(latDegColumnName, cursor.getInt(3));
			container.put(latMinColumnName, cursor.getInt(4));
			container.put(latSecColumnName, cursor.getInt(5));
			container.put(lonEWColumnName, cursor.getString(6));
			container.put(lonDegColumnName, cursor.getInt(7));
			container.put(lonMinColumnName, cursor.getInt(8));
			container.put(lonSecColumnName, cursor.getInt(9));
			container.put(timeZoneColumnName, cursor.getInt(10));
			container.put(maskAngleColumnName, cursor.getInt(11));
			container.put(graphColumnName, cursor.getInt(12));
			container.put(ssTypeColumnName, cursor.getInt(13));
			container.put(localDateYColumnName, cursor.getInt(14));
			container.put(localDateMColumnName, cursor.getInt(15));
			container.put(localDateDColumnName, cursor.getInt(16));
			container.put(localTimeHColumnName, cursor.getInt(17));
			container.put(localTimeMColumnName, cursor.getInt(18));
		} else {
			// Defaults mirror the fallback constants the writers pass to getIntValueFromMap, so
			// reading and writing agree when nothing is stored; the local date and time fields
			// default to 0.
			container.put( regionColumnName, Const.BC_REGION_NONE);
			container.put( cityColumnName, Const.BC_CITY_NONE);
			container.put( latNSColumnName, "N");
			container.put( latDegColumnName, Const.DEFUALT_LAT_DEGREE);
			container.put( latMinColumnName, Const.DEFUALT_LAT_MINUTE);
			container.put( latSecColumnName, 0);
			container.put( lonEWColumnName, "E");
			container.put( lonDegColumnName, Const.DEFAULT_LON_DEGREE);
			container.put( lonMinColumnName, Const.DEFAULT_LON_MINUTE);
			container.put( lonSecColumnName, 0);
			container.put( timeZoneColumnName, Const.DEFAULT_TIME_ZONE);
			container.put( maskAngleColumnName, Const.DEFAULT_MASK_ANGLE);
			container.put( graphColumnName, Const.DEFAULT_SS_QZSSGPS);
			container.put( ssTypeColumnName, Const.DEFAULT_SS_SIGNAL);
			container.put( localDateYColumnName, 0);
			container.put( localDateMColumnName, 0);
			container.put( localDateDColumnName, 0);
			container.put( localTimeHColumnName, 0);
			container.put( localTimeMColumnName, 0);
		}
		
		// Reached on both branches; closeCursor also tolerates the null-cursor case that led to
		// the defaults.
		closeCursor(cursor);
	}
	
	//*** Public Write**************************************************************
	
	public void writeBaseSettingFromMap(Map<String, Object> container) {
		// Both direction entries must be present in the map, since toString is called on them
		// directly, unlike the integer fields, which each have a fallback.
		String latNS = container.get(Const.FN_LAT_NS).toString();
		String lonEW = container.get(Const.FN_LON_EW).toString();
		// The UPDATE has no WHERE clause, so it rewrites every row of the settings table.
		// Satellite type and signal are left out here; writeSsSettingFromMap handles those.
		String sql = String.format("UPDATE %s SET %s = ?, %s = ?, %s = %d, %s = %d, %s = %d, %s = %d, %s = %d, %s = %d, %s = %d, %s = %d, %s = %d, %s = %d, %s = %d, %s = %d, %s = %d, %s = %d, %s = %d",
				// master info
				Const.TN_BASE_SETTING,
				Const.FN_LAT_NS,
				Const.FN_LON_EW,
				
				// integer info
				Const.FN_REGION, Utils.getIntValueFromMap(container, Const.FN_REGION, Const.BC_REGION_NONE),
				Const.FN_CITY, Utils.getIntValueFromMap(container, Const.FN_CITY, Const.BC_CITY_NONE),
				Const.FN_LAT_D, Utils.getIntValueFromMap(container, Const.FN_LAT_D, Const.DEFUALT_LAT_DEGREE),
				Const.FN_LAT_M, Utils.getIntValueFromMap(container, Const.FN_LAT_M, Const.DEFUALT_LAT_MINUTE),
				Const.FN_LAT_S, Utils.getIntValueFromMap(container, Const.FN_LAT_S, 0),
				Const.FN_LON_D, Utils.getIntValueFromMap(container, Const.FN_LON_D, Const.DEFAULT_LON_DEGREE),
				Const.FN_LON_M, Utils.getIntValueFromMap(container, Const.FN_LON_M, Const.DEFAULT_LON_MINUTE),
				Const.FN_LON_S, Utils.getIntValueFromMap(container, Const.FN_LON_S, 0),
				Const.FN_TIME_ZONE, Utils.getIntValueFromMap(container, Const.FN_TIME_ZONE, Const.DEFAULT_TIME_ZONE),
				Const.FN_LT_YEAR, Utils.getIntValueFromMap(container, Const.FN_LT_YEAR, 0),
				Const.FN_LT_MONTH, Utils.getIntValueFromMap(container, Const.FN_LT_MONTH, 0),
				Const.FN_LT_DATE, Utils.getIntValueFromMap(container, Const.FN_LT_DATE, 0),
				Const.FN_LT_HOUR, Utils.getIntValueFromMap(container, Const.FN_LT_HOUR, 0),
				Const.FN_LT_MINUTE, Utils.getIntValueFromMap(container, Const.FN_LT_MINUTE, 0),
				Const.FN_MASK_ANGLE, Utils.getIntValueFromMap(container, Const.FN_MASK_ANGLE, Const.DEFAULT_MASK_ANGLE));
		SQLiteDatabase db = getDb();
		// the text values are bound, not pasted into the statement
		db.execSQL(sql, new Object[]{latNS, lonEW});
	}
	
	public void writeSsSettingFromMap(Map<String, Object> container) {
		// Changes only the satellite type and signal columns of every settings row, leaving
		// location, time zone and mask angle as they were; each value falls back to the same
		// default the reader uses.
		String sql = String.format("UPDATE %s SET %s = %d, %s = %d",
				// master info
				Const.TN_BASE_SETTING,
				
				// integer info
				Const.FN_SATELLITE_TYPE, Utils.getIntValueFromMap(container, Const.FN_SATELLITE_TYPE, Const.DEFAULT_SS_QZSSGPS),
				Const.FN_SATELLITE_SIGNAL, Utils.getIntValueFromMap(container, Const.FN_SATELLITE_SIGNAL, Const.DEFAULT_SS_SIGNAL));
		SQLiteDatabase db = getDb();
		db.execSQL(sql);
	}
}
