package jp.lanrania.gnssview.android.CalcSatPosition;

/**
 * Elements read from one TLE line-1/line-2 pair. Epoch is allocated here so readers can write into
 * it directly; all other fields start at zero or empty.
 */
public class tle_t {
	public int                  SatNum;     /* satellite number */
	public timeWithFraction_t   Epoch;      /* epoch time (UTC) */
	public double               Incl;       /* inclination */
	public double               RAAN;       /* right ascension of the ascending node */
	public double               Ecce;       /* eccentricity */
	public double               ARGP;       /* argument of perigee */
	public double               MA;         /* mean anomaly */
	public double               MM;         /* mean motion */
	public String                 prn;          /* PRN for GLONASS  */
	public int                  checkBit;

	public tle_t() {
		Epoch       = new timeWithFraction_t();
		SatNum      = 0;
		Incl        = (double)0.0;
		RAAN        = (double)0.0;
		Ecce        = (double)0.0;
		ARGP        = (double)0.0;
		MA          = (double)0.0;
		MM          = (double)0.0;
		prn         = "";
		checkBit    = 0;
	}
}
