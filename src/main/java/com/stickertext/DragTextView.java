/*
 * Builds a movable text sticker: an outer frame holds a padded box with the text, and three handle
 * images sit at its corners. A drag on the text moves the view by rewriting its FrameLayout
 * margins, and short touches count as taps or double taps. The resize handle changes the text
 * size. Each change is reported to the listener, which applies the new params; with no listener,
 * the view applies them itself and the handle clicks do nothing.
 */
package com.stickertext;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * A text in a bordered box with close (top left), replace (top right) and resize (bottom right)
 * handles. It reports to its context, which implements TextManagerListener: the text sits two
 * levels inside this view, in the box.
 */
public class DragTextView extends FrameLayout {

	private final TextView textView;
	private final FrameLayout box;
	private final ImageView close, replace, resize;
	private final TextManagerListener listener;
	/**
	 * lastX and lastY belong to the resize handle; downX, downY, downLeft and downTop record where
	 * a text drag started.
	 */
	private float lastX, lastY, downX, downY;
	private int downLeft, downTop;
	/**
	 * -1 means no first tap is waiting for a second.
	 */
	private long lastTapTime = -1;
	private boolean dragged;

	public DragTextView(Context context, String text) {
		super(context);
		// Only a context that implements TextManagerListener is used; otherwise each report falls
		// back to setting the params directly.
		listener = context instanceof TextManagerListener ? (TextManagerListener) context : null;
		box = new FrameLayout(context);
		textView = new TextView(context);
		textView.setText(text);
		textView.setTextColor(Color.BLACK);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 30);
		box.addView(textView);
		addView(box);
		// Added after the box, so they draw above it; they stay zero-sized until initializeView
		// sets their size.
		close = handle(Gravity.LEFT | Gravity.TOP);
		replace = handle(Gravity.RIGHT | Gravity.TOP);
		resize = handle(Gravity.RIGHT | Gravity.BOTTOM);
		setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

