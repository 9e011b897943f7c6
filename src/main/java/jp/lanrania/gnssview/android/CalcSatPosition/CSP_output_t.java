package jp.lanrania.gnssview.android.CalcSatPosition;

/**
 * Output of CSP_main.calc; every entry is allocated up front, so output[0] is ready to fill.
 */
public class CSP_output_t {
	public CSP_oneTimeOutputData_t[] output = new CSP_oneTimeOutputData_t[CSP_define.OUTPUT_DATA_CNT_MAX];

	public CSP_output_t() {
		for (int c = 0; c < output.length; c++) {
			output[c] = new CSP_oneTimeOutputData_t();
		}
	}
}
