/*
 * Keeps one shared instance that caches lookup tables read from the database: time zones, mask
 * angles, satellite types, satellite signals, satellite codes, regions, and cities grouped by
 * region. It turns those tables into selectable list items and display strings for settings
 * screens. initInstance must run before any lookup, because it stores the DbUtils and fills every
 * map; until then the maps are empty and getDbUtils returns null. Static helpers build
 * StaticListItemData entries whose selected flag comes from a single ID, a set of IDs or a
 * settings bit mask, and other helpers read the chosen ID back. The nested SimpleInfo classes hold
 * the cached rows, and titles resolve in English because getLang is fixed.
 */
package jp.lanrania.gnssview.android.common;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import jp.lanrania.gnssview.android.main.Container.ListItemData;
import jp.lanrania.gnssview.android.main.Container.StaticListDataContainer;
import jp.lanrania.gnssview.android.main.Container.StaticListItemData;

public class DataSupport {
	/**
	 * Created eagerly. The private constructor leaves get() as the only way to reach it, and the
	 * maps stay empty until initInstance runs.
	 */
	protected static DataSupport g_objDataSupport = new DataSupport();

	/**
	 * Set by initInstance and used later by the settings read and write methods, so those calls
	 * need initInstance to have run first.
	 */
	protected DbUtils m_refDbUtils;
	protected Map<Integer, TimeZoneInfo> m_objTimeZoneMap = new HashMap<Integer, TimeZoneInfo>();
	protected Map<Integer, MaskAngleInfo> m_objMaskAngleMap = new HashMap<Integer, MaskAngleInfo>();
	protected Map<Integer, SimpleInfo> m_objSatelliteTypeMap = new HashMap<Integer, SimpleInfo>();
	protected Map<Integer, SimpleInfo> m_objSatelliteSignalMap = new HashMap<Integer, SimpleInfo>();
	protected Map<String, SatelliteCodeInfo> m_objSatelliteCodeMap = new HashMap<String, SatelliteCodeInfo>();
	protected Map<Integer, SimpleInfo> m_objRegionMap = new HashMap<Integer, SimpleInfo>();
	/**
	 * Keyed by region ID, then by city ID, so every city lookup needs the region as well as the
	 * city.
	 */
	protected Map<Integer, Map<Integer, CityInfo> > m_objCityMap = new HashMap<Integer, Map<Integer, CityInfo> >();
	
	/**
	 * Returned by title lookups when an ID has no cached entry, so the screen shows this text
	 * instead of null.
	 */
	public final static String DEF_ERROR_TEXT = "ERROR";
	
	public static DataSupport get() {
		return g_objDataSupport;
	}
	
	private DataSupport() {
	}
	public void initInstance(DbUtils a_refDbUtils) {
		m_refDbUtils = a_refDbUtils;
		// The maps are filled inside this call, so lookups made after it returns see the database
		// contents.
		loadFromDB();
	}

	private DbUtils getDbUtils() {
		return m_refDbUtils;
	}

	public void loadFromDB() {
		// Each reader fills its own map. This needs m_refDbUtils to be set, which initInstance
		// does before calling here.
		DbUtils objDbUtils = getDbUtils();
		objDbUtils.readTimeZoneAsTimeZoneInfoToMap(m_objTimeZoneMap);
		objDbUtils.readMaskAngleAsMaskAngleInfoToMap(m_objMaskAngleMap);
		objDbUtils.readSatelliteTypeAsSimpleInfoToMap(m_objSatelliteTypeMap);
		objDbUtils.readSatelliteSignalAsSimpleInfoToMap(m_objSatelliteSignalMap);
		objDbUtils.readSatelliteCodeAsSatelliteInfoToMap(m_objSatelliteCodeMap);
		objDbUtils.readRegionAsSimpleInfoToMap(m_objRegionMap);
		objDbUtils.readCityAsCityInfoToMap(m_objCityMap);
	}

