/*
 * Stand-in for the CameraX library (the camera is a device; no served CameraX release has the call
 * forms this app uses). It holds only the members ArDisplayFragment calls.
 */
package androidx.camera.lifecycle;

import android.content.Context;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraManager;

import androidx.camera.core.Camera;
import androidx.camera.core.CameraInfo;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.UseCase;
import androidx.lifecycle.LifecycleOwner;

import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;

public final class ProcessCameraProvider {

    /** Fails, as the library's start does, when the device has no camera. */
    public static ListenableFuture<ProcessCameraProvider> getInstance(Context context) {
        try {
            if (context.getSystemService(CameraManager.class).getCameraIdList().length == 0) {
                return Futures.immediateFailedFuture(new IllegalStateException("No camera is available"));
            }
        } catch (CameraAccessException e) {
            return Futures.immediateFailedFuture(e);
        }
        return Futures.immediateFuture(new ProcessCameraProvider());
    }

    public void unbindAll() {
    }

    public Camera bindToLifecycle(LifecycleOwner owner, CameraSelector selector, UseCase... useCases) {
        final CameraInfo info = new CameraInfo() { };
        return () -> info;
    }
}
