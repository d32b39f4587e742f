/*
 * Robolectric tests drive the app's screens and check the screen each one opens next, the bitmap
 * left in Utils.bit, and what happens to saved images. The flows covered are the background
 * gallery, the device image picker, the main categories, My Creation and Share, plus the album
 * adapter's delete. setUp resets the shared static Utils fields and registers
 * TestSupport.MediaProvider as the media store. The next helper reads the activity each screen
 * started. Images are written to disk with TestSupport and read back by the app.
 */
package taldatro.lee.coverphotoeditorforfb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static taldatro.lee.coverphotoeditorforfb.TestSupport.solid;
import static taldatro.lee.coverphotoeditorforfb.TestSupport.writeImage;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;

import com.example.adapter.MyCreationAlbumAdapter;
import com.example.utils.Utils;
import com.ixrorix.MainCroper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** Backgrounds, device images, categories, My Creation, Share and the album's delete. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScreensTest {

	/**
	 * The app-named folder on external storage where My Creation lists images and Share deletes
	 * them; it is built in setUp.
	 */
	File saved;

	@Before
	public void setUp() {
		// Utils fields are static and outlive each test, so they are reset; otherwise a bitmap or
		// flag left by an earlier test could pass these assertions.
		Utils.bit = null;
		Utils.check = false;
		Utils.fromGallery = true;
		// The rows are cleared before the provider is registered under MediaStore.AUTHORITY, so
		// the app's media queries only see rows this test adds.
		TestSupport.MediaProvider.rows.clear();
		Robolectric.setupContentProvider(TestSupport.MediaProvider.class, MediaStore.AUTHORITY);
		saved = new File(Environment.getExternalStorageDirectory(),
				RuntimeEnvironment.getApplication().getString(R.string.app_name));
	}

	@After
	public void tearDown() {
		TestSupport.destroyImageLoader();
	}

	/**
	 * Robolectric removes each started intent from its queue as it is read, so every call returns
	 * the next unread start or null; the tests rely on this to check that nothing new was started.
	 */
	static String next(Activity activity) {
		Intent intent = shadowOf(activity).getNextStartedActivity();
		return intent == null ? null : intent.getComponent().getClassName();
	}

	@Test
	public void galleryTilesOpenDeviceImagesTheCropperOrMore() throws Exception {
		File files = new File(RuntimeEnvironment.getApplication().getFilesDir(), "background");
		for (int i = 0; i < 34; i++) {
			writeImage(new File(files, "f" + i + ".png"), solid(60, 30, 0xFF00FF00));
		}
		Gallery gallery = Robolectric.buildActivity(Gallery.class).setup().get();
		assertEquals("Backgrounds", gallery.gallery_title.getText().toString());
		// Five asset tiles, then the 34 files.
		assertEquals(39, gallery.stickerGrid.getAdapter().getCount());

		// The test expects tile 1 to be a 600-pixel-wide image that goes to the cropper with check
		// set and fromGallery cleared.
		gallery.stickerGrid.performItemClick(null, 1, 1);
		assertEquals(600, Utils.bit.getWidth());
		assertTrue(Utils.check);
		assertFalse(Utils.fromGallery);
		assertEquals(MainCroper.class.getName(), next(gallery));

		// Tile 36 is expected to be one of the 60-pixel files written above, and tile 37 a "More"
		// tile that only shows a toast.
		gallery.stickerGrid.performItemClick(null, 36, 36);
		assertEquals(60, Utils.bit.getWidth());
		assertEquals(MainCroper.class.getName(), next(gallery));

		gallery.stickerGrid.performItemClick(null, 37, 37);
		assertEquals("More", ShadowToast.getTextOfLatestToast());
		assertNull(next(gallery));

		// Tile 0 asks for a result from the device picker; an OK result makes Gallery start the
		// cropper and finish.
		gallery.stickerGrid.performItemClick(null, 0, 0);
		Intent pick = shadowOf(gallery).getNextStartedActivityForResult().intent;
		assertEquals(AllImageGallery.class.getName(), pick.getComponent().getClassName());
		shadowOf(gallery).receiveResult(pick, Activity.RESULT_OK, new Intent());
		assertEquals(MainCroper.class.getName(), next(gallery));
		assertTrue(gallery.isFinishing());
	}

	@Test
	public void deviceImagesReturnTheTappedImage() throws Exception {
		File dir = new File(Environment.getExternalStorageDirectory(), "DCIM");
		TestSupport.MediaProvider.rows.add(writeImage(new File(dir, "a.jpg"), solid(40, 20, 0xFFFF0000)).getPath());
		TestSupport.MediaProvider.rows.add(writeImage(new File(dir, "b.jpg"), solid(80, 40, 0xFF0000FF)).getPath());
		AllImageGallery images = Robolectric.buildActivity(AllImageGallery.class).setup().get();
		assertEquals(2, images.gallery.getAdapter().getCount());

		// The cursor returned by MediaProvider.query must already be closed once the picker has
		// loaded its grid.
		assertTrue(TestSupport.MediaProvider.last.isClosed());

		// Position 1 maps to b.jpg, the second row, so the expected bitmap width is 80, not 40.
		images.gallery.performItemClick(null, 1, 1);
		assertEquals(80, Utils.bit.getWidth());
		assertEquals(Activity.RESULT_OK, shadowOf(images).getResultCode());
		assertTrue(images.isFinishing());
	}

	@Test
	public void categoriesOpenGalleryOrDeviceImagesThenTheCropper() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals(5, main.gallery.getAdapter().getCount());

		main.gallery.performItemClick(null, 2, 2);
		assertEquals(Gallery.class.getName(), next(main));

		main.gallery.performItemClick(null, 0, 0);
		Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(AllImageGallery.class.getName(), pick.getComponent().getClassName());
		shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent());
		assertTrue(Utils.check);
		assertEquals(MainCroper.class.getName(), next(main));
		assertTrue(main.isFinishing());
	}

	@Test
	public void myCreationListsSavedJpgsReversedAndOpensShare() throws Exception {
		// A file where the folder should be cannot be listed: the grid is empty.
		saved.getParentFile().mkdirs();
		saved.createNewFile();
		// The static adapter is cleared so that waitFor only succeeds once this launch has set a
		// new one; the adapter is set after setup returns, so the test polls.
		MyCreation.imageadapter = null;
		Robolectric.buildActivity(MyCreation.class).setup();
		TestSupport.waitFor(() -> MyCreation.imageadapter != null);
		assertEquals(0, MyCreation.imageadapter.getCount());
		saved.delete();

		// Only names ending in lowercase "jpg" count: c.png and d.JPG are left out, which leaves
		// two expected entries.
		for (String name : new String[] { "Cover_1.jpg", "Cover_2.jpg", "c.png", "d.JPG" }) {
			writeImage(new File(saved, name), solid(30, 10, 0xFF123456));
		}
		List<String> expected = new ArrayList<String>();
		// The expected list is built from the folder's own listing order and then reversed, since
		// the grid is expected to show it in reverse.
		for (String name : saved.list()) {
			if (name.endsWith("jpg")) {
				expected.add(new File(saved, name).getPath());
			}
		}
		Collections.reverse(expected);

		MyCreation.imageadapter = null;
		MyCreation creation = Robolectric.buildActivity(MyCreation.class).setup().get();
		TestSupport.waitFor(() -> MyCreation.imageadapter != null);
		assertEquals(expected, Arrays.asList(MyCreation.imageadapter.getItem(0), MyCreation.imageadapter.getItem(1)));
		assertEquals(2, MyCreation.imageadapter.getCount());

		// A cell is built directly from the adapter so its thumbnail can be clicked; this should
		// open Share on item 0 with check set true.
		View cell = MyCreation.imageadapter.getView(0, null, creation.creation_grid);
		cell.findViewById(R.id.ivImageThumb).performClick();
		Intent share = shadowOf(creation).getNextStartedActivity();
		assertEquals(Share.class.getName(), share.getComponent().getClassName());
		assertEquals(expected.get(0), share.getStringExtra("ImagePath"));
		assertTrue(share.getBooleanExtra("check", false));
		assertTrue(creation.isFinishing());
	}

	/**
	 * Launches Share with the image path and the flag that decides whether the delete button is
	 * shown.
	 */
	Share share(File image, boolean check) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), Share.class)
				.putExtra("ImagePath", image.getPath()).putExtra("check", check);
		return Robolectric.buildActivity(Share.class, intent).setup().get();
	}

	@Test
	public void shareSendsTheImageAndDeleteAsksFirst() throws Exception {
		File image = writeImage(new File(saved, "Cover_3.jpg"), solid(30, 10, 0xFF123456));
		Share share = share(image, true);
		assertEquals(View.VISIBLE, share.cover_delete.getVisibility());

		share.cover_share.performClick();
		// Sharing starts a chooser, and the real ACTION_SEND intent sits inside it as
		// EXTRA_INTENT.
		Intent chooser = shadowOf(share).getNextStartedActivity();
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("image/jpg", send.getType());
		assertEquals(Uri.fromFile(image), send.getParcelableExtra(Intent.EXTRA_STREAM));

		share.cover_delete.performClick();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// Dialog button clicks are delivered through a handler message, so the main looper is
		// idled before the outcome is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(image.exists());
		assertNull(next(share));

		// Confirming deletes the file and returns to My Creation.
		share.cover_delete.performClick();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(image.exists());
		assertEquals(MyCreation.class.getName(), next(share));
		assertTrue(share.isFinishing());
	}

	@Test
	public void shareHidesDeleteUnlessAskedAndBackOpensMyCreation() throws Exception {
		Share share = share(writeImage(new File(saved, "Cover_4.jpg"), solid(30, 10, 0xFF123456)), false);
		assertEquals(View.GONE, share.cover_delete.getVisibility());
		share.cover_back.performClick();
		assertEquals(MyCreation.class.getName(), next(share));
		assertTrue(share.isFinishing());

		// A path that names no image opens the screen with nothing shown.
		Share missing = share(new File(saved, "Cover_7.jpg"), false);
		assertNull(missing.bmp);
	}

	@Test
	public void albumDeleteRemovesFileRowAndEntryButNotForAMissingFile() throws Exception {
		File first = writeImage(new File(saved, "Cover_5.jpg"), solid(30, 10, 0xFF123456));
		File second = writeImage(new File(saved, "Cover_6.jpg"), solid(30, 10, 0xFF123456));
		// The row holds the canonical path because the test expects deleteTmpFile to remove a
		// media row that matches that exact string.
		TestSupport.MediaProvider.rows.add(first.getCanonicalPath());
		MyCreationAlbumAdapter album = new MyCreationAlbumAdapter(RuntimeEnvironment.getApplication(),
				new ArrayList<String>(Arrays.asList(first.getPath(), second.getPath())));

		album.deleteTmpFile(0);
		assertFalse(first.exists());
		assertTrue(TestSupport.MediaProvider.rows.isEmpty());
		assertEquals(1, album.getCount());
		assertEquals(second.getPath(), album.getItem(0));

		second.delete();
		// Once the file is already gone, deleting its entry leaves the list at one item.
		album.deleteTmpFile(0);
		assertEquals(1, album.getCount());
	}
}
