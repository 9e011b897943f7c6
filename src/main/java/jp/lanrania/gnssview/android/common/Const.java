/*
 * Holds the app's shared constants: screen ids, message types, language ids, satellite type and
 * signal flags, permission names and dialog texts, stored field-name strings, default location
 * settings, input limits and colour values. The class has no methods; other classes read these
 * fields directly by name. Several groups are single-bit flags, so a selection of several is built
 * with bitwise OR and tested with AND.
 */
package jp.lanrania.gnssview.android.common;

//--------------------------------------------------------------------------------------------------
// 定数定義
//--------------------------------------------------------------------------------------------------
public class Const {

    //----------------------------------------------------------------------------------------------
    // ユーザ設定項目識別ID
    //----------------------------------------------------------------------------------------------
    public static int NONE_SELECTED_ID = -1;
    /**
     * Generic 0/1 flag pair. Several constants below take VAL_DATA_ON as their value, so they stay
     * equal to 1 together. In BaseFragment a stored access setting equal to VAL_DATA_OFF makes
     * checkNotPermitted false, so the system request is made.
     */
    public static final int VAL_DATA_OFF = 0;
    public static final int VAL_DATA_ON = 1;
    /**
     * In milliseconds: 1000 ms is one second.
     */
    public static final int SPLAH_DELAY_MS = 1000;        // スプラッシュ表示時間
    // 画面ID
    public static final int DISP_NO_MAIN = 0;
    public static final int DISP_NO_TOP = 1;
    public static final int DISP_NO_POSITION = 2; // 測位
    public static final int DISP_NO_AR = 3;
    public static final int DISP_NO_BASE = 4;
    // メッセージ
    public static final int MSG_TYPE__CHANGE_SETTING__POSITION_RADAR = 1;   // 現在地レーダー用の設定に切り替える
    public static final int MSG_TYPE__CHANGE_SETTING__AR_DISPLAY = 2;   // AR表示用の設定に切り替える
    public static final int MSG_TYPE__CHANGE_SETTING__SELECT_SATELLITE = 3;   // 衛星選択の設定に切り替える
    // 言語ID
    public static final int LANGUAGE_JAPANESE = 1;
    public static final int LANGUAGE_ENGLISH = 2;
    // 衛星信号選択
    public static final int SS_SIGNAL_L1CA = 1;
    public static final int SS_SIGNAL_L1CA_L2C = 2;
    public static final int SS_SIGNAL_L1CA_L2C_L5 = 4;
    public static final int SS_SIGNAL_L1_L2 = 8;
    public static final int SS_SIGNAL_L1_L2_L3 = 16;
    public static final int DEFAULT_SS_SIGNAL = SS_SIGNAL_L1CA_L2C_L5;
    // 衛星種別選択
    public static final int SS_QZSSGPS_QZSS = 1;
    public static final int SS_QZSSGPS_QZSSGPS = 1;
    public static final int SS_QZSSGPS_4SATELITES = 4;
    /**
     * From GPS (16) up to SBAS (512), each value is one bit above the previous, so any set of
     * these systems fits in one int. The default selection is 4.
     */
    public static final int SS_QZSSGPS_GPS = 16;
    public static final int SS_QZSSGPS_GLONASS = 32;
    public static final int SS_QZSSGPS_BEIDOUT = 64;
    public static final int SS_QZSSGPS_GALILEO = 128;
    public static final int SS_QZSSGPS_IRNSS = 256;
    public static final int SS_QZSSGPS_SBAS = 512;
    public static final int DEFAULT_SS_QZSSGPS = SS_QZSSGPS_4SATELITES;
    // AR APIパラメータ用
    public static final int SATELLITE_TYPE_GPS = 1;
    public static final int SATELLITE_TYPE_QZSS_ALREADY = 2;
    public static final int SATELLITE_TYPE_QZSS_PLAN = 3;
    public static final int SATELLITE_TYPE_GLO = 4;
    public static final int SATELLITE_TYPE_BDS = 5;
    public static final int SATELLITE_TYPE_GAL = 6;
    public static final int SATELLITE_TYPE_IRN = 7;
    public static final int SATELLITE_TYPE_SBS = 8;
    public static final int SATELLITE_TYPE_INVALID = 0;
    // AR キャリアパラメータ
    public static final int SATELLITE_SIGNAL_FLAG_L1 = 16;
    public static final int SATELLITE_SIGNAL_FLAG_L2 = 32;
    public static final int SATELLITE_SIGNAL_FLAG_L3 = 64;
    public static final int SATELLITE_SIGNAL_FLAG_L1CA = 1;
    public static final int SATELLITE_SIGNAL_FLAG_L1C = 2;
    public static final int SATELLITE_SIGNAL_FLAG_L2C = 4;
    public static final int SATELLITE_SIGNAL_FLAG_L5 = 8;
    // 静止衛星／準天頂衛星(GEO / QZO)
    public static final int SATELLITE_ORBIT_GEO = 0;
    public static final int SATELLITE_ORBIT_QZO = 1;
    // 受信信号表示
    public static final int SIGNAL_FILTERING_FLAG_L1CA = 1;
    public static final int SIGNAL_FILTERING_FLAG_L1CA_L2C = 3;
    public static final int SIGNAL_FILTERING_FLAG_L1CA_L2C_L5 = 7;
    /**
     * 15 = 1|2|4|8, which is all four low carrier flags L1CA, L1C, L2C and L5.
     */
    public static final int SIGNAL_FILTERING_FLAG_L1CA_L1C_L2C_L5 = 15;
    /**
     * 48 = 16|32, the L1 and L2 carrier flags.
     */
    public static final int SIGNAL_FILTERING_FLAG_L1_L2 = 48;
    /**
     * 112 = 16|32|64, the L1, L2 and L3 carrier flags.
     */
    public static final int SIGNAL_FILTERING_FLAG_L1_L2_L3 = 112;
    /**
     * AND-ing with 15 keeps only the four low carrier bits. Example: 53 (32+16+4+1) & 15 gives 5,
     * which is L1CA|L2C.
     */
    public static final int SIGNAL_FILTERING_MASK_FLAG_QZSSGPS = 15;
    // 準天頂・ＧＰＳ表示エリア
    public static final int SS_QZSSGPS_QZSS1GPS = 2;
    public static final int SS_QZSSGPS_QZSS4GPS = 4;
    public static final int SS_QZSSGPS_QZSS4 = 8;
    public static final int SS_QZSSGPS_PRESENT = 2;
    /**
     * Keeps bits 16, 32 and 64, the same value as SIGNAL_FILTERING_FLAG_L1_L2_L3. Example: 53 &
     * 112 gives 48, which is L1|L2.
     */
    public static final int SIGNAL_FILTERING_MASK_FLAG_GLONASS = 112;
    public static final int CSP_LOADFILE_MODE = 1;              // CSPデータ取得モード
    // 権限
    public static final String KEY_ACCESS_APL_LOCATION = "android.permission.ACCESS_FINE_LOCATION";
    public static final String KEY_ACCESS_AR_CAMERA = "android.permission.CAMERA";
    public static final String KEY_ACCESS_AR_SAVEIMG = "android.permission.WRITE_EXTERNAL_STORAGE";

