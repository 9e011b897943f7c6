/*
 * Robolectric tests of the orbit engine on the app's bundled almanac and TLE data. Setup serves no
 * data, so both loads fail and fall back to the bundled files, and CSP_main keeps that data in its
 * static fields for each calc in a test. The tests check calc against geometry worked out
 * independently for a geostationary satellite, and then cover the elevation mask, the argument
 * errors, the almanac loader stepping back over bad days, TLE line pairing and the rotation
 * helpers.
 */
package jp.lanrania.gnssview.android.CalcSatPosition;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.BufferedReader;
import java.io.File;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.Calendar;
import java.util.TimeZone;

import jp.lanrania.gnssview.android.AppRun;
import jp.lanrania.gnssview.android.common.DataBaseHelper;
import jp.lanrania.gnssview.android.common.DataSupport;
import jp.lanrania.gnssview.android.common.DbUtils;
import jp.lanrania.gnssview.android.stubs.OrbitDataServer;

/** The orbit engine's rules, on the bundled sample data. */
@RunWith(RobolectricTestRunner.class)
public class OrbitEngineTest {
    private Activity activity;
    private File served;

    @Before
    public void loadBundledData() throws Exception {
        // With no sample data the servers answer 404, so both loads below must report errors;
        // served is kept so a test can add day files later.
        served = AppRun.serve(false);
        activity = Robolectric.setupActivity(Activity.class);
        // The app database is created and registered with DataSupport before the loads run.
        DataBaseHelper helper = new DataBaseHelper(activity);
        helper.createEmptyDataBase();
        DataSupport.get().initInstance(new DbUtils(helper.openDataBase()));
        Calendar now = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        // The almanac load returns the server's error even though it keeps the bundled almanac;
        // the TLE load returns E_CSP_ERR_FILE_TLE for the same fallback.
        assertTrue(CSP_error.IS_ERR(CSP_main.getAlmanacFile(now, activity)));
        assertEquals(CSP_error.E_CSP_ERR_FILE_TLE, CSP_main.getTleFile(now, activity));
    }

    private static CSP_Arguments_t tokyo(int mask) {
        // The observer is at 35°41'N 139°41'E. Height and the draw origin keep the values they
        // were constructed with, and the test's expectations put the sky plot's centre at (500,
        // 500) in the 1000 × 1000 frame.
        CSP_Arguments_t args = new CSP_Arguments_t();
        args.lat.degree = 35;
        args.lat.minute = 41;
        args.lat.type = CSP_Arguments_t.TYPE_NORTH_LATITUDE;
        args.lon.degree = 139;
        args.lon.minute = 41;
        args.lon.type = CSP_Arguments_t.TYPE_EAST_LONGITUDE;
        args.elevationMask = mask;
        args.observTm = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        args.drawWidth = 1000;
        args.drawHeight = 1000;
        return args;
    }

    private static CSP_satOutputData_t find(CSP_output_t out, String prn) {
        // calc fills only the first satDatCnt entries; the later slots of the preallocated list
        // are not results.
        for (int i = 0; i < out.output[0].satDatCnt; i++) {
            if (out.output[0].satDataList[i].prn.equals(prn)) {
                return out.output[0].satDataList[i];
            }
        }
        return null;
    }

