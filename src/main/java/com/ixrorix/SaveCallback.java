/*
 * Told the Uri a crop was saved to, or that saving failed.
 */
package com.ixrorix;

import android.net.Uri;

public interface SaveCallback {
  void onSuccess(Uri outputUri);

  void onError();
}
