package com.example.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads a picked image no larger than it is needed and turns it upright.
 */
public class BitmapCompression {

	/**
	 * Decodes the image at uri, scaled down so that its longer side is at most maxSide, and turned
	 * by its EXIF orientation.
	 */
	public static Bitmap getCorrectlyOrientedImage(Context context, Uri uri, int maxSide) throws IOException {
		InputStream in = context.getContentResolver().openInputStream(uri);
		int orientation = new ExifInterface(in).getAttributeInt(ExifInterface.TAG_ORIENTATION,
				ExifInterface.ORIENTATION_NORMAL);
		in.close();

		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		in = context.getContentResolver().openInputStream(uri);
		BitmapFactory.decodeStream(in, null, options);
		in.close();
		int longer = Math.max(options.outWidth, options.outHeight);
		options = new BitmapFactory.Options();
		options.inSampleSize = 1;
		// Halves while the result stays at least maxSide; the matrix below takes off the rest.
		while (longer / (options.inSampleSize * 2) >= maxSide) {
			options.inSampleSize *= 2;
		}
		in = context.getContentResolver().openInputStream(uri);
		Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
		in.close();
		if (bitmap == null) {
			throw new IOException("Not an image: " + uri);
		}

		Matrix matrix = new Matrix();
		float scale = (float) maxSide / Math.max(bitmap.getWidth(), bitmap.getHeight());
		if (scale < 1) {
			matrix.postScale(scale, scale);
		}
		if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
			matrix.postRotate(90);
		} else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
			matrix.postRotate(180);
		} else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
			matrix.postRotate(270);
		}
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}
}
