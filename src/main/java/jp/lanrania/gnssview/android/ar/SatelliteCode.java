/*
 * Plain holder for one satellite's PRN, type, orbit, signal and texture codes, with an icon name
 * that starts as null.
 */
package jp.lanrania.gnssview.android.ar;

public class SatelliteCode {
	public String mPRN;
	public int mType;
	public int mOrbit;
	public int mSignal;
	public int mTextureId;
	public String mPRNIconName;

	public SatelliteCode() {
		mPRN           = "";
		mType          = 0;
		mOrbit         = 0;
		mSignal        = 0;
		mTextureId     = 0;
		mPRNIconName   = null;
	}
}
