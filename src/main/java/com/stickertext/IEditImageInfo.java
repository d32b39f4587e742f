package com.stickertext;

import android.widget.FrameLayout;

import java.util.ArrayList;

/**
 * The texts laid on an image, so that their views can be built again.
 */
public class IEditImageInfo {
	public ArrayList<TextInfo> textarr;

	public static class TextInfo {
		public String usertext = "";
		public int usercolor;
		public String userfont = "";
		public FrameLayout.LayoutParams params;
		public float paramsRotation;
	}
}
