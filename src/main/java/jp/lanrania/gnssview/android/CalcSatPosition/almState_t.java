package jp.lanrania.gnssview.android.CalcSatPosition;

/**
 * The field that the almanac line being read belongs to.
 */
public class almState_t {
	public CSP_define.almState_e state = CSP_define.almState_e.ST_ALM_NONE;
}
