package jp.lanrania.gnssview.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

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
        File folder = Files.createTempDirectory("orbit-data").toFile();
        if (sampleData) {
            OrbitDataServer.installSampleData(folder);
        } else {
            OrbitDataServer.install(folder);
        }
        return folder;
    }

    public static ActivityController<MainActivity> start() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle(Duration.ofSeconds(1));
        waitForLoad();
        return controller;
    }

    public static CharSequence message(AlertDialog dialog) {
        return dialog == null ? null : shadowOf(dialog).getMessage().toString();
    }

    public static void idle(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    /** Lets the worker thread finish and its result reach the UI thread. */
    public static void waitForLoad() {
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
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        throw new IllegalStateException("orbit data load did not finish");
    }
}
