/*
 * Keeps the app's base settings (region, city, latitude and longitude as degree, minute and
 * direction, time zone, local date and time, mask angle) and its signal-search settings (target
 * satellite and signal) in one shared instance returned by get(). The fields hold Const defaults
 * until initInstance or loadFromLocal runs. loadFromLocal reads one map from DataSupport and
 * passes each value through its setter, using a per-key default when the key is absent, then sets
 * the loaded flag. Setters only change memory; nothing is written until saveBaseSetting or
 * saveSsSetting builds a map keyed by the same Const field names and hands it to DataSupport. The
 * base save turns directions back into letters and writes 0 for both seconds fields.
 * initializeDateTimeInfo stamps the local date and time from the device clock and saves the base
 * settings at once.
 */
package jp.lanrania.gnssview.android.common;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/**
 * 設定情報の取得、保存を行います。
 * 本クラスはシングルトンです。
 */
public class SettingInfo {

    /* 本クラスのインスタンス */
    static protected SettingInfo g_objSettingInfo = new SettingInfo();

    /* ローカルから読み込んだフラグ */
    protected boolean m_bLoadFromLocalFlag = false;

    /* 基本設定：地域 */
    protected int m_iBcRegion = Const.BC_REGION_NONE;
    /* 基本設定：都市 */
    protected int m_iBcCity = Const.BC_CITY_NONE;
    /* 基本設定：緯度（度） */
    protected int m_iBcLatDegree = Const.DEFUALT_LAT_DEGREE;
    /* 基本設定：緯度（分） */
    protected int m_iBcLatMinute = Const.DEFUALT_LAT_MINUTE;
    /* 基本設定：緯度方向 */
    protected int m_iBcLatDirection = Const.DEFAULT_LAT_DIRECTION;
    /* 基本設定：経度（度） */
    protected int m_iBcLonDegree = Const.DEFAULT_LON_DEGREE;
    /* 基本設定：経度（分） */
    protected int m_iBcLonMinute = Const.DEFAULT_LON_MINUTE;
    /* 基本設定：経度方向 */
    protected int m_iBcLonDirection = Const.DEFAULT_LON_DIRECTION;
    /* 基本設定：タイムゾーン */
    protected int m_iBcTimeZone = Const.DEFAULT_TIME_ZONE;
    /* 基本設定：地方時（年） */
    protected int m_iBcYear = 0;
    /* 基本設定：地方時（月） */
    protected int m_iBcMonth = 0;
    /* 基本設定：地方時（日） */
    protected int m_iBcDay = 0;
    /* 基本設定：地方時（時） */
    protected int m_iBcHour = 0;
    /* 基本設定：地方時（分） */
    protected int m_iBcMinute = 0;
    /* 基本設定：マスク角 */
    protected int m_iBcMaskAngle = Const.DEFAULT_MASK_ANGLE;
    /* 信号サーチ設定：対象衛星 */
    protected int m_iSsSatellite = Const.DEFAULT_SS_QZSSGPS;
    /* 信号サーチ設定：信号 */
    protected int m_iSsSignal = Const.DEFAULT_SS_SIGNAL;

    /*
     * 本クラスのインスタンスを取得
     */
    static public SettingInfo get() {

        // Always returns the single instance created when the class loads, never a copy, so every
        // caller reads and writes the same fields.
        return g_objSettingInfo;
    }

    /*
     * コンストラクタ
     */
    protected SettingInfo() {
    }

    /*
     * インスタンスの初期化
     */
    public void initInstance() {

        // ローカルから設定情報を取得
        this.loadFromLocal();
    }

