/*
 * Drives the cover editor's layers: stickers placed from the sticker panel, text added through
 * TextEdit, and photos brought in through the picker and the cropper. Tests read results from the
 * editor's frame bitmap and from the children of its cover layout. They pass activity results back
 * by hand, using the started intent and the child activity's result. Helpers give the last added
 * child, where a freshly placed sticker sits, and tap sequences. A last test checks that a picked
 * photo is scaled and turned upright from its EXIF tag.
 */
package taldatro.lee.coverphotoeditorforfb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static taldatro.lee.coverphotoeditorforfb.TestSupport.touch;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.utils.BitmapCompression;
import com.example.utils.Utils;
import com.ixrorix.MainCroper;
import com.stickertext.DragTextView;
import com.stickerview.ImageStickViews;
import com.stickerview.StickerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/** Editor: stickers, text and imported images. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorLayersTest {

	/**
	 * This is the child added most recently, which is where each new layer shows up in the tests
	 * below.
	 */
	static View last(ViewGroup group) {
		return group.getChildAt(group.getChildCount() - 1);
	}

	/** The top left corner of a sticker that the editor has just placed: centred, half the cover's height. */
	static float[] stickerCorner(Editor editor, Bitmap sticker) {
		// The sticker fits a square of half the cover's shorter side and is never enlarged. On a
		// 540 x 200 cover, a 300 x 150 sticker gets side 100 and scale 1/3, shows as 100 x 50, and
		// has its corner at (220, 75).
		float side = Math.min(editor.fl_cover.getWidth(), editor.fl_cover.getHeight()) / 2f;
		float scale = Math.min(1, side / Math.max(sticker.getWidth(), sticker.getHeight()));
		return new float[] { editor.fl_cover.getWidth() / 2f - sticker.getWidth() * scale / 2,
				editor.fl_cover.getHeight() / 2f - sticker.getHeight() * scale / 2 };
	}

	static void tap(View view, float x, float y) {
		// A down and an up at one point with no move between them are read as a single tap.
		touch(view, MotionEvent.ACTION_DOWN, x, y);
		touch(view, MotionEvent.ACTION_UP, x, y);
	}

	@Test
	public void stickersAddMoveTintAndDelete() throws Exception {
		Editor editor = EditorTest.editor();
		editor.sticker.performClick();
		// The panel fills with thumbnails in the background, so clicks must wait for the full
		// list.
		TestSupport.waitFor(() -> editor.sticker_layout.getChildCount() == editor.stickerlist.size());
		((ViewGroup) editor.sticker_layout.getChildAt(0)).getChildAt(0).performClick();
		StickerView sticker = (StickerView) last(editor.fl_cover);
		Bitmap dot = editor.stickBitmap;
		TestSupport.waitFor(() -> sticker.getWidth() > 0);
		int cx = editor.fl_cover.getWidth() / 2, cy = editor.fl_cover.getHeight() / 2;
		// SOURCE's red is exactly 200, so red above 200 at the centre means the sticker shows
		// there.
		assertTrue(Color.red(EditorTest.coverPixel(editor)) > 200);

		// Only touches on the sticker are taken; the rest reach what lies below.
		assertFalse(touch(sticker, MotionEvent.ACTION_DOWN, 2, 2));
		TestSupport.drag(sticker, cx, cy, cx + 40, cy);
		Bitmap frame = editor.getFrameBitmap();
		// After a 40 px move to the right, the plain cover shows through again 20 px left of
		// centre.
		assertEquals(EditorTest.SOURCE, frame.getPixel(cx - 20, cy));
		assertTrue(Color.red(frame.getPixel(cx + 40, cy)) > 200);

		// With a bar added after it, a double tap on the dot opens the colour popup on the dot's
		// own bitmap: green tints it, close restores it, done keeps it. The dot's top is clear of
		// the bar's shape.
		float[] corner = stickerCorner(editor, dot);
		((ViewGroup) editor.sticker_layout.getChildAt(2)).getChildAt(0).performClick();
		// The bar has just been added after the dot. This row lies three quarters of the way from
		// the centre up to the dot's top edge, and the drag was horizontal, so that edge's y is
		// unchanged: centre 100 and edge 60 give 100 - 30 = 70.
		int top = Math.round(cy - 0.75f * (cy - corner[1]));
		// Two taps at the same point make the double tap.
		tap(sticker, cx + 40, cy);
		tap(sticker, cx + 40, cy);
		assertEquals(View.VISIBLE, editor.popup_lay.getVisibility());
		assertTrue(Color.alpha(((BitmapDrawable) editor.stick.getDrawable()).getBitmap().getPixel(60, 15)) > 0);
		editor.colorG.setProgress(255);
		editor.popup_close.performClick();
		// Close undoes the green slider: the frame pixel matches the untinted dot's green to
		// within 8.
		assertEquals(Color.green(dot.getPixel(60, 15)), Color.green(editor.getFrameBitmap().getPixel(cx + 40, top)), 8);
		tap(sticker, cx + 40, cy);
		tap(sticker, cx + 40, cy);
		editor.colorG.setProgress(200);
		editor.popup_done.performClick();
		assertEquals(View.GONE, editor.popup_lay.getVisibility());
		int tinted = editor.getFrameBitmap().getPixel(cx + 40, top);
		// Done keeps the tint, which leaves red under 150 on that same row.
		assertTrue(Color.red(tinted) < 150);

		// A press at the dot's top left corner, shifted by the 40 px it was dragged, returns true
		// and takes the sticker off the cover.
		assertTrue(touch(sticker, MotionEvent.ACTION_DOWN, corner[0] + 40, corner[1]));
		assertFalse(editor.fl_cover.indexOfChild(sticker) >= 0);
	}

	/** Goes through TextEdit as a user types, and hands its result back to Editor. */
	static void typeText(Editor editor, View button, String text, boolean done) {
		button.performClick();
		// getNextStartedActivityForResult removes the request from the queue; the same intent is
		// handed to receiveResult so that Editor matches the result to its request.
		Intent asked = shadowOf(editor).getNextStartedActivityForResult().intent;
		assertEquals(TextEdit.class.getName(), asked.getComponent().getClassName());
		TextEdit edit = Robolectric.buildActivity(TextEdit.class, asked).setup().get();
		edit.edit_text.setText(text);
		(done ? edit.text_done : edit.text_cancel).performClick();
		// TextEdit's own result code and data reach Editor as if TextEdit had returned.
		shadowOf(editor).receiveResult(asked, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
	}

	static TextView textOf(DragTextView view) {
		// The text view is the first child of the layer's first child; children 1 and 2 are the
		// close and replace handles used below.
		return (TextView) ((ViewGroup) view.getChildAt(0)).getChildAt(0);
	}

	@Test
	public void textsAreAddedStyledEditedMovedAndDeleted() throws Exception {
		Editor editor = EditorTest.editor();
		Utils.textFrom = "";
		typeText(editor, editor.text, "One", true);
		typeText(editor, editor.text, "Two", true);
		// An empty text sent with done and a text sent with cancel add no layer, which leaves two.
		typeText(editor, editor.text, "", true);
		typeText(editor, editor.text, "Three", false);
		assertEquals(2, editor.flTextManager.getChildCount());
		DragTextView one = (DragTextView) editor.flTextManager.getChildAt(0);
		DragTextView two = (DragTextView) editor.flTextManager.getChildAt(1);
		int oneColor = textOf(one).getCurrentTextColor();
		Typeface oneFont = textOf(one).getTypeface();
		TestSupport.waitFor(() -> one.getWidth() > 0);

		// A tap selects "Two" and opens the font panel and colour line, which style only it.
		tap(textOf(two), 5, 5);
		assertEquals(View.VISIBLE, editor.exit_text_lay.getVisibility());
		TestSupport.waitFor(() -> editor.fontLayout.getChildCount() == editor.fontlist.size());
		((ViewGroup) editor.fontLayout.getChildAt(1)).getChildAt(0).performClick();
		View picker = editor.findViewById(R.id.picker3);
		// An x at 2.5/8 of the picker's width lands on the swatch for #F44336.
		tap(picker, picker.getWidth() * 2.5f / 8, 5);
		assertEquals(Color.parseColor("#F44336"), textOf(two).getCurrentTextColor());
		assertNotSame(oneFont, textOf(two).getTypeface());
		assertEquals(oneColor, textOf(one).getCurrentTextColor());
		assertSame(oneFont, textOf(one).getTypeface());

		// A double tap, or the replace handle (top right), edits it through TextEdit.
		tap(textOf(two), 5, 5);
		// This request is taken off the queue here, so the handle's request below is the one
		// typeText reads.
		assertEquals(TextEdit.class.getName(),
				shadowOf(editor).getNextStartedActivityForResult().intent.getComponent().getClassName());
		typeText(editor, two.getChildAt(2), "Changed", true);
		assertEquals("Changed", two.getTextString());

		// A drag on "One", not selected, moves it alone, to where the finger went.
		int oneLeft = one.getLeft(), oneTop = one.getTop(), twoLeft = two.getLeft(), twoTop = two.getTop();
		// The press moves by 61 and 21, and the assertions expect the layer to move by exactly
		// that.
		TestSupport.drag(textOf(one), 5, 5, 66, 26);
		// Waits for the layout pass after the move and for the font list to be full again.
		TestSupport.waitFor(() -> !editor.flTextManager.isLayoutRequested()
				&& editor.fontLayout.getChildCount() == editor.fontlist.size());
		assertEquals(oneLeft + 61, one.getLeft());
		assertEquals(oneTop + 21, one.getTop());
		assertEquals(twoLeft, two.getLeft());
		assertEquals(twoTop, two.getTop());

		// A double tap on it opens TextEdit with its own text.
		tap(textOf(one), 5, 5);
		tap(textOf(one), 5, 5);
		Intent edit = shadowOf(editor).getNextStartedActivityForResult().intent;
		// TextEdit is built from the requested intent, and its field shows the text it was given.
		assertEquals("One", Robolectric.buildActivity(TextEdit.class, edit).setup().get().edit_text.getText().toString());

		// The close handle, top left, deletes it.
		one.getChildAt(1).performClick();
		assertEquals(1, editor.flTextManager.getChildCount());
		assertSame(two, editor.flTextManager.getChildAt(0));
	}

	@Test
	public void anImportedImageComesBackCroppedAsAMovableSticker() throws Exception {
		Editor editor = EditorTest.editor();
		// Import sets Utils.fromGallery and starts a pick intent.
		editor.imports.performClick();
		assertTrue(Utils.fromGallery);
		Intent pick = shadowOf(editor).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		File photo = TestSupport.writeImage(new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.jpg"),
				TestSupport.solid(60, 40, Color.BLUE));
		// Answering the pick with the photo's URI makes Editor start the cropper for a result.
		shadowOf(editor).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));

		Intent crop = shadowOf(editor).getNextStartedActivityForResult().intent;
		assertEquals(MainCroper.class.getName(), crop.getComponent().getClassName());
		MainCroper croper = Robolectric.buildActivity(MainCroper.class, crop).setup().get();
		// An import starts with the Free frame, so Done keeps the whole photo.
		croper.findViewById(R.id.buttonDone).performClick();
		TestSupport.waitFor(croper::isFinishing);
		shadowOf(editor).receiveResult(crop, shadowOf(croper).getResultCode(), shadowOf(croper).getResultIntent());

		ImageStickViews imported = (ImageStickViews) last(editor.fl_cover);
		TestSupport.waitFor(() -> imported.getWidth() > 0);
		int cx = editor.fl_cover.getWidth() / 2, cy = editor.fl_cover.getHeight() / 2;
		// JPEG can shift colours slightly, so blue is checked to within 8.
		assertEquals(255, Color.blue(EditorTest.coverPixel(editor)), 8);
		TestSupport.drag(imported, cx, cy, cx + 60, cy);
		assertNotEquals(Color.BLUE, editor.getFrameBitmap().getPixel(cx - 30, cy));
		// The imported image is Utils.imageHolder as the cropper leaves it, so its placed corner
		// is found the same way as a sticker's.
		float[] corner = stickerCorner(editor, Utils.imageHolder);
		assertTrue(touch(imported, MotionEvent.ACTION_DOWN, corner[0] + 60, corner[1]));
		assertFalse(editor.fl_cover.indexOfChild(imported) >= 0);
	}

	@Test
	public void aPickedPhotoComesBackUprightAndWithinTheSize() throws Exception {
		// Left half red and right half blue, 400 x 200.
		Bitmap wide = Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888);
		wide.eraseColor(Color.BLUE);
		for (int x = 0; x < 200; x++) {
			for (int y = 0; y < 200; y++) {
				wide.setPixel(x, y, Color.RED);
			}
		}
		File photo = TestSupport.writeImage(new File(RuntimeEnvironment.getApplication().getCacheDir(), "turned.jpg"), wide);
		ExifInterface exif = new ExifInterface(photo.getPath());
		exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
		exif.saveAttributes();

		// Asked for 100, the 400 x 200 photo comes back at a quarter size, 100 x 50, and is then
		// turned a quarter by its EXIF tag to 50 x 100.
		Bitmap upright = BitmapCompression.getCorrectlyOrientedImage(RuntimeEnvironment.getApplication(),
				Uri.fromFile(photo), 100);
		assertEquals(50, upright.getWidth());
		assertEquals(100, upright.getHeight());
		// Turned a quarter clockwise, the red left half is now on top.
		assertEquals(255, Color.red(upright.getPixel(25, 10)), 30);
		assertEquals(255, Color.blue(upright.getPixel(25, 90)), 30);
	}
}
