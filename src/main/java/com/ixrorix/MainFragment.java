/*
 * Hosts an image-cropping screen. It inflates one of two layouts depending on Utils.fromGallery,
 * wires every button to one click listener, and loads Utils.bit into the CropImageView when that
 * view has no image yet. Aspect buttons swap their pressed and unpressed backgrounds, set the crop
 * mode and toggle the ratio panel, while the rotate and flip buttons change the shown image. Done
 * shows a progress dialog and starts a crop into a cache file, and the save callback removes the
 * dialog and passes the output Uri to the hosting MainCroper activity. showProgress and
 * dismissProgress find the dialog through the shared PROGRESS_DIALOG tag.
 */
package com.ixrorix;

import android.animation.AnimatorSet;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.PermissionRequest;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import taldatro.lee.coverphotoeditorforfb.R;

import com.example.utils.Utils;

import java.io.File;

public class MainFragment extends Fragment {
  /**
   * Selectors for flip. flip compares for equality, so a combined value such as 0x03 matches
   * neither branch and gets null back.
   */
  static final int FLIP_VERTICAL = 0x01;
  static final int FLIP_HORIZONTAL = 0x02;

  /**
   * Tag under which showProgress adds the dialog fragment and dismissProgress looks it up again.
   */
  private static final String PROGRESS_DIALOG = "ProgressDialog";
  AnimatorSet set;
  ImageView button1_1, button3_4, button4_3, button9_16, button16_9, buttonFree, buttonRotateLeft, button27_1,
      buttonRotateRight, buttonDone, ratio, back, flip_h, flip_v, buttonFitImage;
  LinearLayout ln_ratio;
  ImageView image;
  Uri selectedImage;
  private File ImageTemp;
  /**
   * One listener serves every bound button and dispatches on the view id. Each aspect-ratio case
   * marks its own button pressed and the other six ratio buttons unpressed, so one ratio looks
   * selected at a time. Fit, circle and custom change the mode without touching any background.
   */
  private final View.OnClickListener btnListener = new View.OnClickListener() {
    @Override
    public void onClick(View view) {
      switch (view.getId()) {
      case R.id.button1_1:
        button1_1.setBackgroundResource(R.drawable.square_press);
        button3_4.setBackgroundResource(R.drawable.three_four_unpress);
        button4_3.setBackgroundResource(R.drawable.four_three_unpress);
        button9_16.setBackgroundResource(R.drawable.nine_sixteen_unpress);
        button16_9.setBackgroundResource(R.drawable.sixteen_nine_unpress);
        buttonFree.setBackgroundResource(R.drawable.freeunpress);
        button27_1.setBackgroundResource(R.drawable.fbcoverunpress);
        mCropView.setCropMode(CropImageView.CropMode.SQUARE);
        // Choosing a ratio also toggles the ratio panel, so a panel that was open closes after the
        // pick.
        hide_show();
        break;
      case R.id.button27_1:
        button27_1.setBackgroundResource(R.drawable.fbcoverpress);
        button1_1.setBackgroundResource(R.drawable.squre_unpress);
        button3_4.setBackgroundResource(R.drawable.three_four_unpress);
        button4_3.setBackgroundResource(R.drawable.four_three_unpress);
        button9_16.setBackgroundResource(R.drawable.nine_sixteen_unpress);
        button16_9.setBackgroundResource(R.drawable.sixteen_nine_unpress);
        buttonFree.setBackgroundResource(R.drawable.freeunpress);
        mCropView.setCropMode(CropImageView.CropMode.RATIO_27_1);
        hide_show();
        break;
      case R.id.buttonFitImage:
        mCropView.setCropMode(CropImageView.CropMode.FIT_IMAGE);
        hide_show();
        break;
      case R.id.button3_4:
        button3_4.setBackgroundResource(R.drawable.three_four_press);
        button1_1.setBackgroundResource(R.drawable.squre_unpress);
        button4_3.setBackgroundResource(R.drawable.four_three_unpress);
        button9_16.setBackgroundResource(R.drawable.nine_sixteen_unpress);
        button16_9.setBackgroundResource(R.drawable.sixteen_nine_unpress);
        buttonFree.setBackgroundResource(R.drawable.freeunpress);
        button27_1.setBackgroundResource(R.drawable.fbcoverunpress);
        mCropView.setCropMode(CropImageView.CropMode.RATIO_3_4);
        hide_show();
        break;
      case R.id.button4_3:
        button4_3.setBackgroundResource(R.drawable.four_three_press);
        button1_1.setBackgroundResource(R.drawable.squre_unpress);
        button3_4.setBackgroundResource(R.drawable.three_four_unpress);
        button9_16.setBackgroundResource(R.drawable.nine_sixteen_unpress);
        button16_9.setBackgroundResource(R.drawable.sixteen_nine_unpress);
        buttonFree.setBackgroundResource(R.drawable.freeunpress);
        button27_1.setBackgroundResource(R.drawable.fbcoverunpress);
        mCropView.setCropMode(CropImageView.CropMode.RATIO_4_3);
        hide_show();
        break;
      case R.id.button9_16:
        button9_16.setBackgroundResource(R.drawable.nine_sixteen_press);
        button1_1.setBackgroundResource(R.drawable.squre_unpress);
        button3_4.setBackgroundResource(R.drawable.three_four_unpress);
        button4_3.setBackgroundResource(R.drawable.four_three_unpress);
        button16_9.setBackgroundResource(R.drawable.sixteen_nine_unpress);
        buttonFree.setBackgroundResource(R.drawable.freeunpress);
        button27_1.setBackgroundResource(R.drawable.fbcoverunpress);
        mCropView.setCropMode(CropImageView.CropMode.RATIO_9_16);
        hide_show();
        break;
      case R.id.button16_9:
        button16_9.setBackgroundResource(R.drawable.sixteen_nine_press);
        button1_1.setBackgroundResource(R.drawable.squre_unpress);
        button3_4.setBackgroundResource(R.drawable.three_four_unpress);
        button4_3.setBackgroundResource(R.drawable.four_three_unpress);
        button9_16.setBackgroundResource(R.drawable.nine_sixteen_unpress);
        buttonFree.setBackgroundResource(R.drawable.freeunpress);
        button27_1.setBackgroundResource(R.drawable.fbcoverunpress);
        mCropView.setCropMode(CropImageView.CropMode.RATIO_16_9);
        hide_show();
        break;
      case R.id.buttonFree:
        buttonFree.setBackgroundResource(R.drawable.freepress);
        button1_1.setBackgroundResource(R.drawable.squre_unpress);
        button3_4.setBackgroundResource(R.drawable.three_four_unpress);
        button4_3.setBackgroundResource(R.drawable.four_three_unpress);
        button9_16.setBackgroundResource(R.drawable.nine_sixteen_unpress);
        button16_9.setBackgroundResource(R.drawable.sixteen_nine_unpress);
        button27_1.setBackgroundResource(R.drawable.fbcoverunpress);
        mCropView.setCropMode(CropImageView.CropMode.FREE);
        hide_show();
        break;
      case R.id.buttonCircle:
        mCropView.setCropMode(CropImageView.CropMode.CIRCLE);
        hide_show();
        break;
      case R.id.buttonCustom:
        // Uses setCustomRatio with a fixed 7:5 instead of a named crop mode.
        mCropView.setCustomRatio(7, 5);
        hide_show();
        break;
      // The ratio icon only opens or closes the panel and leaves the crop mode unchanged.
      case R.id.ratio:
        hide_show();
        break;
      case R.id.buttonRotateLeft:
        // Rotation changes only the image; no background or panel state is touched.
        mCropView.rotateImage(CropImageView.RotateDegrees.ROTATE_M90D);
        break;
      case R.id.buttonRotateRight:
        mCropView.rotateImage(CropImageView.RotateDegrees.ROTATE_90D);
        break;
      case R.id.flip_h:
        // The current image is read back as a BitmapDrawable and replaced by a mirrored copy, so
        // two presses restore the original orientation.
        BitmapDrawable drawable = (BitmapDrawable) mCropView.getDrawable();
        Bitmap imgBitmap = drawable.getBitmap();
        mCropView.setImageBitmap(flip(imgBitmap, FLIP_HORIZONTAL));
        break;
      case R.id.flip_v:
        BitmapDrawable drawable1 = (BitmapDrawable) mCropView.getDrawable();
        Bitmap srcBitmap = drawable1.getBitmap();
        mCropView.setImageBitmap(flip(srcBitmap, FLIP_VERTICAL));
        break;
      case R.id.back:
        // Finishes the host activity, then replaces its exit animation with a slide to the right.
        getActivity().finish();
        getActivity().overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        break;
      case R.id.buttonDone:
        cropImage();
        break;
      default:
        break;
      }
    }

  };
  private CropImageView mCropView;
  private RelativeLayout mRootLayout;
  /**
   * Either outcome of loading only removes the progress dialog.
   */
  private final LoadCallback mLoadCallback = new LoadCallback() {
    @Override
    public void onSuccess() {
      dismissProgress();
    }

    @Override
    public void onError() {
      dismissProgress();
    }
  };
  /**
   * Handed to startCrop together with the save callback; both handlers are empty, so the cropped
   * bitmap is not used here.
   */
  private final CropCallback mCropCallback = new CropCallback() {
    @Override
    public void onSuccess(Bitmap cropped) {
    }

    @Override
    public void onError() {
    }
  };
  /**
   * The dialog is removed before the Uri goes on, on success and on error alike. The host must be
   * a MainCroper, or the cast throws ClassCastException.
   */
  private final SaveCallback mSaveCallback = new SaveCallback() {
    @Override
    public void onSuccess(Uri outputUri) {
      dismissProgress();
      // A save that ends after the screen has gone has nothing to hand the result to.
      if (getActivity() != null) {
        ((MainCroper) getActivity()).startResultActivity(outputUri);
      }
    }

    @Override
    public void onError() {
      dismissProgress();
    }
  };
  Bitmap cropImage;

