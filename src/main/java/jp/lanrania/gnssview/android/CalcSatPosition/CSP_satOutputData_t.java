package jp.lanrania.gnssview.android.CalcSatPosition;

/**
 * One satellite seen from the observer. elv and az are in degrees, az clockwise from north;
 * elvLinearPos is the point in the caller's draw frame and rawPos the earth-fixed position in m.
 */
public class CSP_satOutputData_t {
	public String prn = "";                     /* PRN text as in SATELLITE_CODE.PRN */
	public double elv;                          /* elevation */
	public double az;                           /* azimuth */
	public CSP_Postion3D_t elvLinearPos = new CSP_Postion3D_t();
	public CSP_Postion3D_t rawPos = new CSP_Postion3D_t();
	public int fileExist;                       /* 1: orbit from a loaded almanac or TLE */
	public int health_ALM;
	public int health_L1C_A;
	public int health_L2C;
	public int health_L5;
	public int health_L1C;
	public int health_LEX;
}
