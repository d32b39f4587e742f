/*
 * Builds a spinning progress dialog that the user cannot cancel; the caller shows it and dismisses
 * it.
 */
package com.ixrorix;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

/**
 * An indeterminate progress dialog shown while a crop is saved.
 */
public class ProgressDialogFragment extends DialogFragment {

  public static ProgressDialogFragment getInstance() {
    ProgressDialogFragment fragment = new ProgressDialogFragment();
    // Set on the fragment so that DialogFragment applies it to each dialog it builds.
    fragment.setCancelable(false);
    return fragment;
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    ProgressDialog dialog = new ProgressDialog(getActivity());
    dialog.setIndeterminate(true);
    dialog.setMessage("Saving...");
    return dialog;
  }
}
