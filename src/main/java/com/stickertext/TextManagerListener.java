package com.stickertext;

import android.view.View;
import android.widget.FrameLayout;

/**
 * What a DragTextView reports to its context.
 */
public interface TextManagerListener {
	void onAddViewListener(DragTextView view);

	void onTapListener(View view);

	void onSingleTapOnTextView();

	void onDoubleTapOnTextView();

	void onTextDeleteTapListener();

	void onTextTopTapListener();

	void onLayoutParamsTvModified(FrameLayout.LayoutParams params);

	/** Answers true while the selected text is too small to shrink further. */
	boolean onSizeLessExceed(boolean isexceed);
}
