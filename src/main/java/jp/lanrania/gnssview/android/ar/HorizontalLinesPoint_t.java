package jp.lanrania.gnssview.android.ar;

import jp.lanrania.gnssview.android.CalcSatPosition.CSP_Postion3D_t;

public class HorizontalLinesPoint_t {
	public static final double HORIZONTAL_ANGLE_STEP = 7.5;  // angle step between line points
	public static final int HORIZONTAL_LINE_NUM = 19; // number of horizontal lines
	public static final int HORIZONTAL_LINE_POINT = 49; // points per horizontal line
	public static final double HORIZONTAL_LINE_STEP = 5.0; // step between horizontal lines
	public static final double HORIZONTAL_DISP_LINE_STEP = 15.0;	// step between displayed horizontal lines
	
	public CSP_Postion3D_t[] mLinesPoint = new CSP_Postion3D_t[HORIZONTAL_LINE_POINT];	// line points

	public HorizontalLinesPoint_t () {
		for (int point = 0; point < HORIZONTAL_LINE_POINT; point++) {
			mLinesPoint[point] = new CSP_Postion3D_t();
		}
	}
}
