/*
 * Feeds a grid with one square ImageView per path, each a third of the display width. A cell the
 * grid hands back for reuse keeps its size and crop, and only its image changes. The image is
 * drawn by show, which subclasses override to load it from somewhere else.
 */
package com.example.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;

/**
 * Square grid cells, three to the screen's width, each showing one image file by its path.
 */
public class AllImageAdapter extends BaseAdapter {

	protected final Activity activity;
	private final ArrayList<String> images;
	private final int size;

	public AllImageAdapter(Activity activity, ArrayList<String> images) {
		this.activity = activity;
		this.images = images;
		// Integer division, and the grid's spacing is not subtracted: a 1080-pixel-wide display
		// gives 360-pixel cells.
		size = activity.getResources().getDisplayMetrics().widthPixels / 3;
	}

	public int getCount() {
		return images.size();
	}

	public Object getItem(int position) {
		return images.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// A reused cell is already sized and cropped, so only a new one needs that setup.
		ImageView imageView = (ImageView) convertView;
		if (imageView == null) {
			imageView = new ImageView(activity);
			imageView.setLayoutParams(new AbsListView.LayoutParams(size, size));
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		}
		show(imageView, images.get(position));
		return imageView;
	}

	protected void show(ImageView imageView, String path) {
		Glide.with(activity).load(new File(path)).into(imageView);
	}
}
