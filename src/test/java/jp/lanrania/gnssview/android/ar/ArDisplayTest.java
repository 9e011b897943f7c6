/*
 * Tests the top menu's AR button, the AR screen and its capture under Robolectric with native
 * graphics. Before each test the app starts with location granted, a camera feature, an enabled
 * GPS provider, a rotation vector sensor and a back-facing camera "0". A fix in Tokyo is then fed
 * to the shared GNSSLocationManager. openAr answers the camera and then the location request,
 * calls glNextEntry and idles. Tests then read GLRenderer's static output, send sensor events and
 * press the screen's buttons.
 */
package jp.lanrania.gnssview.android.ar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentUris;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.android.gms.location.LocationResult;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSensor;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.Collections;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

import jp.lanrania.gnssview.android.AppRun;
import jp.lanrania.gnssview.android.CalcSatPosition.CSP_satOutputData_t;
import jp.lanrania.gnssview.android.MainActivity;
import jp.lanrania.gnssview.android.gnsslm.GNSSLocationManager;
import jp.lanrania.gnssview.android.main.BaseConditionFragment;
import jp.lanrania.gnssview.android.main.SelectSatelliteFragment;
import jp.lanrania.gnssview.android.main.TopMenuFragment;

/** The AR button, the AR screen and its capture. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ArDisplayTest {
    private MainActivity activity;
    /**
     * The registered rotation vector sensor; events sent in the tests name it so that listeners
     * bound to it receive them.
     */
    private Sensor rotation;

    @Before
    public void startWithSensorCameraAndLocation() throws Exception {
        // outPut is static, so a value left by an earlier test is cleared here; otherwise the
        // satellite test's wait would end at once on old data.
        GLRenderer.outPut = null;
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        shadowOf(app.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        AppRun.serve(true);
        // The hook adds the sensor and the camera to the activity's own system services, where the
        // AR screen looks them up.
        activity = AppRun.start(a -> {
            rotation = ShadowSensor.newInstance(Sensor.TYPE_ROTATION_VECTOR);
            shadowOf(a.getSystemService(SensorManager.class)).addSensor(rotation);
            CameraCharacteristics back = ShadowCameraCharacteristics.newCameraCharacteristics();
            shadowOf(back).set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_BACK);
            shadowOf(a.getSystemService(CameraManager.class)).addCamera("0", back);
        }).get();
        Location tokyo = new Location(LocationManager.GPS_PROVIDER);
        tokyo.setLatitude(35.6812);
        tokyo.setLongitude(139.7671);
        // The fix goes straight to the shared manager's callback, so no location service has to
        // run.
        GNSSLocationManager.sharedManager().onLocationResult(LocationResult.create(Collections.singletonList(tokyo)));
    }

    /**
     * The external images collection, where capture writes its picture and where the tests look
     * for it.
     */
    private static final Uri PICTURES = MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY);

    /**
     * On the top menu the AR button is the second ImageButton of the shown screen's view.
     */
    private ImageButton arButton() {
        return AppRun.views(AppRun.screen(activity).getView(), ImageButton.class).get(1);
    }

    /**
     * Answers the two requests in the order the app makes them, camera then location, and after
     * the AR screen is shown idles 1.5 seconds so its startup work runs.
     */
    private ArDisplayFragment openAr() {
        arButton().performClick();
        AppRun.answerPermission(activity, true);    // camera
        AppRun.answerPermission(activity, true);    // location
        ArDisplayFragment ar = (ArDisplayFragment) AppRun.screen(activity);
        activity.glNextEntry();                      // what the renderer does once its surface is made
        AppRun.idle(Duration.ofMillis(1500));
        return ar;
    }

    /**
     * A refused camera request stores 3 and leaves the top menu; the next click shows the
     * not-permitted alert instead of asking. After a grant in the system settings the button opens
     * the AR screen and the state becomes 1.
     */
    @Test
    public void arButtonAsksForCameraAndOpensTheArScreenOnlyWhenGranted() {
        assertTrue(arButton().isEnabled());
        arButton().performClick();
        AppRun.answerPermission(activity, false);
        assertEquals(3, activity.getAccessSetting(Manifest.permission.CAMERA));
        assertTrue(AppRun.screen(activity) instanceof TopMenuFragment);
        arButton().performClick();
        assertEquals("Use of camera is not permitted.\nCheck your app permissions.",
                AppRun.message(ShadowAlertDialog.getLatestAlertDialog()));

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);   // in the system settings
        assertTrue(openAr() instanceof ArDisplayFragment);
        assertEquals(1, activity.getAccessSetting(Manifest.permission.CAMERA));
    }

    /**
     * With location revoked the AR button needs both permissions. Cancelling the camera request
     * stores 3. With a rationale due, the next click asks again, and cancelling location after a
     * camera grant stores 3 and stays on the top menu.
     */
    @Test
    public void cancelledCameraOrLocationRequestCountsAsRefused() {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        arButton().performClick();
        AppRun.cancelPermission(activity);
        assertEquals(3, activity.getAccessSetting(Manifest.permission.CAMERA));
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        arButton().performClick();
        AppRun.answerPermission(activity, true);    // camera
        AppRun.cancelPermission(activity);          // location
        assertEquals(3, activity.getAccessSetting(Manifest.permission.ACCESS_FINE_LOCATION));
        assertTrue(AppRun.screen(activity) instanceof TopMenuFragment);
    }

    @Test
    public void arScreenComputesSatellitesFollowsTheSensorAndOpensItsScreens() throws Exception {
        ArDisplayFragment ar = openAr();
        // Waits up to 100 times 50 ms, five seconds, for the computation on its own thread to
        // publish GLRenderer.outPut.
        for (int i = 0; i < 100 && GLRenderer.outPut == null; i++) {
            Thread.sleep(50);
        }
        // Only the first satDatCnt entries of satDataList are filled.
        List<CSP_satOutputData_t> sats = java.util.Arrays.asList(GLRenderer.outPut.satDataList).subList(0, GLRenderer.outPut.satDatCnt);
        CSP_satOutputData_t last = sats.get(sats.size() - 1);
        assertEquals("137", last.prn);
        boolean has199 = false;
        // The last entry is PRN 137, and a 199 entry must have exactly its azimuth and elevation.
        for (CSP_satOutputData_t sat : sats) {
            has199 |= sat.prn.equals("199") && sat.az == last.az && sat.elv == last.elv;
        }
        assertTrue(has199);

        GLView gl = AppRun.views(ar.getView(), GLView.class).get(0);
        float[] values = {0.1f, 0.2f, 0.3f, 0.927f};
        // A rotation vector event must reach the renderer, whose matrix must equal the 16-value
        // matrix SensorManager builds from the same four values.
        shadowOf(activity.getSystemService(SensorManager.class)).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder().setSensor(rotation).setValues(values).build());
        float[] expected = new float[16];
        SensorManager.getRotationMatrixFromVector(expected, values);
        assertTrue(java.util.Arrays.equals(expected, gl.mRenderer.mRotationMatrix));

        boolean timeShown = false;
        for (TextView text : AppRun.views(ar.getView(), TextView.class)) {
            timeShown |= text.getText().toString().matches("Local time : \\d{4}/\\d\\d/\\d\\d \\d\\d:\\d\\d");
        }
        assertTrue(timeShown);
        // On the AR screen the second ImageButton opens satellite selection, and popBackView
        // returns to AR. The right navigation bar button then opens the AR Settings screen.
        AppRun.views(ar.getView(), ImageButton.class).get(1).performClick();
        assertTrue(AppRun.screen(activity) instanceof SelectSatelliteFragment);
        activity.popBackView();
        assertTrue(AppRun.screen(activity) instanceof ArDisplayFragment);
        activity.onTapNavigationBarRightButton();
        assertEquals("AR Settings", ((BaseConditionFragment) AppRun.screen(activity)).getTitle());
    }

    @Test
    public void captureAsksForStorageThenSavesCameraAndOverlayToPictures() throws Exception {
        ArDisplayFragment ar = openAr();
        // the GL host's part: a surface of the screen's size
        GL10 gl10 = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] {GL10.class}, (proxy, method, args) -> null);
        AppRun.views(ar.getView(), GLView.class).get(0).mRenderer.onSurfaceChanged(gl10, 320, 470);
        ImageButton capture = AppRun.views(ar.getView(), ImageButton.class).get(0);
        // Storage must read as mounted, or capture takes its error path, as the end of this test
        // shows.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        capture.performClick();
        // The first capture asks for storage permission and a cancel stores 3; with a rationale
        // due, the next capture asks again and a grant stores 1.
        AppRun.cancelPermission(activity);
        assertEquals(3, activity.getAccessSetting(Manifest.permission.WRITE_EXTERNAL_STORAGE));
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        capture.performClick();
        AppRun.answerPermission(activity, true);
        assertEquals(1, activity.getAccessSetting(Manifest.permission.WRITE_EXTERNAL_STORAGE));

        capture.performClick();
        Cursor saved = null;
        // Polls up to 50 times, settling the main looper each time, until a row appears in the
        // images collection.
        for (int i = 0; i < 50 && (saved == null || saved.getCount() == 0); i++) {
            Thread.sleep(50);                                   // the GL thread reads the overlay
            AppRun.settle();
            saved = activity.getContentResolver().query(PICTURES, new String[] {MediaStore.Images.Media._ID}, null, null, null);
        }
        assertTrue(saved.moveToFirst());
        Bitmap jpeg = BitmapFactory.decodeStream(activity.getContentResolver().openInputStream(ContentUris.withAppendedId(PICTURES, saved.getLong(0))));
        assertEquals(480, jpeg.getWidth());                     // the camera frame, upright
        assertEquals(720, jpeg.getHeight());

        // With storage removed, a capture ends in the system error alert.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        capture.performClick();
        assertEquals("A system error occurred.", AppRun.message(ShadowAlertDialog.getLatestAlertDialog()));
    }

    /**
     * With camera "0" removed before the AR screen opens, a capture saves nothing and throws
     * nothing. The old API's CameraView must take its first surface change without throwing as
     * well.
     */
    @Test
    public void cameraThatIsMissingOrNotOpenYetCrashesNothing() {
        shadowOf(activity.getSystemService(CameraManager.class)).removeCamera("0");
        ArDisplayFragment ar = openAr();
        ImageButton capture = AppRun.views(ar.getView(), ImageButton.class).get(0);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        capture.performClick();
        AppRun.answerPermission(activity, true);
        capture.performClick();
        AppRun.settle();
        assertEquals(0, activity.getContentResolver().query(PICTURES, null, null, null, null).getCount());

        CameraView preview = new CameraView(activity);      // the old camera API's preview
        preview.surfaceChanged(preview.getHolder(), PixelFormat.RGBA_8888, 1080, 1920);    // its first change
    }
}
