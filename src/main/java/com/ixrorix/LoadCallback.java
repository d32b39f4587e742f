/*
 * Reports only whether a load succeeded or failed, with no result.
 */
package com.ixrorix;

public interface LoadCallback {
  void onSuccess();

  void onError();
}
