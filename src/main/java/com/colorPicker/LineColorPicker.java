package com.colorPicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A line of colours side by side; the selected one stands full height, the others are inset. A tap
 * selects the colour under it and tells the listener.
 */
public class LineColorPicker extends View {

	private int[] colors = new int[0];
	private int selected;
	private OnColorChangedListener listener;
	private final Paint paint = new Paint();

	public LineColorPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setColors(int[] colors) {
		this.colors = colors;
		selected = 0;
		invalidate();
	}

	/** Selects the first entry of that colour; a colour not in the line changes nothing. */
	public void setSelectedColor(int color) {
		for (int i = 0; i < colors.length; i++) {
			if (colors[i] == color) {
				selected = i;
				invalidate();
				return;
			}
		}
	}

	public int getColor() {
		return colors[selected];
	}

	public void setOnColorChangedListener(OnColorChangedListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cell = (float) getWidth() / colors.length;
		int inset = getHeight() / 5;
		for (int i = 0; i < colors.length; i++) {
			paint.setColor(colors[i]);
			canvas.drawRect(i * cell, i == selected ? 0 : inset, (i + 1) * cell,
					i == selected ? getHeight() : getHeight() - inset, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (colors.length == 0) {
			return false;
		}
		if (event.getActionMasked() == MotionEvent.ACTION_UP) {
			int index = (int) (event.getX() * colors.length / getWidth());
			selected = Math.max(0, Math.min(colors.length - 1, index));
			invalidate();
			if (listener != null) {
				listener.onColorChanged(colors[selected]);
			}
		}
		return true;
	}
}
