/*
 * Told on the UI thread of the cropped bitmap, or that the crop failed.
 */
package com.ixrorix;

import android.graphics.Bitmap;

public interface CropCallback {
  void onSuccess(Bitmap cropped);

  void onError();
}
