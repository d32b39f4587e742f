package com.stickerview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import taldatro.lee.coverphotoeditorforfb.R;

/**
 * A bitmap laid over the cover, filling its parent but taking a touch only where it lands on the
 * bitmap or, in edit, on its handles: the close handle (top left) deletes it, the resize handle
 * (bottom right) scales and turns it, a drag moves it and a double tap asks for its colour.
 */
public class StickerView extends View {

	public interface OperationListener<V extends StickerView> {
		void onDeleteClick();

		void onEdit(V stickerView);

		void onTop(V stickerView);

		void onColorClick(V stickerView);

		void onSizeClick(V stickerView);
	}

	private static final int NONE = 0, DRAG = 1, RESIZE = 2;

	private Bitmap bitmap;
	private final Bitmap closeHandle, resizeHandle;
	private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
	private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/** Where the bitmap's centre sits, how much it is scaled and turned (degrees). */
	private float centerX = -1, centerY, scale = 1, angle;
	private boolean inEdit;
	private OperationListener listener;
	private int touchMode = NONE;
	private float lastX, lastY;
	private long lastDownTime = -1;

	public StickerView(Context context) {
		super(context);
		closeHandle = BitmapFactory.decodeResource(getResources(), R.drawable.close);
		resizeHandle = BitmapFactory.decodeResource(getResources(), R.drawable.resize);
		borderPaint.setStyle(Paint.Style.STROKE);
		borderPaint.setStrokeWidth(2);
		borderPaint.setColor(0xFFFFFFFF);
	}

	public void SetImageBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
		invalidate();
	}

	/** Swaps in a recoloured bitmap, keeping place, size and turn. */
	public void changeImageColor(Bitmap bitmap) {
		SetImageBitmap(bitmap);
	}

	public void setInEdit(boolean inEdit) {
		this.inEdit = inEdit;
		invalidate();
	}

	public void setOperationListener(OperationListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (centerX < 0 && bitmap != null) {
			// First placed at the middle, at most half the parent's smaller side.
			centerX = w / 2f;
			centerY = h / 2f;
			scale = Math.min(1, Math.min(w, h) / 2f / Math.max(bitmap.getWidth(), bitmap.getHeight()));
		}
	}

	private Matrix matrix() {
		Matrix m = new Matrix();
		m.postTranslate(-bitmap.getWidth() / 2f, -bitmap.getHeight() / 2f);
		m.postScale(scale, scale);
		m.postRotate(angle);
		m.postTranslate(centerX, centerY);
		return m;
	}

	/** The bitmap's four corners on screen: top left, top right, bottom right, bottom left. */
	private float[] corners() {
		float[] c = { 0, 0, bitmap.getWidth(), 0, bitmap.getWidth(), bitmap.getHeight(), 0, bitmap.getHeight() };
		matrix().mapPoints(c);
		return c;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (bitmap == null) {
			return;
		}
		canvas.drawBitmap(bitmap, matrix(), paint);
		if (inEdit) {
			float[] c = corners();
			for (int i = 0; i < 8; i += 2) {
				canvas.drawLine(c[i], c[i + 1], c[(i + 2) % 8], c[(i + 3) % 8], borderPaint);
			}
			canvas.drawBitmap(closeHandle, c[0] - closeHandle.getWidth() / 2f, c[1] - closeHandle.getHeight() / 2f, paint);
			canvas.drawBitmap(resizeHandle, c[4] - resizeHandle.getWidth() / 2f, c[5] - resizeHandle.getHeight() / 2f, paint);
		}
	}

	private boolean onHandle(Bitmap handle, float hx, float hy, float x, float y) {
		return Math.abs(x - hx) <= handle.getWidth() / 2f && Math.abs(y - hy) <= handle.getHeight() / 2f;
	}

	private boolean onSticker(float x, float y) {
		Matrix inverse = new Matrix();
		matrix().invert(inverse);
		float[] p = { x, y };
		inverse.mapPoints(p);
		return p[0] >= 0 && p[1] >= 0 && p[0] <= bitmap.getWidth() && p[1] <= bitmap.getHeight();
	}

	@SuppressWarnings("unchecked")
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (bitmap == null) {
			return false;
		}
		float x = event.getX(), y = event.getY();
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			float[] c = corners();
			if (inEdit && onHandle(closeHandle, c[0], c[1], x, y)) {
				if (listener != null) {
					listener.onDeleteClick();
				}
				return true;
			}
			if (inEdit && onHandle(resizeHandle, c[4], c[5], x, y)) {
				touchMode = RESIZE;
			} else if (onSticker(x, y)) {
				touchMode = DRAG;
				boolean doubleTap = lastDownTime >= 0
						&& event.getEventTime() - lastDownTime <= ViewConfiguration.getDoubleTapTimeout();
				lastDownTime = event.getEventTime();
				if (listener != null) {
					if (doubleTap) {
						listener.onColorClick(this);
					}
					listener.onEdit(this);
					listener.onTop(this);
				}
			} else {
				return false;
			}
			lastX = x;
			lastY = y;
			return true;
		case MotionEvent.ACTION_MOVE:
			if (touchMode == DRAG) {
				centerX += x - lastX;
				centerY += y - lastY;
			} else if (touchMode == RESIZE) {
				// The resize handle follows the finger: its distance from the centre sets the
				// scale, its direction the turn.
				float half = (float) Math.hypot(bitmap.getWidth(), bitmap.getHeight()) / 2;
				scale = Math.max(8 / half, (float) Math.hypot(x - centerX, y - centerY) / half);
				angle = (float) Math.toDegrees(Math.atan2(y - centerY, x - centerX)
						- Math.atan2(bitmap.getHeight(), bitmap.getWidth()));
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
}
