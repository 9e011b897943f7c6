package jp.lanrania.gnssview.android.main;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The radar's DOP rule: four distinct directions at least, a repeated direction counts once. */
@RunWith(RobolectricTestRunner.class)
public class CalcSupportTest {

    private static CalcSupport.RadarSatelliteInfo at(double el, double az) {
        CalcSupport.RadarSatelliteInfo info = new CalcSupport.RadarSatelliteInfo();
        info.setEL(el);
        info.setAZ(az);
        return info;
    }

    @Test
    public void dopNeedsFourDistinctSatellites() {
        List<CalcSupport.RadarSatelliteInfo> sats = new ArrayList<>();
        sats.add(at(90, 0));
        sats.add(at(0, 0));
        sats.add(at(0, 120));
        sats.add(at(0, 120));               // 199 and 137 share one place
        CalcSupport.H_V_DOP_Val dop = CalcSupport.calcHDOP(sats);
        assertEquals(-1f, dop.fHdop, 0f);
        assertEquals(-1f, dop.fVdop, 0f);

        sats.add(at(0, 240));
        dop = CalcSupport.calcHDOP(sats);
        // zenith and three on the horizon 120 degrees apart: HDOP = VDOP = sqrt(4/3)
        assertEquals(Math.sqrt(4.0 / 3.0), dop.fHdop, 1e-3);
        assertEquals(Math.sqrt(4.0 / 3.0), dop.fVdop, 1e-3);
    }
}
