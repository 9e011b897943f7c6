/*
 * Runs the satellite position calculation off the UI thread and, when a renderer is set, publishes
 * the first output set to GLRenderer's static outPut. All fields must be set before start(), since
 * run uses them without checks. After the calculation, the first entry whose PRN is "199" is
 * copied and appended under PRN "137", so both appear in the published list.
 */
package jp.lanrania.gnssview.android.ar;

import android.content.ContextWrapper;

import jp.lanrania.gnssview.android.CalcSatPosition.CSP_Arguments_t;
import jp.lanrania.gnssview.android.CalcSatPosition.CSP_main;
import jp.lanrania.gnssview.android.CalcSatPosition.CSP_output_t;
import jp.lanrania.gnssview.android.CalcSatPosition.CSP_satOutputData_t;

public class CalcThread extends Thread {
	public CSP_Arguments_t cspCmlArgs = null;	// calculation conditions
	public CSP_output_t outPut = null;	// output data
	public GLRenderer mRender = null;	// renderer
	public ContextWrapper context = null;
	
	// thread body
	@Override
	public void run() {

		// calculation
		CSP_main.calc(cspCmlArgs, outPut, context);
		
		// Without a renderer, the results are computed but neither extended nor published.
		if (mRender != null) {
			// The count from before the loop is the index of the first free slot, where the copy
			// goes. With 30 entries and "199" at index 5, the copy lands at index 30 and the count
			// becomes 31.
			int satCnt = outPut.output[0].satDatCnt;
			for (int satNo = 0; satNo < outPut.output[0].satDatCnt; satNo++) {
				// Append a copy of PRN 199 as PRN 137
				if (outPut.output[0].satDataList[satNo].prn.equals("199")) {
					outPut.output[0].satDataList[satCnt] = new CSP_satOutputData_t();
					outPut.output[0].satDataList[satCnt].prn = "137";
		    	    outPut.output[0].satDataList[satCnt].az   = outPut.output[0].satDataList[satNo].az;
		    	    outPut.output[0].satDataList[satCnt].elv  = outPut.output[0].satDataList[satNo].elv;

					outPut.output[0].satDataList[satCnt].health_ALM = outPut.output[0].satDataList[satNo].health_ALM;
					outPut.output[0].satDataList[satCnt].health_L1C_A =outPut.output[0].satDataList[satNo].health_L1C_A;
					outPut.output[0].satDataList[satCnt].health_L2C =outPut.output[0].satDataList[satNo].health_L2C;
					outPut.output[0].satDataList[satCnt].health_L5 =outPut.output[0].satDataList[satNo].health_L5;
					outPut.output[0].satDataList[satCnt].health_L1C =outPut.output[0].satDataList[satNo].health_L1C;
					outPut.output[0].satDataList[satCnt].health_LEX =outPut.output[0].satDataList[satNo].health_LEX;
		    	    outPut.output[0].satDataList[satCnt].fileExist = outPut.output[0].satDataList[satNo].fileExist ;
					outPut.output[0].satDataList[satCnt].rawPos = outPut.output[0].satDataList[satNo].rawPos ;
					outPut.output[0].satDataList[satCnt].elvLinearPos = outPut.output[0].satDataList[satNo].elvLinearPos ;
		    	    
					outPut.output[0].satDatCnt++;
					
					// Only the first "199" entry is copied.
					break;
				}
			}
			
			// output data
			GLRenderer.outPut = outPut.output[0];
		}
	}
}
