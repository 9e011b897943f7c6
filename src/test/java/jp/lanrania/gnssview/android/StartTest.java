/*
 * Tests the start sequence: the top menu, the GNSSViewDB database with its default Tokyo place,
 * the orbit data download and the fallback to bundled data when the download fails. AppRun.serve
 * decides whether the download succeeds. visiblePrns turns the radar computation at the current
 * time into PRN strings, so each test can tell which data set the app ended up using.
 */
package jp.lanrania.gnssview.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.nec.android.qzss.gnssview.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.List;

import jp.lanrania.gnssview.android.common.DataSupport;
import jp.lanrania.gnssview.android.common.SettingInfo;
import jp.lanrania.gnssview.android.common.Utils;
import jp.lanrania.gnssview.android.main.CalcSupport;
import jp.lanrania.gnssview.android.main.PositionRadarFragment;
import jp.lanrania.gnssview.android.main.TopMenuFragment;
import jp.lanrania.gnssview.android.stubs.OrbitDataServer;

/** Start, database, orbit data download and its fallback. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * Runs calcPositionRadar with the current calendar and the shared settings and data, and keeps
     * each result's PRN in the order returned.
     */
    static List<String> visiblePrns(MainActivity activity) {
        List<String> prns = new ArrayList<>();
        for (CalcSupport.RadarSatelliteInfo info : CalcSupport.calcPositionRadar(Utils.createCalendar(), SettingInfo.get(), DataSupport.get(), activity)) {
            prns.add(info.getPrnNumber());
        }
        return prns;
    }

    @Test
    public void startShowsTopMenuReadsDatabaseAndLoadsServedOrbitData() throws Exception {
        File folder = AppRun.serve(true);
        // the served almanac holds one satellite only: the GEO 199's orbit under PRN 32
        String bundled = new String(Files.readAllBytes(new File("src/main/assets/qg2019031.alm.xml").toPath()), StandardCharsets.UTF_8);
        // The cut starts at the GEO 199 block, and replaceFirst renames its ID to 32. In "ID:$132"
        // Java reads $1 as the whitespace group, because there is no group 13, and then 32 as
        // literal text.
        String geo = bundled.substring(bundled.indexOf("******** Week 1014 almanac for PRN-199"));
        OrbitDataServer.writeAlmanac(folder, LocalDate.now(ZoneOffset.UTC).minusDays(1), geo.replaceFirst("ID:(\\s+)199", "ID:$132"));

        MainActivity activity = AppRun.start().get();

        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fragment_view_id) instanceof TopMenuFragment);
        assertTrue(activity.getDatabasePath("GNSSViewDB").isFile());
        assertEquals("Tokyo", DataSupport.get().getBcCityText(SettingInfo.get()));
        // 540 minutes are the nine hours of UTC+9, the default time zone.
        assertEquals(540, DataSupport.get().getOffsetMinuteFromTimeZone(SettingInfo.get().getBcTimeZone()));
        // The latest alert is the Loading dialog.
        assertEquals("Loading", AppRun.message(ShadowAlertDialog.getLatestAlertDialog()));
        assertFalse(CalcSupport.isError(CalcSupport.loadFile(activity)));
        List<String> prns = visiblePrns(activity);
        // With the served file loaded, 199's orbit appears under PRN 32 and PRN 199 is gone, while
        // 129 still appears.
        assertTrue(prns.toString(), prns.contains("32"));
        assertFalse(prns.contains("199"));
        assertTrue(prns.contains("129"));
    }

    /**
     * The radar screen must survive a recreate; the one-second idle and the wait for the load let
     * the new activity finish restoring before the check.
     */
    @Test
    public void recreatedActivityKeepsTheScreenItShowed() throws Exception {
        AppRun.serve(true);
        ActivityController<MainActivity> controller = AppRun.start();
        controller.get().showRadarPositionView();
        AppRun.settle();
        controller.recreate();
        AppRun.idle(Duration.ofSeconds(1));
        AppRun.waitForLoad();
        assertTrue(AppRun.screen(controller.get()) instanceof PositionRadarFragment);
    }

    /**
     * When the download is refused, the app says so, naming the date of its bundled data, and
     * loads that data. The served file's PRN 32 is absent and the bundled 199 and 129 appear.
     */
    @Test
    public void failedDownloadFallsBackToBundledDataWithMessage() throws Exception {
        AppRun.serve(false);
        MainActivity activity = AppRun.start().get();

        assertEquals("Failed to get the orbit data. Use the data on Mar. 28, 2022.",
                AppRun.message(ShadowAlertDialog.getLatestAlertDialog()));
        assertTrue(CalcSupport.isError(CalcSupport.loadFile(activity)));
        List<String> prns = visiblePrns(activity);
        assertTrue(prns.toString(), prns.contains("199") && prns.contains("129"));
        assertFalse(prns.contains("32"));
    }
}