    @Test
    public void geostationarySatelliteLandsWhereGeometrySays() {
        CSP_output_t out = new CSP_output_t();
        assertEquals(CSP_error.E_CSP_ERR_OK, CSP_main.calc(tokyo(0), out, activity));
        // PRN 199 has to pass the zero mask, or the test fails here.
        CSP_satOutputData_t geo = find(out, "199");
        assertNotNull(geo);

        // QZS-3 over the equator at 125 deg E, seen from 35 deg 41' N 139 deg 41' E on WGS84
        double lat = Math.toRadians(35 + 41 / 60.0), lon = Math.toRadians(139 + 41 / 60.0);
        // The observer stands on the WGS84 ellipsoid at height 0, with e² = f(2 − f) and prime
        // vertical radius n, the same model as geodeticToEcef.
        double e2 = (2 - 1 / 298.257223563) / 298.257223563, n = 6378137 / Math.sqrt(1 - e2 * Math.pow(Math.sin(lat), 2));
        // An ideal geostationary position, 35786 km above the equatorial radius on the equator at
        // 125°E, so the satellite's z is 0 and dz holds only the observer's part.
        double r = 6378137 + 35786e3, sl = Math.toRadians(125);
        double dx = r * Math.cos(sl) - n * Math.cos(lat) * Math.cos(lon);
        double dy = r * Math.sin(sl) - n * Math.cos(lat) * Math.sin(lon);
        double dz = -n * (1 - e2) * Math.sin(lat);
        // This is the same east-north-up turn that lookAngles makes, worked out here on its own.
        double east = -Math.sin(lon) * dx + Math.cos(lon) * dy;
        double north = -Math.sin(lat) * Math.cos(lon) * dx - Math.sin(lat) * Math.sin(lon) * dy + Math.cos(lat) * dz;
        double up = Math.cos(lat) * Math.cos(lon) * dx + Math.cos(lat) * Math.sin(lon) * dy + Math.sin(lat) * dz;
        double elv = Math.toDegrees(Math.atan2(up, Math.hypot(east, north)));
        // Adding 360 relies on atan2 being negative: the satellite lies west and south of the
        // observer, so east and north are both negative, and the result is roughly 204° azimuth at
        // roughly 46° elevation.
        double az = Math.toDegrees(Math.atan2(east, north)) + 360;

        // The bundled orbit data must place PRN 199 within 0.05° of this ideal position at the
        // current time.
        assertEquals(elv, geo.elv, 0.05);
        assertEquals(az, geo.az, 0.05);
        assertEquals(1, geo.fileExist);
        // linear in elevation inside the 1000 x 1000 frame, north up
        assertEquals(500 + 500 * (90 - elv) / 90 * Math.sin(Math.toRadians(az)), geo.elvLinearPos.x, 0.5);
        assertEquals(500 - 500 * (90 - elv) / 90 * Math.cos(Math.toRadians(az)), geo.elvLinearPos.y, 0.5);
    }

    @Test
    public void maskDropsSatellitesBelowIt() {
        CSP_output_t all = new CSP_output_t();
        CSP_main.calc(tokyo(0), all, activity);
        CSP_output_t masked = new CSP_output_t();
        CSP_main.calc(tokyo(30), masked, activity);

        int high = 0;
        for (int i = 0; i < all.output[0].satDatCnt; i++) {
            CSP_satOutputData_t sat = all.output[0].satDataList[i];
            // With mask 0, each satellite in the output is at or above the horizon.
            assertTrue(sat.elv >= 0);
            if (sat.elv >= 30) {
                high++;
                assertNotNull(find(masked, sat.prn));
            }
        }
        // At least one satellite must sit between 0° and 30°, so the mask really removes
        // something, and the masked output must hold exactly the satellites at 30° or more.
        assertTrue(high < all.output[0].satDatCnt);
        assertEquals(high, masked.output[0].satDatCnt);
    }

    @Test
    public void argumentOutOfRangeGivesItsError() {
        // Each case starts from fresh valid arguments, so only one value is out of range and the
        // expected error belongs to that value.
        CSP_Arguments_t args = tokyo(0);
        args.lat.minute = 60;
        assertEquals(CSP_error.E_CSP_ERR_CML_ARG_LAT_MIN, CSP_main.calc(args, new CSP_output_t(), activity));
        args = tokyo(0);
        // A latitude type on the longitude fails the hemisphere check before any degree bound is
        // tested.
        args.lon.type = CSP_Arguments_t.TYPE_NORTH_LATITUDE;
        assertEquals(CSP_error.E_CSP_ERR_CML_ARG_LON_DIV, CSP_main.calc(args, new CSP_output_t(), activity));
        args = tokyo(0);
        args.lon.degree = 181;
        assertEquals(CSP_error.E_CSP_ERR_CML_ARG_LON_DEG, CSP_main.calc(args, new CSP_output_t(), activity));
        args = tokyo(0);
        args.height = 10000;
        assertEquals(CSP_error.E_CSP_ERR_CML_ARG_HI, CSP_main.calc(args, new CSP_output_t(), activity));
        args = tokyo(91);
        assertEquals(CSP_error.E_CSP_ERR_CML_ARG_ELMASK, CSP_main.calc(args, new CSP_output_t(), activity));
        args = tokyo(0);
        args.observTm = null;
        // calc returns the argument error before it reads any orbit data or touches the output.
        assertEquals(CSP_error.E_CSP_ERR_CML_ARG_DATETIME, CSP_main.calc(args, new CSP_output_t(), activity));
    }

