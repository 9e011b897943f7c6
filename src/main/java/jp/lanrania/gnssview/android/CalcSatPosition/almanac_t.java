package jp.lanrania.gnssview.android.CalcSatPosition;

/**
 * One almanac entry; checkBit holds a CSP_ALM_CHECK_BIT_* bit for every field that was read.
 * GpsWeek is the 10-bit week of the file, RollOverCnt the number of week rollovers before it.
 */
public class almanac_t {
	public int    ID;
	public int    Health;
	public double Eccentricity;
	public double TimeOfApplicability;         /* s */
	public double OrbitalInclination;          /* rad */
	public double RateOfRightAscen;            /* rad/s */
	public double SQRTA;                       /* m^1/2 */
	public double RightAscenAtWeek;            /* rad */
	public double ArgumentOfPerigee;           /* rad */
	public double MeanAnom;                    /* rad */
	public double Af0;                         /* s */
	public double Af1;                         /* s/s */
	public int    GpsWeek;
	public int    RollOverCnt;
	public int    checkBit;
}
