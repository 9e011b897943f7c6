/*
 * Test helpers that run the app under Robolectric on the main looper: serve sets up the orbit data
 * servers, start builds MainActivity and idles until the splash has passed and the orbit data load
 * has finished, and the other helpers find views, answer permission requests, read saved settings
 * and advance the looper. The helpers that change UI state end in settle or idle, so queued
 * fragment transactions and posted runnables have run before the caller looks at anything. serve
 * is meant to run before start, because start waits for the load that reads from those servers.
 */
package jp.lanrania.gnssview.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.nec.android.qzss.gnssview.R;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import jp.lanrania.gnssview.android.stubs.OrbitDataServer;

/**
 * The host's part of a run: the orbit data servers (replaced), MainActivity created, the splash
 * and the orbit data load let run.
 */
public final class AppRun {
    private AppRun() {
    }

    /** Serves today's sample data, or nothing (servers that answer 404) when sampleData is false. */
    public static File serve(boolean sampleData) throws Exception {
        // The folder is returned so a test can write more day files into it later, as
        // OrbitEngineTest does with writeAlmanac.
        File folder = Files.createTempDirectory("orbit-data").toFile();
        if (sampleData) {
            OrbitDataServer.installSampleData(folder);
        } else {
            OrbitDataServer.install(folder);
        }
        return folder;
    }

    public static ActivityController<MainActivity> start() {
        return start(activity -> { });
    }

    /** device: the device's part (sensors, camera), set up before the splash ends. */
    public static ActivityController<MainActivity> start(Consumer<MainActivity> device) {
        // setup() drives the activity through create, start, resume and visible, so the splash is
        // already showing when device runs.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        device.accept(controller.get());
        // device runs before this idle, so its set-up is in place when the splash ends and the
        // next screen starts.
        idle(Duration.ofSeconds(1));
        waitForLoad();
        return controller;
    }

    /** Lets transactions, layout and posted work run. */
    public static void settle() {
        idle(Duration.ofMillis(200));
    }

    public static Fragment screen(MainActivity activity) {
        // Settling first lets a pending fragment transaction replace the fragment before it is
        // looked up.
        settle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_view_id);
    }

    /** The views of a type under root, in drawing order. */
    public static <T extends View> List<T> views(View root, Class<T> type) {
        // Depth-first and pre-order: root comes before its children, and each child's whole
        // subtree comes before the next child.
        List<T> found = new ArrayList<>();
        if (type.isInstance(root)) {
            found.add(type.cast(root));
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(views(((ViewGroup) root).getChildAt(i), type));
            }
        }
        return found;
    }

    public static TextView text(View root, String text) {
        // Only an exact match of the whole text counts; with several matches the first in drawing
        // order is returned, and with none the AssertionError fails the test here.
        for (TextView view : views(root, TextView.class)) {
            if (view.getText().toString().equals(text)) {
                return view;
            }
        }
        throw new AssertionError("no view with text " + text);
    }

    /** The user's answer, in the system's dialog, to the permission request made last. */
    public static void answerPermission(MainActivity activity, boolean grant) {
        // Only the last request is answered; an earlier pending request gets no result.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        String[] permissions = request.requestedPermissions;
        if (grant) {
            // Granting on the application shadow lets later permission checks see the grant, not
            // only the result callback.
            shadowOf(activity.getApplication()).grantPermissions(permissions);
        }
        dispatchPermissionResult(activity, request.requestCode, permissions,
                new int[] {grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED});
    }

    /** The system's answer to a request made last that was cancelled: empty arrays. */
    public static void cancelPermission(MainActivity activity) {
        dispatchPermissionResult(activity, shadowOf(activity).getLastRequestedPermission().requestCode, new String[0], new int[0]);
    }

    private static void dispatchPermissionResult(MainActivity activity, int requestCode, String[] permissions, int[] results) {
        // These extra names are the ones a framework permission result carries, and the
        // "@android:requestPermissions:" who string makes Activity route the result to
        // onRequestPermissionsResult instead of onActivityResult.
        Intent result = new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", permissions)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results);
        shadowOf(activity).internalCallDispatchActivityResult("@android:requestPermissions:", requestCode,
                Activity.RESULT_OK, result);
        settle();
    }

    /** A column of the saved BASE_SETTING row. */
    public static String savedSetting(MainActivity activity, String column) {
        // The app's database file is opened read-only, so the check sees what was committed and
        // cannot change it; only the first row is read.
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(activity.getDatabasePath("GNSSViewDB").getPath(), null, SQLiteDatabase.OPEN_READONLY);
             Cursor cursor = db.rawQuery("SELECT " + column + " FROM BASE_SETTING", null)) {
            cursor.moveToFirst();
            return cursor.getString(0);
        }
    }

    public static CharSequence message(AlertDialog dialog) {
        return dialog == null ? null : shadowOf(dialog).getMessage().toString();
    }

    public static void idle(Duration duration) {
        // Moves the main looper's clock on by duration and runs the tasks that fall due in that
        // span; work on other threads is not waited for.
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    /** Lets the worker thread finish and its result reach the UI thread. */
    public static void waitForLoad() {
        // Up to 600 rounds with 50 ms sleeps, about 30 s of real time. Each round runs what is
        // already due on the main looper without moving its clock, and the load counts as finished
        // once no ProgressDialog is showing; if none is showing at the first check, the first
        // round returns.
        for (int i = 0; i < 600; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            boolean loading = false;
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                loading |= (dialog instanceof ProgressDialog) && dialog.isShowing();
            }
            if (!loading) {
                return;
            }
            try {
                // The real sleep gives the worker thread time to progress, because idling the
                // looper does not run it.
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        throw new IllegalStateException("orbit data load did not finish");
    }
}
