/*
 * Drives the top menu and the position radar through the real activity with sample orbit data
 * served. It checks the satellite counts, DOP and signal filter on the radar, the time slider and
 * its reset, and the rotation, mirror and number buttons and how they are saved. It also checks
 * that the system and signal choices made on the Select Satellite page are saved and filter the
 * radar. Each test starts a fresh activity in start. The radar's switches are static fields of
 * PositionRadarFragment, so tests set or read them directly.
 */
package jp.lanrania.gnssview.android.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.widget.ImageButton;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.lanrania.gnssview.android.AppRun;
import jp.lanrania.gnssview.android.MainActivity;

/** The top menu, the radar and the satellite choice. */
@RunWith(RobolectricTestRunner.class)
public class PositionRadarTest {
    private MainActivity activity;

    @Before
    public void start() throws Exception {
        PositionRadarFragment.m_bRotateEnabled = true;   // a new process has not looked for the sensor yet
        AppRun.serve(true);
        activity = AppRun.start().get();
    }

    /**
     * Image buttons are found in view order: index 0 opens the radar, 2 the manual page and 3 the
     * privacy page.
     */
    private List<ImageButton> topMenuButtons() {
        return AppRun.views(AppRun.screen(activity).getView(), ImageButton.class);
    }

    private PositionRadarFragment openRadar() {
        topMenuButtons().get(0).performClick();
        return (PositionRadarFragment) AppRun.screen(activity);
    }

    /**
     * The greedy pattern removes everything up to the last ": ", so a label ending in ": 12" gives
     * 12.
     */
    static int count(CharSequence label) {
        return Integer.parseInt(label.toString().replaceAll(".*: ", ""));
    }

    /**
     * Reads one column of the stored settings as an int, so a test can check what the buttons
     * saved.
     */
    private int setting(String column) {
        return Integer.parseInt(AppRun.savedSetting(activity, column));
    }

    @Test
    public void topMenuOpensRadarAndItsPages() {
        topMenuButtons().get(2).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://qzss.go.jp/technical/gnssview/manual.html", intent.getDataString());
        topMenuButtons().get(3).performClick();
        assertEquals("https://qzss.go.jp/technical/gnssview/privacy-policy.html", shadowOf(activity).getNextStartedActivity().getDataString());

        assertTrue(openRadar() instanceof PositionRadarFragment);
    }

    @Test
    public void radarShowsFilteredSatellitesWithCountsAndDop() {
        PositionRadarFragment radar = openRadar();

        int visible = count(radar.m_objVisibleGnssValueLabel.getText());
        assertEquals(visible, radar.m_objRadarView.m_objSatelliteMap.size());
        assertTrue(visible >= 4);
        // The satellite keyed "199/137" is counted under two system labels but is one map entry,
        // so one is taken off the sum when it is present.
        assertEquals(visible, count(radar.m_objQzsValueLabel.getText()) + count(radar.m_objGpsValueLabel.getText())
                + count(radar.m_objGloValueLabel.getText()) + count(radar.m_objBdsValueLabel.getText())
                + count(radar.m_objGalValueLabel.getText()) + count(radar.m_objSbsValueLabel.getText())
                - (radar.m_objRadarView.m_objSatelliteMap.containsKey("199/137") ? 1 : 0));
        assertTrue(radar.m_objHdopValueLabel.getText().toString().matches("HDOP : \\d+\\.\\d\\d"));
        // with signal L1C/A + L2C + L5 chosen, a GPS satellite must send all three
        for (CalcSupport.RadarSatelliteInfo info : radar.m_objRadarView.m_objSatelliteMap.values()) {
            // Type 1 is GPS. Each chosen signal is one of the three low bits, so all of them must
            // be set.
            assertTrue(info.getType() != 1 || (info.getSignal() & 0x07) == 0x07);
        }
    }

    /**
     * Only the x position is kept, keyed by PRN; a change in any x shows the satellites moved.
     */
    private static Map<String, Float> positions(PositionRadarFragment radar) {
        Map<String, Float> positions = new HashMap<>();
        for (CalcSupport.RadarSatelliteInfo info : radar.m_objRadarView.m_objSatelliteMap.values()) {
            positions.put(info.getPrnNumber(), info.getPosX());
        }
        return positions;
    }

