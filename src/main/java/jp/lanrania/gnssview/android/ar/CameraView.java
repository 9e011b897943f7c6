/*
 * A SurfaceView that shows the camera preview turned 90 degrees and takes JPEG pictures on
 * request. surfaceChanged opens the camera if needed, picks a picture size from the surface width
 * and starts the preview. surfaceDestroyed stops and releases it. mPreviewing tracks whether the
 * preview runs: requestCapture clears it, and the JPEG callback rotates the picture, hands it to
 * the listener through the Handler, restarts the preview and sets it again.
 */
package jp.lanrania.gnssview.android.ar;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.os.Handler;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;
import java.util.List;

// Camera preview / capture view
public class CameraView extends SurfaceView implements SurfaceHolder.Callback {
	
	/**
	 * Upper bound on picture width as a multiple of the screen width.
	 */
	private static final float COEFFICIENT = 1.5f;
	
	private Camera mCamera;
	private SurfaceHolder mSurfaceHolder;
	private Handler mHandler = new Handler();

	/** Capture callback */
	private OnCaptureListener mOnCaptureListener = null;

	/** Whether the camera preview is running */
	private Boolean mPreviewing = false;

	/** callback when jpeg-photo data is taken */
	private Camera.PictureCallback jpegListener = new Camera.PictureCallback() {
		@Override
		public void onPictureTaken(byte[] data, Camera camera) {
			Bitmap captured = BitmapFactory.decodeByteArray(data, 0, data.length, null);
			Matrix matrix = new Matrix();
			matrix.postRotate(90);
			final Bitmap cameraMap = Bitmap.createBitmap(captured, 0, 0, captured.getWidth(),
					captured.getHeight(), matrix, true);
			
			// The Handler was created with the view, so the listener runs on that thread's looper;
			// a listener must be set before requestCapture.
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					mOnCaptureListener.onCameraCapture(cameraMap);
				}
			});
			// The rotated bitmap is a separate copy, so the decoded original can be freed here.
			captured.recycle();

			// The camera stops previewing when it takes a picture, so the preview is restarted
			// here.
			camera.startPreview();
			mPreviewing = true;
		}
	};

	/** callback when shutter is opened */
	private Camera.ShutterCallback shutterCallback = new Camera.ShutterCallback() {
		@Override
		public void onShutter() {
		}
	};
	
	public CameraView(Context context) {
		super(context);
		SurfaceHolder holder = getHolder();
		holder.addCallback(this);
		holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int fmt, int width, int height) {
		mSurfaceHolder = holder;
		
		getCameraDevice();
		setPictureSize(mCamera, width);
		
		// If the preview still runs while the surface is being recreated, only the display target
		// is reattached; otherwise the camera is restarted.
		if (mPreviewing && mSurfaceHolder.isCreating()) {
			setPreviewDisplay(mSurfaceHolder);
			return;
		}
		startCamera();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		stopCamera();
		mSurfaceHolder = null;
	}
	
	/** Open the camera only if it is not open yet */
	void getCameraDevice() {
		if (null == mCamera) {
			mCamera = Camera.open();
			mCamera.setDisplayOrientation(90);
		}
	}
	
	/** Preview */
	void setPreviewDisplay(SurfaceHolder holder) {
		try {
			mCamera.setPreviewDisplay(holder);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/** Start the camera */
	void startCamera () {
		// A running preview is fully stopped, which releases the camera, so getCameraDevice then
		// reopens it.
		if (mPreviewing) {
			stopCamera();
		}
		
		getCameraDevice();
		if (!mPreviewing) {
			setPreviewDisplay(mSurfaceHolder);
			mCamera.startPreview();
			mPreviewing = true;
		}
	}
	
	/* Stop the camera */
	void stopCamera() {
		if (null != mCamera) {
			mCamera.stopPreview();
			mCamera.release();
			// Clearing the reference lets getCameraDevice open the camera again later.
			mCamera = null;
			mPreviewing = false;
		}
	}
	
	public void requestCapture() {
		mCamera.takePicture(shutterCallback, null, jpegListener);
		mPreviewing = false;
	}

	public interface OnCaptureListener {
		public void onCameraCapture(Bitmap obj);
	}

	public void setOnCaptureListener(OnCaptureListener listener) {
		mOnCaptureListener = listener;
	}
	
	/**
	 * Select the largest picture size within the limits
	 * @param camera
	 * @param screenWidth
	 */
	public void setPictureSize(Camera camera, int screenWidth) {
		Camera.Parameters params = camera.getParameters();
		List<Camera.Size> suportedSizeList = params.getSupportedPictureSizes();
		if (suportedSizeList == null || suportedSizeList.size() <= 0) {
			return;
		}

		// If no size passes the limits, index 0 is used.
		int maxSizeIndex = 0;

		boolean first = true;
		for (Camera.Size s : suportedSizeList) {
			// With a 1080-pixel surface width the cap is 1620, so 1600x1200 (about 1.83 by this
			// count) passes and 1920x1080 is rejected by width.
			if (s.width <= (int) (screenWidth * COEFFICIENT)	// Do not choose a picture
					// that is too large (x1.5)
					&& (float) s.width * s.height / 1024 / 1024 <= 3) { // Size should be <= 3 mega pixels
				if (first) {
					first = false;
				} else if (suportedSizeList.get(maxSizeIndex).width >= s.width
						|| suportedSizeList.get(maxSizeIndex).height >= s.height) {
					continue;
				}
				maxSizeIndex = suportedSizeList.indexOf(s);
			}
		}

		Camera.Size targetSize = suportedSizeList.get(maxSizeIndex);
		params.setPictureSize(targetSize.width, targetSize.height);
		camera.setParameters(params);
	}
}
