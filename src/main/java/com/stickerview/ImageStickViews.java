package com.stickerview;

import android.content.Context;

/**
 * A StickerView for an imported image, whose listener is typed on ImageStickViews.
 */
public class ImageStickViews extends StickerView {

	public interface OperationListener extends StickerView.OperationListener<ImageStickViews> {
	}

	public ImageStickViews(Context context) {
		super(context);
	}
}
