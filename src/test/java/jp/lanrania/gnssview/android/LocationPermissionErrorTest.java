/*
 * Robolectric tests of how MainActivity asks for location permission and of the error dialogs it
 * raises. Each test starts the app through AppRun with the orbit data download served. It then
 * answers permission requests, changes shadowed settings or places a prepared database file, and
 * checks the dialogs shown and the stored permission state read back with getAccessSetting. In
 * these tests that state reads 2 while a request waits for an answer, 1 after a grant and 3 after
 * a refusal or a cancel. The database tests write a file named GNSSViewDB before start, so the app
 * meets that file when it opens its database.
 */
package jp.lanrania.gnssview.android;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.provider.Settings;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import jp.lanrania.gnssview.android.main.BaseConditionFragment;


/** The permission flows and the error dialogs. */
@RunWith(RobolectricTestRunner.class)
public class LocationPermissionErrorTest {

    /**
     * The permission is granted and then revoked in the system settings; the resume that follows
     * must notice the loss, and its dialog must lead to the location settings screen.
     */
    @Test
    public void locationPermissionAskedOnStartThenAlertsWhenTakenBack() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppRun.serve(true);
        org.robolectric.android.controller.ActivityController<MainActivity> controller = AppRun.start();
        MainActivity activity = controller.get();
        // The first request the activity makes on start is for fine location, and the state reads
        // 2 until that request is answered.
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals(2, activity.getAccessSetting(Manifest.permission.ACCESS_FINE_LOCATION));
        AppRun.answerPermission(activity, true);
        assertEquals(1, activity.getAccessSetting(Manifest.permission.ACCESS_FINE_LOCATION));

        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);   // taken back in the settings
        // Pausing and resuming makes the activity check its permission again, as it would on
        // return from the system settings.
        controller.pause().resume();
        AppRun.settle();
        // Two dialogs are up: a framework AlertDialog with the not-permitted message and, shown
        // after it, an appcompat dialog whose negative button opens the location source settings.
        assertEquals("Use of location is not permitted.\nCheck your app permissions.",
                AppRun.message(ShadowAlertDialog.getLatestAlertDialog()));
        Dialog settings = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(com.nec.android.qzss.gnssview.R.string.ar_location_alarm_set_msg),
                ((TextView) settings.findViewById(android.R.id.message)).getText().toString());
        ((androidx.appcompat.app.AlertDialog) settings).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppRun.settle();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
    }

    /**
     * A cancelled request is stored as refused, 3, both for the request made on start and for the
     * one made by the base condition screen's Current Location button.
     */
    @Test
    public void cancelledLocationRequestsCountAsRefused() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppRun.serve(true);
        MainActivity activity = AppRun.start().get();
        AppRun.cancelPermission(activity);                      // the start's request
        assertEquals(3, activity.getAccessSetting(Manifest.permission.ACCESS_FINE_LOCATION));

        // With a rationale due, the Current Location button asks again, so the state returns to 2
        // until that request is cancelled too.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION, true);
        activity.showBaseConditionView(BaseConditionFragment.BC_MODE_PR);
        AppRun.text(AppRun.screen(activity).getView(), "Current Location").performClick();
        assertEquals(2, activity.getAccessSetting(Manifest.permission.ACCESS_FINE_LOCATION));
        AppRun.cancelPermission(activity);                      // the base condition's request
        assertEquals(3, activity.getAccessSetting(Manifest.permission.ACCESS_FINE_LOCATION));
    }

    /**
     * With SDK_INT at 22 there are no runtime permissions, so the app shows its own explanation
     * dialog, and pressing its Allow button, the negative one, stores 1. The finally block
     * restores the real SDK_INT so later tests in the same process see it.
     */
    @Test
    public void belowApi23TheExplanationDialogsAllowStoresTheState() throws Exception {
        int sdk = Build.VERSION.SDK_INT;
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 22);
        try {
            AppRun.serve(true);
            MainActivity activity = AppRun.start().get();
            AlertDialog explanation = null;
            // The loop keeps the last shown framework AlertDialog whose negative button reads
            // Allow; other shown dialogs lack that button or that label.
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                if (dialog instanceof AlertDialog && ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_NEGATIVE) != null
                        && "Allow".contentEquals(((AlertDialog) dialog).getButton(DialogInterface.BUTTON_NEGATIVE).getText())) {
                    explanation = (AlertDialog) dialog;
                }
            }
            explanation.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            AppRun.settle();
            assertEquals(1, activity.getAccessSetting(Manifest.permission.ACCESS_FINE_LOCATION));
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }

    /**
     * A GNSSViewDB whose BASE_SETTING table has only a MaskAngle column, given a version number
     * before start, makes the start itself end in the database error dialog.
     */
    @Test
    public void databaseWithoutATableOrColumnShowsTheDatabaseError() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File db = app.getDatabasePath("GNSSViewDB");
        db.getParentFile().mkdirs();
        // try-with-resources closes the file before the app opens it.
        try (SQLiteDatabase broken = SQLiteDatabase.openOrCreateDatabase(db, null)) {
            broken.execSQL("CREATE TABLE BASE_SETTING (MaskAngle INTEGER)");
            broken.setVersion(44);
        }
        AppRun.serve(true);
        AppRun.start();
        assertEquals("A database error occurred.", AppRun.message(ShadowAlertDialog.getLatestAlertDialog()));
    }

    /**
     * Here the bundled asset database is copied and only its EastWest column is dropped, so start
     * succeeds and the error appears only when the radar view reads that column; the dialog is
     * titled Error.
     */
    @Test
    public void radarSettingsWithoutTheirColumnShowTheDatabaseError() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File db = app.getDatabasePath("GNSSViewDB");
        db.getParentFile().mkdirs();
        try (InputStream asset = app.getAssets().open("GNSSViewDB.db")) {
            Files.copy(asset, db.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        try (SQLiteDatabase copy = SQLiteDatabase.openDatabase(db.getPath(), null, SQLiteDatabase.OPEN_READWRITE)) {
            copy.execSQL("ALTER TABLE BASE_SETTING DROP COLUMN EastWest");
            copy.setVersion(44);
        }
        AppRun.serve(true);
        MainActivity activity = AppRun.start().get();
        activity.showRadarPositionView();
        AppRun.settle();
        AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("A database error occurred.", AppRun.message(error));
        assertEquals("Error", shadowOf(error).getTitle().toString());
    }

    /**
     * createErrorMessage looks for an SQLException down the cause chain. Under ten
     * RuntimeException wrappers the SQLException sits at depth 10 and still gives the database
     * message. One more wrapper puts it at depth 11, and the answer becomes the system error, as
     * it is for an exception with no cause.
     */
    @Test
    public void errorMessageTellsDatabaseErrorsFromOthers() {
        Application app = RuntimeEnvironment.getApplication();
        Throwable db = new SQLException("no such table");
        for (int i = 0; i < 10; i++) {
            db = new RuntimeException(db);
        }
        assertEquals("A database error occurred.", MainActivity.CustomExceptionHandler.createErrorMessage(app, db));
        assertEquals("A system error occurred.", MainActivity.CustomExceptionHandler.createErrorMessage(app, new RuntimeException(db)));
        assertEquals("A system error occurred.", MainActivity.CustomExceptionHandler.createErrorMessage(app, new IllegalStateException()));
    }
}
