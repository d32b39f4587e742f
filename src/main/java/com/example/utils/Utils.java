package com.example.utils;

import android.graphics.Bitmap;

/**
 * Values the screens hand to each other: bit is the image going into the cropper, imageHolder the
 * cropped image coming out of it, and textFrom/add_text the text going into and out of TextEdit.
 */
public class Utils {
	public static Bitmap bit, imageHolder;
	/** True when the cropper opens Editor, false when it returns an import to Editor. */
	public static boolean check;
	/** True when the cropper crops an imported image rather than a background. */
	public static boolean fromGallery;
	public static String textFrom = "", add_text = "";
}
