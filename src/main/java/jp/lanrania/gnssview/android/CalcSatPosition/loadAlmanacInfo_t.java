package jp.lanrania.gnssview.android.CalcSatPosition;

import java.util.Calendar;

public class loadAlmanacInfo_t {
	public Calendar observTm = null;
	public String almanacFileName = "";
	public String almanacFileDir = "";
	public almanac_t[] alms = new almanac_t[CSP_define.SAT_ALM_MAX];
	public int lastIndex;

	public loadAlmanacInfo_t() {
		clearData();
	}

	/**
	 * Fresh entries for every slot; lastIndex -1 means none is in use.
	 */
	public void clearData() {
		for (int c = 0; c < alms.length; c++) {
			alms[c] = new almanac_t();
		}
		lastIndex = -1;
	}
}