    /*
     * インスタンスの複製
     */
    public SettingInfo copyInstance() {

        // 本クラスのインスタンスを生成
        SettingInfo objSettingInfo = new SettingInfo();

        // インスタンス内容をコピー
        objSettingInfo.m_bLoadFromLocalFlag = this.m_bLoadFromLocalFlag;
        // Copies every field one by one, including the loaded flag. All fields are primitives, so
        // the copy shares no state with the source. Any new field must also be copied here, or the
        // copy silently keeps its constructor default.
        objSettingInfo.m_iBcRegion = this.m_iBcRegion;
        objSettingInfo.m_iBcCity = this.m_iBcCity;
        objSettingInfo.m_iBcLatDegree = this.m_iBcLatDegree;
        objSettingInfo.m_iBcLatMinute = this.m_iBcLatMinute;
        objSettingInfo.m_iBcLatDirection = this.m_iBcLatDirection;
        objSettingInfo.m_iBcLonDegree = this.m_iBcLonDegree;
        objSettingInfo.m_iBcLonMinute = this.m_iBcLonMinute;
        objSettingInfo.m_iBcLonDirection = this.m_iBcLonDirection;
        objSettingInfo.m_iBcTimeZone = this.m_iBcTimeZone;
        objSettingInfo.m_iBcYear = this.m_iBcYear;
        objSettingInfo.m_iBcMonth = this.m_iBcMonth;
        objSettingInfo.m_iBcDay = this.m_iBcDay;
        objSettingInfo.m_iBcHour = this.m_iBcHour;
        objSettingInfo.m_iBcMinute = this.m_iBcMinute;
        objSettingInfo.m_iBcMaskAngle = this.m_iBcMaskAngle;
        objSettingInfo.m_iSsSatellite = this.m_iSsSatellite;
        objSettingInfo.m_iSsSignal = this.m_iSsSignal;

        // The copy is not stored in g_objSettingInfo, so get() keeps returning the original and
        // edits made to the copy do not reach it.
        return objSettingInfo;
    }

    /*
     * ローカルから設定情報を取得
     */
    public void loadFromLocal() {

        // 基本設定、信号サーチ設定を取得
        Map<String, Object> data = DataSupport.get().readBaseAndSsSettingAsMap();

        // 地域
        this.setBcRegion(Utils.getIntValueFromMap(data, Const.FN_REGION, Const.BC_REGION_NONE));
        // 都市
        this.setBcCity(Utils.getIntValueFromMap(data, Const.FN_CITY, Const.BC_CITY_NONE));
        // 緯度方向
        this.setBcLatDirection(convertDirectionTextToInt(data.get(Const.FN_LAT_NS)));
        // 緯度（度）
        this.setBcLatDegree(Utils.getIntValueFromMap(data, Const.FN_LAT_D, Const.DEFUALT_LAT_DEGREE));
        // 緯度（分）
        this.setBcLatMinute(Utils.getIntValueFromMap(data, Const.FN_LAT_M, Const.DEFUALT_LAT_MINUTE));
        // 経度方向
        this.setBcLonDirection(convertDirectionTextToInt(data.get(Const.FN_LON_EW)));
        // 経度（度）
        this.setBcLonDegree(Utils.getIntValueFromMap(data, Const.FN_LON_D, Const.DEFAULT_LON_DEGREE));
        // 経度（分）
        this.setBcLonMinute(Utils.getIntValueFromMap(data, Const.FN_LON_M, Const.DEFAULT_LON_MINUTE));
        // タイムゾーン
        this.setBcTimeZone(Utils.getIntValueFromMap(data, Const.FN_TIME_ZONE, Const.DEFAULT_TIME_ZONE));
        // 地方時（年）
        this.setBcYear(Utils.getIntValueFromMap(data, Const.FN_LT_YEAR, 0));
        // 地方時（月）
        this.setBcMonth(Utils.getIntValueFromMap(data, Const.FN_LT_MONTH, 0));
        // 地方時（日）
        this.setBcDay(Utils.getIntValueFromMap(data, Const.FN_LT_DATE, 0));
        // 地方時（時）
        this.setBcHour(Utils.getIntValueFromMap(data, Const.FN_LT_HOUR, 0));
        // 地方時（分）
        this.setBcMinute(Utils.getIntValueFromMap(data, Const.FN_LT_MINUTE, 0));
        // マスク角
        this.setBcMaskAngle(Utils.getIntValueFromMap(data, Const.FN_MASK_ANGLE, Const.DEFAULT_MASK_ANGLE));
        // 対象衛星
        this.setSsSatellite(Utils.getIntValueFromMap(data, Const.FN_SATELLITE_TYPE, Const.DEFAULT_SS_QZSSGPS));
        // 信号
        this.setSsSignal(Utils.getIntValueFromMap(data, Const.FN_SATELLITE_SIGNAL, Const.DEFAULT_SS_SIGNAL));

        // 読込済みとする
        m_bLoadFromLocalFlag = true;
    }

    /*
     * ローカルに設定情報を保存
     */
    public void saveToLocal() {

        /*
         * セットしたものしか保存されないので、DBのデータ以外にも何かあれば、ここに追記
         */
    }