		textView.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return onTextTouch(event);
			}
		});
		close.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onTextDeleteTapListener();
				}
			}
		});
		replace.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onDoubleTapOnTextView();
				}
			}
		});
		resize.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return onResizeTouch(event);
			}
		});
		// The listener learns of the view before initializeView runs, while the handles are still
		// zero-sized.
		if (listener != null) {
			listener.onAddViewListener(this);
		}
	}

	private ImageView handle(int gravity) {
		ImageView handle = new ImageView(getContext());
		handle.setLayoutParams(new FrameLayout.LayoutParams(0, 0, gravity));
		addView(handle);
		return handle;
	}

	/** Sets the handles' images and size and shows the border. */
	public void initializeView(int resizeRes, int closeRes, int replaceRes, int borderRes, int handlePx) {
		resize.setImageResource(resizeRes);
		close.setImageResource(closeRes);
		replace.setImageResource(replaceRes);
		for (ImageView handle : new ImageView[] { resize, close, replace }) {
			handle.getLayoutParams().width = handlePx;
			handle.getLayoutParams().height = handlePx;
		}
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// Insetting the box by half a handle puts each handle's centre on a box corner, and the
		// padding keeps the text clear of the handles; 40-pixel handles give 20 for both.
		lp.setMargins(handlePx / 2, handlePx / 2, handlePx / 2, handlePx / 2);
		box.setLayoutParams(lp);
		box.setPadding(handlePx / 2, handlePx / 2, handlePx / 2, handlePx / 2);
		ShowBorderView(borderRes);
	}

	public void SetTextString(String text) {
		textView.setText(text);
	}

	public String getTextString() {
		return textView.getText().toString();
	}

	public void SetTextColor(int color) {
		textView.setTextColor(color);
	}

	public void SetTextFontStyle(Typeface typeface) {
		textView.setTypeface(typeface);
	}

	/** The text's size in pixels. */
	public float getTextSize() {
		return textView.getTextSize();
	}

	public void HideBorderView() {
		box.setBackground(null);
		setHandles(View.INVISIBLE);
	}

	public void ShowBorderView(int borderRes) {
		box.setBackgroundResource(borderRes);
		setHandles(View.VISIBLE);
	}

	private void setHandles(int visibility) {
		close.setVisibility(visibility);
		replace.setVisibility(visibility);
		resize.setVisibility(visibility);
	}

	public void setLayoutParamsExistView(FrameLayout.LayoutParams params) {
		setLayoutParams(params);
	}

	public void setLayoutParamsExistView(FrameLayout.LayoutParams params, float rotation) {
		setLayoutParams(params);
		setRotation(rotation);
	}

	private boolean onTextTouch(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			bringToFront();
			if (listener != null) {
				listener.onTextTopTapListener();
			}
			// Raw screen coordinates are used because the view moves under the finger, and its own
			// coordinates would shift with it.
			downX = event.getRawX();
			downY = event.getRawY();
			// Requires FrameLayout params, such as those set in the constructor.
			downLeft = ((FrameLayout.LayoutParams) getLayoutParams()).leftMargin;
			downTop = ((FrameLayout.LayoutParams) getLayoutParams()).topMargin;
			dragged = false;
			return true;
		case MotionEvent.ACTION_MOVE:
			int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
			// Until the finger passes the touch slop, the touch still counts as a tap.
			if (!dragged && (Math.abs(event.getRawX() - downX) > slop || Math.abs(event.getRawY() - downY) > slop)) {
				dragged = true;
				if (listener != null) {
					// A drag selects this text first, so that it moves this text and no other.
					listener.onTapListener(textView);
				}
			}
			if (dragged) {
				// Placed by the finger's whole movement, so rounding does not add up over a drag.
				FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) getLayoutParams();
				params.leftMargin = downLeft + Math.round(event.getRawX() - downX);
				params.topMargin = downTop + Math.round(event.getRawY() - downY);
				report(params);
			}
			return true;
		case MotionEvent.ACTION_UP:
			// A drag never counts as a tap, and it leaves any pending first tap unchanged.
			if (!dragged && listener != null) {
				// A second tap within the double-tap timeout is a double tap, and the reset makes
				// a third tap start a new pair; with a 300 ms timeout, taps at 1000 and 1200 ms
				// form one double tap.
				if (lastTapTime >= 0 && event.getEventTime() - lastTapTime <= ViewConfiguration.getDoubleTapTimeout()) {
					lastTapTime = -1;
					listener.onDoubleTapOnTextView();
				} else {
					lastTapTime = event.getEventTime();
					listener.onTapListener(textView);
					listener.onSingleTapOnTextView();
				}
			}
			return true;
		default:
			return true;
		}
	}

	/** Dragging the resize handle right or down grows the text, left or up shrinks it. */
	private boolean onResizeTouch(MotionEvent event) {
		if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
			// The x and y moves are summed and quartered: 20 pixels right and 20 down grow the
			// text by 10 pixels, while 20 right and 20 up cancel out.
			float delta = (event.getRawX() - lastX + event.getRawY() - lastY) / 4;
			// Only shrinking asks the listener, which can refuse it; growing has no limit here.
			if (delta < 0 && listener != null && listener.onSizeLessExceed(true)) {
				return true;
			}
			// The size is in pixels, and the box wraps the text, so the whole view grows with it.
			textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textView.getTextSize() + delta);
			report((FrameLayout.LayoutParams) getLayoutParams());
		}
		// Recorded on every event, including the down, so the first move is measured from where
		// the finger landed.
		lastX = event.getRawX();
		lastY = event.getRawY();
		return true;
	}

	private void report(FrameLayout.LayoutParams params) {
		if (listener != null) {
			// The listener must apply the params itself, since this branch does not.
			listener.onLayoutParamsTvModified(params);
		} else {
			setLayoutParams(params);
		}
	}
}