    public static final String MSG_ACCESS_APLNAME = "GNSS View";
    public static final String MSG_ACCESS_DEATIL = "\n\n";
    public static final String MSG_ACCESS_TITLE = "";
    /**
     * Built only from compile-time constants, so the whole message is itself a constant.
     * MSG_ACCESS_DEATIL's two newlines leave a blank line between the question and its
     * explanation.
     */
    public static final String MSG_ACCESS_LOCATION =
        "Allow " + MSG_ACCESS_APLNAME + " to use your current location?" + MSG_ACCESS_DEATIL +
        "You can see satellite placement as seen from your current location.";

    public static final String MSG_ACCESS_CAMERA =
        "Allow " + MSG_ACCESS_APLNAME + " to use your camera?" + MSG_ACCESS_DEATIL +
        "You can see satellite placement on the sky through your camera.";

    public static final String MSG_ACCESS_SAVEIMG =
        "Allow " + MSG_ACCESS_APLNAME + " to use your storage?" + MSG_ACCESS_DEATIL +
        "Save the screen capture in your storage.";

    //  権限設定NG
    public static final String MSG_NOT_PERMITTED_TITLE = "";
    /**
     * The \n splits each message over two lines when it is shown as the alert detail.
     */
    public static final String MSG_NOT_PERMITTED_LOCATION = "Use of location is not permitted.\nCheck your app permissions.";
    public static final String MSG_NOT_PERMITTED_CAMERA = "Use of camera is not permitted.\nCheck your app permissions.";
    public static final String MSG_NOT_PERMITTED_SAVEIMG = "Use of storage is not permitted.\nCheck your app permissions.";

    public static final String URL_PRIVACY_POLICY     = "https://docs.example/technical/gnssview/privacy-policy.html";
    public static final String URL_HOW_TO_USE         = "https://docs.example/technical/gnssview/manual.html";

    /**
     * Because both directions equal VAL_DATA_ON, which is LAT_DIRECTION_NORTH and
     * LON_DIRECTION_EAST, the default position is 35°41' north, 139°41' east.
     */
    public static final int DEFAULT_MASK_ANGLE = VAL_DATA_ON;
    public static final int DEFAULT_TIME_ZONE = 15;
    public static final int DEFAULT_LAT_DIRECTION = VAL_DATA_ON;
    /**
     * Degrees and minutes are held as separate ints rather than as one decimal value.
     */
    public static final int DEFUALT_LAT_DEGREE = 35;
    public static final int DEFUALT_LAT_MINUTE = 41;
    public static final int DEFAULT_LON_DIRECTION = VAL_DATA_ON;
    public static final int DEFAULT_LON_DEGREE = 139;
    public static final int DEFAULT_LON_MINUTE = 41;

