package jp.lanrania.gnssview.android.CalcSatPosition;

/**
 * The satellites of one observation time. The list has a slot for every satellite of
 * loadSatInfo_t (150) plus the one CalcThread appends for PRN 137.
 */
public class CSP_oneTimeOutputData_t {
	public int satDatCnt = 0;
	public CSP_satOutputData_t[] satDataList = new CSP_satOutputData_t[150 + 1];

	public CSP_oneTimeOutputData_t() {
		for (int c = 0; c < satDataList.length; c++) {
			satDataList[c] = new CSP_satOutputData_t();
		}
	}
}