    @Test
    public void sliderMovesTimeUpToTwelveHoursAndResetReturns() throws Exception {
        PositionRadarFragment radar = openRadar();
        String time = radar.m_objLocalTimeView.getText().toString();
        Map<String, Float> before = positions(radar);

        // Progress 144 is the present time and 145 is 5 minutes later, so 5 minutes per step.
        // Twelve hours is 720 / 5 = 144 more steps, which makes the maximum 288.
        radar.m_objSeekBar.setProgress(radar.m_objSeekBar.getMax());
        // The format keeps only minutes, so seconds passing during the test do not change the
        // differences.
        SimpleDateFormat format = new SimpleDateFormat("'Time : 'yyyy/MM/dd HH:mm");
        assertEquals(12 * 3600000L, format.parse(radar.m_objLocalTimeView.getText().toString()).getTime() - format.parse(time).getTime());
        // The satellites must actually move, not only the time label.
        assertFalse(before.equals(positions(radar)));
        radar.m_objSeekBar.setProgress(145);
        assertEquals(5 * 60000L, format.parse(radar.m_objLocalTimeView.getText().toString()).getTime() - format.parse(time).getTime());

        AppRun.text(radar.getView(), "Reset").performClick();
        assertEquals(144, radar.m_objSeekBar.getProgress());
        assertEquals(time, radar.m_objLocalTimeView.getText().toString());
        // Exact float equality holds because the positions are worked out again for the same time.
        assertEquals(before, positions(radar));
    }

    @Test
    public void directionRotationAndNumberButtonsAreSavedAndReadBack() {
        SensorManager sensors = activity.getSystemService(SensorManager.class);
        Sensor rotation = ShadowSensor.newInstance(Sensor.TYPE_ROTATION_VECTOR);
        shadowOf(sensors).addSensor(rotation);
        PositionRadarFragment radar = openRadar();
        assertTrue(PositionRadarFragment.m_bRotate);

        // turned 30 degrees about the vertical: the radar turns with it (no fix, no declination)
        float half = (float) Math.toRadians(15);
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(rotation)
                .setValues(new float[] {0f, 0f, (float) Math.sin(half), (float) Math.cos(half)}).build());
        // No fix has been given, so there is no declination and the angle is the sensor's 30
        // degrees.
        assertEquals(30f, radar.m_objRadarView.m_fCurrentAngle, 0.01f);
        PositionRadarFragment.m_objImgBtnDirection.performClick();   // no mirror while rotating
        // m_bDirection is still true, so the tap was ignored.
        assertTrue(PositionRadarFragment.m_bDirection);

        // Turning rotation off sets the angle back to 0. Only then does the direction tap mirror
        // the radar. Each of the three switches is saved as 0.
        PositionRadarFragment.m_objImgBtnRotate.performClick();
        PositionRadarFragment.m_objImgBtnDirection.performClick();
        PositionRadarFragment.m_objImgBtnSatNum.performClick();
        assertEquals(PositionRadarFragment.RADAR_REVERSE_REVERSE, radar.m_objRadarView.m_iCurrentReverse);
        assertEquals(0f, radar.m_objRadarView.m_fCurrentAngle, 0f);
        assertEquals(0, setting("Rotation"));
        assertEquals(0, setting("EastWest"));
        assertEquals(0, setting("SatNoDisp"));

        // The static flags are forced back to true, so reopening the radar must read them from the
        // stored settings for them to end false.
        PositionRadarFragment.m_bRotate = PositionRadarFragment.m_bDirection = PositionRadarFragment.m_bDispSatNum = true;
        activity.popBackView();
        openRadar();
        assertFalse(PositionRadarFragment.m_bRotate || PositionRadarFragment.m_bDirection || PositionRadarFragment.m_bDispSatNum);
    }

    @Test
    public void chosenSystemsAndSignalsAreSavedAndFilterTheRadar() {
        PositionRadarFragment radar = openRadar();
        assertTrue(count(radar.m_objGpsValueLabel.getText()) > 0);
        AppRun.text(radar.getView(), "Select Satellite").performClick();
        SelectSatelliteFragment select = (SelectSatelliteFragment) AppRun.screen(activity);
        ListView list = AppRun.views(select.getView(), ListView.class).get(0);
        // Row 12 is disabled, so IRNSS cannot be chosen. Row 1 switches GPS and row 3 chooses the
        // L1C/A signal.
        assertFalse(select.m_objListAdapter.isEnabled(12));            // IRNSS
        list.performItemClick(null, 1, list.getItemIdAtPosition(1));   // GPS off
        list.performItemClick(null, 3, list.getItemIdAtPosition(3));   // signal L1C/A
        // The left button goes back to the radar, and the choices are saved on the way.
        activity.onTapNavigationBarLeftButton();

        radar = (PositionRadarFragment) AppRun.screen(activity);
        assertEquals(0, count(radar.m_objGpsValueLabel.getText()));
        // Turning GPS off clears bit 16 from the earlier mask 753.
        assertEquals(753 & ~16, setting("SatelliteType"));
        // Choosing L1C/A leaves only the lowest signal bit, value 1.
        assertEquals(1, setting("SatelliteSignal"));
    }
}
