/*
 * Holds the shared constants of the satellite position code: return and flag values, Earth and
 * orbit constants, QZS identifiers and time offsets, file name patterns and source locations,
 * limits for argument and init values, XML tag names, almanac labels with their check bits, TLE
 * layout, and the parser state enums. Everything is static and final, so other classes read these
 * by class name and nothing here holds state. Several groups line up with each other, such as most
 * almanac labels with one check bit and one almState_e value.
 */
package jp.lanrania.gnssview.android.CalcSatPosition;

public class CSP_define {

    /**
     * These 0/1 return values are separate from the CSP_error codes, which mark failure with the
     * int sign bit instead.
     */
    public final static int RET_OK = 0;
    public final static int RET_NG = 1;

    public final static int FLAG_OFF = 0;
    public final static int FLAG_ON = 1;

    /**
     * Lengths in characters; FILEPATH_LEN_MAX below is their sum, 200 + 50 = 250.
     */
    public final static int FILE_LEN_MAX = 50;
    public final static int DIR_LEN_MAX = 200;

    public final static int TIME_STR_LEN = 16;

    public final static int JSON_PATH_LEN_MAX = 200;

    /**
     * A is the WGS-84 semi-major axis in metres and MU the Earth gravitational constant in m^3/s^2
     * as used by GPS.
     */
    public final static double A = 6378137;                     // a
    public final static double MU = 3.986005E14;                // μ
    /**
     * Written out rather than taken from Math.PI, so it differs from it in the thirteenth decimal
     * place; results that mix the two can disagree in their last digits.
     */
    public final static double PI = 3.1415926535898;
    /**
     * Earth rotation rate in rad/s.
     */
    public final static double OMEGADOTE = 7.2921151467E-05;    // ωdote
    /**
     * ONE_F holds the inverse flattening 1/f, not f; F on the next line is not the flattening.
     */
    public final static double ONE_F = 298.257223563;           // 1/f
    public final static double F = -4.442807633E-10;

    /**
     * WEEK_SEC equals 7 * DAY_SEC, 7 × 86400 = 604800.
     */
    public final static int WEEK_SEC = 604800; // 7*24*3600
    public final static int DAY_SEC = 86400; // 24*3600
    /**
     * A double, so the QZS2/QZS4 offsets below are computed without integer truncation.
     */
    public final static double QZS_ORBITING_SEC = 86160.0;

    /**
     * Speed of light in m/s.
     */
    public final static double C = 299792458;

    /**
     * A 1024-week rollover means weeks run from GPS_WEEK_MIN 0 to GPS_WEEK_MAX 1023, so week 1024
     * reads as 0 again; GPS_WEEK_2ND_ROLLOVER_YEAR holds only a calendar year, not a week count.
     */
    public final static int GPS_ROLLOVER_WEEK = 1024;
    public final static int GPS_WEEK_MAX = GPS_ROLLOVER_WEEK - 1;
    public final static int GPS_WEEK_MIN = 0;
    public final static int GPS_WEEK_2ND_ROLLOVER_YEAR = 2019;

    public final static int BASE_10 = 10;

    /**
     * Angles in degrees out of a full 360-degree orbit.
     */
    public final static double QZS2_ANGLE = 100.0;
    public final static double QZS4_ANGLE = 230.0;
    // 周回秒を角度で按分した時間差
    public final static double QZS2_DIFF_SEC = QZS_ORBITING_SEC / 360.0 * QZS2_ANGLE;
    /**
     * Worked: 86160 / 360 = 239.333 s per degree, so QZS2_DIFF_SEC = 23933.33 s and QZS4_DIFF_SEC
     * = 55046.67 s.
     */
    public final static double QZS4_DIFF_SEC = QZS_ORBITING_SEC / 360.0 * QZS4_ANGLE;

    /**
     * The PRNs do not follow the satellite suffix order: QZS4 is 195 while QZS3 is 199.
     */
    public final static int QZS1_PRN = 193;
    public final static int QZS2_PRN = 194;
    public final static int QZS3_PRN = 199;
    public final static int QZS4_PRN = 195;

    /**
     * A fixed point at latitude 0, longitude 125.0 degrees and height 35786E3 m, which is 35,786
     * km, the geostationary altitude; QZS3_LAT is an int, so arithmetic with it promotes it to
     * double.
     */
    public final static int QZS3_LAT = 0;
    public final static double QZS3_LON = 125.0;
    public final static double QZS3_H = 35786E3;

