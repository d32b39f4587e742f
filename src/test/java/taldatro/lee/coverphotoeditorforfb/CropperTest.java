/*
 * Exercises the image cropper on a 400 x 200 bitmap in four colours, whose quadrants make every
 * crop, rotation and flip readable from a few pixels. Each test sets the static Utils fields the
 * cropper reads, builds MainCroper and presses its buttons. It then runs the crop view's own
 * startCrop and waits for the bitmap its callback delivers. Results are checked as sizes and as
 * colours at known points, and the Done path is followed to Utils.imageHolder and the next
 * activity.
 */
package taldatro.lee.coverphotoeditorforfb;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static taldatro.lee.coverphotoeditorforfb.TestSupport.drag;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.example.utils.Utils;
import com.ixrorix.CropCallback;
import com.ixrorix.CropImageView;
import com.ixrorix.MainCroper;
import com.ixrorix.SaveCallback;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.concurrent.atomic.AtomicReference;

/** The cropper: MainCroper, MainFragment and CropImageView. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CropperTest {

	/**
	 * These are opaque ARGB values, so they compare equal to what getPixel returns from an
	 * ARGB_8888 bitmap.
	 */
	static final int RED = 0xFFFF0000, BLUE = 0xFF0000FF, GREEN = 0xFF00FF00, YELLOW = 0xFFFFFF00;

	@After
	public void tearDown() {
		TestSupport.destroyImageLoader();
	}

	/** 400 x 200: red top left, blue top right, green bottom left, yellow bottom right. */
	static Bitmap quadrants() {
		Bitmap bitmap = Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		int[] colors = { RED, BLUE, GREEN, YELLOW };
		Paint paint = new Paint();
		for (int i = 0; i < 4; i++) {
			paint.setColor(colors[i]);
			// i % 2 picks the column and i / 2 the row: i = 1 gives 200,0 to 400,100 (blue), and i
			// = 2 gives 0,100 to 200,200 (green).
			canvas.drawRect(i % 2 * 200, i / 2 * 100, i % 2 * 200 + 200, i / 2 * 100 + 100, paint);
		}
		return bitmap;
	}

	static MainCroper croper(Bitmap image, boolean check, boolean fromGallery) {
		// The statics are set before the activity is built, so its setup already sees the image
		// and the flags.
		Utils.bit = image;
		Utils.check = check;
		Utils.fromGallery = fromGallery;
		return Robolectric.buildActivity(MainCroper.class).setup().get();
	}

	static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
	}

	/** Runs the view's own crop and returns what it hands to the crop callback. */
	static Bitmap crop(Activity activity) throws Exception {
		CropImageView view = (CropImageView) activity.findViewById(R.id.cropImageView);
		// The callback may arrive off the test thread, so the bitmap is passed through an
		// AtomicReference that the wait below polls.
		final AtomicReference<Bitmap> result = new AtomicReference<Bitmap>();
		view.startCrop(Uri.fromFile(new File(activity.getCacheDir(), "test")), new CropCallback() {
			public void onSuccess(Bitmap cropped) {
				result.set(cropped);
			}

			// An error leaves result null, so a failed crop does not end the wait below.
			public void onError() {
			}
		}, new SaveCallback() {
			public void onSuccess(Uri outputUri) {
			}

			public void onError() {
			}
		});
		TestSupport.waitFor(() -> result.get() != null);
		return result.get();
	}

	static int pressedRes(Activity activity, int id) {
		// The resource id the background drawable was inflated from shows whether a ratio button
		// has its pressed or unpressed image.
		return shadowOf(activity.findViewById(id).getBackground()).getCreatedFromResId();
	}

	@Test
	public void backgroundTileCropsToTheCoverShapeAndOpensEditor() throws Exception {
		Gallery gallery = Robolectric.buildActivity(Gallery.class).setup().get();
		// Position 1 of the gallery grid starts MainCroper, and its intent is replayed to build
		// the cropper.
		gallery.stickerGrid.performItemClick(null, 1, 1);
		Intent intent = shadowOf(gallery).getNextStartedActivity();
		MainCroper croper = Robolectric.buildActivity(MainCroper.class, intent).setup().get();
		assertEquals(R.drawable.fbcoverpress, pressedRes(croper, R.id.button27_1));
		View panel = croper.findViewById(R.id.ln_ratio);
		click(croper, R.id.ratio);
		assertEquals(View.VISIBLE, panel.getVisibility());
		click(croper, R.id.ratio);
		assertEquals(View.GONE, panel.getVisibility());

		click(croper, R.id.buttonDone);
		TestSupport.waitFor(croper::isFinishing);
		// 600 x 300 background, cut to 2.7 : 1.
		assertEquals(600, Utils.imageHolder.getWidth());
		// 600 / 2.7 = 222.2, cut to 222.
		assertEquals(222, Utils.imageHolder.getHeight());
		Intent editor = shadowOf(croper).getNextStartedActivity();
		assertEquals(Editor.class.getName(), editor.getComponent().getClassName());
		Editor edit = Robolectric.buildActivity(Editor.class, editor).setup().get();
		assertEquals(Utils.imageHolder, ((BitmapDrawable) edit.cover_edit.getDrawable()).getBitmap());
	}

	@Test
	public void eachRatioButtonSetsItsFrameAndTakesTheFramedPixels() throws Exception {
		MainCroper croper = croper(quadrants(), true, false);
		// For ratios narrower than 2:1 the frame is held to the 200 px height: 4:3 gives 266.7,
		// rounded to 267; 9:16 gives 112.5, rounded to 113; 16:9 gives 355.6, rounded to 356. The
		// cover ratio is held to the 400 px width instead: 400 / 2.7 = 148.
		int[][] cases = { { R.id.button1_1, 200, 200 }, { R.id.button3_4, 150, 200 }, { R.id.button4_3, 267, 200 },
				{ R.id.button9_16, 113, 200 }, { R.id.button16_9, 356, 200 }, { R.id.buttonFree, 400, 200 },
				{ R.id.button27_1, 400, 148 }, { R.id.buttonFitImage, 400, 200 }, { R.id.buttonCustom, 280, 200 } };
		for (int[] c : cases) {
			click(croper, R.id.ratio);
			click(croper, c[0]);
			Bitmap cropped = crop(croper);
			assertEquals(c[1], cropped.getWidth());
			assertEquals(c[2], cropped.getHeight());
		}
		click(croper, R.id.button1_1);
		assertEquals(R.drawable.square_press, pressedRes(croper, R.id.button1_1));
		assertEquals(R.drawable.fbcoverunpress, pressedRes(croper, R.id.button27_1));
		// The centred square is x 100..300: red and blue above, green and yellow below.
		Bitmap square = crop(croper);
		// Crop x 50 is image x 150 (red) and crop x 150 is image x 250 (blue); crop (150, 150) is
		// image (250, 150), which is yellow.
		assertEquals(RED, square.getPixel(50, 50));
		assertEquals(BLUE, square.getPixel(150, 50));
		assertEquals(YELLOW, square.getPixel(150, 150));

		click(croper, R.id.buttonCircle);
		Bitmap circle = crop(croper);
		assertEquals(200, circle.getWidth());
		// 0 is fully transparent, so the circle's corners are cut away; (60, 60), which is image
		// (160, 60), lies inside the circle and stays red.
		assertEquals(0, circle.getPixel(2, 2));
		assertEquals(0, circle.getPixel(197, 197));
		assertEquals(RED, circle.getPixel(60, 60));
	}

	/** Where a point of the image shows in the crop view. */
	static float[] onScreen(ImageView view, float x, float y) {
		float[] p = { x, y };
		// The view's image matrix maps image pixels to view coordinates, so the drags below can be
		// written in image pixels.
		view.getImageMatrix().mapPoints(p);
		return p;
	}

	@Test
	public void frameMovesAndResizesByTouchWithinTheImage() throws Exception {
		MainCroper croper = croper(quadrants(), true, false);
		CropImageView view = (CropImageView) croper.findViewById(R.id.cropImageView);
		click(croper, R.id.button1_1);
		// Dragged far past the left edge, the square stops at the image's edge: red and green only.
		float[] from = onScreen(view, 200, 100), to = onScreen(view, -300, 100);
		drag(view, from[0], from[1], to[0], to[1]);
		Bitmap moved = crop(croper);
		assertEquals(200, moved.getWidth());
		// Pushed to x 0..200, crop x 190 is image x 190, which lies inside the left half.
		assertEquals(RED, moved.getPixel(190, 10));
		assertEquals(GREEN, moved.getPixel(190, 190));

		// Free: the bottom right corner dragged to the image's middle leaves the top left quarter.
		click(croper, R.id.buttonFree);
		from = onScreen(view, 400, 200);
		to = onScreen(view, 200, 100);
		drag(view, from[0], from[1], to[0], to[1]);
		Bitmap resized = crop(croper);
		// The 2 px slack allows for rounding between view and image coordinates.
		assertEquals(200, resized.getWidth(), 2);
		assertEquals(100, resized.getHeight(), 2);
		assertEquals(RED, resized.getPixel(resized.getWidth() - 5, resized.getHeight() - 5));
	}

	@Test
	public void rotateAndFlipTurnAndMirrorTheImage() throws Exception {
		// Each case gives the expected colours at the top left and top right. Turning right brings
		// the green bottom left up to the top left and the red top left over to the top right.
		// Turning left brings blue to the top left and yellow to the top right. The flips swap the
		// sides or the rows.
		int[][] cases = { { R.id.buttonRotateRight, GREEN, RED }, { R.id.buttonRotateLeft, BLUE, YELLOW },
				{ R.id.flip_h, BLUE, RED }, { R.id.flip_v, GREEN, YELLOW } };
		for (int[] c : cases) {
			// A new cropper for each case keeps one transform from adding to the next.
			MainCroper croper = croper(quadrants(), true, false);
			// Free frames the whole image, so the crop's corner pixels are the transformed image's
			// corners.
			click(croper, R.id.buttonFree);
			click(croper, c[0]);
			Bitmap image = crop(croper);
			assertEquals(c[1], image.getPixel(5, 5));
			assertEquals(c[2], image.getPixel(image.getWidth() - 5, 5));
		}
	}

	@Test
	public void anImportStartsFreeAndGoesBackToEditor() throws Exception {
		MainCroper croper = croper(quadrants(), false, true);
		// With check false and fromGallery true, Free starts pressed, and Done returns RESULT_OK
		// with the uncut 400 x 200 image.
		assertEquals(R.drawable.freepress, pressedRes(croper, R.id.buttonFree));
		click(croper, R.id.buttonDone);
		TestSupport.waitFor(croper::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(croper).getResultCode());
		assertEquals(400, Utils.imageHolder.getWidth());
		assertEquals(200, Utils.imageHolder.getHeight());

		// Left before the save reports: the report finds no screen and is dropped.
		ActivityController<MainCroper> left = Robolectric.buildActivity(MainCroper.class).setup();
		File out = new File(left.get().getCacheDir(), "cropped");
		// The file is deleted first, so a non-empty file can only come from this save.
		out.delete();
		click(left.get(), R.id.buttonDone);
		left.destroy();
		TestSupport.waitFor(() -> out.length() > 0);
		// The sleep lets the background save post its report; idling the main looper then runs
		// that report against the destroyed cropper, and the test passes if nothing throws.
		Thread.sleep(200);
		shadowOf(Looper.getMainLooper()).idle();
	}
}