	/**
	 * A null selection set means nothing is selected. Otherwise the item is selected only when its
	 * ID is in the set.
	 */
	public static StaticListItemData createSLID(final int a_iID, final String a_strText, Set<Integer> a_setIntegerSelectedID) {
		boolean bSelected = false;
		if(null != a_setIntegerSelectedID) {
			bSelected = a_setIntegerSelectedID.contains(a_iID);
		}
		return DataSupport.createSLID(a_iID, a_strText, bSelected );
	}
	/**
	 * Uses the same selection rule as the set variant and attaches the description after the item
	 * is built.
	 */
	public static StaticListItemData createSLID(final int a_iID, final String a_strText, final String a_strDesc, Set<Integer> a_setIntegerSelectedID) {
		boolean bSelected = false;
		if(null != a_setIntegerSelectedID) {
			bSelected = a_setIntegerSelectedID.contains(a_iID);
		}
		StaticListItemData objSLID = DataSupport.createSLID(a_iID, a_strText, bSelected );
		objSLID.setDescription(a_strDesc);
		return objSLID;
	}
	/**
	 * Single-choice form: the item is selected only when its ID equals a_iSelectedID. For example,
	 * ID 3 with selection 3 is selected, and ID 4 with selection 3 is not.
	 */
	public static StaticListItemData createSLID(final int a_iID, final String a_strText, final int a_iSelectedID) {
		return DataSupport.createSLID(a_iID, a_strText, (a_iID == a_iSelectedID) );
	}
	/**
	 * The text comes from the map. An ID that is missing from the map gives a null text, not
	 * DEF_ERROR_TEXT.
	 */
	public static StaticListItemData createSLID(final int a_iID, final Map<Integer, String> a_mapTitle, Set<Integer> a_setIntegerSelectedID) {
		return DataSupport.createSLID(a_iID, a_mapTitle.get(a_iID), ((null != a_setIntegerSelectedID) ? a_setIntegerSelectedID.contains(a_iID) : false) );
	}
	/**
	 * Every other createSLID overload ends here once the selected flag has been worked out.
	 */
	public static StaticListItemData createSLID(final int a_iID, final String a_strText, final boolean a_bSelected) {
		return new StaticListItemData(a_iID, a_strText, a_bSelected);
	}
	/**
	 * Multi-select fill. Items are appended in ascending ID order instead of map order, since
	 * HashMap iteration order is unspecified. Each item carries the row's option number and is
	 * marked when its ID is in the set.
	 */
	public void readSimpeInfoToContainer(final StaticListDataContainer a_objContainer, Set<Integer> a_setIntegerSelectedID, final Map<Integer, ? extends SimpleInfo> a_objMap) {
		int iLang = getLang();
		// The values are copied into a list because a map's values view cannot be sorted in place.
		List<SimpleInfo> objSortedList = new ArrayList<SimpleInfo>( a_objMap.values() );
		Collections.sort(objSortedList, new SimpleInfo.SimpleInfoComparator() );
		
		for(SimpleInfo objValue : objSortedList ) {
			StaticListItemData objSLID = DataSupport.createSLID(objValue.getID(), objValue.getTitle(iLang), a_setIntegerSelectedID );
			objSLID.setOptionNumber(objValue.getOptionInteger() );
			a_objContainer.addListItemData(objSLID);
		}
	}
	/**
	 * Same fill as the set variant, but at most the item whose ID equals a_iSelectedID is marked.
	 */
	public void readSimpeInfoToContainer(final StaticListDataContainer a_objContainer, final int a_iSelectedID, final Map<Integer, ? extends SimpleInfo> a_objMap) {
		int iLang = getLang();
		List<SimpleInfo> objSortedList = new ArrayList<SimpleInfo>( a_objMap.values() );
		Collections.sort(objSortedList, new SimpleInfo.SimpleInfoComparator() );
		
		for(SimpleInfo objValue : objSortedList ) {
			StaticListItemData objSLID = DataSupport.createSLID(objValue.getID(), objValue.getTitle(iLang), a_iSelectedID );
			objSLID.setOptionNumber(objValue.getOptionInteger() );
			a_objContainer.addListItemData(objSLID);
		}
	}
	/**
	 * An ID with no entry in the map gives DEF_ERROR_TEXT; otherwise the title is returned in the
	 * language from getLang.
	 */
	public String getTitleTextById(int a_iID, Map<Integer, ? extends SimpleInfo> a_objMap ) {
		SimpleInfo objStruct = a_objMap.get(a_iID);
		if(null == objStruct) {
			return DEF_ERROR_TEXT;
		} else {
			return objStruct.getTitle(getLang());
		}
	}
	public Map<Integer, TimeZoneInfo> getTimeZoneMap() {
		return m_objTimeZoneMap;
	}
	public void fillBcTimeZoneToContainer(final StaticListDataContainer a_objContainer, final int a_iSelectedID) {
		readSimpeInfoToContainer(a_objContainer, a_iSelectedID, getTimeZoneMap() );
	}
	public String getBcTimeZoneText(final SettingInfo a_objSetting) {
		return getTitleTextById(a_objSetting.getBcTimeZone(), getTimeZoneMap() );
	}
	/**
	 * An unknown time zone ID gives 0, the same result as a zone whose offset is zero minutes.
	 */
	public int getOffsetMinuteFromTimeZone(int a_iTimeZoneID) {
		TimeZoneInfo objInfo = getTimeZoneMap().get(a_iTimeZoneID);
		if(null == objInfo) {
			return 0;
		} else {
			return objInfo.getOffsetMinute();
		}
	}

