/*
 * Checks that a location fix handed to the shared GNSSLocationManager reaches two screens: the
 * radar, whose angle follows the rotation sensor corrected by the magnetic declination at the fix,
 * and the base condition page, whose Current Location button copies the fix into latitude and
 * longitude. The rotation sensor is registered through the hook given to AppRun.start, so it
 * exists before the activity looks for sensors. The fix is pushed before either screen is opened,
 * and the screens are then driven in order: radar first, then the navigation bar's right button to
 * the base condition page.
 */
package jp.lanrania.gnssview.android.main;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.hardware.GeomagneticField;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.widget.ImageButton;

import com.google.android.gms.location.LocationResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import java.util.Collections;

import jp.lanrania.gnssview.android.AppRun;
import jp.lanrania.gnssview.android.MainActivity;
import jp.lanrania.gnssview.android.common.SettingInfo;
import jp.lanrania.gnssview.android.gnsslm.GNSSLocationManager;

/** A fix from the location client reaches the radar and the base condition. */
@RunWith(RobolectricTestRunner.class)
public class LocationFixTest {

    @Test
    public void fixTurnsTheRadarByDeclinationAndFillsCurrentLocation() throws Exception {
        PositionRadarFragment.m_bRotateEnabled = true;
        Application app = RuntimeEnvironment.getApplication();
        // Permission and an enabled GPS provider are set before start, so the Current Location tap
        // further down needs no permission request.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(app.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Sensor rotation = ShadowSensor.newInstance(Sensor.TYPE_ROTATION_VECTOR);
        AppRun.serve(true);
        MainActivity activity = AppRun.start(a -> shadowOf(a.getSystemService(SensorManager.class)).addSensor(rotation)).get();
        Location sydney = new Location(LocationManager.GPS_PROVIDER);
        sydney.setLatitude(-33.8688);
        sydney.setLongitude(151.2093);
        GNSSLocationManager.sharedManager().onLocationResult(LocationResult.create(Collections.singletonList(sydney)));

        AppRun.views(AppRun.screen(activity).getView(), ImageButton.class).get(0).performClick();
        PositionRadarFragment radar = (PositionRadarFragment) AppRun.screen(activity);
        float half = (float) Math.toRadians(15);
        // A rotation vector of (0, 0, sin 15°, cos 15°) is a turn of 2 × 15 = 30 degrees about the
        // vertical axis.
        shadowOf(activity.getSystemService(SensorManager.class)).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(rotation).setValues(new float[] {0f, 0f, (float) Math.sin(half), (float) Math.cos(half)}).build());
        // The declination depends on the place and on the current time, so the expected value is
        // computed the same way here rather than written as a fixed number.
        float declination = new GeomagneticField(-33.8688f, 151.2093f, 0f, System.currentTimeMillis()).getDeclination();
        assertEquals(30f - declination, radar.m_objRadarView.m_fCurrentAngle, 0.05f);

        activity.onTapNavigationBarRightButton();
        BaseConditionFragment bc = (BaseConditionFragment) AppRun.screen(activity);
        AppRun.text(bc.getView(), "Current Location").performClick();
        AppRun.settle();                             // granted already: the answer comes at once
        SettingInfo place = bc.m_objLocalSetting;
        // -33.8688 gives 33 degrees and 0.8688 × 60 = 52.13, so 52 minutes, with direction 2 for
        // the south latitude. 151.2093 gives 151 degrees and 0.2093 × 60 = 12.56, so 12 minutes,
        // with direction 1 for the east longitude. The minutes are therefore cut off, not rounded.
        // Region and city stay 0.
        assertEquals("2 33 52 1 151 12 0 0", place.getBcLatDirection() + " " + place.getBcLatDegree() + " " + place.getBcLatMinute()
                + " " + place.getBcLonDirection() + " " + place.getBcLonDegree() + " " + place.getBcLonMinute()
                + " " + place.getBcRegion() + " " + place.getBcCity());
        // The degree field on screen must show the new value as well, not only the stored setting.
        assertEquals("33", bc.getPositionInputViewAt(BaseConditionFragment.BaseConditionListItemAdapter.ROWINDEX_LAT)
                .m_objDegreeEdit.getText().toString());
    }
}
