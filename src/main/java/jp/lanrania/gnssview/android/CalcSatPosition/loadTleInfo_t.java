package jp.lanrania.gnssview.android.CalcSatPosition;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class loadTleInfo_t {
	private static String TLE_GLONASS_ASSET = "glo-ops_2022086.tle";
	private static String TLE_GALILEO_ASSET = "galileo_2022086.tle";
	private static String TLE_BEIDOU_ASSET = "beidou_2022086.tle";
	private static String TLE_SBAS_ASSET = "sbas_2022086.tle";
	public Calendar observTm = Calendar.getInstance();
	public tle_t[] tles = new tle_t[150];
	public String tleFileDir;
	public String tleFileName;
	public int lastIndex;

	public loadTleInfo_t() {
		// Fills slots 0 to 148; slot 149 is left null.
		for (int c = 0; c < 150 - 1; c++) {
			tles[c] = new tle_t();
		}
		tleFileDir = "";
		tleFileName = "";
		lastIndex = -1;
	}
	
	public void clearData () {
		tles = new tle_t[150];
		tleFileDir = new String();
		tleFileName = new String();
		lastIndex = -1;
		for(int c = 0; c < 150 - 1; c++) {
			tles[c] = new tle_t();
		}
	}
	
	public void loadDefaultData(Context context, loadSatInfo_t satsInfo) {
		List<String> defaultTleName = new ArrayList<>();		
		defaultTleName.add(TLE_GLONASS_ASSET);
		defaultTleName.add(TLE_GALILEO_ASSET);
		defaultTleName.add(TLE_BEIDOU_ASSET);
		defaultTleName.add(TLE_SBAS_ASSET);
		
        // Resets the table and sets lastIndex back to -1 before any asset is read.
        clearData ();
		
		// One try covers the whole loop, so an IOException on any asset skips every asset after
		// it.
		try {
			for (String fndname : defaultTleName) {
				InputStream in = context.getAssets().open((fndname));
			    InputStreamReader is = new InputStreamReader(in, "UTF-8");
			    readTleData(new BufferedReader(is), satsInfo);
			}
		}
		catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads one TLE file; each complete line-1/line-2 pair is handed to CSP_loadTLE.satMstCheckTle
	 * together with satsInfo.
	 */
	public void readTleData(BufferedReader reader, loadSatInfo_t satsInfo) throws IOException {
		        CSP_define.tleState_e tleState = CSP_define.tleState_e.ST_TLE_WAIT_LINE1;
			    tle_t tleData = new tle_t();
			    String line = reader.readLine();
			    
			    while (null != line) {
				    line.replace((char) 0x0D, (char) 0x00);
				    // Stop at a line too short to hold TLE data
				    if (line.length() < 3) {
					    break;
				    }
				    // The first two characters are the line's header, matched against the line-1
				    // and line-2 header strings.
				    String prn = line.substring(0, 2);
				    if (tleState == CSP_define.tleState_e.ST_TLE_WAIT_LINE1) {
					    if (line.length() == CSP_define.TLE_LINE_SIZE) {
						    if (prn.startsWith(CSP_define.TLE_LINE1_HEADSTR)) {
							    CSP_loadTLE.readTleLine1(tleData, line);
							    tleState = CSP_define.tleState_e.ST_TLE_WAIT_LINE2;
						    }
						    else if (prn.startsWith(CSP_define.TLE_LINE2_HEADSTR)) {
							    break;
						    }
					    }
				    }
				    else {
					    if (line.length() != CSP_define.TLE_LINE_SIZE) {
						    break;
					    }
					    if (prn.startsWith(CSP_define.TLE_LINE2_HEADSTR)) {
						    CSP_loadTLE.readTleLine2(tleData, line);
						    CSP_loadTLE.satMstCheckTle(this, satsInfo, tleData);
						    // A new record is made for the next pair instead of reusing the one
						    // just handed to satMstCheckTle.
						    tleData = new tle_t();
						    tleState = CSP_define.tleState_e.ST_TLE_WAIT_LINE1;
					    }
					    else {
						    break;
					    }
				    }
				    line = reader.readLine();
			    }
	}
    
}
