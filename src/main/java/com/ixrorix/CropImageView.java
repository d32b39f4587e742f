/*
 * Lets the user choose part of an image. ImageView draws the fitted bitmap, and a crop frame kept
 * in bitmap pixels is mapped into view coordinates for drawing and mapped back for each touch. A
 * new bitmap, mode or ratio resets the frame. A corner drag resizes the frame about its opposite
 * corner, a drag inside moves it, and both stay within the image. startCrop cuts out the frame on
 * a worker thread and saves it.
 */
package com.ixrorix;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.Shader;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import taldatro.lee.coverphotoeditorforfb.R;

import java.io.FileOutputStream;

/**
 * Shows the whole image fitted in the view with a crop frame over it; the area outside the frame
 * is dimmed. The frame is kept in the image's own pixels, so the crop takes full-resolution pixels.
 */
public class CropImageView extends ImageView {

  public enum CropMode {
    SQUARE(1, 1), RATIO_3_4(3, 4), RATIO_4_3(4, 3), RATIO_9_16(9, 16), RATIO_16_9(16, 9),
    // The cover's shape, 2.7 : 1.
    RATIO_27_1(27, 10), FREE(0, 0), FIT_IMAGE(0, 0), CIRCLE(1, 1), CUSTOM(0, 0);

    /**
     * The ratio's width and height parts; both are zero for modes whose ratio is free or is taken
     * from the image or from customW and customH.
     */
    final int w, h;

    CropMode(int w, int h) {
      this.w = w;
      this.h = h;
    }
  }

  public enum RotateDegrees {
    ROTATE_90D(90), ROTATE_M90D(-90);

    final int value;

    RotateDegrees(int value) {
      this.value = value;
    }
  }

  private static final int NONE = 0, MOVE = 1, RESIZE = 2;

  private CropMode mode;
  private int customW = 1, customH = 1;
  private Bitmap bitmap;
  /** The crop frame, in the bitmap's pixels. */
  private final RectF frame = new RectF();
  private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
  private int touchMode = NONE;
  /** While resizing: the frame corner that stays put. */
  private float anchorX, anchorY, lastX, lastY;

