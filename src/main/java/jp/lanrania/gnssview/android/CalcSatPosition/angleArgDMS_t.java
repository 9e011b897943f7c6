package jp.lanrania.gnssview.android.CalcSatPosition;

/**
 * An angle in degrees, minutes and seconds; the values are unsigned and type gives the hemisphere
 * (0 N, 1 S, 2 E, 3 W, as CSP_Arguments_t names them).
 */
public class angleArgDMS_t {
	public int degree;
	public int minute;
	public int second;
	public int type;
}
