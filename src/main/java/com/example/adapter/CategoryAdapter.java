/*
 * Reuses AllImageAdapter's cells, but decodes each image from the app's assets under background/
 * on the calling thread.
 */
package com.example.adapter;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The same grid as AllImageAdapter, over the names of the asset "background" images.
 */
public class CategoryAdapter extends AllImageAdapter {

	public CategoryAdapter(Activity activity, List<String> names) {
		super(activity, new ArrayList<String>(names));
	}

	@Override
	protected void show(ImageView imageView, String name) {
		// If the asset fails to open, the error is only logged and the cell is not updated, so a
		// reused cell keeps its earlier image.
		try {
			InputStream in = activity.getAssets().open("background/" + name);
			imageView.setImageBitmap(BitmapFactory.decodeStream(in));
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