  public CropImageView(Context context, AttributeSet attrs) {
    super(context, attrs);
    TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CropImageView);
    // The attribute holds an enum ordinal, so its values must follow the declaration order; an
    // ordinal outside that order throws.
    mode = CropMode.values()[a.getInt(R.styleable.CropImageView_cropMode, CropMode.FREE.ordinal())];
    a.recycle();
    setScaleType(ScaleType.FIT_CENTER);
    framePaint.setStyle(Paint.Style.STROKE);
    framePaint.setStrokeWidth(3);
    framePaint.setColor(0xFFFFFFFF);
  }

  @Override
  public void setImageBitmap(Bitmap bm) {
    super.setImageBitmap(bm);
    bitmap = bm;
    // Each new bitmap, including a turned one, restarts the frame, because the old frame's pixels
    // would not match it.
    resetFrame();
  }

  public Bitmap getImageBitmap() {
    return bitmap;
  }

  public void setCropMode(CropMode cropMode) {
    mode = cropMode;
    resetFrame();
  }

  public void setCustomRatio(int w, int h) {
    customW = w;
    customH = h;
    setCropMode(CropMode.CUSTOM);
  }

  public void rotateImage(RotateDegrees degrees) {
    Matrix m = new Matrix();
    m.postRotate(degrees.value);
    // Needs a bitmap to be set already; the turned copy replaces the shown one, and the frame is
    // reset rather than turned.
    setImageBitmap(Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true));
  }

  /** Sets the frame to the largest centred frame of the mode's ratio within the image. */
  private void resetFrame() {
    if (bitmap == null) {
      return;
    }
    float bw = bitmap.getWidth(), bh = bitmap.getHeight(), w = bw, h = bh;
    float ratio = ratio();
    if (ratio > 0) {
      // A 1000x500 image in SQUARE mode has 2 > 1, so w = 500 and the frame is (250, 0, 750, 500);
      // at 27:10, 2 < 2.7, so h ≈ 370 and the frame is about (0, 65, 1000, 435).
      if (bw / bh > ratio) {
        w = bh * ratio;
      } else {
        h = bw / ratio;
      }
    }
    frame.set((bw - w) / 2, (bh - h) / 2, (bw + w) / 2, (bh + h) / 2);
    invalidate();
  }

  /** Width over height that the frame keeps, or 0 for any. */
  private float ratio() {
    switch (mode) {
    case FREE:
      return 0;
    case FIT_IMAGE:
      // The image's own ratio, so a reset frame covers the whole image.
      return (float) bitmap.getWidth() / bitmap.getHeight();
    case CUSTOM:
      return (float) customW / customH;
    default:
      return (float) mode.w / mode.h;
    }
  }

  /** Maps the bitmap's pixels to this view's coordinates. */
  private Matrix toView() {
    Matrix m = new Matrix(getImageMatrix());
    // The image matrix works in the drawable's intrinsic units, and density scaling can make those
    // differ from bitmap pixels, so bitmap pixels are scaled into them first.
    float f = (float) getDrawable().getIntrinsicWidth() / bitmap.getWidth();
    m.preScale(f, f);
    m.postTranslate(getPaddingLeft(), getPaddingTop());
    return m;
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    if (bitmap == null) {
      return;
    }
    RectF r = new RectF();
    toView().mapRect(r, frame);
    Path path = new Path();
    if (mode == CropMode.CIRCLE) {
      path.addOval(r, Path.Direction.CW);
    } else {
      path.addRect(r, Path.Direction.CW);
    }
    canvas.save();
    // Only the area outside the frame's rectangle or oval is darkened; save and restore keep this
    // clip away from the outline drawn next.
    canvas.clipPath(path, Region.Op.DIFFERENCE);
    canvas.drawColor(0xAA000000);
    canvas.restore();
    canvas.drawPath(path, framePaint);
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    if (bitmap == null) {
      return false;
    }
    Matrix inverse = new Matrix();
    // Touches are mapped back into bitmap pixels, the frame's own units, so every comparison and
    // move below works there.
    toView().invert(inverse);
    float[] p = { event.getX(), event.getY() };
    inverse.mapPoints(p);
    float x = p[0], y = p[1];
    switch (event.getActionMasked()) {
    case MotionEvent.ACTION_DOWN:
      // A corner grabs within 24 view pixels, turned into the bitmap's pixels.
      float slop = inverse.mapRadius(24 * getResources().getDisplayMetrics().density);
      touchMode = NONE;
      // All four corners are tried, and the anchor is set to the diagonally opposite corner; if
      // the frame is small enough that two corners match, the last one checked wins.
      for (float cx : new float[] { frame.left, frame.right }) {
        for (float cy : new float[] { frame.top, frame.bottom }) {
          if (Math.abs(x - cx) < slop && Math.abs(y - cy) < slop) {
            touchMode = RESIZE;
            anchorX = cx == frame.left ? frame.right : frame.left;
            anchorY = cy == frame.top ? frame.bottom : frame.top;
          }
        }
      }
      if (touchMode == NONE && frame.contains(x, y)) {
        touchMode = MOVE;
      }
      lastX = x;
      lastY = y;
      // Returning false for a touch off the frame means the rest of that gesture is not delivered
      // here.
      return touchMode != NONE;
    case MotionEvent.ACTION_MOVE:
      if (touchMode == MOVE) {
        // dx is held within [-left, width - right] so the frame stays in the image: with left at
        // 10, a 30-pixel move left gives dx = -10.
        float dx = Math.max(-frame.left, Math.min(x - lastX, bitmap.getWidth() - frame.right));
        float dy = Math.max(-frame.top, Math.min(y - lastY, bitmap.getHeight() - frame.bottom));
        frame.offset(dx, dy);
      } else if (touchMode == RESIZE) {
        resizeTo(x, y);
      }
      lastX = x;
      lastY = y;
      invalidate();
      return true;
    default:
      touchMode = NONE;
      return true;
    }
  }

  /** Moves the grabbed corner towards (x, y), keeping the ratio and staying within the image. */
  private void resizeTo(float x, float y) {
    // Each sign records which side of the anchor the finger is on, so dragging past the anchor
    // flips the frame to that side.
    float signX = x < anchorX ? -1 : 1, signY = y < anchorY ? -1 : 1;
    float maxW = signX < 0 ? anchorX : bitmap.getWidth() - anchorX;
    float maxH = signY < 0 ? anchorY : bitmap.getHeight() - anchorY;
    float min = Math.min(bitmap.getWidth(), bitmap.getHeight()) / 10f;
    float w = Math.max(min, Math.min(Math.abs(x - anchorX), maxW));
    float h = Math.max(min, Math.min(Math.abs(y - anchorY), maxH));
    float ratio = ratio();
    if (ratio > 0) {
      // The frame follows whichever of the finger's width and height asks for more, capped so that
      // neither side leaves the image. With ratio 1, the anchor at (100, 100) in a 1000x1000 image
      // and the finger at (400, 250), w = 300, h = 150, and both end at 300.
      w = Math.min(Math.max(w, h * ratio), Math.min(maxW, maxH * ratio));
      h = w / ratio;
    }
    frame.set(Math.min(anchorX, anchorX + signX * w), Math.min(anchorY, anchorY + signY * h),
        Math.max(anchorX, anchorX + signX * w), Math.max(anchorY, anchorY + signY * h));
  }

  /** The frame's area of the image; for a circle only the circle, the rest transparent. */
  private Bitmap crop() {
    // The edges are truncated, the size is rounded and then limited to what lies past x and y, so
    // createBitmap always gets a region inside the image.
    int x = (int) frame.left, y = (int) frame.top;
    Bitmap cropped = Bitmap.createBitmap(bitmap, x, y, Math.min(Math.round(frame.width()), bitmap.getWidth() - x),
        Math.min(Math.round(frame.height()), bitmap.getHeight() - y));
    if (mode != CropMode.CIRCLE) {
      return cropped;
    }
    // ARGB_8888 has an alpha channel and a new bitmap starts transparent, so only the oval, drawn
    // with the cropped pixels as its shader, is visible.
    Bitmap circle = Bitmap.createBitmap(cropped.getWidth(), cropped.getHeight(), Bitmap.Config.ARGB_8888);
    Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    paint.setShader(new BitmapShader(cropped, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
    new Canvas(circle).drawOval(new RectF(0, 0, circle.getWidth(), circle.getHeight()), paint);
    return circle;
  }

  /**
   * Cuts the frame out off the UI thread, hands it to cropCallback, saves it as PNG to saveUri and
   * then calls saveCallback; both callbacks run on the UI thread.
   */
  public void startCrop(final Uri saveUri, final CropCallback cropCallback, final SaveCallback saveCallback) {
    // Bound to the main looper, so both callbacks run on the UI thread whichever thread called
    // startCrop.
    final Handler ui = new Handler(Looper.getMainLooper());
    new Thread(new Runnable() {
      @Override
      public void run() {
        try {
          final Bitmap cropped = crop();
          ui.post(new Runnable() {
            @Override
            public void run() {
              // Posted before the file is written; if saving then fails, cropCallback receives
              // onError after onSuccess.
              cropCallback.onSuccess(cropped);
            }
          });
          FileOutputStream out = new FileOutputStream(saveUri.getPath());
          cropped.compress(Bitmap.CompressFormat.PNG, 100, out);
          out.close();
          ui.post(new Runnable() {
            @Override
            public void run() {
              saveCallback.onSuccess(saveUri);
            }
          });
        } catch (Exception e) {
          // Any failure, whether in cutting or in saving, posts onError to both callbacks.
          e.printStackTrace();
          ui.post(new Runnable() {
            @Override
            public void run() {
              cropCallback.onError();
              saveCallback.onError();
            }
          });
        }
      }
    }).start();
  }
}