    /**
     * A step cap of 20 and a stopping tolerance of 1.0e-10; lowering the cap or raising the
     * tolerance trades accuracy for fewer steps.
     */
    public final static int NEWTON_CNT = 20;
    public final static double NEWTON_EPS = 1.0e-10;

    /**
     * Bits of a 6-bit health field: 0x20 is the single top bit and 0x10 down to 0x01 are five
     * per-signal bits, all disjoint. Example: 0x64 & CSP_HEALTH_BIT_MASK gives 0x24, which keeps
     * the top bit and the L5 bit 0x04 and drops 0x40.
     */
    public final static int CSP_1BIT_HEALTH_BIT1 = 0x20;
    public final static int CSP_5BIT_HEALTH_BIT1_L1C_A = 0x10;
    public final static int CSP_5BIT_HEALTH_BIT2_L2C = 0x08;
    public final static int CSP_5BIT_HEALTH_BIT3_L5 = 0x04;
    public final static int CSP_5BIT_HEALTH_BIT4_L1C = 0x02;
    public final static int CSP_5BIT_HEALTH_BIT5_LEX = 0x01;

    /**
     * Plain values 0 and 1, not masks; compare them with the result of a bit test, not with a raw
     * health byte.
     */
    public final static int HEALTH_5bit_0 = 0;
    public final static int HEALTH_5bit_1 = 1;

    public final static int CSP_HEALTH_BIT_MASK = 0x3f;

    /**
     * SAT_ALM_MAX matches ALMANAC_FILE_DEFAULT_SAT_CNT at 36; SAT_MST_MAX and MATRIX_MAX are both
     * 149 but are separate constants, so changing one leaves the other alone.
     */
    public final static int SAT_ALM_MAX = 36;
    public final static int SAT_MST_MAX = 149;
    public final static int MATRIX_MAX = 149;

    /**
     * Ends at an id= query parameter, so a request needs an id appended after it.
     */
    public final static String ALMANAC_FILE_DIR = "https://sys.qzss.go.jp/dod/api/get/almanac?id=";
    /**
     * Takes two integers padded to 4 and 3 digits, e.g. 7 and 5 give "qg0007005.alm"; widths are
     * minimums, so 12345 is written with all five digits.
     */
    public final static String ALMANAC_FILE_FORMAT = "qg%1$04d%2$03d.alm";
    /**
     * The default name carries an extra .xml suffix that ALMANAC_FILE_FORMAT never produces.
     */
    public final static String ALMANAC_FILE_DEFAULT = "qg2019031.alm.xml";
    public final static int ALMANAC_FILE_DEFAULT_SAT_CNT = 36;

    /**
     * The four TLE list locations share one directory and differ only in the file name.
     */
    public final static String SBAS_TLE_FILE_URL = "https://celestrak.com/norad/elements/sbas.txt";
    public final static String GALILEO_TLE_FILE_URL = "https://celestrak.com/norad/elements/galileo.txt";
    public final static String BEIDOU_TLE_FILE_URL = "https://celestrak.com/norad/elements/beidou.txt";
    public final static String GLONASS_TLE_FILE_URL = "https://celestrak.com/norad/elements/glo-ops.txt";

    public final static String CSP_SAT_FILE = "satellite.xml";
    /**
     * A string then two integers with the same 4- and 3-digit padding as ALMANAC_FILE_FORMAT, e.g.
     * ("sbas", 7, 5) gives "sbas_0007005.tle".
     */
    public final static String TLE_FILE_SAVE = "%s_%04d%03d.tle";

    /**
     * IDs run 0 to 3 without gaps and TLE_FILE_ID_MAX is their count, 4, so it fits as an array
     * length with the IDs as indices; a new ID would take 4 and move MAX to 5.
     */
    public final static int TLE_FILE_ID_GLONASS = 0;
    public final static int TLE_FILE_ID_GALILEO = 1;
    public final static int TLE_FILE_ID_BEIDOU = 2;
    public final static int TLE_FILE_ID_SBAS = 3;
    public final static int TLE_FILE_ID_MAX = 4;

    /**
     * Inclusive range 0..60, so zero retries is allowed; the default 7 lies inside it.
     */
    public final static int INIT_RETRYMAX_MAX = 60;
    public final static int INIT_RETRYMAX_MIN = 0;
    public final static int INIT_RETRYMAX_DEFAULT = 7;

    /**
     * A 0/1 switch with the same values as FLAG_OFF and FLAG_ON, off by default.
     */
    public final static int INIT_FIXED_ALMANACFILEPATH_SW_MAX = 1;
    public final static int INIT_FIXED_ALMANACFILEPATH_SW_MIN = 0;
    public final static int INIT_FIXED_ALMANACFILEPATH_SW_DEFAULT = 0;

