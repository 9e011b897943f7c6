package jp.lanrania.gnssview.android.CalcSatPosition;

/**
 * One satellite entry holding a type id and a NORAD number; these start empty and zero.
 */
public class satMst_t {
	public String id;                   /* satellite type */
	public int noradno;                 /* satellite NORAD number */

	public satMst_t() {
		id = "";
		noradno = 0;
	}

}
