/*
 * Shows the names listed in the assets folder "background" in a grid via CategoryAdapter. Cell 0
 * opens AllImageGallery for a result and any other cell opens Gallery; a RESULT_OK from the picker
 * starts MainCroper with the bitmap already in Utils.bit, then finishes this screen. The class
 * also holds a helper that decodes an asset into a bitmap, and an AsyncTask that, under a progress
 * dialog, builds one tab per name (colored background, caption and thumbnail) whose clicks go to
 * ThumbBackgroundClick.
 */
package taldatro.lee.coverphotoeditorforfb;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.adapter.CategoryAdapter;
import com.example.utils.Utils;
import com.ixrorix.MainCroper;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MainActivity extends Activity {
	/**
	 * Request code matched in onActivityResult; it has the same value as Gallery's own constant.
	 */
	public final int FROM_ALL_IMAGES = 111;
	ProgressDialog pd;
	ImageView gallery_back;
	String[] catText;
	String[] backColor;
	DisplayMetrics dis;
	int height, width;
	Bitmap bitmap;
	GridView gallery;
	CategoryAdapter adapter;
	public static MainActivity main;
	List<String> imagelist;
	ArrayList<RelativeLayout> ll_background = new ArrayList<RelativeLayout>();
	LinearLayout linearLayout;
	RelativeLayout library;
	/**
	 * Index shared by the tab-building Runnables: it is reset in doInBackground, advances once per
	 * built tab, and picks the color, caption and asset for the next tab.
	 */
	int pos = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_main);

		main = this;
		dis = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dis);
		height = dis.heightPixels;
		width = dis.widthPixels;
		findViewByID();

		String[] files = null;
		try {
			// Names come back relative to the folder, such as "x.jpg", in the order AssetManager
			// returns them.
			files = getAssets().list("background");
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		imagelist = Arrays.asList(files);

		adapter = new CategoryAdapter(this, imagelist);
		gallery.setAdapter(adapter);

		gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, final View view,
									int position, long id) {

				if (position != 0) {
					Intent gallery = new Intent(MainActivity.this, Gallery.class);
					startActivity(gallery);
					overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
				} else {
					Intent image_gallery = new Intent(MainActivity.this, AllImageGallery.class);
					startActivityForResult(image_gallery, FROM_ALL_IMAGES);
					overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
				}
			}
		});

	}

	public void findViewByID() {
		gallery = (GridView) findViewById(R.id.mainGridView);
		gallery_back = (ImageView) findViewById(R.id.main_back);
		gallery_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}

	/**
	 * Opens strFolderName + "/" + strName. A failure to open is only printed and leaves the stream
	 * null, and the stream is closed only if it was opened, so the declared IOException can come
	 * only from close.
	 */
	private Bitmap getBitmapFromAsset(String strFolderName, String strName)
			throws IOException {
		AssetManager assetManager = getAssets();

		InputStream istr = null;
		try {
			istr = assetManager.open(strFolderName + "/" + strName);
		} catch (IOException e) {
			e.printStackTrace();
		}
		Bitmap bitmap = BitmapFactory.decodeStream(istr);
		if (istr != null) {
			istr.close();
		}

		return bitmap;
	}

	/**
	 * Only RESULT_OK goes on, and AllImageGallery has already stored the chosen bitmap in
	 * Utils.bit. Finishing removes this screen from the back stack behind the editor.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			switch (requestCode) {

			case FROM_ALL_IMAGES:

				Utils.check = true;
				Utils.fromGallery = false;
				Intent edit = new Intent(MainActivity.this, MainCroper.class);
				startActivity(edit);
				finish();
				break;
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Editor finishes this screen through the static field, which must not outlive it.
		if (main == this) {
			main = null;
		}
	}

	/**
	 * Uses the reverse of the forward slide, so leaving looks like moving back.
	 */
	@Override
	public void onBackPressed() {
		this.finish();
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}

	View.OnClickListener ThumbBackgroundClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Tags hold the tab index, so tag 2 sends catText[2] as the "name" extra.
			int selected = (Integer) v.getTag();

			Intent gallery = new Intent(MainActivity.this, Gallery.class);
			gallery.putExtra("name", "" + catText[selected]);
			startActivity(gallery);
			overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
		}
	};

	/**
	 * The constructor runs on the creating thread and shows the non-cancelable dialog at once,
	 * before execute; onPostExecute dismisses it.
	 */
	private class addBackgroundThumbToHs extends AsyncTask<Void, Void, Bitmap> {
		public addBackgroundThumbToHs() {
			pd = new ProgressDialog(MainActivity.this);
			pd.setMessage("Loading...");
			pd.setCancelable(false);
			pd.show();
		}

		@Override
		protected void onPreExecute() {
			// Clearing the old tabs first keeps a rerun from stacking duplicates.
			linearLayout.removeAllViewsInLayout();
			linearLayout.refreshDrawableState();
			ll_background.clear();
		}

		@Override
		protected Bitmap doInBackground(Void... params) {
			// No view work happens on the worker thread. Each iteration posts a Runnable to the UI
			// thread, and those Runnables read and advance the shared pos in the order they were
			// posted.
			pos = 0;
			for (int i = 0; i < imagelist.size(); i++) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						RelativeLayout backgroundTab = new RelativeLayout(
								getApplicationContext());
						// Width fits five tabs across after reserving 14 px: a 1080 px screen
						// gives (1080 - 14) / 5 = 213 px per tab by integer division. Height is
						// the full screen height.
						LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
								(width - 14) / 5, height);
						params.setMargins(1, 1, 1, 1);

						backgroundTab.setLayoutParams(params);

						// Color.parseColor throws IllegalArgumentException for a string it can't
						// parse.
						backgroundTab.setBackgroundColor(Color
								.parseColor(backColor[pos]));

						TextView textView = new TextView(getApplicationContext());

						 textView.setTag(pos);
                        textView.setTextColor(Color.parseColor("#ffffff"));
						textView.setBackgroundColor(Color.parseColor("#000000"));
                        textView.setPadding(5, 10, 5, 10);
                        textView.setGravity(Gravity.CENTER);
                        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                                RelativeLayout.LayoutParams.MATCH_PARENT,
                                RelativeLayout.LayoutParams.WRAP_CONTENT);
                        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                        // The caption sits at the bottom, inset 40 px on both sides and 80 px up.
                        layoutParams.leftMargin = 40;
                        layoutParams.rightMargin = 40;
                        layoutParams.bottomMargin = 80;
                        textView.setLayoutParams(layoutParams);
                        textView.setText(catText[pos]);
                        backgroundTab.addView(textView);
						ImageView thumbImage = new ImageView(
								getApplicationContext());
						RelativeLayout.LayoutParams thumbParams = new RelativeLayout.LayoutParams(
								200, 200);
						thumbParams.addRule(RelativeLayout.CENTER_IN_PARENT);

						thumbImage.setLayoutParams(thumbParams);
						// FIT_XY stretches the asset into the fixed 200 by 200 px box without
						// keeping its aspect ratio.
						thumbImage.setScaleType(ImageView.ScaleType.FIT_XY);
						try {
							Bitmap bitmap = getBitmapFromAsset("background", imagelist.get(pos));
							thumbImage.setImageBitmap(bitmap);
							thumbImage.setTag(pos);
							backgroundTab.setTag(pos);
							textView.setTag(pos);
							// pos advances only once the asset call has returned; an IOException
							// skips the increment, and that tab is not added.
							pos++;
							backgroundTab.addView(thumbImage);

							backgroundTab
									.setOnClickListener(ThumbBackgroundClick);
							thumbImage
									.setOnClickListener(ThumbBackgroundClick);
							textView
									.setOnClickListener(ThumbBackgroundClick);
							linearLayout.addView(backgroundTab);
							ll_background.add(backgroundTab);
						} catch (IOException e) {
							e.printStackTrace();
						}

					}
				});
			}

			return null;
		}

		@Override
		protected void onPostExecute(Bitmap result) {

			// Closes the dialog opened by the constructor.
			pd.dismiss();
		}

	}
}
