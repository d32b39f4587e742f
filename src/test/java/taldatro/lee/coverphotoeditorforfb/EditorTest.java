/*
 * Checks Editor's filters, overlay panel and save. Each test starts from a flat 270 x 100 cover in
 * one colour, set into Utils.imageHolder as the cropper leaves it. Effects are read from the
 * centre pixel of the editor's frame bitmap. Save is followed to the Share intent's ImagePath, and
 * the written file is decoded back from disk. A last test covers the static trim that cuts a
 * bitmap down to its non-transparent area.
 */
package taldatro.lee.coverphotoeditorforfb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;

import com.example.utils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

/** Editor: filters, overlay, panels and save. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorTest {

	/**
	 * Red, green and blue all differ, so a grey result or a shift toward one channel shows in a
	 * single pixel.
	 */
	static final int SOURCE = Color.rgb(200, 120, 60);

	/** Enters Editor as the cropper leaves it, with a 270 x 100 cover. */
	static Editor editor() throws Exception {
		// The cover is set before the activity is built, so Editor loads it as its cover.
		Utils.imageHolder = TestSupport.solid(270, 100, SOURCE);
		Editor editor = Robolectric.buildActivity(Editor.class).setup().get();
		// flTextManager is not yet assigned when setup returns, so callers wait for it before
		// touching the text layer.
		TestSupport.waitFor(() -> editor.flTextManager != null);
		return editor;
	}

	/**
	 * In each filter item, the clickable view is the second child.
	 */
	static void tapFilter(Editor editor, int index) {
		((ViewGroup) editor.filter_layout.getChildAt(index)).getChildAt(1).performClick();
	}

	static int coverPixel(Editor editor) {
		Bitmap frame = editor.getFrameBitmap();
		return frame.getPixel(frame.getWidth() / 2, frame.getHeight() / 2);
	}

	/** Saves with no panel open and returns the saved image's path, as Share receives it. */
	static String save(Editor editor) throws Exception {
		editor.save.performClick();
		// Save finishes Editor and starts Share, which carries the written file's path in
		// ImagePath.
		TestSupport.waitFor(editor::isFinishing);
		Intent share = shadowOf(editor).getNextStartedActivity();
		assertEquals(Share.class.getName(), share.getComponent().getClassName());
		return share.getStringExtra("ImagePath");
	}

	@Test
	public void aTappedFilterColoursTheSavedCover() throws Exception {
		Editor editor = editor();
		editor.effect.performClick();
		assertEquals(View.VISIBLE, editor.filter_lay.getVisibility());
		// There are eighteen filter items, one for each index used below.
		assertEquals(18, editor.filter_layout.getChildCount());
		tapFilter(editor, 1);
		// With the panel open, Next only closes it.
		editor.save.performClick();
		assertEquals(View.GONE, editor.filter_lay.getVisibility());
		assertNull(shadowOf(editor).getNextStartedActivity());

		Bitmap saved = BitmapFactory.decodeFile(save(editor));
		int pixel = saved.getPixel(saved.getWidth() / 2, saved.getHeight() / 2);
		// Red, green and blue lie within 3 of each other, so the first filter saves grey.
		assertEquals(Color.red(pixel), Color.green(pixel), 3);
		assertEquals(Color.green(pixel), Color.blue(pixel), 3);
	}

	@Test
	public void filtersAreDistinctAndFitTheirNames() throws Exception {
		Editor editor = editor();
		Set<Integer> seen = new HashSet<Integer>();
		int[] pixels = new int[18];
		// Filters replace each other rather than stack: index 0 gives back SOURCE both first and
		// after all the others.
		for (int i = 0; i < 18; i++) {
			tapFilter(editor, i);
			pixels[i] = coverPixel(editor);
			seen.add(pixels[i]);
		}
		assertEquals(18, seen.size());
		assertEquals(SOURCE, pixels[0]);
		int sepia = pixels[2], gold = pixels[8], blue = pixels[9], midnight = pixels[17];
		assertTrue(Color.red(sepia) > Color.green(sepia) && Color.green(sepia) > Color.blue(sepia));
		assertTrue(Color.red(gold) > Color.red(SOURCE) && Color.blue(gold) < Color.blue(SOURCE));
		for (int cool : new int[] { blue, midnight }) {
			// For SOURCE this means blue above 54 and red below 140.
			assertTrue(Color.blue(cool) > Color.blue(SOURCE) * 0.9 && Color.red(cool) < Color.red(SOURCE) * 0.7);
		}
		tapFilter(editor, 0);
		assertEquals(SOURCE, coverPixel(editor));
	}

	static void tapOverlay(Editor editor, int index) throws Exception {
		// Overlay thumbnails load in the background, so clicks wait until every one is there.
		TestSupport.waitFor(() -> editor.OverlayLayout.getChildCount() == editor.overlaylist.size());
		((ViewGroup) editor.OverlayLayout.getChildAt(index)).getChildAt(0).performClick();
	}

	@Test
	public void overlayLaysOverTheCoverAtTheChosenStrength() throws Exception {
		Editor editor = editor();
		// This is the overlay strength before any overlay is chosen.
		assertEquals(130, editor.overlay.getImageAlpha());
		editor.layer.performClick();
		assertEquals(View.VISIBLE, editor.overlay_lay.getVisibility());
		tapOverlay(editor, 1);
		assertEquals(View.VISIBLE, editor.overlay.getVisibility());
		Bitmap laid = ((BitmapDrawable) editor.overlay.getDrawable()).getBitmap();
		// The overlay image is sized to the 270 x 100 cover.
		assertEquals(270, laid.getWidth());
		assertEquals(100, laid.getHeight());
		editor.bright_seek_bar.setProgress(500);
		// The progress passes straight to the alpha but stops at 180: 500 gives 180, and 60 gives
		// 60.
		assertEquals(180, editor.overlay.getImageAlpha());
		editor.bright_seek_bar.setProgress(60);
		assertEquals(60, editor.overlay.getImageAlpha());
		assertNotEquals(SOURCE, coverPixel(editor));

		editor.overlay_done.performClick();
		assertEquals(View.GONE, editor.overlay_lay.getVisibility());
		assertEquals(View.VISIBLE, editor.overlay.getVisibility());

		editor.layer.performClick();
		tapOverlay(editor, 0);
		// Overlay 0 removes the overlay.
		assertEquals(View.GONE, editor.overlay.getVisibility());
		tapOverlay(editor, 2);
		editor.overlay_back.performClick();
		assertEquals(View.GONE, editor.overlay_lay.getVisibility());
		// After an overlay is chosen, Back leaves it hidden, where Done kept it shown.
		assertEquals(View.GONE, editor.overlay.getVisibility());
	}

	@Test
	public void saveWritesTheTrimmedCoverAsJpegInTheAppFolder() throws Exception {
		Editor editor = editor();
		editor.sticker.performClick();
		assertEquals(View.VISIBLE, editor.sticker_lay.getVisibility());
		editor.back.performClick();
		// Back closes the sticker panel but leaves Editor open.
		assertEquals(View.GONE, editor.sticker_lay.getVisibility());
		assertTrue(!editor.isFinishing());

		// With a file where the folder should be, nothing is written: Editor stays and says so.
		File folder = new File(Environment.getExternalStorageDirectory(), editor.getString(R.string.app_name));
		folder.delete();
		// A plain file in the folder's place keeps the folder from being made or written into.
		folder.createNewFile();
		editor.save.performClick();
		TestSupport.waitFor(() -> ShadowToast.getLatestToast() != null);
		assertEquals("Image not saved", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(editor).getNextStartedActivity());
		assertFalse(editor.isFinishing());
		folder.delete();
		// The folder is restored so that the next save can succeed.
		folder.mkdirs();

		File saved = new File(save(editor));
		assertEquals(folder, saved.getParentFile());
		assertTrue(saved.getName().matches("Cover_\\d+\\.jpg"));
		Bitmap image = BitmapFactory.decodeFile(saved.getPath());
		// The cover fills the frame but for a sub-pixel edge, which is trimmed rather than saved black.
		assertEquals(editor.fl_cover.getWidth(), image.getWidth(), 2);
		assertEquals(editor.fl_cover.getHeight(), image.getHeight(), 2);
		for (int pixel : new int[] { image.getPixel(0, 0), image.getPixel(image.getWidth() - 1, image.getHeight() - 1) }) {
			// JPEG shifts colour slightly, so red and blue get 12 of slack.
			assertEquals(Color.red(SOURCE), Color.red(pixel), 12);
			assertEquals(Color.blue(SOURCE), Color.blue(pixel), 12);
		}
	}

	@Test
	public void trimKeepsExactlyTheOpaqueArea() {
		Bitmap margin = Bitmap.createBitmap(50, 30, Bitmap.Config.ARGB_8888);
		// An opaque 20 x 10 red block at x 10..29, y 5..14 on a transparent 50 x 30 bitmap.
		for (int x = 10; x < 30; x++) {
			for (int y = 5; y < 15; y++) {
				margin.setPixel(x, y, Color.RED);
			}
		}
		Bitmap trimmed = Editor.TrimBitmap(margin);
		assertEquals(20, trimmed.getWidth());
		assertEquals(10, trimmed.getHeight());
		assertEquals(Color.RED, trimmed.getPixel(0, 0));
		assertEquals(Color.RED, trimmed.getPixel(19, 9));

		Bitmap full = TestSupport.solid(50, 30, Color.BLUE);
		// With no transparent pixels, nothing is cut.
		assertEquals(50, Editor.TrimBitmap(full).getWidth());
		assertEquals(30, Editor.TrimBitmap(full).getHeight());
	}
}
