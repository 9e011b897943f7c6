/*
 * A translucent GL surface with 8-bit RGBA and a 16-bit depth buffer, driven by its own
 * GLRenderer. Capture requests are queued onto the GL thread, where the renderer reads the frame
 * and reports to the listener.
 */
package jp.lanrania.gnssview.android.ar;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

public final class GLView extends GLSurfaceView{

	/** Renderer */
	public GLRenderer mRenderer;

	/** Capture callback */
	OnCaptureListener mOnCaptureListener;

	public GLView(Context context) {
		super(context);
		initialize(context);
	}

	public GLView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize(context);
	}

	private void initialize(Context context) {
		setEGLConfigChooser(8, 8, 8, 8, 16, 0);
		// The alpha channel and translucent format let whatever is behind the surface show where
		// nothing is drawn.
		getHolder().setFormat(PixelFormat.TRANSLUCENT);
		setRenderer(mRenderer = new GLRenderer(context));
	}

	public void requestCapture() {
		// queueEvent runs the capture on the render thread, where the renderer's GL context is
		// current.
		queueEvent(new Runnable() {
			@Override
			public void run() {
				mRenderer.capture(mOnCaptureListener);
			}
		});
	}

	public interface OnCaptureListener {
		public void onCapture(Bitmap obj);
	}

	public void setOnCaptureListener(OnCaptureListener listener) {
		mOnCaptureListener = listener;
	}
}
