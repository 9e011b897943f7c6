/*
 * Holds a fixed table of 150 satellite master entries, each pre-created empty, plus file location
 * fields and lastIndex starting at -1.
 */
package jp.lanrania.gnssview.android.CalcSatPosition;

public class loadSatInfo_t {
	public satMst_t[] sats = new satMst_t[150];
	public String satFileDir;
	public String satFileName;
	public int lastIndex;
	
	public loadSatInfo_t() {
		for (int c = 0; c < 150; c++) {
			sats[c] = new satMst_t();
		}
		satFileDir = "";
		satFileName = "";
		lastIndex = -1;
	}
	
}