	public Map<Integer, MaskAngleInfo> getMaskAngleMap() {
		return m_objMaskAngleMap;
	}
	public void fillBcMaskAngleToContainer(final StaticListDataContainer a_objContainer, final int a_iSelectedID) {
		readSimpeInfoToContainer(a_objContainer, a_iSelectedID, getMaskAngleMap() );
	}
	public String getBcMaskAngleText(final SettingInfo a_objSetting) {
		return getTitleTextById(a_objSetting.getBcMaskAngle(), getMaskAngleMap() );
	}
	/**
	 * The mask angle ID stored in the setting is turned into its angle. An ID with no cached entry
	 * gives 0.
	 */
	public int getMaskAngleValue(final SettingInfo a_objSetting) {
		int iMaskAngleValue = 0;
		MaskAngleInfo objInfo = getMaskAngleMap().get(a_objSetting.getBcMaskAngle());
		if(null != objInfo) {
			iMaskAngleValue = objInfo.getAngle();
		}
		return iMaskAngleValue;
	}

	/**
	 * Returns null when the PRN string has no cached entry.
	 */
	public SatelliteCodeInfo getSatelliteInfoByPrn(final String a_strPrnNo) {
		return m_objSatelliteCodeMap.get(a_strPrnNo);
	}
	public Map<String, SatelliteCodeInfo> getSatelliteCodeMap() {
		return m_objSatelliteCodeMap;
	}

	public Map<Integer, SimpleInfo> getSatelliteTypeMap() {
		return m_objSatelliteTypeMap;
	}
	/**
	 * The key is a satellite type bit value; fillSatelliteType passes SS_QZSSGPS_* constants here.
	 * A missing key gives DEF_ERROR_TEXT.
	 */
	public String getSatelliteTypeNameAt(int iBitNo) {
		String strName = DEF_ERROR_TEXT;
		SimpleInfo objStruct = this.getSatelliteTypeMap().get(iBitNo);
		if(null != objStruct) {
			strName = objStruct.getTitle(getLang());
		}
		return strName;
	}

	public Map<Integer, SimpleInfo> getSatelliteSignalMap() {
		return m_objSatelliteSignalMap;
	}
	/**
	 * Keyed by signal bit value, as passed from fillSignalType. A missing key gives
	 * DEF_ERROR_TEXT.
	 */
	public String getSatelliteSignalNameAt(int iBitNo) {
		String strName = DEF_ERROR_TEXT;
		SimpleInfo objStruct = this.getSatelliteSignalMap().get(iBitNo);
		if(null != objStruct) {
			strName = objStruct.getTitle(getLang());
		}
		return strName;
	}

	public Map<Integer, SimpleInfo> getRegionMap() {
		return m_objRegionMap;
	}
	public void fillBcRegionToContainer(final StaticListDataContainer a_objContainer, final int a_iSelectedID) {
		readSimpeInfoToContainer(a_objContainer, a_iSelectedID, getRegionMap() );
	}
	/**
	 * BC_REGION_NONE shows as "-". Otherwise the English title is used directly, not the language
	 * from getLang.
	 */
	public String getBcRegionText(final SettingInfo a_objSetting) {
		int iID = a_objSetting.getBcRegion();
		if(Const.BC_REGION_NONE == iID) {
			return "-";
		} else {
			SimpleInfo objStruct = getRegionMap().get(iID);
			if(null == objStruct) {
				return DEF_ERROR_TEXT;
			} else {
				return objStruct.getTitle(Const.LANGUAGE_ENGLISH);
			}
		}
	}