  /**
   * Factory that attaches an empty argument bundle; no parameters are passed.
   */
  public static MainFragment getInstance() {
    MainFragment fragment = new MainFragment();
    Bundle args = new Bundle();
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Keeps this instance across configuration changes, so its fields persist while onCreateView
    // and onViewCreated run again for a new view.
    setRetainInstance(true);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // Utils.fromGallery picks the layout, and both layouts must contain every id that bindViews
    // looks up.
    return Utils.fromGallery ? inflater.inflate(R.layout.gallery_image_crop, null, false) : inflater.inflate(
        R.layout.image_crop, null, false);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    bindViews(view);
    // Fonts are applied only after bindViews has set mRootLayout.
    FontUtils.setFont(mRootLayout);

    // Utils.bit is loaded only into an empty crop view, so a view that already holds an image
    // keeps it.
    if (mCropView.getImageBitmap() == null) {
      mCropView.setImageBitmap(Utils.bit);
    }
  }

  /**
   * Returns the MediaStore DATA column of the first row for the given uri, or null when it has no
   * rows, then closes the cursor.
   */
  public String getPath(Uri uri)
  {
      String[] projection = { MediaStore.Images.Media.DATA };
      Cursor cursor = getActivity().getContentResolver().query(uri, projection, null, null, null);
      int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
      String filePath = cursor.moveToFirst() ? cursor.getString(column_index) : null;
      cursor.close();
      return filePath;
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
      @NonNull int[] grantResults) {
    // Only forwards to the superclass; no request code is handled here.
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
  }


