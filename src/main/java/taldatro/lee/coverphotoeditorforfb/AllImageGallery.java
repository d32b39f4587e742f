/*
 * Shows every image row the media store lists on external storage as a grid of file paths, and
 * returns the one the user taps. onCreate binds the views, runs the query synchronously on the UI
 * thread and hands the path list to AllImageAdapter. A tap decodes that path into a full bitmap,
 * publishes it through Utils.bit, sets the result and finishes.
 */
package taldatro.lee.coverphotoeditorforfb;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import com.example.adapter.AllImageAdapter;
import com.example.utils.Utils;

import java.util.ArrayList;

public class AllImageGallery extends Activity {

	GridView gallery;
	AllImageAdapter adapter;
	private ArrayList<String> images;
	ImageView gallery_back;
	Bitmap bitmap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// Title removal has to come before setContentView, because window features can't be
		// requested once content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_all_image_gallery);
		findViewByID();

		images = getAllShownImagesPath();
		adapter = new AllImageAdapter(this, images);
		gallery.setAdapter(adapter);

		gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, final View view,
									int position, long id) {
				// Grid position indexes images directly, because the adapter was built from this
				// same list.
				if (images != null && !images.isEmpty()) {
					bitmap = BitmapFactory.decodeFile(images.get(position));
				}
				// Callers read the picked image from Utils.bit. The result intent carries no
				// extras; a file that does not decode returns RESULT_CANCELED.
				Utils.bit = bitmap;
				Intent resultIntent = new Intent();
				setResult(bitmap != null ? RESULT_OK : RESULT_CANCELED, resultIntent);
				finish();

			}
		});

	}

	public void findViewByID() {

		gallery = (GridView) findViewById(R.id.galleryGridView);
		gallery_back = (ImageView) findViewById(R.id.all_gallery_back);
		gallery_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}

	/**
	 * The query passes no selection, arguments or sort order, so it returns every row in the
	 * provider's default order; only the DATA path of each row is copied into the list.
	 * getColumnIndexOrThrow throws IllegalArgumentException if a column is absent.
	 */
	private ArrayList<String> getAllShownImagesPath() {
		Uri uri;

		ArrayList<String> listOfAllImages = new ArrayList<String>();
		String absolutePathOfImage = null;
		uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

		String[] projection = { MediaStore.MediaColumns.DATA,
				MediaStore.Images.Media.BUCKET_DISPLAY_NAME };

		Cursor cursor = this.getContentResolver().query(uri, projection, null,
				null, null);

		int column_index_data = cursor
				.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA);
		int column_index_folder_name = cursor
				.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
		while (cursor.moveToNext()) {
			absolutePathOfImage = cursor.getString(column_index_data);

			listOfAllImages.add(absolutePathOfImage);
		}
		cursor.close();
		return listOfAllImages;

	}

	/**
	 * Finishing here sets no result, so a caller of startActivityForResult receives
	 * RESULT_CANCELED and does not open the editor; the back icon also routes here.
	 */
	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
	}
}
