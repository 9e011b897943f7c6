/*
 * A mutable x, y, z triple of doubles, each starting at 0.0.
 */
package jp.lanrania.gnssview.android.CalcSatPosition;

public class CSP_Postion3D_t {
	public double x;	// 位置三次元X
	public double y;	// 位置三次元Y
	public double z;	// 位置三次元Z
}