    public final static int FILEPATH_LEN_MAX = DIR_LEN_MAX + FILE_LEN_MAX;

    /**
     * Three characters hold a PRN such as QZS1_PRN 193.
     */
    public final static int PRN_LEN_MAX = 3;
    public final static int ARG_CNT = 15;

    /**
     * Height bounds, inclusive, as ints.
     */
    public final static int CML_ARG_HI_MAX = +9999;
    public final static int CML_ARG_HI_MIN = -9999;

    /**
     * Signed decimal bounds; the CML_ARG_LAT_DEG and CML_ARG_LON_DEG bounds below start at 0
     * because the hemisphere is a separate one-character field of length CML_ARG_LATLON_DIV_LEN.
     */
    public final static double CML_ARG_LAT_MAX = +90.0;
    public final static double CML_ARG_LAT_MIN = -90.0;

    public final static double CML_ARG_LON_MAX = +180.0;
    public final static double CML_ARG_LON_MIN = -180.0;

    /**
     * 60*60*12 = 43200 s, twelve hours; the minimum is 1, so an interval of 0 is out of range.
     */
    public final static int CML_ARG_INTERVAL_MAX = (60*60*12);
    public final static int CML_ARG_INTERVAL_MIN = 1;

    /**
     * Elevation mask in whole degrees, 0 to 90.
     */
    public final static int CML_ARG_ELMASK_MAX = 90;
    public final static int CML_ARG_ELMASK_MIN = 0;

    /**
     * Minutes and seconds run 0..59, so 60 lies out of range and must be carried into the next
     * unit.
     */
    public final static int CML_ARG_LATLON_MIN_MAX = 59;
    public final static int CML_ARG_LATLON_MIN_MIN = 0;

    public final static int CML_ARG_LATLON_SEC_MAX = 59;
    public final static int CML_ARG_LATLON_SEC_MIN = 0;

    /**
     * Degree parts are unsigned: latitude 0..90, longitude 0..180, e.g. 35°40'10" south is degree
     * 35, minute 40, second 10 plus the south marker.
     */
    public final static int CML_ARG_LAT_DEG_MAX = 90;
    public final static int CML_ARG_LAT_DEG_MIN = 0;

    public final static int CML_ARG_LON_DEG_MAX = 180;
    public final static int CML_ARG_LON_DEG_MIN = 0;

    /**
     * The date-time argument must be exactly 14 characters.
     */
    public final static int CML_ARG_DATETIME_LEN = 14;
    public final static int CML_ARG_LATLON_DIV_LEN = 1;

    /**
     * 60*60*24 = 86400 s; CML_ARG_PERIOD_NOSET equals CML_ARG_PERIOD_MIN at 0, so a zero period
     * cannot be told apart from one that was not set.
     */
    public final static int CML_ARG_PERIOD_MAX = (60*60*24);
    public final static int CML_ARG_PERIOD_MIN = 0;
    public final static int CML_ARG_PERIOD_NOSET = 0;

    public final static int LOG_MSG_LEN_MAX = 1000;
    public final static int LOG_MSG_FILELINE_LEN_MAX = 50;

    /**
     * Three distinct values 0, 1 and 2.
     */
    public final static int SAT_LDFL_NONE = 0;
    public final static int SAT_LDFL_ALM = 1;
    public final static int SAT_LDFL_TLE = 2;

    /**
     * The eight INIT_* keys match the eight non-NONE initState_e values by name, not by position:
     * the enum puts ST_INIT_RETRYMAX before ST_INIT_DIR_SAT.
     */
    public final static String INIT_DIR_ALM = "DirAlmanac";
    public final static String INIT_DIR_TLE = "DirTle";
    public final static String INIT_DIR_SAT = "DirSat";
    public final static String INIT_DIR_LOG = "DirLog";
    public final static String INIT_RETRYMAX = "RetryAlmanac";
    public final static String INIT_LOG_LEVEL = "LogLevel";
    public final static String INIT_SW_FIXED_ALM = "SwFixedAlmanac";
    public final static String INIT_PATH_FIXED_ALM = "PathFixedAlmanac";