    /**
     * Direction codes are 1 and 2; 0 (VAL_DATA_OFF) is not a valid direction.
     */
    public static final int LAT_DIRECTION_NORTH = VAL_DATA_ON;
    public static final int LAT_DIRECTION_SOUTH = 2;
    public static final int LON_DIRECTION_EAST = VAL_DATA_ON;
    public static final int LON_DIRECTION_WEST = 2;

    /**
     * Input limits: up to 90 latitude degrees, up to 180 longitude degrees, and minutes from 0 to
     * 59.
     */
    public static final int MAX_LAT_D = 90;
    public static final int MAX_LON_D = 180;
    public static final int MAX_LAT_LON_M = 59;
    public static final int LOCAL_TIME_YEAR_MIN = 2011;
    public static final int LOCAL_TIME_YEAR_OFFSET = 1;
    /**
     * Defined as LOCAL_TIME_YEAR_MIN, so the two minimums always change together.
     */
    public static final int BC_LOCAL_TIME_YEAR_MIN = LOCAL_TIME_YEAR_MIN;
    public static final int BC_LOCA_TIME_YEAR_MAX_OFFSET = 1;
    public static final String TN_LOCATION_CODE = "LOCATION_CODE";
    public static final String TN_BASE_SETTING = "BASE_SETTING";
    /**
     * In both groups 0 means none. The region and city ids named here are 1 and 7.
     */
    public static final int BC_REGION_NONE = 0;
    public static final int BC_REGION_ID_JAPAN = 1; // 日本
    public static final int BC_CITY_NONE = 0;
    public static final int BC_CITY_ID_TOKYO = 7;

    /**
     * These strings are matched exactly, including case, so FN_LAT_D ("LAT_d") and FN_LAT_M
     * ("LAT_m") differ only in their last letter. Latitude and longitude each have direction,
     * degree, minute and second names, though no default seconds value is defined here.
     */
    public static final String FN_REGION = "Region";
    public static final String FN_CITY = "City";
    public static final String FN_FILTER = "Filter";
    public static final String FN_LOCATION_FLG = "Location_Flg";
    public static final String FN_MASK_ANGLE = "MaskAngle";
    public static final String FN_TIME_ZONE = "TimeZone";
    public static final String FN_LAT_NS = "LAT_NS";
    public static final String FN_LAT_D = "LAT_d";
    public static final String FN_LAT_M = "LAT_m";
    public static final String FN_LAT_S = "LAT_s";
    public static final String FN_LON_EW = "LONG_EW";
    public static final String FN_LON_D = "LONG_d";
    public static final String FN_LON_M = "LONG_m";
    public static final String FN_LON_S = "LONG_s";
    public static final String FN_LT_YEAR = "LocalTime_Year";
    public static final String FN_LT_MONTH = "LocalTime_Month";
    public static final String FN_LT_DATE = "LocalTime_Date";
    public static final String FN_LT_HOUR = "LocalTime_Hour";
    public static final String FN_LT_MINUTE = "LocalTime_Minute";
    /**
     * Each text comes in a pair of names, one with the Ja suffix and one with the En suffix.
     */
    public static final String FN_LIST_COMMENT_JA = "ListComment_Ja";
    public static final String FN_LIST_COMMENT_EN = "ListComment_En";
    public static final String FN_COMMENT_JA = "Comment_Ja";
    public static final String FN_COMMENT_EN = "Comment_En";
    public static final String FN_LOCATION_CODE = "LocationCode";
    public static final String FN_CODE = "Code";
    public static final String FN_SATELLITE_TYPE = "SatelliteType";
    public static final String FN_SATELLITE_SIGNAL = "SatelliteSignal";

    // AR関連
    // 仰角範囲
    public static final int PR_TEXT_ADJUST_ANGLE_RANGE = 30;

    //----------------------------------------------------------------------------------------------
    // カラーコード
    //----------------------------------------------------------------------------------------------
    // 背景
    public static final int COLOR_BK_MAIN = 0x262626;
    public static final int COLOR_BK_SUB = 0x444444;
    public static final int COLOR_BK_HI = 0x01E7FF;
    public static final int COLOR_BK_RED = 0xFF0000;     // エラー背景色（赤）
    // 色
    public static final int COLOR_FONT_MAIN = 0xFFFFFF;
    public static final int COLOR_FONT_SUB = 0xDBDBDB;
    public static final int COLOR_FONT_HI = 0x03E8FB;
    /**
     * COLOR_FONT_DISABLE and COLOR_FONT_HI_DISABLED hold the same value.
     */
    public static final int COLOR_FONT_DISABLE = 0x888888;
    public static final int COLOR_FONT_HI_PRESSED = 0x0BB8CA;
    public static final int COLOR_FONT_HI_DISABLED = 0x888888;
    public static final int COLOR_SEPARATOR_1 = 0x686868;
    public static final int COLOR_SEPARATOR_2 = 0x000000;

    // 衛星位置表示
    public static final float POSITION_RADAR_DESIGN_SCALE = 0.88f;

    // 言語切り替え
    public static final int  MENU_LANGUAGE_JAPANESE = 1;
    public static final int  MENU_LANGUAGE_ENGLISH = 2;

}
