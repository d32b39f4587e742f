/*
 * Supplies list cells for a list of FrameModel entries, each an inflated row whose image the given
 * ImageLoader fills from the entry's FramePath. The constructor keeps the caller's list by
 * reference and fixes the cell size once from the screen width. getView reuses recycled rows
 * through a holder kept in the row's tag, then picks optsFull or optsThumb by the entry's
 * IsAvailable flag.
 */
package com.example.adapter;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import taldatro.lee.coverphotoeditorforfb.R;

import com.example.utils.FrameModel;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class FrameAdapter extends BaseAdapter {

	ArrayList<FrameModel> frameList = new ArrayList<FrameModel>();
	private LayoutInflater inflater = null;
	private Activity activity;
	ImageLoader imgLoader;
	int width, height;

	public FrameAdapter(Activity activity, ArrayList<FrameModel> frameList,
			ImageLoader imgLoader) {
		this.activity = activity;
		this.frameList = frameList;
		this.imgLoader = imgLoader;
		inflater = activity.getLayoutInflater();

		DisplayMetrics displayMetrics = activity.getResources()
				.getDisplayMetrics();
		int screen_width = displayMetrics.widthPixels;
		// Cells are a third of the screen wide and an eighth tall: on a 1080 px screen width is
		// 360 and height 135, and getView then sets each cell to 330 by 135.
		width = screen_width / 3;
		height = screen_width / 8;
	}

	public int getCount() {
		return frameList.size();
	}

	public Object getItem(int pos) {
		return frameList.get(pos);
	}

	public long getItemId(int pos) {
		return pos;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Only a fresh row is inflated, sized and given a holder; a recycled row brings its holder
		// back through getTag, so the lookups run once per row.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.sub_imge_raw, null);
			convertView.setLayoutParams(new AbsListView.LayoutParams(width - 30,
					height));
			holder.ll_border = (LinearLayout) convertView
					.findViewById(R.id.ll_border);
			holder.iv = (ImageView) convertView.findViewById(R.id.ivpip_tiny);
			holder.iv.setScaleType(ImageView.ScaleType.FIT_XY);
			convertView.setTag(holder);
		} else
			holder = (ViewHolder) convertView.getTag();

		// This runs for recycled rows too, so the image is reloaded for the current position each
		// time.
		FrameModel item = frameList.get(position);
		if (item.IsAvailable) {
			imgLoader.displayImage(item.FramePath, holder.iv, optsFull);
		} else {
			imgLoader.displayImage(item.FramePath, holder.iv, optsThumb);
		}
		return convertView;
	}

	public class ViewHolder {
		LinearLayout ll_border;
		ImageView iv;
	}

	DisplayImageOptions optsThumb;

	DisplayImageOptions optsFull;
}