    /**
     * The seven tag names match satState_e after ST_SAT_NONE in the same order.
     */
    public final static String SAT_LIST = "satelist";
    public final static String SAT_SATELLITE = "satellite";
    public final static String SAT_ID = "id";
    public final static String SAT_KIND = "kind";
    public final static String SAT_KIND_CHILD = "kind_child";
    public final static String SAT_NORADNO = "noradno";
    public final static String SAT_SIGNAL = "signal";

    /**
     * Labels are exact strings: ALM_SQRTA has two spaces before "(m 1/2)" and ALM_ALMANAC is eight
     * asterisks; ALM_TITLE and ALM_ALMANAC have no check bit or state.
     */
    public final static String ALM_TITLE                            = "Title";
    public final static String ALM_ID                               = "ID";
    public final static String ALM_HEALTH                           = "Health";
    public final static String ALM_ECCENTRICITY                     = "Eccentricity";
    public final static String ALM_TIME_OF_APPLICABILITY            = "Time of Applicability(s)";
    public final static String ALM_ORBITAL_INCLINATION              = "Orbital Inclination(rad)";
    public final static String ALM_RATE_OF_RIGHTASCEN               = "Rate of Right Ascen(r/s)";
    public final static String ALM_SQRTA                            = "SQRT(A)  (m 1/2)";
    public final static String ALM_RIGHT_ASCEN_AT_WEEK              = "Right Ascen at Week(rad)";
    public final static String ALM_ARGUMENT_OF_PERIGEE              = "Argument of Perigee(rad)";
    public final static String ALM_MEAN_ANOM                        = "Mean Anom(rad)";
    public final static String ALM_AF0                              = "Af0(s)";
    public final static String ALM_AF1                              = "Af1(s/s)";
    public final static String ALM_WEEK                             = "week";
    public final static String ALM_ALMANAC                          = "********";

    /**
     * One bit per almanac field, 0x00001 to 0x01000, and CSP_ALM_CHECK_BIT_ALL is their OR,
     * 0x1FFF; ORing in each field's bit as it is seen and comparing with ALL shows whether all 13
     * came, e.g. a record missing AF1 leaves 0x17FF.
     */
    public final static int CSP_ALM_CHECK_BIT_ID                    = 0x00001;
    public final static int CSP_ALM_CHECK_BIT_HEALTH                = 0x00002;
    public final static int CSP_ALM_CHECK_BIT_ECCENTRICITY          = 0x00004;
    public final static int CSP_ALM_CHECK_BIT_TIME_OF_APPLICABILITY = 0x00008;
    public final static int CSP_ALM_CHECK_BIT_ORBITAL_INCLINATION   = 0x00010;
    public final static int CSP_ALM_CHECK_BIT_RATE_OF_RIGHTASCEN    = 0x00020;
    public final static int CSP_ALM_CHECK_BIT_SQRTA                 = 0x00040;
    public final static int CSP_ALM_CHECK_BIT_RIGHT_ASCEN_AT_WEEK   = 0x00080;
    public final static int CSP_ALM_CHECK_BIT_ARGUMENT_OF_PERIGEE   = 0x00100;
    public final static int CSP_ALM_CHECK_BIT_MEAN_ANOM             = 0x00200;
    public final static int CSP_ALM_CHECK_BIT_AF0                   = 0x00400;
    public final static int CSP_ALM_CHECK_BIT_AF1                   = 0x00800;
    public final static int CSP_ALM_CHECK_BIT_WEEK                  = 0x01000;
    public final static int CSP_ALM_CHECK_BIT_ALL                   = (CSP_ALM_CHECK_BIT_ID |
                                                                        CSP_ALM_CHECK_BIT_HEALTH |
                                                                        CSP_ALM_CHECK_BIT_ECCENTRICITY |
                                                                        CSP_ALM_CHECK_BIT_TIME_OF_APPLICABILITY |
                                                                        CSP_ALM_CHECK_BIT_ORBITAL_INCLINATION |
                                                                        CSP_ALM_CHECK_BIT_RATE_OF_RIGHTASCEN |
                                                                        CSP_ALM_CHECK_BIT_SQRTA |
                                                                        CSP_ALM_CHECK_BIT_RIGHT_ASCEN_AT_WEEK |
                                                                        CSP_ALM_CHECK_BIT_ARGUMENT_OF_PERIGEE |
                                                                        CSP_ALM_CHECK_BIT_MEAN_ANOM |
                                                                        CSP_ALM_CHECK_BIT_AF0 |
                                                                        CSP_ALM_CHECK_BIT_AF1 |
                                                                        CSP_ALM_CHECK_BIT_WEEK);