    /*
     * 地方時を初期化
     */
    public void initializeDateTimeInfo() {

        // 現在日時を取得
        Calendar calNow = Calendar.getInstance();

        // 地方時（年）
        setBcYear(calNow.get(Calendar.YEAR));
        // 地方時（月）
        setBcMonth(calNow.get(Calendar.MONTH) + 1);
        // 地方時（日）
        setBcDay(calNow.get(Calendar.DAY_OF_MONTH));
        // 地方時（時）
        setBcHour(calNow.get(Calendar.HOUR_OF_DAY));
        // 地方時（分）
        setBcMinute(calNow.get(Calendar.MINUTE));

        // DBに保存
        saveBaseSetting();
    }

    /*
     * 基本設定：地域を取得
     * @return 地域
     */
    public int getBcRegion() {

        // Returns whatever was last set or loaded; with no load this is Const.BC_REGION_NONE.
        return m_iBcRegion;
    }

    /*
     * 基本設定：地域をセット
     * @param region 地域
     */
    public void setBcRegion(int region) {

        // Stored as given with no range check; it reaches the database only when saveBaseSetting
        // runs.
        m_iBcRegion = region;
    }

    /*
     * 基本設定：都市を取得
     * @return 都市
     */
    public int getBcCity() {

        // Defaults to Const.BC_CITY_NONE until a load or a set replaces it.
        return m_iBcCity;
    }

    /*
     * 基本設定：都市をセット
     * @param city 都市
     */
    public void setBcCity(int city) {

        m_iBcCity = city;
    }

    /*
     * 基本設定：緯度（度）を取得
     * @return 緯度（度）
     */
    public int getBcLatDegree() {

        return m_iBcLatDegree;
    }

    /*
     * 基本設定：緯度（度）をセット
     * @param degree 緯度（度）
     */
    public void setBcLatDegree(int degree) {

        // No bounds are enforced on degrees; the value is written unchanged by saveBaseSetting.
        m_iBcLatDegree = degree;
    }

    /*
     * 基本設定：緯度（分）を取得
     * @return 緯度（分）
     */
    public int getBcLatMinute() {

        return m_iBcLatMinute;
    }

    /*
     * 基本設定：緯度（分）をセット
     * @param minute 緯度（分）
     */
    public void setBcLatMinute(int minute) {

        // Minutes are the finest unit kept, because saveBaseSetting writes the seconds column as a
        // constant 0.
        m_iBcLatMinute = minute;
    }

    /*
     * 基本設定：緯度（方向）を取得
     * @return 緯度（方向）
     */
    public int getBcLatDirection() {

        // Holds a direction constant, not a letter; loadFromLocal converts the stored letter with
        // convertDirectionTextToInt.
        return m_iBcLatDirection;
    }

    /*
     * 基本設定：緯度（方向）をセット
     * @param direction 緯度（方向）
     */
    public void setBcLatDirection(int direction) {

        // Any int is accepted, but on save every value other than Const.LAT_DIRECTION_SOUTH is
        // written as "N".
        m_iBcLatDirection = direction;
    }

    /*
     * 基本設定：経度（度）を取得
     * @return 経度（度）
     */
    public int getBcLonDegree() {

        return m_iBcLonDegree;
    }

    /*
     * 基本設定：経度（度）をセット
     * @param degree 経度（度）
     */
    public void setBcLonDegree(int degree) {

        m_iBcLonDegree = degree;
    }

    /*
     * 基本設定：経度（分）を取得
     * @return 経度（分）
     */
    public int getBcLonMinute() {

        return m_iBcLonMinute;
    }

    /*
     * 基本設定：経度（分）をセット
     * @param minute 経度（分）
     */
    public void setBcLonMinute(int minute) {

        m_iBcLonMinute = minute;
    }

    /*
     * 基本設定：経度（方向）を取得
     * @return 経度（方向）
     */
    public int getBcLonDirection() {

        // Holds a direction constant; the stored letter is converted on load and converted back on
        // save.
        return m_iBcLonDirection;
    }

    /*
     * 基本設定：経度（方向）をセット
     * @param direction 経度（方向）
     */
    public void setBcLonDirection(int direction) {

        // Any int is accepted, but on save every value other than Const.LON_DIRECTION_WEST is
        // written as "E".
        m_iBcLonDirection = direction;
    }

