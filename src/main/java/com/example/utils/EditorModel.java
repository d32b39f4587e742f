package com.example.utils;

import android.graphics.drawable.Drawable;

/**
 * One filter entry of Editor: its name and its preview image.
 */
public class EditorModel {
	public String name;
	public Drawable drawable;

	public EditorModel(String name, Drawable drawable) {
		this.name = name;
		this.drawable = drawable;
	}
}
