/*
 * Test helpers write solid-colour images to disk, poll the main looper until a condition holds,
 * send synthetic touch events and stand in for the media store. MediaProvider keeps image paths in
 * a static list that tests fill and clear. Its query turns that list into a cursor and keeps a
 * reference to it, and its delete removes a row by exact path.
 */
package taldatro.lee.coverphotoeditorforfb;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Images, waits, touches and a media store for the tests. */
class TestSupport {

	/**
	 * Creates the parent folders first. It writes PNG when the name ends in ".png" and JPEG at
	 * quality 100 otherwise, then returns the same file so that calls can be chained.
	 */
	static File writeImage(File file, Bitmap bitmap) throws Exception {
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(file.getName().endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 100, out);
		out.close();
		return file;
	}

	static Bitmap solid(int w, int h, int color) {
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		return bitmap;
	}

	/** Gallery's image loader is a singleton that outlives each test. */
	static void destroyImageLoader() {
		if (ImageLoader.getInstance().isInited()) {
			ImageLoader.getInstance().destroy();
		}
	}

	/** Runs the main looper until the condition holds, for at most ten seconds. */
	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// 500 rounds of a 20 ms sleep come to about ten seconds, plus the time spent idling the
		// looper.
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			// Sleeping gives work on other threads time to progress before the looper is idled
			// again.
			Thread.sleep(20);
		}
		fail("timed out");
	}

	/** Sends one touch event at (x, y) in the view's coordinates; returns whether it was taken. */
	static boolean touch(View view, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		// The down time and the event time are the same instant, and the meta state is 0.
		MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
		boolean taken = view.dispatchTouchEvent(event);
		event.recycle();
		return taken;
	}

	/**
	 * Sends down, a move to the midpoint, a move to the end and then up; for example, (0,0) to
	 * (100,40) moves through (50,20).
	 */
	static void drag(View view, float x, float y, float toX, float toY) {
		touch(view, MotionEvent.ACTION_DOWN, x, y);
		touch(view, MotionEvent.ACTION_MOVE, (x + toX) / 2, (y + toY) / 2);
		touch(view, MotionEvent.ACTION_MOVE, toX, toY);
		touch(view, MotionEvent.ACTION_UP, toX, toY);
	}

	/** The device's media store: rows of image paths, queried and deleted by path. */
	public static class MediaProvider extends ContentProvider {
		/**
		 * Static and shared by every test; ScreensTest.setUp clears it before each one.
		 */
		static final List<String> rows = new ArrayList<String>();
		/**
		 * The cursor most recently returned by query, kept so that tests can check whether the app
		 * closed it.
		 */
		static Cursor last;

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			// The uri, projection, selection and sort are ignored, and every row is returned. The
			// bucket name is the parent folder's name, so /…/DCIM/a.jpg gives "DCIM".
			MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.MediaColumns.DATA,
					MediaStore.Images.Media.BUCKET_DISPLAY_NAME });
			for (String row : rows) {
				cursor.addRow(new Object[] { row, new File(row).getParentFile().getName() });
			}
			last = cursor;
			return cursor;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			// Only args[0] is compared, by exact string, against the stored paths; the first match
			// is removed and 1 is returned, or 0 if nothing matched.
			return rows.remove(args[0]) ? 1 : 0;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}
}