    /**
     * A TLE line begins with its line number and a space and is 69 characters long.
     */
    public final static String TLE_LINE1_HEADSTR           = "1 ";
    public final static String TLE_LINE2_HEADSTR           = "2 ";
    public final static int TLE_LINE_SIZE                  = 69;

    /**
     * MA is 0x40 and MM 0x80, listed out of numeric order but still distinct; the nine bits OR to
     * 0x1FF.
     */
    public final static int CSP_TLE_CHECK_BIT_SATNUM = 0x00001;
    public final static int CSP_TLE_CHECK_BIT_EPOCH  = 0x00002;
    public final static int CSP_TLE_CHECK_BIT_INCL   = 0x00004;
    public final static int CSP_TLE_CHECK_BIT_RAAN   = 0x00008;
    public final static int CSP_TLE_CHECK_BIT_ECCE   = 0x00010;
    public final static int CSP_TLE_CHECK_BIT_ARGP   = 0x00020;
    public final static int CSP_TLE_CHECK_BIT_MM     = 0x00080;
    public final static int CSP_TLE_CHECK_BIT_MA     = 0x00040;
    public final static int CSP_TLE_CHECK_BIT_PRN    = 0x00100;
    public final static int CSP_TLE_CHECK_BIT_ALL    = CSP_TLE_CHECK_BIT_SATNUM | CSP_TLE_CHECK_BIT_EPOCH |
                                                       CSP_TLE_CHECK_BIT_INCL  | CSP_TLE_CHECK_BIT_RAAN  |
                                                       CSP_TLE_CHECK_BIT_ECCE  | CSP_TLE_CHECK_BIT_ARGP  |
                                                       CSP_TLE_CHECK_BIT_MM    | CSP_TLE_CHECK_BIT_MA    |
                                                       CSP_TLE_CHECK_BIT_PRN;

    /**
     * Catalogue numbers fit five digits, 0 to 99999.
     */
    public final static int SAT_NORADNO_MAX = 99999;
    public final static int SAT_NORADNO_MIN = 0;

    public final static int OUTPUT_DATA_HOUR_MAX = 0;
    public final static int OUTPUT_DATA_CNT_MAX = 1;
    public final static double OUTPUT_DATA_HOUR_UNIT = 30.0;

    /**
     * No default satellite count for TLE files, unlike the 36 for the default almanac.
     */
    public final static int TLE_FILE_DEFAULT_SAT_CNT = 0;

    /**
     * Declared without public, so this enum and the three below are visible only inside this
     * package.
     */
    enum initState_e {
        ST_INIT_NONE,
        ST_INIT_DIR_ALM,
        ST_INIT_DIR_TLE,
        ST_INIT_RETRYMAX,
        ST_INIT_DIR_SAT,
        ST_INIT_DIR_LOG,
        ST_INIT_LOG_LEVEL,
        ST_INIT_SW_FIXED_ALM,
        ST_INIT_PATH_FIXED_ALM
    };

    enum satState_e {
        ST_SAT_NONE,
        ST_SAT_LIST,
        ST_SAT_SATELLITE,
        ST_SAT_ID,
        ST_SAT_KIND,
        ST_SAT_KIND_CHILD,
        ST_SAT_NORADNO,
        ST_SAT_SIGNAL
    };

    /**
     * The states follow the check bit order from ID to WEEK, so ordinal() - 1 of a non-NONE state
     * is that field's bit position: ST_ALM_WEEK has ordinal 13 and 1 << 12 = 0x1000; only the
     * declared order keeps this true.
     */
    enum almState_e {
        ST_ALM_NONE,
        ST_ALM_ID,
        ST_ALM_HEALTH,
        ST_ALM_ECCENTRICITY,
        ST_ALM_TIME_OF_APPLICABILITY,
        ST_ALM_ORBITAL_INCLINATION,
        ST_ALM_RATE_OF_RIGHTASCEN,
        ST_ALM_SQRTA,
        ST_ALM_RIGHT_ASCEN_AT_WEEK,
        ST_ALM_ARGUMENT_OF_PERIGEE,
        ST_ALM_MEAN_ANOM,
        ST_ALM_AF0,
        ST_ALM_AF1,
        ST_ALM_WEEK
    };

    /**
     * Two states, one for each TLE line head, "1 " and "2 ".
     */
    enum tleState_e {
        ST_TLE_WAIT_LINE1,
        ST_TLE_WAIT_LINE2
    };

    /**
     * One character longer than FILEPATH_LEN_MAX, 251 against 250, but a separate constant.
     */
    public final static int URL_LEN_MAX = 251;

}
