/*
 * Stand-in for the CameraX library (the camera is a device; no served CameraX release has the call
 * forms this app uses). It holds only the members ArDisplayFragment calls.
 */
package androidx.camera.view;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

import androidx.camera.core.CameraInfo;
import androidx.camera.core.Preview;

/** A plain black view where the camera picture would be. */
public class PreviewView extends View {
    public enum ImplementationMode { SURFACE_VIEW, TEXTURE_VIEW }

    public PreviewView(Context context) {
        super(context);
        setBackgroundColor(Color.BLACK);
    }

    public void setPreferredImplementationMode(ImplementationMode mode) {
    }

    public Preview.SurfaceProvider createSurfaceProvider(CameraInfo cameraInfo) {
        return new Preview.SurfaceProvider() { };
    }
}
