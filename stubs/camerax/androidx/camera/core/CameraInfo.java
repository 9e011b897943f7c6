/*
 * Stand-in for the CameraX library (the camera is a device; no served CameraX release has the call
 * forms this app uses). It holds only the members ArDisplayFragment calls.
 */
package androidx.camera.core;

public interface CameraInfo {
}