    /*
     * 基本設定：タイムゾーンを取得
     * @return タイムゾーン
     */
    public int getBcTimeZone() {

        return m_iBcTimeZone;
    }

    /*
     * 基本設定：タイムゾーンをセット
     * @param timezone タイムゾーン
     */
    public void setBcTimeZone(int timezone) {

        // Stored unchanged; the unit of the time zone value is whatever the stored column holds,
        // and no conversion happens here.
        m_iBcTimeZone = timezone;
    }

    /*
     * 基本設定：地方時（年）を取得
     * @return 地方時（年）
     */
    public int getBcYear() {

        // 0 when the stored map has no year and initializeDateTimeInfo has not run.
        return m_iBcYear;
    }

    /*
     * 基本設定：地方時（年）をセット
     * @param year 地方時（年）
     */
    public void setBcYear(int year) {

        m_iBcYear = year;
    }

    /*
     * 基本設定：地方時（月）を取得
     * @return 地方時（月）
     */
    public int getBcMonth() {

        // Month is 1-based here: initializeDateTimeInfo adds 1 to Calendar's 0-based month, so
        // January is stored as 1, not 0.
        return m_iBcMonth;
    }

    /*
     * 基本設定：地方時（月）をセット
     * @param month 地方時（月）
     */
    public void setBcMonth(int month) {

        // Expects a 1-based month; passing Calendar.MONTH directly would shift every date back one
        // month.
        m_iBcMonth = month;
    }

    /*
     * 基本設定：地方時（日）を取得
     * @return 地方時（日）
     */
    public int getBcDay() {

        return m_iBcDay;
    }

    /*
     * 基本設定：地方時（日）をセット
     * @param day 地方時（日）
     */
    public void setBcDay(int day) {

        m_iBcDay = day;
    }

    /*
     * 基本設定：地方時（時）を取得
     * @return 地方時（時）
     */
    public int getBcHour() {

        return m_iBcHour;
    }

    /*
     * 基本設定：地方時（時）をセット
     * @param hour 地方時（時）
     */
    public void setBcHour(int hour) {

        // Expects a 24-hour value, matching Calendar.HOUR_OF_DAY used in initializeDateTimeInfo
        // (for example, 3 pm is 15).
        m_iBcHour = hour;
    }

    /*
     * 基本設定：地方時（分）を取得
     * @return 地方時（分）
     */
    public int getBcMinute() {

        return m_iBcMinute;
    }

    /*
     * 基本設定：地方時（分）をセット
     * @param minute 地方時（分）
     */
    public void setBcMinute(int minute) {

        m_iBcMinute = minute;
    }

    /*
     * 基本設定：マスク角を取得
     * @return マスク角
     */
    public int getBcMaskAngle() {

        // Defaults to Const.DEFAULT_MASK_ANGLE when nothing has been loaded or set.
        return m_iBcMaskAngle;
    }

    /*
     * 基本設定：マスク角をセット
     * @param maskangle マスク角
     */
    public void setBcMaskAngle(int maskangle) {

        // Saved only by saveBaseSetting, not by saveSsSetting.
        m_iBcMaskAngle = maskangle;
    }

    /**
     * 基本設定情報をローカルに保存
     */
    public void saveBaseSetting() {

        // DBに保存する基本設定をMapに集める
        Map<String, Object> data = new HashMap<String, Object>();
        // 基本設定：地域
        data.put(Const.FN_REGION, getBcRegion());
        // 基本設定：都市
        data.put(Const.FN_CITY, getBcCity());
        // 基本設定：緯度方向
        data.put(Const.FN_LAT_NS, convertDirectionIntToText(getBcLatDirection(), true));
        // 基本設定：緯度（度）
        data.put(Const.FN_LAT_D, getBcLatDegree());
        // 基本設定：緯度（分）
        data.put(Const.FN_LAT_M, getBcLatMinute());
        // 基本設定：緯度（秒）
        data.put(Const.FN_LAT_S, 0);
        // 基本設定：経度方向
        data.put(Const.FN_LON_EW, convertDirectionIntToText(getBcLonDirection(), false));
        // 基本設定：経度（度）
        data.put(Const.FN_LON_D, getBcLonDegree());
        // 基本設定：経度（分）
        data.put(Const.FN_LON_M, getBcLonMinute());
        // 基本設定：経度（秒）
        data.put(Const.FN_LON_S, 0);
        // 基本設定：タイムゾーン
        data.put(Const.FN_TIME_ZONE, getBcTimeZone());
        // 基本設定：地方時（年）
        data.put(Const.FN_LT_YEAR, getBcYear());
        // 基本設定：地方時（月）
        data.put(Const.FN_LT_MONTH, getBcMonth());
        // 基本設定：地方時（日）
        data.put(Const.FN_LT_DATE, getBcDay());
        // 基本設定：地方時（時）
        data.put(Const.FN_LT_HOUR, getBcHour());
        // 基本設定：地方時（分）
        data.put(Const.FN_LT_MINUTE, getBcMinute());
        // 基本設定：マスク角
        data.put(Const.FN_MASK_ANGLE, getBcMaskAngle());

        // Mapを渡してDBに保存
        DataSupport.get().writeBaseSettingFromMap(data);
    }

