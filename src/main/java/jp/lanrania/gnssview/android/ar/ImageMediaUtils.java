package jp.lanrania.gnssview.android.ar;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.media.Image;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.util.Date;

public final class ImageMediaUtils {
	private ImageMediaUtils() {
	}

	/**
	 * Saves an image in the way the running API level requires
	 * @param context
	 * @param bitmap
	 * @return
	 */
	public static Uri savePngImage(Context context, Bitmap bitmap) {
		// Both paths return the new Uri, or null where saving fails.
		if(Build.VERSION_CODES.Q <= Build.VERSION.SDK_INT){
			return saveImage_AboveQ(context, bitmap); // API level 29 (Android 10) or later
		}else{
			return saveImage_BelowQ(context, bitmap); // API level 28 (Android 9) or earlier
		}
	}

	/* Save the image file */
	public static Uri saveImage_BelowQ(final Context context, final Bitmap bitmap) {
		// Paths and the DATA column are used only on API levels below 29.
		if(Build.VERSION_CODES.Q > Build.VERSION.SDK_INT){ // only on API level 28 (Android 9) or earlier
			Date date = new Date();
			final String fileName = date.getTime() + ".jpg";

			FileOutputStream outputStream = null;
			boolean bWritten = false;

			final File externalStorageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);

			if (!externalStorageDir.exists()) {
				if (!externalStorageDir.mkdirs()) {
					Log.e("Error", "Directory not created");
				}
			}

			final String fileLocation = externalStorageDir + "/" + fileName;

			try {
				outputStream = new FileOutputStream(fileLocation);
				Log.d("ArCamera", "Android M compress");
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
				Log.d("ArCamera", "Android M compress end");
				outputStream.flush();
				outputStream.close();
				bWritten = true;
			} catch (Exception e) {
				Log.e("Error", "" + e.toString());
				try {
					if (outputStream != null) {
						outputStream.close();
					}
				} catch (IOException ex) {
					Log.e("Error", "" + ex);
				}
			} finally {
				// Only a file that was written is registered with MediaStore; the Uri is returned,
				// or null if the write or the insert failed.
				if (!bWritten) {
					return null;
				}
				try {
					final ContentValues values = new ContentValues();
					final ContentResolver contentResolver = context.getContentResolver();

					values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
					values.put(MediaStore.Images.Media.TITLE, fileName);
					values.put(MediaStore.Images.Media.DATA, fileLocation);

					return contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
				} catch (Exception ex) {
					Log.e("Error", "" + ex);
				}
			}
		}
		return null;
	}

	/* Save the image file */
	public static Uri saveImage_AboveQ(final Context context, final Bitmap bitmap){

		final ContentResolver resolver = context.getApplicationContext().getContentResolver();

		final Date date = new Date();
		final String fileName = date.getTime() + ".jpg";

		final ContentValues values = new ContentValues();
		values.put(MediaStore.Images.Media.DISPLAY_NAME, fileName);
		values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");

		// IS_PENDING hides the entry from other apps until it is cleared below, after the data is
		// written.
		values.put(MediaStore.Images.Media.IS_PENDING, true);

		final Uri uri = resolver.insert(MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY), values);

		try (OutputStream output = context.getApplicationContext().getContentResolver().openOutputStream(uri)) {
			Log.d("ArCamera", "Android Q compress");
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, output);
			Log.d("ArCamera", "Android Q compress end");
		} catch (IOException e) {
			e.printStackTrace();
			// The entry of a picture that could not be written is removed, not published.
			resolver.delete(uri, null, null);
			return null;
		}

		// The data is written, so the flag is cleared and the entry becomes visible.
		values.clear();
		values.put(MediaStore.Images.Media.IS_PENDING, 0);
		resolver.update(uri, values, null, null);
		return uri;
	}

	public static Bitmap imageToBitmap(Image img) {
		byte[] bytes = imageToByteArray(img);
		Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
		// Rotate landscape images to portrait
		if (bitmap.getHeight() < bitmap.getWidth()) {
			// Landscape images are turned to portrait; square and portrait images are kept as they
			// are.
			bitmap = rotateBitmap(bitmap, 90);
		}
		return bitmap;
	}

	private static Bitmap rotateBitmap(Bitmap original, int degrees) {
		android.graphics.Matrix matrix = new android.graphics.Matrix();
		matrix.postRotate(degrees);
		return Bitmap.createBitmap(original, 0, 0, original.getWidth(), original.getHeight(), matrix, true);
	}

	private static byte[] imageToByteArray(Image img) {
		// A JPEG image carries the whole file in plane 0, and YUV_420_888 is converted through
		// NV21. Any other format gives null.
		if (img.getFormat() == ImageFormat.JPEG) {
			ByteBuffer buffer = img.getPlanes()[0].getBuffer();
			byte[] data = new byte[buffer.capacity()];
			buffer.get(data);
			return data;
		} else if (img.getFormat() == ImageFormat.YUV_420_888) {
			return NV21toJPEG(YUV_420_888toNV21(img), img.getWidth(), img.getHeight());
		} else {
			return null;
		}
	}

	private static byte[] YUV_420_888toNV21(Image img) {
		ByteBuffer yBuffer = img.getPlanes()[0].getBuffer();
		ByteBuffer uBuffer = img.getPlanes()[1].getBuffer();
		ByteBuffer vBuffer = img.getPlanes()[2].getBuffer();

		int width = img.getWidth();
		int height = img.getHeight();
		int ySize = width * height;

		byte[] nv21 = new byte[ySize + ySize / 2];

		// Y comes first, then V before U, because NV21 stores chroma as V,U pairs after the luma
		// plane. Each sample is read at its plane's row and pixel stride, as rows may be padded
		// and chroma may be planar or interleaved.
		Image.Plane[] planes = img.getPlanes();
		int iOut = 0;
		for (int row = 0; row < height; row++) {
			for (int col = 0; col < width; col++) {
				nv21[iOut++] = yBuffer.get(row * planes[0].getRowStride() + col * planes[0].getPixelStride());
			}
		}
		for (int row = 0; row < height / 2; row++) {
			for (int col = 0; col < width / 2; col++) {
				nv21[iOut++] = vBuffer.get(row * planes[2].getRowStride() + col * planes[2].getPixelStride());
				nv21[iOut++] = uBuffer.get(row * planes[1].getRowStride() + col * planes[1].getPixelStride());
			}
		}

		return nv21;
	}

	private static byte[] NV21toJPEG(byte[] nv21, int width, int height) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		YuvImage yuv = new YuvImage(nv21, ImageFormat.NV21, width, height, null);

		// The full frame is compressed at quality 100.
		yuv.compressToJpeg(new Rect(0, 0, width, height), 100, out);

		return out.toByteArray();
	}
}