    @Test
    public void rejectedOrMissingAlmanacDaysMakeLoadAlmanacStepBack() throws Exception {
        String text = new String(Files.readAllBytes(new File("src/main/assets/qg2019031.alm.xml").toPath()), StandardCharsets.UTF_8);
        LocalDate today = LocalDate.now(ZoneOffset.UTC);
        // Yesterday's copy loses its first Health line, so one entry misses a field; the copy two
        // days back has each week 1014 rewritten to 1024; three days back has no file; four days
        // back holds the unchanged copy.
        OrbitDataServer.writeAlmanac(served, today.minusDays(1), text.replaceFirst("Health:.*\n", ""));
        // The file that writeAlmanac returns is then overwritten in place with the changed week.
        File badWeek = OrbitDataServer.writeAlmanac(served, today.minusDays(2), text);
        Files.write(badWeek.toPath(), text.replaceAll("week:\\s*1014", "week: 1024").getBytes(StandardCharsets.UTF_8));
        File good = OrbitDataServer.writeAlmanac(served, today.minusDays(4), text);

        loadAlmanacInfo_t info = new loadAlmanacInfo_t();
        info.observTm = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        assertEquals(CSP_error.E_CSP_ERR_OK, CSP_loadAlmanac.loadAlmanac(info, activity));
        // The loader must step back past all three bad days to the fourth; that file gives 36
        // entries (lastIndex 35), and its first entry gets a rollover count of 2.
        assertEquals(good.getName(), info.almanacFileName);
        assertEquals(35, info.lastIndex);
        assertEquals(2, info.alms[0].RollOverCnt);
    }

    @Test
    public void tleLine2WithoutItsLine1IsNotPaired() throws Exception {
        loadSatInfo_t sats = new loadSatInfo_t();
        CSP_loadSat.loadSat(sats);
        String[] lines = new String(Files.readAllBytes(new File("src/main/assets/beidou_2022086.tle").toPath()),
                StandardCharsets.UTF_8).split("\n");
        loadTleInfo_t tles = new loadTleInfo_t();

        tles.readTleData(new BufferedReader(new StringReader(lines[0] + "\n" + lines[1] + "\n" + lines[2] + "\n")), sats);
        assertEquals(0, tles.lastIndex);
        assertEquals("C01", tles.tles[0].prn);
        // Day 86.5 of 2022 gives (86.5 − 1) × 86400 = 7387200 s after 2022-01-01 00:00 UTC
        // (1640995200), which makes 1648382400.
        assertEquals(1648382400L, tles.tles[0].Epoch.time);   // 2022-03-27 12:00:00 UTC
        // The eccentricity columns hold digits only; readTleLine2 puts "0." in front, so digits
        // such as 0002000 read as 0.0002.
        assertEquals(0.0002, tles.tles[0].Ecce, 1e-9);

        tles.readTleData(new BufferedReader(new StringReader(lines[3] + "\n" + lines[5] + "\n" + lines[7] + "\n" + lines[8] + "\n")), sats);
        // lastIndex stays 0 because neither part became an entry, and the same tles object still
        // holds the first call's entry.
        assertEquals(0, tles.lastIndex);
    }

    @Test
    public void rotatePostionTurnsZenithByZenithAngleThenAzimuth() {
        CSP_Postion3D_t zenith = new CSP_Postion3D_t();
        zenith.z = 1;
        CSP_Postion3D_t out = new CSP_Postion3D_t();
        // Trace: y1 = sin30 = 0.5, z1 = cos30 ≈ 0.866, and the 90° azimuth turn carries y1 onto x,
        // so zenith lands 30° from zenith toward the east.
        CSP_main.rotatePostion(zenith, 30, 0, 90, out);
        assertEquals(0.5, out.x, 1e-9);
        assertEquals(0, out.y, 1e-9);
        assertEquals(Math.sqrt(3) / 2, out.z, 1e-9);
        // Trace: a1 = 90 gives y1 = 1 and z1 = 0, and the 180° azimuth turn gives out.y = −1,
        // which is the horizon due south.
        CSP_main.rotatePostion(zenith, 90, 0, 180, out);
        assertEquals(0, out.x, 1e-9);
        assertEquals(-1, out.y, 1e-9);
        assertEquals(0, out.z, 1e-9);
        // The input position is left unchanged.
        assertEquals(1, zenith.z, 0);

        CSP_Square3D_t square = new CSP_Square3D_t();
        square.rightTop.x = 0.1;
        square.rightTop.z = 1;
        CSP_Square3D_t turned = new CSP_Square3D_t();
        // A pure 90° azimuth turn carries the corner's 0.1 east offset to 0.1 south: out.x = 0 and
        // out.y = −0.1.
        CSP_main.rotateSquare(square, 0, 0, 90, turned);
        assertEquals(0, turned.rightTop.x, 1e-9);
        assertEquals(-0.1, turned.rightTop.y, 1e-9);
        // The output corners are separate objects from the input corners, not the same instances.
        assertFalse(turned.rightTop == square.rightTop);
    }
}
