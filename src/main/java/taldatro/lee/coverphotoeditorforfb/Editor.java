/*
 * Runs the cover editor screen. It shows the base image from Utils.imageHolder in cover_edit and
 * stacks draggable text, asset stickers, cropped gallery images and an optional overlay above it
 * inside fl_cover. Toolbar buttons open one bottom panel at a time (text styling, overlay, filter
 * or sticker), and each panel is filled on demand by an AsyncTask that posts thumbnail views to
 * the UI thread. Results from the text editor, gallery picker and cropper come back through
 * onActivityResult and static Utils fields. Saving captures fl_cover's drawing cache, trims the
 * transparent border, writes a JPEG to the app folder on external storage and then opens the Share
 * screen.
 */
package taldatro.lee.coverphotoeditorforfb;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsoluteLayout;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.colorPicker.LineColorPicker;
import com.colorPicker.OnColorChangedListener;
import com.example.utils.BitmapCompression;
import com.example.utils.EditorModel;
import com.example.utils.Photo_editor_studio_Effect;
import com.example.utils.Utils;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.ixrorix.MainCroper;
import com.stickertext.DragTextView;
import com.stickertext.IEditImageInfo;
import com.stickertext.TextManagerListener;
import com.stickerview.ImageStickViews;
import com.stickerview.StickerView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Serves as the click listener for the toolbar buttons and as the TextManagerListener that
 * DragTextView children report taps, resizes and deletions to. Those callbacks act on selectview,
 * the text currently chosen.
 */
@SuppressLint("NewApi")
@SuppressWarnings("deprecation")
public class Editor extends Activity implements OnClickListener, TextManagerListener{

	/**
	 * Filled by setEffect with one entry per filter. Its indices are the same numbers that
	 * MyFilter and FilterPhoto branch on, so the three must stay in the same order.
	 */
	ArrayList<EditorModel> effectList;
	RelativeLayout exit_text_lay, overlay_lay, filter_lay, sticker_lay, popup_lay;
	FrameLayout fl_cover, flTextManager;
	/**
	 * The asset sticker that is in edit. The colour popup's done and close buttons apply their
	 * result to this view.
	 */
	private StickerView nCurrentView;
	private ArrayList<View> nViews;
	AbsoluteLayout absolute;
	private LineColorPicker horizontalPicker;
	LinearLayout fontLayout, OverlayLayout, filter_layout, sticker_layout;
	/**
	 * Request codes that onActivityResult switches on. FROM_EDIT_TEXT rewrites the selected text,
	 * while the other three add new content to the cover.
	 */
	public final int FROM_TEXT = 111;
	public final int FROM_EDIT_TEXT = 222;
	public final int RESULT_FROM_GALLERY = 333;
	public final int FROM_CROPPER = 444;
	ImageView cover_edit, overlay, sticker, text, stick, 
	layer, effect, imports, back, save,
	popup_done, popup_close, overlay_back, overlay_done;
	/**
	 * The text view that the font and colour pickers and the text callbacks work on. It is null
	 * when nothing is selected, and every touch on the cover resets it to null.
	 */
	DragTextView selectview = null;
	/**
	 * Collects each DragTextView created by add_text, in the order they were added.
	 */
	ArrayList<DragTextView> dList = new ArrayList<DragTextView>();
	ArrayList<ImageStickViews> stickerList = new ArrayList<ImageStickViews>();
	/**
	 * bit is the base image, which the filter thumbnails, the overlay scaling and bitmapResize all
	 * read. bmp holds the last gallery pick and stick_bit the last cropped image.
	 */
	Bitmap bit, bmp, stickBitmap, stick_bit, tmp;
	/**
	 * Holds the last captured and trimmed image that saveImage produced. saveTask returns it when
	 * the save succeeds.
	 */
	public static Bitmap selectedImg;
	String stick_text;
	Uri selectedImageUri;
	int filterId;
	String[] filter_name, palette;
	SeekBar colorR, colorG, colorB, colorA;
	SeekBar bright_seek_bar;
	List<String> fontlist, overlaylist, stickerlist;

	File mGalleryFolder;
	String FOLDER_NAME;
	String path;
	File file;
	/**
	 * Set by saveImage to a file: URI pointing at the output JPEG.
	 */
	public static Uri mImageSavedUri = null;
	String applicationName;
	InterstitialAd entryInterstitialAd;
	/**
	 * The cropped gallery image that is in edit. setCurrentEdit keeps at most one of these in edit
	 * at a time.
	 */
	private ImageStickViews mCurrentView;
	/**
	 * Receives both cropped-image views and asset stickers, and each delete callback removes its
	 * own view from it.
	 */
	private ArrayList<View> mViews;
	/**
	 * One dialog field shared by every thumbnail task and by saveTask. Each task stores the dialog
	 * it shows here and dismisses pd in onPostExecute.
	 */
	private ProgressDialog pd;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The no-title feature is requested before setContentView, because Android accepts window
		// features only before content is set.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_editor);
		// The interstitial ad is loaded once here. Several toolbar actions and onBackPressed show
		// it, but only if it has finished loading.
		entryInterstitialAd = new InterstitialAd(this);
		entryInterstitialAd.setAdUnitId(getString(R.string.interstitial));
		AdRequest adRequest = new AdRequest.Builder().build();
		entryInterstitialAd.loadAd(adRequest);

		applicationName = getResources().getString(R.string.app_name);
		// applicationName has to be read first, because createFolders uses it to name the folder.
		mGalleryFolder = createFolders();

		// The screen size is read before bitmapResize, which derives the cover dimensions from it.
		DisplayMetrics displayMetrics = getApplicationContext().getResources().getDisplayMetrics();
		screenWidth = displayMetrics.widthPixels;
		screenHeight = displayMetrics.heightPixels;

		findViewByID();
		bit = Utils.imageHolder;
		// The resized bitmap is used only for its dimensions. cover_edit still shows the full-size
		// bit, and the view's size limits how large it appears.
		Bitmap b = bitmapResize();
		fl_cover.setLayoutParams(new LinearLayout.LayoutParams(b.getWidth(), b.getHeight()));
		cover_edit.setLayoutParams(new FrameLayout.LayoutParams(b.getWidth(), b.getHeight()));
		cover_edit.setImageBitmap(bit);

		filter_name = getResources().getStringArray(R.array.filter_name);
		palette = getResources().getStringArray(R.array.pallete_color);
		setEffect();

