/*
 * Lists background pictures in a grid drawn by FrameAdapter through a configured Universal Image
 * Loader: first the entries of the assets folder "background", then the files in the app's private
 * "background" directory. Tapping cell 0 opens AllImageGallery for a result; cells 1 to 36 decode
 * the chosen picture into Utils.bit and start MainCroper; any other cell shows a toast. A
 * RESULT_OK from the picker also starts MainCroper and finishes this screen.
 */
package taldatro.lee.coverphotoeditorforfb;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.adapter.FrameAdapter;
import com.example.utils.FrameModel;
import com.example.utils.Utils;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.ixrorix.MainCroper;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class Gallery extends Activity implements AdapterView.OnItemClickListener, View.OnClickListener {

	GridView stickerGrid;

	String folderName;
	public final int FROM_ALL_IMAGES = 111;
	public static Gallery gallery;
	String[] names;
	public Bitmap bmp;
	DisplayMetrics dis;
	/**
	 * pos is never assigned here, so it keeps its default of 0 and the title below shows the first
	 * category_text entry.
	 */
	int height, width, pos;
	InterstitialAd entryInterstitialAd;

	/**
	 * Grid position i maps to frameList.get(i); asset entries come first, so for them the same
	 * index also fits names.
	 */
	ArrayList<FrameModel> frameList = new ArrayList<FrameModel>();
	FrameAdapter adapter;
	ImageLoader imgLoader;
	TextView gallery_title;
	ImageView gallery_back;
	String[] catText;
	RelativeLayout ln_back;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_gallery);

		entryInterstitialAd = new InterstitialAd(this);
		entryInterstitialAd.setAdUnitId(getString(R.string.interstitial));
		AdRequest ad1 = new AdRequest.Builder().build();
		entryInterstitialAd.loadAd(ad1);
		AdView banAdView = (AdView) this.findViewById(R.id.adView);
		AdRequest ad = new AdRequest.Builder().build();
		banAdView.loadAd(ad);
		gallery = this;

		dis = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dis);
		height = dis.heightPixels;
		width = dis.widthPixels;

		findViewByID();
		initImageLoader();
		gallery_title.setText(catText[pos]);
		MySticker("background");
		adapter = new FrameAdapter(Gallery.this, frameList, imgLoader);
		stickerGrid.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		stickerGrid.setOnItemClickListener(Gallery.this);
	}

	public void findViewByID() {
		gallery_title = (TextView) findViewById(R.id.gallery_title);
		stickerGrid = (GridView) findViewById(R.id.sticker_grid);
		ln_back = (RelativeLayout) findViewById(R.id.ln_back);
		gallery_back = (ImageView) findViewById(R.id.gallery_back);
		gallery_back.setOnClickListener(this);
		catText = getResources().getStringArray(R.array.category_text);
	}

	/**
	 * RGB_565 stores 2 bytes per pixel instead of the 4 used by ARGB_8888, which halves decoded
	 * thumbnail memory. WeakMemoryCache lets the garbage collector reclaim cached bitmaps, and
	 * each image fades in over 400 ms.
	 */
	private void initImageLoader() {
		DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory()
				.cacheOnDisc().bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new FadeInBitmapDisplayer(400)).build();
		ImageLoaderConfiguration configuration = new ImageLoaderConfiguration.Builder(
				getApplicationContext()).memoryCache(new WeakMemoryCache())
				.defaultDisplayImageOptions(options).build();
		imgLoader = ImageLoader.getInstance();
		imgLoader.init(configuration);
	}

	public void MySticker(String folder_name) {

		folderName = folder_name;

		frameList.clear();
		names = getNames(folderName);

		for (String imagepath : names) {
			frameList.add(new FrameModel("assets://" + imagepath, true));
		}
		File yourDir = new File(getFilesDir(), folderName);
		if (!yourDir.exists())

			yourDir.mkdirs();

		File f[] = yourDir.listFiles();

		for (File file : f) {

			frameList.add(new FrameModel("file://" + file.getAbsolutePath(), true));

		}

	}

	/**
	 * AssetManager.list returns names relative to the folder, so each one is prefixed to make a
	 * path that open() accepts: "x.jpg" in "background" becomes "background/x.jpg".
	 */
	private String[] getNames(String string) {
		String list[] = null;
		try {
			list = getAssets().list(string);
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		for (int i = 0; i < list.length; i++) {
			list[i] = string + "/" + list[i];
		}
		return list;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {

		if (pos <= 36 && pos != 0) {
			FrameModel frame = frameList.get(pos);
			File f = new File(frame.FramePath);
			String name = f.getName();

			// MySticker builds every entry with true, so this branch runs for every cell that
			// reaches it.
			if (frame.IsAvailable) {

				try {
					InputStream asset = getAssets().open(names[pos]);
					bmp = BitmapFactory.decodeStream(asset);
					asset.close();
				} catch (Exception e) {
					bmp = BitmapFactory.decodeFile(frame.FramePath.replace("file://", ""));
				}

			}
			// The bitmap and the flags pass through Utils statics before MainCroper starts; the
			// intent itself carries no extras.
			Utils.bit = bmp;
			Utils.check = true;
			Utils.fromGallery = false;

			Intent edit = new Intent(Gallery.this, MainCroper.class);
			startActivity(edit);
			overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
		} else if (pos == 0) {

			Intent image_gallery = new Intent(Gallery.this, AllImageGallery.class);
			startActivityForResult(image_gallery, FROM_ALL_IMAGES);
			overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
		} else

			Toast.makeText(getApplicationContext(), "More", 2000).show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The picked bitmap is already in Utils.bit, set by AllImageGallery. Finishing here keeps
		// this screen out of the back stack behind the editor.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {

			case FROM_ALL_IMAGES:

				Utils.check = true;
				Utils.fromGallery = false;
				Intent edit = new Intent(Gallery.this, MainCroper.class);
				startActivity(edit);
				finish();
				break;
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.gallery_back:
			onBackPressed();
			if (entryInterstitialAd.isLoaded()) {
				entryInterstitialAd.show();
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Editor finishes this screen through the static field, which must not outlive it.
		if (gallery == this) {
			gallery = null;
		}
	}

	/**
	 * The back icon reaches here through onClick, and so does the system back key.
	 */
	@Override
	public void onBackPressed() {
		this.finish();
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
		if (entryInterstitialAd.isLoaded()) {
			entryInterstitialAd.show();
		}
	}
}
