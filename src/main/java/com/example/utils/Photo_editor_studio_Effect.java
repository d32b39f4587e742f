package com.example.utils;

import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.widget.ImageView;

/**
 * The editor's filters. Each sets its own colour filter on the view, so whatever draws the view,
 * the saved capture included, shows it; original clears it.
 */
public class Photo_editor_studio_Effect {

	/**
	 * Sets saturation sat, then multiplies red, green and blue by r, g and b and adds add to each.
	 */
	private static void apply(ImageView view, float sat, float r, float g, float b, float add) {
		ColorMatrix matrix = new ColorMatrix();
		matrix.setSaturation(sat);
		matrix.postConcat(new ColorMatrix(new float[] {
				r, 0, 0, 0, add,
				0, g, 0, 0, add,
				0, 0, b, 0, add,
				0, 0, 0, 1, 0 }));
		view.setColorFilter(new ColorMatrixColorFilter(matrix));
	}

	public static void original(ImageView view) {
		view.clearColorFilter();
	}

	public static void grey(ImageView view) {
		apply(view, 0, 1, 1, 1, 0);
	}

	public static void sepia(ImageView view) {
		apply(view, 0, 1.07f, 0.74f, 0.43f, 0);
	}

	public static void bloom(ImageView view) {
		apply(view, 1.1f, 1.15f, 1.15f, 1.15f, 30);
	}

	public static void akkao(ImageView view) {
		apply(view, 1.2f, 1.5f, 1.5f, 1.5f, -64);
	}

	public static void old(ImageView view) {
		apply(view, 0.3f, 0.9f, 0.8f, 0.6f, 30);
	}

	public static void moon(ImageView view) {
		apply(view, 0, 0.85f, 0.9f, 1.05f, 10);
	}

	public static void night(ImageView view) {
		apply(view, 0.6f, 0.5f, 0.6f, 0.9f, 0);
	}

	public static void gold(ImageView view) {
		apply(view, 1, 1.2f, 1.0f, 0.6f, 10);
	}

	public static void blue(ImageView view) {
		apply(view, 1, 0.6f, 0.75f, 1.1f, -10);
	}

	public static void charm(ImageView view) {
		apply(view, 1, 1.1f, 0.9f, 1.0f, 15);
	}

	public static void happy(ImageView view) {
		apply(view, 1.7f, 1.05f, 1.05f, 1.0f, 5);
	}

	public static void candy(ImageView view) {
		apply(view, 1.3f, 1.2f, 0.8f, 1.2f, 10);
	}

	public static void smoky(ImageView view) {
		apply(view, 0.3f, 0.7f, 0.7f, 0.7f, 40);
	}

	public static void green(ImageView view) {
		apply(view, 1, 0.8f, 1.2f, 0.8f, 0);
	}

	public static void toon(ImageView view) {
		apply(view, 2, 1.3f, 1.3f, 1.3f, -38);
	}

	public static void moonrise(ImageView view) {
		apply(view, 0.5f, 0.9f, 0.95f, 1.1f, 20);
	}

	public static void midnight(ImageView view) {
		apply(view, 0.5f, 0.3f, 0.35f, 0.7f, 0);
	}
}