	public Map<Integer, Map<Integer, CityInfo> > getCityMap() {
		return m_objCityMap;
	}
	/**
	 * An unknown region adds nothing, so the container keeps whatever items it already held.
	 */
	public void fillBcCityToContainer(final StaticListDataContainer a_objContainer, int a_iRegionID, final int a_iSelectedID) {
		Map<Integer, CityInfo> mapCity = getCityMap().get(a_iRegionID);
		if(null != mapCity) {
			readSimpeInfoToContainer(a_objContainer, a_iSelectedID, mapCity );
		}
	}
	/**
	 * Returns null when either the region or the city within that region is not cached.
	 */
	public CityInfo getBcCityInfo(int a_iCityID, int a_iRegionID) {
		Map<Integer, CityInfo> mapCity = getCityMap().get(a_iRegionID);
		if(null == mapCity) {
			return null;
		} else {
			return mapCity.get(a_iCityID);
		}
	}
	/**
	 * The city is looked up under the region stored in the same setting, so a city ID that belongs
	 * to another region shows DEF_ERROR_TEXT.
	 */
	public String getBcCityText(final SettingInfo a_objSetting) {
		int iID = a_objSetting.getBcCity();
		if(Const.BC_CITY_NONE == iID) {
			return "-";
		} else {
			CityInfo objStruct = getBcCityInfo(iID, a_objSetting.getBcRegion() );
			if(null == objStruct) {
				return DEF_ERROR_TEXT;
			} else {
				return objStruct.getTitle(Const.LANGUAGE_ENGLISH);
			}
		}
	}
	/**
	 * Returns true only when the city exists under the given region.
	 */
	public boolean checkCity(int a_iCityID, int a_iRegionID) {
		if(null == getBcCityInfo(a_iCityID, a_iRegionID) ) {
			return false;
		} else {
			return true;
		}
	}
	/**
	 * For the Japan region this returns BC_CITY_ID_TOKYO without checking the map. For other
	 * regions it returns the lowest city ID; for example, cities 12, 5 and 9 give 5. An unknown or
	 * empty region gives BC_CITY_NONE.
	 */
	public int getDefaultCityInRegion(final int a_iRegionID) {
		int iCityID = Const.BC_CITY_NONE;
		Map<Integer, CityInfo> mapCity = getCityMap().get(a_iRegionID);
		if(null != mapCity) {
			if(Const.BC_REGION_ID_JAPAN == a_iRegionID) {
				iCityID = Const.BC_CITY_ID_TOKYO;
			} else {
				List<SimpleInfo> objSortedList = new ArrayList<SimpleInfo>( mapCity.values() );
				Collections.sort(objSortedList, new SimpleInfo.SimpleInfoComparator() );
				
				if(0 < objSortedList.size() ) {
					iCityID = objSortedList.get(0).getID();
				}
			}
		}
		return iCityID;
	}
	/**
	 * Copies latitude and longitude degree, minute and direction plus the time zone into the
	 * setting. CityInfo seconds are not copied. An unknown city leaves the setting unchanged.
	 */
	public void updateLatLonTimeZoneByRegionCity(final SettingInfo a_objSetting) {
		CityInfo objCity = getBcCityInfo(a_objSetting.getBcCity(), a_objSetting.getBcRegion() );
		if(null != objCity) {
			a_objSetting.setBcLatDegree(objCity.getLatD() );
			a_objSetting.setBcLatMinute(objCity.getLatM() );
			a_objSetting.setBcLatDirection(objCity.getLatNS() );
			a_objSetting.setBcLonDegree(objCity.getLonD() );
			a_objSetting.setBcLonMinute(objCity.getLonM() );
			a_objSetting.setBcLonDirection(objCity.getLonEW() );
			a_objSetting.setBcTimeZone(objCity.getTimeZone() );
		}
	}

	/**
	 * Each call builds a fresh map, so callers can change the result without touching any cached
	 * state.
	 */
	public Map<String, Object> readBaseAndSsSettingAsMap() {
		Map<String, Object> mapSetting = new HashMap<String, Object>();
		DbUtils objDbUtils = getDbUtils();
		objDbUtils.readBaseAndSsSettingToMap(mapSetting);
		return mapSetting;
	}
	public void writeBaseSettingFromMap(final Map<String, Object> a_mapModelSetting) {
		getDbUtils().writeBaseSettingFromMap(a_mapModelSetting);
	}
	public void writeSsSettingFromMap(final Map<String, Object> a_mapModelSetting) {
		getDbUtils().writeSsSettingFromMap(a_mapModelSetting);
	}