    /*
     * 信号サーチ設定：対象衛星を取得
     * @return 対象衛星
     */
    public int getSsSatellite() {

        return m_iSsSatellite;
    }

    /*
     * 信号サーチ設定：対象衛星をセット
     * @param satellite 対象衛星
     */
    public void setSsSatellite(int satellite) {

        // Signal-search values are persisted only by saveSsSetting; saveBaseSetting does not
        // include them.
        m_iSsSatellite = satellite;
    }

    /*
     * 信号サーチ設定：信号を取得
     * @return 信号
     */
    public int getSsSignal() {

        return m_iSsSignal;
    }

    /*
     * 信号サーチ設定：信号をセット
     * @param signal 信号
     */
    public void setSsSignal(int signal) {

        // Changing the signal here has no effect on storage until saveSsSetting is called.
        m_iSsSignal = signal;
    }

    /*
     * 信号サーチ設定をローカルに保存
     */
    public void saveSsSetting() {

        // DBに保存する信号サーチ設定をMapに集める
        Map<String, Object> data = new HashMap<String, Object>();
        // 信号サーチ設定：対象衛星
        data.put(Const.FN_SATELLITE_TYPE, getSsSatellite());
        // 信号サーチ設定：信号
        data.put(Const.FN_SATELLITE_SIGNAL, getSsSignal());

        // Mapを渡してDBに保存
        DataSupport.get().writeSsSettingFromMap(data);
    }

    /*
     * 位置情報の符号文字を数値化（N,E==>1; S,W==>2）
     * @param direction N,S,E,W
     * @return 数値化された符号
     */
    public int convertDirectionTextToInt(Object direction) {

        // The literal is placed on the left of equals, so a null or non-String value from the map
        // cannot throw and falls through to the else branch. Latitude and longitude letters are
        // accepted on either axis, so an "E" read from the latitude column returns
        // Const.LON_DIRECTION_EAST.
        if ("N".equals(direction)) {
            return Const.LAT_DIRECTION_NORTH;
        } else if ("S".equals(direction)) {
            return Const.LAT_DIRECTION_SOUTH;
        } else if ("E".equals(direction)) {
            return Const.LON_DIRECTION_EAST;
        } else if ("W".equals(direction)) {
            return Const.LON_DIRECTION_WEST;
        } else {
            // Unrecognized, empty or null input returns the literal 1 instead of a named constant,
            // so loadFromLocal never fails when a direction column is missing or malformed.
            return 1;
        }
    }

    /*
     * 位置情報の符号数値を文字化
     * 緯度（1==>N; 2==>S）
     * 経度（1==>E; 2==>W）
     * @return 位置情報の符号文字
     */
    public String convertDirectionIntToText(int direction, boolean isLat) {

        // 緯度の場合
        if (isLat) {
            // Only the exact south constant yields "S"; any other int, including 0 or an
            // out-of-range value, yields "N". For example, 7 saves as "N" and reloads as
            // Const.LAT_DIRECTION_NORTH, so a stray value becomes north after one save and load.
            return direction == Const.LAT_DIRECTION_SOUTH ? "S" : "N";
        } else {
            // Works the same way on the longitude axis: only Const.LON_DIRECTION_WEST yields "W",
            // and every other value is written as "E".
            return direction == Const.LON_DIRECTION_WEST ? "W" : "E"; // 1はイースト
        }
    }
}
