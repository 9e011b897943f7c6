package jp.lanrania.gnssview.android.CalcSatPosition;

/**
 * A time held as whole seconds plus a fractional second; both start at zero.
 */
public class timeWithFraction_t {
	public long          time;       /* whole seconds */
	public double          fraction;   /* fraction of a second */

	public timeWithFraction_t(){
		time     = 0;
		fraction = (double)0.0;
	}
}