	/**
	 * The labels are fixed English text, not taken from the cached tables.
	 */
	public static void fillBcLatitudeDirection(final StaticListDataContainer a_objContainer, final int a_iSelectedID) {
		a_objContainer.addListItemData(createSLID(Const.LAT_DIRECTION_NORTH, "North", a_iSelectedID));
		a_objContainer.addListItemData(createSLID(Const.LAT_DIRECTION_SOUTH, "South", a_iSelectedID));
	}
	public static void fillBcLongitudeDirection(final StaticListDataContainer a_objContainer, final int a_iSelectedID) {
		a_objContainer.addListItemData(createSLID(Const.LON_DIRECTION_EAST, "East", a_iSelectedID));
		a_objContainer.addListItemData(createSLID(Const.LON_DIRECTION_WEST, "West", a_iSelectedID));
	}
	/**
	 * The first selected item wins and is returned at once. If no item is selected, the
	 * container's default ID is used when it has one, otherwise NONE_SELECTED_ID.
	 */
	public static int getSelectionIdFrom(final StaticListDataContainer a_objContainer) {
		int iSelected = Const.NONE_SELECTED_ID;
		for(int iIndex = 0; iIndex < a_objContainer.itemCount(); iIndex++) {
			ListItemData objItemData = a_objContainer.itemAt(iIndex);
			if(objItemData.isSelected() ){
				iSelected = objItemData.ID();
				return iSelected;
			}
		}
		if(a_objContainer.hasDefaultID() ) {
			iSelected = a_objContainer.getDefaultID();
		} else {
			iSelected = Const.NONE_SELECTED_ID;
		}
		return iSelected;
	}
	public static String getBcYmdText(final SettingInfo a_objSetting) {
		return DataSupport.getBcYmdText(a_objSetting.getBcYear(), a_objSetting.getBcMonth(),a_objSetting.getBcDay());
	}
	/**
	 * The fields are printed as given, with no month shift, and zero-padded: month 3 and day 7
	 * print as 03 and 07.
	 */
	public static String getBcYmdText(final int a_iYear, final int a_iMonth, final int a_iDay) {
		return String.format("%04d/%02d/%02d", a_iYear, a_iMonth, a_iDay);
	}
	public static String getBcHmText(final SettingInfo a_objSetting) {
		return DataSupport.getBcHmText_Hour(a_objSetting.getBcHour(), a_objSetting.getBcMinute());
	}
	/**
	 * Prints 24-hour style with zero padding, so hour 9 and minute 5 give 09:05.
	 */
	public static String getBcHmText_Hour(final int a_iHour, final int a_iMinute) {
		return String.format("%02d:%02d", a_iHour, a_iMinute);
	}
	/**
	 * Calendar.MONTH counts from zero, hence the +1. HOUR_OF_DAY gives the 0 to 23 hour. The
	 * separator is placed between the date part and the time part.
	 */
	public static String getYmdHmText(final Calendar a_objCalendar, final String a_strYmdHmSeparator) {
		return String.format(
			"%04d/%02d/%02d%s%02d:%02d",
			a_objCalendar.get(Calendar.YEAR),
			a_objCalendar.get(Calendar.MONTH) + 1,
			a_objCalendar.get(Calendar.DAY_OF_MONTH),
			a_strYmdHmSeparator,
			a_objCalendar.get(Calendar.HOUR_OF_DAY),
			a_objCalendar.get(Calendar.MINUTE)
		);
	}
	// Each service type offers one satellite type entry; its ID is the type bit, selected when that bit is set
	public void fillSatelliteType(final List<StaticListItemData> a_arrayObjList, final int a_iSatelliteInfoServiceType, final int a_iSettingServiceMode, final int a_iSatelliteTypeFromSettings) {
		// Selection is a mask test: an item is selected only when every bit of its constant is set
		// in a_iSatelliteTypeFromSettings. The QZSS types add nothing when the service mode is 2,
		// and service types not listed here add nothing.
		StaticListItemData objListItem;
		
		switch(a_iSatelliteInfoServiceType) {
			case Const.SATELLITE_TYPE_GPS: {
				objListItem = DataSupport.createSLID(Const.SS_QZSSGPS_GPS, ""+getSatelliteTypeNameAt(Const.SS_QZSSGPS_GPS), (Const.SS_QZSSGPS_GPS == (a_iSatelliteTypeFromSettings & Const.SS_QZSSGPS_GPS)));
				a_arrayObjList.add(objListItem);
				break;
			}
			case Const.SATELLITE_TYPE_QZSS_ALREADY:
			case Const.SATELLITE_TYPE_QZSS_PLAN: {
				// Service mode 2 leaves QZSS out of the list entirely.
				if(2 != a_iSettingServiceMode) {
					objListItem = DataSupport.createSLID(Const.SS_QZSSGPS_QZSS, ""+getSatelliteTypeNameAt(Const.SS_QZSSGPS_QZSS), (Const.SS_QZSSGPS_QZSS == (a_iSatelliteTypeFromSettings & Const.SS_QZSSGPS_QZSS)));
					a_arrayObjList.add(objListItem);
				}
				break;
			}
			case Const.SATELLITE_TYPE_GLO: {
				objListItem = DataSupport.createSLID(Const.SS_QZSSGPS_GLONASS, ""+getSatelliteTypeNameAt(Const.SS_QZSSGPS_GLONASS), (Const.SS_QZSSGPS_GLONASS == (a_iSatelliteTypeFromSettings & Const.SS_QZSSGPS_GLONASS)));
				a_arrayObjList.add(objListItem);
				break;
			}
			case Const.SATELLITE_TYPE_BDS: {
				objListItem = DataSupport.createSLID(Const.SS_QZSSGPS_BEIDOUT, ""+getSatelliteTypeNameAt(Const.SS_QZSSGPS_BEIDOUT), (Const.SS_QZSSGPS_BEIDOUT == (a_iSatelliteTypeFromSettings & Const.SS_QZSSGPS_BEIDOUT)));
				a_arrayObjList.add(objListItem);
				break;
			}
			case Const.SATELLITE_TYPE_GAL: {
				objListItem = DataSupport.createSLID(Const.SS_QZSSGPS_GALILEO, ""+getSatelliteTypeNameAt(Const.SS_QZSSGPS_GALILEO), (Const.SS_QZSSGPS_GALILEO == (a_iSatelliteTypeFromSettings & Const.SS_QZSSGPS_GALILEO)));
				a_arrayObjList.add(objListItem);
				break;
			}
			case Const.SATELLITE_TYPE_IRN: {
				objListItem = DataSupport.createSLID(Const.SS_QZSSGPS_IRNSS, ""+getSatelliteTypeNameAt(Const.SS_QZSSGPS_IRNSS), (Const.SS_QZSSGPS_IRNSS == (a_iSatelliteTypeFromSettings & Const.SS_QZSSGPS_IRNSS)));
				a_arrayObjList.add(objListItem);
				break;
			}
			case Const.SATELLITE_TYPE_SBS: {
				objListItem = DataSupport.createSLID(Const.SS_QZSSGPS_SBAS, ""+getSatelliteTypeNameAt(Const.SS_QZSSGPS_SBAS), (Const.SS_QZSSGPS_SBAS == (a_iSatelliteTypeFromSettings & Const.SS_QZSSGPS_SBAS)));
				a_arrayObjList.add(objListItem);
				break;
			}
		}
	}
	/**
	 * Only GPS and GLONASS produce signal entries; any other service type adds none. Each title
	 * gets an eight-space prefix, and each item is selected when all bits of its signal constant
	 * are set in a_iSatelliteSignalFromSettings.
	 */
	public void fillSignalType(final List<StaticListItemData> a_arrayObjList, final int a_iSatelliteInfoServiceType, final int a_iSatelliteSignalFromSettings) {
		StaticListItemData objListItem;
		
		switch(a_iSatelliteInfoServiceType) {
			case Const.SATELLITE_TYPE_GPS: {
				objListItem = DataSupport.createSLID(Const.SS_SIGNAL_L1CA, "        "+getSatelliteSignalNameAt(Const.SS_SIGNAL_L1CA), (Const.SS_SIGNAL_L1CA == (a_iSatelliteSignalFromSettings & Const.SS_SIGNAL_L1CA)));
				a_arrayObjList.add(objListItem);
				objListItem = DataSupport.createSLID(Const.SS_SIGNAL_L1CA_L2C, "        "+getSatelliteSignalNameAt(Const.SS_SIGNAL_L1CA_L2C), (Const.SS_SIGNAL_L1CA_L2C == (a_iSatelliteSignalFromSettings & Const.SS_SIGNAL_L1CA_L2C)));
				a_arrayObjList.add(objListItem);
				objListItem = DataSupport.createSLID(Const.SS_SIGNAL_L1CA_L2C_L5, "        "+getSatelliteSignalNameAt(Const.SS_SIGNAL_L1CA_L2C_L5), (Const.SS_SIGNAL_L1CA_L2C_L5 == (a_iSatelliteSignalFromSettings & Const.SS_SIGNAL_L1CA_L2C_L5)));
				a_arrayObjList.add(objListItem);
				break;
			}
			case Const.SATELLITE_TYPE_GLO: {
				objListItem = DataSupport.createSLID(Const.SS_SIGNAL_L1_L2, "        "+getSatelliteSignalNameAt(Const.SS_SIGNAL_L1_L2), (Const.SS_SIGNAL_L1_L2 == (a_iSatelliteSignalFromSettings & Const.SS_SIGNAL_L1_L2)));
				a_arrayObjList.add(objListItem);
				objListItem = DataSupport.createSLID(Const.SS_SIGNAL_L1_L2_L3, "        "+getSatelliteSignalNameAt(Const.SS_SIGNAL_L1_L2_L3), (Const.SS_SIGNAL_L1_L2_L3 == (a_iSatelliteSignalFromSettings & Const.SS_SIGNAL_L1_L2_L3)));
				a_arrayObjList.add(objListItem);
				break;
			}
		}
	}
	/**
	 * Returns the first selected ID, or NONE_SELECTED_ID when none is selected. Unlike
	 * getSelectionIdFrom, there is no default-ID fallback.
	 */
	public static int getSelectedIdFromArray(final List<StaticListItemData> a_arrayObjList) {
		int iSatelliteID = Const.NONE_SELECTED_ID;
		for(final StaticListItemData objListItem : a_arrayObjList) {
			if(objListItem.isSelected() ) {
				iSatelliteID = objListItem.ID();
				break;
			}
		}
		return iSatelliteID;
	}
	/**
	 * The list order follows the set's iteration order, which for a HashSet is unspecified.
	 */
	public static ArrayList<Integer> convertSelectedIdSetToArrayList(final Set<Integer> a_setIDs) {
		ArrayList<Integer> objResult = new ArrayList<Integer>();
		for(Integer iID : a_setIDs) {
			objResult.add(iID);
		}
		return objResult;
	}
	/**
	 * Duplicate IDs in the list collapse to a single entry in the set.
	 */
	public static Set<Integer> convertSelectedIdArrayToSet(final ArrayList<Integer> a_arrayID) {
		Set<Integer> objResult = new HashSet<Integer>();
		for(Integer iID : a_arrayID) {
			objResult.add(iID);
		}
		return objResult;
	}
	/**
	 * Always English, so the Japanese titles are never picked by the methods that call getLang.
	 */
	public int getLang() {
		return Const.LANGUAGE_ENGLISH;
	}