		// fl_cover has no real width or height until layout runs, so the text layer is built in
		// the first pre-draw callback. The listener removes itself so this setup happens only
		// once.
		ViewTreeObserver vto = fl_cover.getViewTreeObserver(); 
		vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() { 
			@Override
			public boolean onPreDraw() {
				fl_cover.getViewTreeObserver().removeOnPreDrawListener(this);
				drawScreenWidth = fl_cover.getWidth();
				drawScreenHeight = fl_cover.getHeight();
				absolute = new AbsoluteLayout(getApplicationContext());
				LinearLayout view = new LinearLayout(getApplicationContext());
				view.setLayoutParams(new FrameLayout.LayoutParams(screenWidth, screenWidth));
				view.setGravity(Gravity.CENTER);
				view.setX(0);
				view.setY(0);
				// The text layer gets exactly the measured size of fl_cover, so text positions are
				// relative to the cover area.
				addTextManagerView(drawScreenWidth, drawScreenHeight);
				setTextPreviewInfo();
				return true;
			} 
		});

		// A touch on the cover deselects everything: image stickers, asset stickers and text. It
		// also closes the text panel and restores the back and next icons.
		fl_cover.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (mCurrentView != null) {
					mCurrentView.setInEdit(false);
				}
				if (nCurrentView != null) {
					nCurrentView.setInEdit(false);
				}
				if (selectview != null) {
					selectview.HideBorderView();				
				}
				selectview = null;

				if (exit_text_lay.getVisibility() == View.VISIBLE) {
					exit_text_lay.setVisibility(View.GONE);
					back.setImageResource(R.drawable.back);
					save.setImageResource(R.drawable.next);
				}
				// Returning false leaves the event unconsumed, so fl_cover's own touch handling
				// still runs.
				return false;
			}            
		});

		String overlayarray[] = null;
		String stickarray[] = null;
		String fontArray[] = null;

		// Lists the asset folders once. The order of each list fixes the index that the thumbnail
		// tasks store as view tags and that the click listeners later use to look the file up.
		try {
			fontArray = getAssets().list("font");
			overlayarray = getAssets().list("overlay");
			stickarray = getAssets().list("sticker");
		} catch (IOException e) {
			e.printStackTrace();
		}

		fontlist = Arrays.asList(fontArray);
		overlaylist = Arrays.asList(overlayarray);
		stickerlist = Arrays.asList(stickarray);

		// Each palette string is parsed with Color.parseColor, and the first colour starts out
		// selected.
		int[] colors = new int[palette.length];
		for (int i = 0; i < colors.length; i++) {
			colors[i] = Color.parseColor(palette[i]);
		}
		horizontalPicker.setColors(colors);
		horizontalPicker.setSelectedColor(colors[0]);
		horizontalPicker.getColor();

		// A picked colour only reaches the selected text. With no selection, onTextColorChange
		// ignores it.
		OnColorChangedListener onChangeListener = new OnColorChangedListener() {
			@Override
			public void onColorChanged(int col) {
				onTextColorChange(col);
			}
		}; 
		horizontalPicker.setOnColorChangedListener(onChangeListener);
		// The bar's 0..180 progress goes straight into ImageView.setAlpha(int), which takes
		// 0..255, so the overlay is never more than 180/255 opaque. The default of 130 is about
		// 51% opaque.
		bright_seek_bar.setMax(180);
		bright_seek_bar.setProgress(130);
		overlay.setAlpha(bright_seek_bar.getProgress());

		bright_seek_bar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {               
			}
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {                
			}
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				overlay.setAlpha(progress);
			}
		});
	}

	/**
	 * Binds every layout view and registers this activity as the click listener. onCreate calls it
	 * before any of these fields are used, and it also creates the two view lists.
	 */
	public void findViewByID() {
		horizontalPicker = (LineColorPicker) findViewById(R.id.picker3);
		exit_text_lay = (RelativeLayout) findViewById(R.id.exit_text_lay);
		overlay_lay = (RelativeLayout) findViewById(R.id.overlay_lay);
		filter_lay = (RelativeLayout) findViewById(R.id.filter_lay);
		sticker_lay = (RelativeLayout) findViewById(R.id.sticker_lay);
		popup_lay = (RelativeLayout) findViewById(R.id.popup_lay);
		fontLayout = (LinearLayout) findViewById(R.id.font_layout);
		OverlayLayout = (LinearLayout) findViewById(R.id.OverlayLayout);
		filter_layout = (LinearLayout) findViewById(R.id.filter_layout);
		sticker_layout = (LinearLayout) findViewById(R.id.sticker_layout);
		fl_cover = (FrameLayout) findViewById(R.id.fl_cover);
		cover_edit = (ImageView) findViewById(R.id.cover_edit);
		overlay = (ImageView) findViewById(R.id.overlay);
		sticker = (ImageView) findViewById(R.id.sticker);
		bright_seek_bar = (SeekBar) findViewById(R.id.bright_seek_bar);
		text = (ImageView) findViewById(R.id.text);
		stick = (ImageView) findViewById(R.id.stick);
		layer = (ImageView) findViewById(R.id.layer);
		effect = (ImageView) findViewById(R.id.effect);
		imports = (ImageView) findViewById(R.id.imports);
		back = (ImageView) findViewById(R.id.back);
		save = (ImageView) findViewById(R.id.save);
		popup_done = (ImageView) findViewById(R.id.popup_done);
		popup_close = (ImageView) findViewById(R.id.popup_close);
		overlay_back = (ImageView) findViewById(R.id.overlay_back);
		overlay_done = (ImageView) findViewById(R.id.overlay_done);
		colorR = (SeekBar) findViewById(R.id.colorR);
		colorG = (SeekBar) findViewById(R.id.colorG);
		colorB = (SeekBar) findViewById(R.id.colorB);
		colorA = (SeekBar) findViewById(R.id.colorA);

		overlay_back.setOnClickListener(this);
		overlay_done.setOnClickListener(this);

		nViews = new ArrayList<View>();
		mViews = new ArrayList<View>();
		text.setOnClickListener(this);
		sticker.setOnClickListener(this);
		layer.setOnClickListener(this);
		effect.setOnClickListener(this);
		imports.setOnClickListener(this);
		back.setOnClickListener(this);
		save.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		// TextEdit returns with FROM_TEXT, and the entered text comes back through Utils.add_text.
		case R.id.text:
			Intent text = new Intent(Editor.this, TextEdit.class); 
			startActivityForResult(text, FROM_TEXT);
			if (entryInterstitialAd.isLoaded()) {
				entryInterstitialAd.show();
			}
			break;

		case R.id.sticker:
			if (sticker_lay.getVisibility() == View.VISIBLE) {
				sticker_lay.setVisibility(View.GONE);
				back.setImageResource(R.drawable.back);
				save.setImageResource(R.drawable.next);
			}else {
				back.setImageResource(R.drawable.right);
				save.setImageResource(R.drawable.close);

				// From API 11 the task runs on the thread pool executor. Earlier versions have no
				// executeOnExecutor, so plain execute is used there.
				if (Build.VERSION.SDK_INT >= 11){
					new addStickerThumbToHs().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null); 
				} else {
					new addStickerThumbToHs().execute();
				}
				if (exit_text_lay.getVisibility() == View.VISIBLE) {
					exit_text_lay.setVisibility(View.GONE);
				}
				if (overlay_lay.getVisibility() == View.VISIBLE) {
					overlay_lay.setVisibility(View.GONE);
				}
				if (filter_lay.getVisibility() == View.VISIBLE) {
					filter_lay.setVisibility(View.GONE);
				}
				sticker_lay.setVisibility(View.VISIBLE);
			}
			if (entryInterstitialAd.isLoaded()) {
				entryInterstitialAd.show();
			}
			break;
		
		// Unlike the other panels, the overlay panel leaves the back and save icons as they are.
		// It is closed by overlay_done or overlay_back.
		case R.id.layer:
			if (overlay_lay.getVisibility() == View.VISIBLE) {
				overlay_lay.setVisibility(View.GONE);
			}else {
				if (Build.VERSION.SDK_INT >= 11){
					new addOverlayThumbToHs().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null); 
				} else {
					new addOverlayThumbToHs().execute();
				} 
				if (exit_text_lay.getVisibility() == View.VISIBLE) {
					exit_text_lay.setVisibility(View.GONE);
				}
				if (filter_lay.getVisibility() == View.VISIBLE) {
					filter_lay.setVisibility(View.GONE);
				}
				if (sticker_lay.getVisibility() == View.VISIBLE) {
					sticker_lay.setVisibility(View.GONE);
				}
				overlay_lay.setVisibility(View.VISIBLE);
			}
			break;

		case R.id.effect:
			if (filter_lay.getVisibility() == View.VISIBLE) {
				filter_lay.setVisibility(View.GONE);
				back.setImageResource(R.drawable.back);
				save.setImageResource(R.drawable.next);
			}else {
				back.setImageResource(R.drawable.right);
				save.setImageResource(R.drawable.close);

				if (exit_text_lay.getVisibility() == View.VISIBLE) {
					exit_text_lay.setVisibility(View.GONE);
				}
				if (overlay_lay.getVisibility() == View.VISIBLE) {
					overlay_lay.setVisibility(View.GONE);
				}
				if (sticker_lay.getVisibility() == View.VISIBLE) {
					sticker_lay.setVisibility(View.GONE);
				}
				filter_lay.setVisibility(View.VISIBLE);
			}
			if (entryInterstitialAd.isLoaded()) {
				entryInterstitialAd.show();
			}
			break;
			
		case R.id.imports:
			Utils.fromGallery= true;

			// Opens the system image picker, and the chosen URI returns as RESULT_FROM_GALLERY.
			Intent it_gallary = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI); 
			it_gallary.setType("image/*"); 
			startActivityForResult(it_gallary, RESULT_FROM_GALLERY); 
			if (entryInterstitialAd.isLoaded()) {
				entryInterstitialAd.show();
			}
			break;

		// Back closes whichever of the filter, sticker or text panel is open, checked in that
		// order. The screen is left only when none of these three is showing.
		case R.id.back:
			if (filter_lay.getVisibility() == View.VISIBLE) {
				filter_lay.setVisibility(View.GONE);
				back.setImageResource(R.drawable.back);
				save.setImageResource(R.drawable.next);
			}else if (sticker_lay.getVisibility() == View.VISIBLE) {
				sticker_lay.setVisibility(View.GONE);
				back.setImageResource(R.drawable.back);
				save.setImageResource(R.drawable.next);
			}else if (exit_text_lay.getVisibility() == View.VISIBLE) {
				exit_text_lay.setVisibility(View.GONE);
				back.setImageResource(R.drawable.back);
				save.setImageResource(R.drawable.next);
			}else {
				onBackPressed();
			}
			break;

		// When a panel is open, save behaves as close. For the filter panel it also puts bit back
		// into cover_edit before hiding the panel.
		case R.id.save:
			if (filter_lay.getVisibility() == View.VISIBLE) {
				cover_edit.setImageBitmap(bit);
				filter_lay.setVisibility(View.GONE);
				back.setImageResource(R.drawable.back);
				save.setImageResource(R.drawable.next);
			}else if (sticker_lay.getVisibility() == View.VISIBLE) {
				sticker_lay.setVisibility(View.GONE);
				back.setImageResource(R.drawable.back);
				save.setImageResource(R.drawable.next);
			}else if (exit_text_lay.getVisibility() == View.VISIBLE) {
				exit_text_lay.setVisibility(View.GONE);
				back.setImageResource(R.drawable.back);
				save.setImageResource(R.drawable.next);
			}else {
				// Takes every image sticker, asset sticker and text out of its selected state
				// before saveTask captures fl_cover.
				if (mCurrentView != null) {					
					mCurrentView.setInEdit(false);
				}
				if (nCurrentView != null) {
					nCurrentView.setInEdit(false);
				}

				for (DragTextView tex : dList) {
					if (selectview != null) {
						selectview.HideBorderView();
					}
					selectview = null;
				}
				new saveTask().execute();
			}
			break;


		// Done hides the panel and keeps the chosen overlay visible. Back, below, hides both the
		// panel and the overlay image.
		case R.id.overlay_done:
			if (overlay_lay.getVisibility() == View.VISIBLE) {
				overlay_lay.setVisibility(View.GONE);
			}
			break;

		case R.id.overlay_back:
			if (overlay_lay.getVisibility() == View.VISIBLE) {
				overlay_lay.setVisibility(View.GONE);
				overlay.setVisibility(View.GONE);
			}

			break;

		default:
			break;
		}

	}
	
	/**
	 * Builds the folder named after the app under external storage. If there is no storage
	 * directory or mkdirs fails, it returns the storage root instead.
	 */
	private File createFolders() {
		File baseDir = Environment.getExternalStorageDirectory();

		File appFolder;

		if (baseDir == null) {
			appFolder = Environment.getExternalStorageDirectory();
		} else {
			appFolder = new File(baseDir, applicationName);
			if (!appFolder.exists()) {
				if (!appFolder.mkdirs()) {
					appFolder = Environment.getExternalStorageDirectory();
				}
			}
		}
		return appFolder;
	}

	/**
	 * Called from saveTask.doInBackground. It captures the cover, trims the transparent margins,
	 * writes a JPEG at quality 80 and asks the media scanner to index the file. Any exception is
	 * logged and makes it return false.
	 */
	private boolean saveImage() {
		path = getOutPutPath();
		// The path carries a new timestamp on every call, so an existing file is only replaced
		// when two saves happen within the same millisecond.
		file = new File(path);
		if (file.exists()) {
			file.delete();
		}
		FileOutputStream fos = null;
		try {
			selectedImg = getFrameBitmap();
			mImageSavedUri = Uri.parse("file://" + file.getPath());
			fos = new FileOutputStream(file);
			// JPEG stores no alpha, so the transparent rows and columns around the cover are cut
			// off before compressing.
			selectedImg = TrimBitmap(selectedImg);
			selectedImg.compress(Bitmap.CompressFormat.JPEG, 80, fos);
			fos.flush();
			fos.close();
			// The file is announced twice, once through MediaScannerConnection and once through
			// the scan broadcast in refreshGallery.
			MediaScannerConnection.scanFile(this, new String[] { file.getAbsolutePath() }, new String[] {"image/jpg"},null);
			refreshGallery(file);
		} catch (Exception e) {
			e.printStackTrace();
			// A stream opened before the failure is closed here.
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException ignored) {
				}
			}
			return false;
		}
		return true;
	}

	// Crops the bitmap to the bounds of its non-transparent pixels.
	public static Bitmap TrimBitmap(Bitmap bmp) {
		// For example, in a 10x8 bitmap whose non-zero pixels fill columns 2..6 and rows 1..4, the
		// four scans give x=2, y=1, w=5 and h=4. A pixel counts as content whenever its whole ARGB
		// value is non-zero, so fully transparent black (0) is the only colour that gets trimmed.
		int imgHeight = bmp.getHeight();
		int imgWidth = bmp.getWidth();

		int smallX = -1;
		int largeX = -1;
		int smallY = -1;
		int largeY = -1;

		// Scans columns from the left. The outer condition stops the scan at the first column that
		// holds any content pixel.
		for (int i = 0; i < imgWidth && smallX == -1; i++) {
			for (int j = 0; j < imgHeight; j++) {
				if (bmp.getPixel(i, j) != 0) {
					smallX = i;
					break;
				}			
			}
		}

		// Scans columns from the right, in the same way as the left scan.
		for (int i = imgWidth-1; i >= 0 && largeX == -1; i--) {
			for (int j = 0; j < imgHeight; j++) {
				if (bmp.getPixel(i, j) != 0) {
					largeX = i;
					break;
				}			
			}
		}

		// Scans rows from the top, then the next loop scans from the bottom. In the worst case
		// each scan reads every pixel with getPixel.
		for (int j = 0; j < imgHeight && smallY == -1; j++) {
			for (int i = 0; i < imgWidth; i++) {
				if (bmp.getPixel(i, j) != 0) {
					smallY = j;
					break;
				}
			}
		}

		for (int j = imgHeight-1; j >=0 && largeY == -1; j--) {
			for (int i = 0; i < imgWidth; i++) {
				if (bmp.getPixel(i, j) != 0) {
					largeY = j;
					break;
				}
			}
		}

		int x = smallX;
		int y = smallY;

		//width
		int w = largeX - smallX + 1;
		//height
		int h = largeY - smallY + 1;

		// A fully transparent bitmap leaves x and y at -1, which createBitmap rejects by throwing.
		// saveImage catches that and returns false.
		return Bitmap.createBitmap(bmp, x, y, w, h);
	}

	/**
	 * Renders fl_cover, with the image, overlay, text layer and stickers, into its drawing cache.
	 * It copies that bitmap while caching is still enabled, then switches caching off.
	 */
	public Bitmap getFrameBitmap() {
		fl_cover.postInvalidate();
		fl_cover.setDrawingCacheEnabled(true);
		fl_cover.buildDrawingCache();
		Bitmap bm = Bitmap.createBitmap(fl_cover.getDrawingCache());
		fl_cover.setDrawingCacheEnabled(false);
		fl_cover.destroyDrawingCache();
		return bm;
	}

	private void refreshGallery(File file2) {
		Intent i = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
		i.setData(Uri.fromFile(file2));
		sendBroadcast(i);
	}

	/**
	 * Gives every save its own name, in the form Cover_<milliseconds>.jpg under the app folder in
	 * external storage.
	 */
	public String getOutPutPath() {
		return Environment.getExternalStorageDirectory() +"/"+ applicationName + "/Cover_" 
		+ System.currentTimeMillis() + ".jpg";
	}

	/**
	 * setTextPreviewInfo rebuilds the text layer from this object's textarr list.
	 */
	IEditImageInfo iEditInfo = new IEditImageInfo();

	/**
	 * Creates a text view from stick_text with the resize, close, replace and border drawables and
	 * a 24dp size. It runs after the pre-draw setup, so flTextManager already exists when the view
	 * is added.
	 */
	public void add_text() {
		DragTextView tview = new DragTextView(this, stick_text);
		tview.initializeView(R.drawable.resize, R.drawable.close,  
				R.drawable.replace, R.drawable.border_textview, dpToPx(24));
		flTextManager.addView(tview);		
		dList.add(tview);
	}

	/**
	 * Rounds dp times the screen density. For example, 24dp becomes 48 px at density 2.0 and 36 px
	 * at density 1.5.
	 */
	public int dpToPx(int dp) {
		float density = getApplicationContext().getResources()
				.getDisplayMetrics().density;
		return Math.round(dp * density);
	}

	/**
	 * Added to fl_cover after the cover image, so text draws above the image. Stickers added later
	 * draw above the text.
	 */
	private void addTextManagerView(int width, int height) {
		flTextManager = new FrameLayout(this);
		flTextManager.setLayoutParams(new FrameLayout.LayoutParams(width, height));
		fl_cover.addView(flTextManager);

	}

	/**
	 * Clears the text layer and creates one DragTextView per entry in iEditInfo.textarr, copying
	 * that entry's text, colour, position and rotation. Each view is left without a border.
	 */
	private void setTextPreviewInfo() {
		if (flTextManager != null) {
			flTextManager.removeAllViews();
			DragTextView dragTextView = null;
			if (iEditInfo.textarr != null) {
				int length = iEditInfo.textarr.size();
				for (int i = 0; i < length; i++) {
					selectview = null;
					// The placeholder text is replaced straight away by SetTextString with the
					// stored user text.
					dragTextView = new DragTextView(this, "Some \nText Here...");
					dragTextView.initializeView(R.drawable.resize, R.drawable.close,
							R.drawable.border_textview,R.drawable.replace, dpToPx(24));
					dragTextView
					.SetTextString(iEditInfo.textarr.get(i).usertext);
					dragTextView
					.SetTextColor(iEditInfo.textarr.get(i).usercolor);
					if (!iEditInfo.textarr.get(i).userfont.equals("")) {
					}
					dragTextView.setLayoutParamsExistView(
							iEditInfo.textarr.get(i).params,
							iEditInfo.textarr.get(i).paramsRotation);
					flTextManager.addView(dragTextView);
					selectview = null;
					dragTextView.HideBorderView();
				}
			}
		}
	}

	int screenWidth, screenHeight;

	/**
	 * Only RESULT_OK is acted on. Any other result, such as a cancelled text entry, clears
	 * stick_text.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		if (resultCode == RESULT_OK) {

			switch (requestCode) {
			case FROM_TEXT:
				if (selectview != null) {
					selectview.HideBorderView();
				}
				selectview = null;
				stick_text = Utils.add_text;
				// matches("") is true only for an empty string, so submitting no text adds no
				// view.
				if (!stick_text.matches("")) {
					add_text();
				}
				break;

			case FROM_EDIT_TEXT:
				stick_text = Utils.add_text;
				// Applies the edited text to the view that was double-tapped, which
				// onDoubleTapOnTextView left in selectview.
				if (selectview != null) {
					selectview.SetTextString(stick_text);
					if (selectview.getTextString().equals("")) {	
					}
				}
				break;
				
			case RESULT_FROM_GALLERY:
				// Loads the picked image with its orientation corrected, passing screenHeight as a
				// size argument. It makes a mutable ARGB_8888 copy and hands it to MainCroper
				// through Utils.bit.
				selectedImageUri = data.getData();
				try {
					// If loading throws, bmp keeps whatever it held before, and that older value
					// is what gets passed on to the cropper.
					bmp = BitmapCompression.getCorrectlyOrientedImage(getApplicationContext(),selectedImageUri, screenHeight);
					bmp=bmp.copy(Bitmap.Config.ARGB_8888, true);

				} catch (IOException e) {
					e.printStackTrace();
				}
				Utils.bit = bmp;	
				Utils.check = false;
				Intent edit = new Intent(this, MainCroper.class); 
				startActivityForResult(edit, FROM_CROPPER);

				break;

			case FROM_CROPPER:
				// The cropper's result is read from Utils.imageHolder, the same static field that
				// onCreate read the base cover image from.
				stick_bit = Utils.imageHolder;
				addImageStickView(stick_bit);
				break;

			default:
				break;
			}

		}else{
			stick_text = "";
		} 
	}

	@SuppressWarnings("deprecation")
	private void addImageStickView(Bitmap stick) {
		final ImageStickViews stickerView = new ImageStickViews(this);
		stickerView.SetImageBitmap(stick);
		stickerView.setOperationListener(new ImageStickViews.OperationListener() {
			@Override
			public void onDeleteClick() {
				// Delete removes the view from both mViews and fl_cover.
				mViews.remove(stickerView);
				fl_cover.removeView(stickerView);
			}

			@Override
			public void onEdit(ImageStickViews stickerView) {
				if (mCurrentView != null) {
					mCurrentView.setInEdit(false);
				}
				mCurrentView.setInEdit(false);
				mCurrentView = stickerView;
				mCurrentView.setInEdit(true);

			}

			@Override
			public void onTop(ImageStickViews stickerView) {
				// Moves the view to the end of mViews. A view that is already last returns early.
				int position = mViews.indexOf(stickerView);
				if (position == mViews.size() - 1) {
					return;
				}
				View stickerTemp = mViews.remove(position);
				mViews.add(mViews.size(), stickerTemp);
			}

			@Override
			public void onColorClick(ImageStickViews stickerView) {
				
			}

			@Override
			public void onSizeClick(ImageStickViews shapeView) {
				
			}
		});

		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		fl_cover.addView(stickerView, lp);
		mViews.add(stickerView);
		setCurrentEdit(stickerView);
	}

	/**
	 * Keeps at most one cropped image in edit, switching the previous one off before the new one
	 * is switched on.
	 */
	private void setCurrentEdit(ImageStickViews stickerView) {
		if (mCurrentView != null) {
			mCurrentView.setInEdit(false);
		}
		mCurrentView = stickerView;
		stickerView.setInEdit(true);
	}

	/**
	 * Adds an asset sticker over the cover and makes it the current StickerView. The alpha bar is
	 * reset to fully opaque (255 of 255) each time a sticker is added.
	 */
	private void addStickerView(final Bitmap bitmap) {
		final StickerView stickView = new StickerView(this);
		stickView.SetImageBitmap(bitmap);
		colorA.setMax(255);
		colorA.setProgress(255);
		stickView.setOperationListener(new StickerView.OperationListener() {
			@Override
			public void onDeleteClick() {
				mViews.remove(stickView);
				fl_cover.removeView(stickView);
			}

			@Override
			public void onEdit(StickerView stickerView) {
				if (mCurrentView != null) {
					mCurrentView.setInEdit(false);
				}
				if (selectview != null) {
					selectview.HideBorderView();		
					selectview = null;
				}
				nCurrentView.setInEdit(false);
				nCurrentView = stickerView;
				nCurrentView.setInEdit(true);

			}

			@Override
			public void onTop(StickerView stickerView) {
				
			}

			@Override
			public void onColorClick(StickerView stickerView) {
				stickBitmap = bitmap;
				bindColorPopup(bitmap);
				stick.setImageBitmap(stickBitmap);
				popup_lay.setVisibility(View.VISIBLE);

			}

			@Override
			public void onSizeClick(StickerView shapeView) {

			}
		});

		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		fl_cover.addView(stickView, lp);
		mViews.add(stickView);
		setCurrentEditShape(stickView);

	}

	/**
	 * Binds the colour bars and the popup's done and close to one sticker's own bitmap: the bars
	 * tint it and preview the result in the popup image.
	 */
	private void bindColorPopup(final Bitmap bitmap) {
		// Each colour bar stores its channel value and rebuilds the preview from the untinted
		// bitmap using all three channels. For example, R=255, G=0, B=0 gives a tint colour of
		// pure red.
		colorR.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {}
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {}
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,boolean fromUser) {
				seekR = progress;
				z = progress;
				stickBitmap = changeImageColor(bitmap, seekR, seekG, seekB, z);
				stick.setImageBitmap(stickBitmap);
			}
		});

		colorG.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {}
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {}
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,	boolean fromUser) {
				seekG = progress;
				z = progress;
				stickBitmap = changeImageColor(bitmap, seekR, seekG, seekB, z);				
				stick.setImageBitmap(stickBitmap);
			}
		});

		colorB.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {}
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {}
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				seekB = progress;
				z = progress;
				stickBitmap = changeImageColor(bitmap, seekR, seekG, seekB, z);
				stick.setImageBitmap(stickBitmap);
			}
		});

		colorA.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {}
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {}
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,boolean fromUser) {
				seekA = progress;
				// Alpha changes only the preview view here. For example, 128 gives 128/255, about
				// 0.5. The sticker itself receives the value when done is pressed.
				stick.setAlpha(seekA / 255.0f);
			}
		});

		popup_done.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				popup_lay.setVisibility(View.GONE);
				// The double tap put this sticker in edit, so the tint and alpha go to it.
				nCurrentView.changeImageColor(stickBitmap);
				nCurrentView.setAlpha(colorA.getProgress() / 255.0f);
			}
		});

		popup_close.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				popup_lay.setVisibility(View.GONE);
				// Cancel restores the sticker's own untinted bitmap.
				nCurrentView.SetImageBitmap(bitmap);
			}
		});
	}


	int z = 0;
	/**
	 * The channel values are static and the bars keep their positions, so once any bar moves,
	 * another sticker's tint starts from the last values used.
	 */
	public static int seekR, seekG, seekB, seekA;
	int col = Color.rgb(255, 255, 255);
	ArrayList<LinearLayout> ll_overlay = new ArrayList<LinearLayout>();

	/**
	 * LightingColorFilter(col, 1) multiplies each channel by col's channel/255 and adds the int 1,
	 * which raises only the blue channel by one. For example, with col=(255,128,0), a pixel
	 * (200,200,200) becomes (200,100,1) before it is blended.
	 */
	public Bitmap changeImageColor(Bitmap sourceBitmap, int red, int green, int blue, int z)
	{
		col = Color.rgb(red, green, blue);
		Bitmap resultBitmap = Bitmap.createBitmap(sourceBitmap, 0, 0, sourceBitmap.getWidth() - 1, sourceBitmap.getHeight() - 1);
		Paint p = new Paint();
		ColorFilter filter = new LightingColorFilter(col, 1);
		p.setColorFilter(filter);
		// The tinted source is drawn at alpha 180 of 255 over its untinted copy.
		p.setAlpha(180);
		Canvas canvas = new Canvas(resultBitmap);
		canvas.drawBitmap(sourceBitmap, 0, 0, p);

		return resultBitmap;
	}

	@SuppressWarnings("deprecation")
	private void setCurrentEditShape(StickerView shapeView) {
		if (nCurrentView != null) {
			nCurrentView.setInEdit(false);
		}
		nCurrentView = shapeView;
		shapeView.setInEdit(true);
	}

	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
		if (entryInterstitialAd.isLoaded()) {
			entryInterstitialAd.show();
		}
	}

	/**
	 * Builds one thumbnail per effectList entry. Each is a 200 px frame holding an empty padded
	 * image under a 170 px view of bit, with MyFilter applying effect j to it. Tapping a thumbnail
	 * stores j in filterId and applies the same effect to cover_edit.
	 */
	public void SetFilter() {
		for (int j = 0; j < effectList.size(); j++) {
			ImageView imageView = new ImageView(getApplicationContext());
			imageView.setId(j);
			imageView.setPadding(10, 10, 10, 10);
			ImageView img = new ImageView(getApplicationContext());
			FrameLayout frm = new FrameLayout(getApplicationContext());
			img.setPadding(8, 8, 8, 8);
			// These sizes and margins are raw pixels, not dp, so the thumbnails look smaller on
			// denser screens.
			RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(200, 200);
			lp1.setMargins(10, 4, 10, 4);
			frm.setLayoutParams(lp1);
			imageView.setImageBitmap(bit);
			imageView.setScaleType(ScaleType.CENTER_CROP);
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(170, 170);
			lp.addRule(RelativeLayout.CENTER_IN_PARENT);
			lp.leftMargin = 10;
			lp.rightMargin = 20;
			// The listener captures this copy of j, so each thumbnail remembers its own effect
			// index.
			final int id = j;
			imageView.setLayoutParams(lp);
			img.setLayoutParams(lp);
			MyFilter(j, imageView);

			imageView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Log.d("tag", "click");
					filterId = id;
					FilterPhoto();
				}
			});
			frm.addView(img);
			frm.addView(imageView);
			filter_layout.addView(frm);
		}
	}
	
	/**
	 * Maps an effect index to a Photo_editor_studio_Effect call on the given view. Any index
	 * outside 0..17 leaves the view untouched.
	 */
	public void MyFilter(int i,ImageView img){

		if (i == 0) {
			Photo_editor_studio_Effect.original(img);
		}else if (i == 1) {
			Photo_editor_studio_Effect.grey(img);
		}else if (i == 2) {
			Photo_editor_studio_Effect.sepia(img);
		}else if (i == 3) {
			Photo_editor_studio_Effect.bloom(img);
		}else if (i == 4) {
			Photo_editor_studio_Effect.akkao(img);
		}else if (i == 5) {
			Photo_editor_studio_Effect.old(img);
		}else if (i == 6) {
			Photo_editor_studio_Effect.moon(img);
		}else if (i == 7) {
			Photo_editor_studio_Effect.night(img);
		}else if (i == 8) {
			Photo_editor_studio_Effect.gold(img);
		}else if (i == 9) {
			Photo_editor_studio_Effect.blue(img);
		}else if (i == 10) {
			Photo_editor_studio_Effect.charm(img);
		}else if (i == 11) {
			Photo_editor_studio_Effect.happy(img);
		}else if (i == 12) {
			Photo_editor_studio_Effect.candy(img);
		}else if (i == 13) {
			Photo_editor_studio_Effect.smoky(img);
		}else if (i == 14) {
			Photo_editor_studio_Effect.green(img);
		}else if (i == 15) {
			Photo_editor_studio_Effect.toon(img);
		}else if (i == 16) {
			Photo_editor_studio_Effect.moonrise(img);
		}else if (i == 17) {
			Photo_editor_studio_Effect.midnight(img);
		}
	}

	/**
	 * Uses the same index-to-effect mapping as MyFilter, but applies the effect to the main cover
	 * view with the index taken from filterId.
	 */
	public void FilterPhoto(){
		if (filterId == 0) {
			Photo_editor_studio_Effect.original(cover_edit);
		}else if (filterId == 1) {
			Photo_editor_studio_Effect.grey(cover_edit);
		}else if (filterId == 2) {
			Photo_editor_studio_Effect.sepia(cover_edit);
		}else if (filterId == 3) {
			Photo_editor_studio_Effect.bloom(cover_edit);
		}else if (filterId == 4) {
			Photo_editor_studio_Effect.akkao(cover_edit);
		}else if (filterId == 5) {
			Photo_editor_studio_Effect.old(cover_edit);
		}else if (filterId == 6) {
			Photo_editor_studio_Effect.moon(cover_edit);
		}else if (filterId == 7) {
			Photo_editor_studio_Effect.night(cover_edit);
		}else if (filterId == 8) {
			Photo_editor_studio_Effect.gold(cover_edit);
		}else if (filterId == 9) {
			Photo_editor_studio_Effect.blue(cover_edit);
		}else if (filterId == 10) {
			Photo_editor_studio_Effect.charm(cover_edit);
		}else if (filterId == 11) {
			Photo_editor_studio_Effect.happy(cover_edit);
		}else if (filterId == 12) {
			Photo_editor_studio_Effect.candy(cover_edit);
		}else if (filterId == 13) {
			Photo_editor_studio_Effect.smoky(cover_edit);
		}else if (filterId == 14) {
			Photo_editor_studio_Effect.green(cover_edit);
		}else if (filterId == 15) {
			Photo_editor_studio_Effect.toon(cover_edit);
		}else if (filterId == 16) {
			Photo_editor_studio_Effect.moonrise(cover_edit);
		}else if (filterId == 17) {
			Photo_editor_studio_Effect.midnight(cover_edit);
		}
	}
	
	/**
	 * All eighteen entries share one drawable of bit and differ only in their label string. The
	 * length of the list decides how many thumbnails SetFilter creates.
	 */
	private void setEffect() {
		effectList = new ArrayList<EditorModel>();
		Drawable d = new BitmapDrawable(getResources(), bit);
		effectList.add(new EditorModel(getResources().getString(R.string.original), d));
		effectList.add(new EditorModel(getResources().getString(R.string.grey), d));
		effectList.add(new EditorModel(getResources().getString(R.string.sepia), d));
		effectList.add(new EditorModel(getResources().getString(R.string.bloom), d));
		effectList.add(new EditorModel(getResources().getString(R.string.akkao), d));
		effectList.add(new EditorModel(getResources().getString(R.string.old), d));
		effectList.add(new EditorModel(getResources().getString(R.string.moon), d));
		effectList.add(new EditorModel(getResources().getString(R.string.night), d));
		effectList.add(new EditorModel(getResources().getString(R.string.gold), d));
		effectList.add(new EditorModel(getResources().getString(R.string.blue), d));
		effectList.add(new EditorModel(getResources().getString(R.string.charm), d));
		effectList.add(new EditorModel(getResources().getString(R.string.happy), d));
		effectList.add(new EditorModel(getResources().getString(R.string.candy), d));
		effectList.add(new EditorModel(getResources().getString(R.string.smoky), d));
		effectList.add(new EditorModel(getResources().getString(R.string.green), d));
		effectList.add(new EditorModel(getResources().getString(R.string.toon), d));
		effectList.add(new EditorModel(getResources().getString(R.string.moonrise), d));
		effectList.add(new EditorModel(getResources().getString(R.string.midnight), d));
		SetFilter();
	}

	int drawScreenWidth, drawScreenHeight;

	/**
	 * Decodes assets/<folder>/<name>. If open fails, the error is logged and decoding still runs
	 * on the null stream. The stream is closed only when it was opened.
	 */
	private Bitmap getBitmapFromAsset(String fname, String string) throws IOException {
		AssetManager assetManager = getAssets();
		InputStream input = null;
		try {
			input = assetManager.open(fname + "/" + string);
		} catch (IOException e) {
			e.printStackTrace();
		}
		Bitmap bitmap = BitmapFactory.decodeStream(input);
		if (input != null) {
			input.close();
		}
		return bitmap;
	}

	/**
	 * Creates a new Typeface from assets/font on every call, without caching.
	 */
	public Typeface getTextTypeface(String typeface){
		return Typeface.createFromAsset(getAssets(), "font/"+ typeface);
	}

	/**
	 * Does nothing when no text is selected.
	 */
	public void onTextFontChange(Typeface tf){
		if (selectview != null) {
			selectview.SetTextFontStyle(tf);
		}
	}

	public void onTextColorChange(int color) {
		if (selectview != null) {
			selectview.SetTextColor(color);
		}
	}

	@Override
	public void onAddViewListener(DragTextView view) {
		selectview = view;	
	}

	@Override
	public void onTapListener(View view) {
		if (Build.VERSION.SDK_INT >= 11){
			new addFontThumbToHs().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null); 
		} else {
			new addFontThumbToHs().execute();
		}
		back.setImageResource(R.drawable.right);
		save.setImageResource(R.drawable.close);
		exit_text_lay.setVisibility(View.VISIBLE);
		// Relies on the tapped view sitting two levels inside its DragTextView.
		DragTextView tview = (DragTextView) view.getParent().getParent();
		if (tview != selectview) {
			selectview = tview;
			selectview.ShowBorderView(R.drawable.border_textview);
			// run() is called directly, so the border pass happens at once on the current thread.
			// The cast inside holds because only add_text and setTextPreviewInfo add views to
			// flTextManager, and both add DragTextViews.
			new Runnable() {
				@Override
				public void run() {
					int length = flTextManager.getChildCount();
					for (int i = 0; i < length; i++) {
						DragTextView tcview = (DragTextView) flTextManager
								.getChildAt(i);
						if (tcview != selectview) {
							tcview.HideBorderView();
						}
					}
				}
			}.run();
		}

	}

	@Override
	public void onSingleTapOnTextView() {
		
	}

	@Override
	public void onDoubleTapOnTextView() {
		Utils.textFrom = selectview.getTextString();
		Intent intent = new Intent(this, TextEdit.class);
		startActivityForResult(intent, FROM_EDIT_TEXT);		
	}

	@Override
	public void onTextDeleteTapListener() {
		// Removes the selected text from the layer and clears the selection.
		if (selectview != null) {
			flTextManager.removeView(selectview);
			selectview = null;
		}
	}

	@Override
	public void onTextTopTapListener() {
		
	}

	@Override
	public void onLayoutParamsTvModified(FrameLayout.LayoutParams params) {
		if (selectview != null) {
			selectview.setLayoutParamsExistView(params);			
		}
	}

	@Override
	public boolean onSizeLessExceed(boolean isexceed) {
		if (selectview.getTextSize() >= 24) {
			isexceed = false;
		} else {
			isexceed = true;
		}
		return (isexceed);
	}	

	/**
	 * Fits bit inside screenWidth by four fifths of screenHeight while keeping its aspect ratio,
	 * using integer division. For example, on a 1080x1920 screen the box is 1080x1536. A 2000x1000
	 * image becomes 1080x540, and a 1000x3000 image becomes 512x1536.
	 */
	public Bitmap bitmapResize(){

		int layoutwidth = screenWidth;
		int sc_height = screenHeight/5;
		int layoutheight =  screenHeight - sc_height;

		int imagewidth = bit.getWidth();
		int imageheight = bit.getHeight();

		int newwidth;
		int newheight;

		// A landscape or square image is fitted to the width first, and shrunk further only if the
		// resulting height exceeds the box. A portrait image is fitted to the height first in the
		// same way.
		if (imagewidth >= imageheight) {
			newwidth = layoutwidth;
			newheight = newwidth * imageheight / imagewidth;
			if (newheight > layoutheight) {
				newwidth = layoutheight * newwidth / newheight;
				newheight = layoutheight;
			}
		} else {
			newheight = layoutheight;
			newwidth = newheight * imagewidth / imageheight;
			if (newwidth > layoutwidth) {
				newheight = newheight * layoutwidth / newwidth;
				newwidth = layoutwidth;
			}
		}
		return Bitmap.createScaledBitmap(bit, newwidth, newheight, true);
	}

	/**
	 * Counts which font the next posted tile shows. It also becomes that tile's tag, so the tag
	 * matches the font's index in fontlist.
	 */
	int pos = 0;
	ArrayList<RelativeLayout> ll_font = new ArrayList<RelativeLayout>();

	OnClickListener ThumbFontClick = new OnClickListener() {		
		@Override
		public void onClick(View v) {
			// The tag was stored as an Integer from pos, and the cast unboxes it back into the
			// fontlist index.
			final int selected = (int) v.getTag();
			Typeface tf = getTextTypeface(fontlist.get(selected));
			onTextFontChange(tf);
		}
	};

	/**
	 * The constructor runs on the calling UI thread and shows the dialog. doInBackground does no
	 * loading itself. It queues one Runnable per font on the main thread before returning, and
	 * those Runnables build the tiles in order.
	 */
	private class addFontThumbToHs extends AsyncTask<Void, Void, Bitmap> {

		public addFontThumbToHs() {
			pd = new ProgressDialog(Editor.this);
			pd.setMessage("Loading...");
			pd.setCancelable(false);
			pd.show();
		}

		@Override
		protected void onPreExecute() {
			fontLayout.removeAllViewsInLayout();
			fontLayout.refreshDrawableState();
			ll_font.clear();
		}

		@Override
		protected Bitmap doInBackground(Void... params) {
			// pos is reset before any Runnable runs, so the first tile reads font 0 and later
			// tiles read 1, 2 and so on in posting order.
			pos = 0;
			for(int i=0; i<fontlist.size(); i++)
				runOnUiThread(new Runnable() {				
					@Override
					public void run() {
						RelativeLayout layout = new RelativeLayout(Editor.this.getApplicationContext());
						int imgw = 110;
						// Screens wider than 720 px get 130 px tiles instead of 110 px.
						if (screenWidth >720) {
							imgw = 130;
						}
						LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(imgw+3, imgw+3);
						lp.setMargins(2, 2, 2, 2);
						layout.setLayoutParams(lp);
						layout.setGravity(Gravity.CENTER);
						layout.setPadding(1, 1, 1, 1);

						ImageView imageView = new ImageView(Editor.this.getApplicationContext());
						imageView.setLayoutParams(new FrameLayout.LayoutParams(imgw	, imgw));
						imageView.setScaleType(ScaleType.FIT_XY);

						TextView tv = new TextView(Editor.this.getApplicationContext());
						tv.setLayoutParams(new FrameLayout.LayoutParams(imgw	, imgw));
						tv.setGravity(Gravity.CENTER);
						tv.setTextColor(Color.parseColor("#000000"));
						tv.setTextSize(12);
						// Each tile shows the sample word in its own font over the sticker
						// background.
						tv.setText("Cover");
						
						tv.setTypeface(getTextTypeface(fontlist.get(pos)));
						
						imageView.setImageResource(R.drawable.sticker_bg);
						imageView.setTag(pos);
						pos++;
						layout.addView(imageView);
						layout.addView(tv);

						imageView.setOnClickListener(ThumbFontClick);							
						fontLayout.addView(layout);							

						ll_font.add(layout);
					}
				});
			return null;
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			pd.dismiss();
		}
	}

	int pos1 = 0;

	/**
	 * Tag 0 is the "none" tile and hides the overlay. Any other tag loads that overlaylist entry
	 * and scales it to the full size of bit, without filtering, before showing it.
	 */
	OnClickListener ThumbOverlayClick = new OnClickListener() {		
		@Override
		public void onClick(View v) {
			final int selected = (int) v.getTag();			
			Bitmap ol;
			Bitmap sc_bit;
			try {
				if (selected == 0) {
					overlay.setVisibility(View.GONE);
				}else{
					overlay.setVisibility(View.VISIBLE);
					ol = getBitmapFromAsset("overlay", overlaylist.get(selected));
					sc_bit = Bitmap.createScaledBitmap(ol, bit.getWidth(), bit.getHeight(), false);
					overlay.setImageBitmap(sc_bit);
				}
			} catch (IOException e) {
				e.printStackTrace();
			}

		}
	};

	/**
	 * Fills the overlay panel in the same way addFontThumbToHs fills the font panel, with pos1 as
	 * the index counter.
	 */
	private class addOverlayThumbToHs extends AsyncTask<Void, Void, Bitmap> {

		public addOverlayThumbToHs() {
			pd = new ProgressDialog(Editor.this);
			pd.setMessage("Loading...");
			pd.setCancelable(false);
			pd.show();
		}

		@Override
		protected void onPreExecute() {
			OverlayLayout.removeAllViewsInLayout();
			OverlayLayout.refreshDrawableState();
			ll_overlay.clear();
		}

		@Override
		protected Bitmap doInBackground(Void... params) {
			pos1=0;
			for(int i=0; i<overlaylist.size(); i++)
				runOnUiThread(new Runnable() {				
					@Override
					public void run() {
						LinearLayout layout = new LinearLayout(Editor.this.getApplicationContext());
						int imgw = 70;
						if (screenWidth >720) {

						}
						// Converts 70dp to pixels for the tile size. For example, at density 3.0
						// this gives 210 px.
						int n = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, imgw, getResources().getDisplayMetrics());

						LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(n, n);
						lp.setMargins(5, 5, 5, 5);
						layout.setLayoutParams(lp);
						layout.setGravity(Gravity.CENTER);
						layout.setPadding(1, 1, 1, 1);

						ImageView imageView = new ImageView(Editor.this.getApplicationContext());
						imageView.setLayoutParams(new FrameLayout.LayoutParams(n, n));
						imageView.setScaleType(ScaleType.FIT_XY);

						Bitmap bitt;
						try {
							// The first tile always shows the R.drawable.none image, so
							// overlaylist entry 0 never appears as a thumbnail.
							if (pos1==0) {
								bitt = BitmapFactory.decodeResource(getResources(), R.drawable.none);	
							} else {
								bitt = getBitmapFromAsset("overlay", overlaylist.get(pos1));
							}
							imageView.setImageBitmap(bitt);

							imageView.setTag(pos1);
							pos1++;
							layout.addView(imageView);

							imageView.setOnClickListener(ThumbOverlayClick);							
							OverlayLayout.addView(layout);							

							ll_overlay.add(layout);
						} catch (IOException e) {

							e.printStackTrace();
						}
					}
				});
			return null;
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			pd.dismiss();
		}
	}

	int pos2 = 0;
	ArrayList<LinearLayout> ll_sticker = new ArrayList<LinearLayout>();

	/**
	 * Reloads the full asset for the tapped tile and adds it to the cover as a new StickerView.
	 */
	OnClickListener ThumbStickerClick = new OnClickListener() {		
		@Override
		public void onClick(View v) {
			final int selected = (int) v.getTag();			
			try {
				stickBitmap = getBitmapFromAsset("sticker", stickerlist.get(selected));
				addStickerView(stickBitmap);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Fills the sticker panel the same way as the other thumbnail tasks, using 80dp tiles and pos2
	 * as the counter.
	 */
	private class addStickerThumbToHs extends AsyncTask<Void, Void, Bitmap> {

		public addStickerThumbToHs() {
			pd = new ProgressDialog(Editor.this);
			pd.setMessage("Loading...");
			pd.setCancelable(false);
			pd.show();
		}

		@Override
		protected void onPreExecute() {
			sticker_layout.removeAllViewsInLayout();
			sticker_layout.refreshDrawableState();
			ll_sticker.clear();
		}

		@Override
		protected Bitmap doInBackground(Void... params) {
			pos2 =0;
			for(int i=0; i<stickerlist.size(); i++)
				runOnUiThread(new Runnable() {				
					@Override
					public void run() {
						LinearLayout layout = new LinearLayout(Editor.this.getApplicationContext());
						int imgw = 80;
						if (screenWidth > 720) {

						}
						int n = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, imgw, getResources().getDisplayMetrics());

						LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(n, n);
						lp.setMargins(2, 2, 2, 2);
						layout.setLayoutParams(lp);
						layout.setGravity(Gravity.CENTER);
						layout.setPadding(1, 1, 1, 1);
						ImageView imageView = new ImageView(Editor.this.getApplicationContext());
						imageView.setLayoutParams(new FrameLayout.LayoutParams(n	, n));
						imageView.setScaleType(ScaleType.FIT_XY);

						Bitmap bitt;
						try {
							bitt = getBitmapFromAsset("sticker", stickerlist.get(pos2));
							imageView.setImageBitmap(bitt);
							imageView.setTag(pos2);
							pos2++;
							layout.addView(imageView);							
							imageView.setOnClickListener(ThumbStickerClick);	
							sticker_layout.addView(layout);

							ll_sticker.add(layout);

						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				});

			return null;
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			pd.dismiss();
		}
	}
	
	/**
	 * Shows a dialog that cannot be cancelled while saveImage runs off the UI thread. Afterwards
	 * it announces the file, moves on to Share on success, and shows a toast whatever the outcome.
	 */
	private class saveTask extends AsyncTask<Void, Void, Bitmap> {
		@Override
		protected void onPreExecute() {
			pd = new ProgressDialog(Editor.this);
			pd.setIndeterminateDrawable(getResources().getDrawable(R.drawable.progress_dialogue));
			pd.setInverseBackgroundForced(true);
			pd.setMessage("Progress......");
			pd.setCanceledOnTouchOutside(false);
			pd.setCancelable(false);
			pd.show();
		}
		@Override
		protected Bitmap doInBackground(Void... params) {
			// The saved image, or null when saveImage failed.
			return saveImage() ? selectedImg : null;
		}

		@Override
		protected void onPostExecute(Bitmap result) {

			// On API 19 and above only the new file is scanned. Older versions broadcast a
			// media-mounted intent for the whole external storage instead.
			if (Build.VERSION.SDK_INT >= 19) {
				Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
				Uri contentUri = Uri.fromFile(file);
				mediaScanIntent.setData(contentUri);
				sendBroadcast(mediaScanIntent);
			} else {
				sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://"+ Environment.getExternalStorageDirectory())));
			}

			// Gallery and MainActivity are finished through their static references, so the Share
			// screen is left on top of the task. A failed save stays in the editor.
			if (result != null) {
				Intent intent = new Intent(getApplicationContext(), Share.class);
				// Share receives the JPEG location under the extra "ImagePath".
				intent.putExtra("ImagePath", path);
				startActivity(intent);

				if (Gallery.gallery != null) {
					Gallery.gallery.finish();
				}
				if (MainActivity.main != null) {
					MainActivity.main.finish();					
				}
				finish();			
				overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
			}
			// A toast appears in both cases, reporting either the save folder or the failure.
			Toast toast = Toast.makeText(getApplicationContext(), result != null ? "Image Saved in "+ applicationName +" Folder in sd card" : "Image not saved", Toast.LENGTH_LONG);
			toast.show();
			pd.dismiss();
		}
	}
}