  /**
   * Must run before any click arrives, because the listener and hide_show use the fields assigned
   * here. Only backgrounds are set for the initial state; the crop mode itself is left as it is.
   */
  private void bindViews(View view) {
    mCropView = (CropImageView) view.findViewById(R.id.cropImageView);
    flip_h = (ImageView) view.findViewById(R.id.flip_h);
    flip_h.setOnClickListener(btnListener);
    flip_v = (ImageView) view.findViewById(R.id.flip_v);
    flip_v.setOnClickListener(btnListener);
    back = (ImageView) view.findViewById(R.id.back);
    back.setOnClickListener(btnListener);
    ratio = (ImageView) view.findViewById(R.id.ratio);
    ratio.setOnClickListener(btnListener);
    buttonDone = (ImageView) view.findViewById(R.id.buttonDone);
    buttonDone.setOnClickListener(btnListener);
    button1_1 = (ImageView) view.findViewById(R.id.button1_1);
    button1_1.setOnClickListener(btnListener);
    button3_4 = (ImageView) view.findViewById(R.id.button3_4);
    button3_4.setOnClickListener(btnListener);
    button4_3 = (ImageView) view.findViewById(R.id.button4_3);
    button4_3.setOnClickListener(btnListener);
    button9_16 = (ImageView) view.findViewById(R.id.button9_16);
    button9_16.setOnClickListener(btnListener);
    button16_9 = (ImageView) view.findViewById(R.id.button16_9);
    button16_9.setOnClickListener(btnListener);
    buttonFree = (ImageView) view.findViewById(R.id.buttonFree);
    buttonFree.setOnClickListener(btnListener);
    button27_1 = (ImageView) view.findViewById(R.id.button27_1);
    button27_1.setOnClickListener(btnListener);
    buttonFitImage = (ImageView) view.findViewById(R.id.buttonFitImage);
    buttonFitImage.setOnClickListener(btnListener);
    // The circle and custom buttons are not kept in fields because their backgrounds never change.
    view.findViewById(R.id.buttonCircle).setOnClickListener(btnListener);
    view.findViewById(R.id.buttonCustom).setOnClickListener(btnListener);

    buttonRotateLeft = (ImageView) view.findViewById(R.id.buttonRotateLeft);
    buttonRotateLeft.setOnClickListener(btnListener);
    buttonRotateRight = (ImageView) view.findViewById(R.id.buttonRotateRight);
    buttonRotateRight.setOnClickListener(btnListener);
    mRootLayout = (RelativeLayout) view.findViewById(R.id.layout_root);
    ln_ratio = (LinearLayout) view.findViewById(R.id.ln_ratio);
    // The pressed button matches the layout choice: Free for the gallery layout, 27:1 otherwise.
    if (Utils.fromGallery){
      buttonFree.setBackgroundResource(R.drawable.freepress);
      button1_1.setBackgroundResource(R.drawable.squre_unpress);
      button3_4.setBackgroundResource(R.drawable.three_four_unpress);
      button4_3.setBackgroundResource(R.drawable.four_three_unpress);
      button9_16.setBackgroundResource(R.drawable.nine_sixteen_unpress);
      button16_9.setBackgroundResource(R.drawable.sixteen_nine_unpress);
      button27_1.setBackgroundResource(R.drawable.fbcoverunpress);

    }else{
      button27_1.setBackgroundResource(R.drawable.fbcoverpress);
      button1_1.setBackgroundResource(R.drawable.squre_unpress);
      button3_4.setBackgroundResource(R.drawable.three_four_unpress);
      button4_3.setBackgroundResource(R.drawable.four_three_unpress);
      button9_16.setBackgroundResource(R.drawable.nine_sixteen_unpress);
      button16_9.setBackgroundResource(R.drawable.sixteen_nine_unpress);
      buttonFree.setBackgroundResource(R.drawable.freeunpress);
    }
  }