	/**
	 * Cached row holding an ID, a Japanese title, an English title and an option integer. The
	 * option integer starts at 0 and is copied into list items as their option number.
	 */
	public static class SimpleInfo {
		int m_iID;
		String m_strTitleJa;
		String m_strTitleEn;
		int m_iOption;
		/**
		 * Orders rows by ascending ID. This gives the list order in readSimpeInfoToContainer and
		 * picks the default city in getDefaultCityInRegion.
		 */
		public static class SimpleInfoComparator implements Comparator<SimpleInfo> {
			@Override
			public int compare(SimpleInfo a_objSimpleInfoLHS, SimpleInfo a_objSimpleInfoRHS) {
				return a_objSimpleInfoLHS.m_iID - a_objSimpleInfoRHS.m_iID;
			}
		}
		public SimpleInfo(int a_iID, String a_strTitleJa, String a_strTitleEn) {
			m_iID = a_iID;
			m_strTitleJa = a_strTitleJa;
			m_strTitleEn = a_strTitleEn;
			m_iOption = 0;
		}
		int getID() {
			return m_iID;
		}
		// Language 1 selects the Japanese title, anything else the English one
		String getTitle(int a_iLang) {
			String strResult = null;
			if(a_iLang == Const.LANGUAGE_JAPANESE) {
				strResult =  m_strTitleJa;
			} else {
				strResult =  m_strTitleEn;
			}
			return strResult;
		}
		public void setOptionInteger(int a_iOption) {
			m_iOption = a_iOption;
		}
		public int getOptionInteger() {
			return m_iOption;
		}
	}
	public static class TimeZoneInfo extends SimpleInfo {
		int m_iOffsetMinute;
		public TimeZoneInfo(int a_iID, int a_iOffsetMinute, String a_strTitleJa, String a_strTitleEn) {
			super(a_iID, a_strTitleJa, a_strTitleEn);
			m_iOffsetMinute = a_iOffsetMinute;
		}
		public int getOffsetMinute() {
			return m_iOffsetMinute;
		}
	}
	public static class MaskAngleInfo extends SimpleInfo {
		int m_iAngle;
		/**
		 * One name is stored as both titles, so the language choice never changes a mask angle's
		 * label.
		 */
		public MaskAngleInfo(int a_iID, int a_iAngle, String a_strName) {
			super(a_iID, a_strName, a_strName);
			m_iAngle = a_iAngle;
		}
		public int getAngle() {
			return m_iAngle;
		}
	}
	/**
	 * Satellite row stored in m_objSatelliteCodeMap under its PRN string; it has no titles and is
	 * not a SimpleInfo.
	 */
	public static class SatelliteCodeInfo {
		String m_strPrnNumber;
		int m_iType;
		int m_iOrbit;
		int m_iSignal;
		String m_strIconName;
		int m_iSatelliteNo;
		public SatelliteCodeInfo(
			String a_strPrnNumber,
			int a_iType,
			int a_iOrbit,
			int a_iSignal,
			String a_strIconName,
			int a_iSatelliteNo
			) {
			m_strPrnNumber = a_strPrnNumber;
			m_iType = a_iType;
			m_iOrbit = a_iOrbit;
			m_iSignal = a_iSignal;
			m_strIconName = a_strIconName;
			m_iSatelliteNo = a_iSatelliteNo;
		}
		public String getPrnNumber() { return m_strPrnNumber; }
		public int getType() { return m_iType; }
		public int getOrbit() { return m_iOrbit; }
		public int getSignal() { return m_iSignal; }
		public String getIconName() { return m_strIconName; }
		public int getSatelliteNo() { return m_iSatelliteNo; }
	}
	/**
	 * City row that defaults to north and east with zero degrees, minutes and seconds, and region
	 * and time zone 0, until the setters are called.
	 */
	static public class CityInfo extends SimpleInfo {
		int m_iRegionID;
		int m_iTimeZoneID;
		int m_iLatNS;
		int m_iLatS;
		int m_iLatM;
		int m_iLatD;
		int m_iLonEW;
		int m_iLonS;
		int m_iLonM;
		int m_iLonD;
		public CityInfo(int a_iID, String a_strTitleJa, String a_strTitleEn) {
			super(a_iID, a_strTitleJa, a_strTitleEn);
			m_iRegionID = 0;
			m_iTimeZoneID = 0;
			m_iLatNS = Const.LAT_DIRECTION_NORTH;
			m_iLatS = 0;
			m_iLatM = 0;
			m_iLatD = 0;
			m_iLonEW = Const.LON_DIRECTION_EAST;
			m_iLonS = 0;
			m_iLonM = 0;
			m_iLonD = 0;
		}
		public void setRegion(int a_iRegionID) { m_iRegionID = a_iRegionID; }
		public int getRegion() { return m_iRegionID; }
		public void setTimeZone(int a_iTimeZoneID) { m_iTimeZoneID = a_iTimeZoneID; }
		public int getTimeZone() { return m_iTimeZoneID; }
		/**
		 * Stores direction, degrees, minutes and seconds together, so a partial update is not
		 * possible.
		 */
		public void setLatNS(int a_iNS, int a_iD, int a_iM, int a_iS) {
			m_iLatNS = a_iNS;
			m_iLatD = a_iD;
			m_iLatM = a_iM;
			m_iLatS = a_iS;
		}
		public int getLatNS() { return m_iLatNS; }
		public int getLatD() { return m_iLatD; }
		public int getLatM() { return m_iLatM; }
		public int getLatS() { return m_iLatS; }
		/**
		 * Same grouping as setLatNS, for the east or west longitude parts.
		 */
		public void setLonEW(int a_iEW, int a_iD, int a_iM, int a_iS) {
			m_iLonEW = a_iEW;
			m_iLonD = a_iD;
			m_iLonM = a_iM;
			m_iLonS = a_iS;
		}
		public int getLonEW() { return m_iLonEW; }
		public int getLonD() { return m_iLonD; }
		public int getLonM() { return m_iLonM; }
		public int getLonS() { return m_iLonS; }
	}
}
