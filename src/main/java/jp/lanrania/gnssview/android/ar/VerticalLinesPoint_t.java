package jp.lanrania.gnssview.android.ar;

import jp.lanrania.gnssview.android.CalcSatPosition.CSP_Postion3D_t;

public class VerticalLinesPoint_t {
	public static final int VERTICAL_LINE_NUM = 16; // number of vertical lines
	public static final int VERTICAL_LINE_POINT = 19; // points per vertical line
	public static final double VERTICAL_ANGLE_STEP = 5.0; // angle step between line points
	public static final double VERTICAL_LINE_STEP = 22.5; // step between vertical lines

	public CSP_Postion3D_t[] mLinesPoint = new CSP_Postion3D_t[VERTICAL_LINE_POINT]; // line points

	public VerticalLinesPoint_t () {
		for (int point = 0; point < VERTICAL_LINE_POINT; point++) {
			mLinesPoint[point] = new CSP_Postion3D_t();
		}
	}
}