  /**
   * The dialog is shown first, and the save callback removes it on either outcome. The output goes
   * to the fixed Uri from createSaveUri.
   */
  public void cropImage() {
    showProgress();
    mCropView.startCrop(createSaveUri(), mCropCallback, mSaveCallback);
  }

  public void showRationaleForPick(PermissionRequest request) {
  }

  public void showRationaleForCrop(PermissionRequest request) {
  }

  public void showProgress() {
    ProgressDialogFragment f = ProgressDialogFragment.getInstance();
    // commitAllowingStateLoss lets the dialog be added even after the activity has saved its
    // state, but then the add is not restored with that state.
    getFragmentManager().beginTransaction().add(f, PROGRESS_DIALOG).commitAllowingStateLoss();
  }

  public void dismissProgress() {
    // A detached fragment returns early, so a callback arriving while detached leaves any dialog
    // in place.
    if (!isAdded()) {
      return;
    }

    FragmentManager manager = getFragmentManager();
    if (manager != null) {
      ProgressDialogFragment f = (ProgressDialogFragment) manager.findFragmentByTag(PROGRESS_DIALOG);
      // Looking the dialog up by tag makes a second dismiss do nothing once it is gone.
      if (f != null) {
        getFragmentManager().beginTransaction().remove(f).commitAllowingStateLoss();
      }
    }
  }

  public Uri createSaveUri() {
    // Every call returns the same Uri, a file named cropped in the activity's cache directory.
    return Uri.fromFile(new File(getActivity().getCacheDir(), "cropped"));
  }

  public void hide_show() {
    // Toggles rather than sets, so each call reverses the current state; GONE also frees the
    // panel's layout space.
    if (ln_ratio.getVisibility() == View.VISIBLE) {
      ln_ratio.setVisibility(View.GONE);
    } else {
      ln_ratio.setVisibility(View.VISIBLE);
    }

  }

  /**
   * Mirrors by scaling one axis by -1, and createBitmap applies the matrix with filtering into a
   * bitmap of the same size. For example, on a 100-pixel-wide image a horizontal flip moves a
   * pixel at x=10 to x=89. Any type other than the two constants returns null before a bitmap is
   * made.
   */
  public static Bitmap flip(Bitmap src, int type) {
    Matrix matrix = new Matrix();

    if (type == FLIP_VERTICAL) {
      matrix.preScale(1.0f, -1.0f);
    } else if (type == FLIP_HORIZONTAL) {
      matrix.preScale(-1.0f, 1.0f);
    } else {
      return null;
    }

    return Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
  }

  /**
   * Scales so the longer side becomes maxSize and keeps the ratio. For a 4000x3000 image with
   * maxSize 1000, the ratio is 1.333, so width is 1000 and height is 750. A 3000x4000 image gives
   * a ratio of 0.75, so height is 1000 and width is 750. A square has a ratio of 1 and takes the
   * else branch, giving maxSize on both sides. A smaller image is enlarged: 200x100 becomes
   * 1000x500.
   */
  public Bitmap getResizedBitmap(Bitmap image, int maxSize) {
      int width = image.getWidth();
      int height = image.getHeight();

      float bitmapRatio = (float)width / (float) height;
      if (bitmapRatio > 1) {
          width = maxSize;
          height = (int) (width / bitmapRatio);
      } else {
          height = maxSize;
          width = (int) (height * bitmapRatio);
      }
      return Bitmap.createScaledBitmap(image, width, height, true);
  }

}
