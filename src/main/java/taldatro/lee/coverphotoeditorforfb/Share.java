/*
 * Shows one saved image, named by the "ImagePath" extra, with back, share and delete buttons. The
 * delete button is shown only when the "check" extra is true, as the grid adapter sends it.
 * onCreate starts loading an interstitial that each button shows if it has finished loading.
 * Deleting asks for confirmation, removes the file and reopens MyCreation so the grid scans the
 * folder again.
 */
package taldatro.lee.coverphotoeditorforfb;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;

public class Share extends Activity implements View.OnClickListener {

	ImageView cover_image, cover_back, cover_share, cover_delete;
	Bitmap bmp;
	String ImagePath;
	boolean check;
	InterstitialAd entryInterstitialAd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_share);
		// //Entry advertise
		// Interstitial ad View
		entryInterstitialAd = new InterstitialAd(this);
		entryInterstitialAd.setAdUnitId(getString(R.string.interstitial));
		// Create ad request.
		AdRequest adRequest = new AdRequest.Builder().build();
		// Begin loading your interstitial.
		entryInterstitialAd.loadAd(adRequest);
		ImagePath = getIntent().getStringExtra("ImagePath");
		// Defaults to false, which hides the delete button when the extra is absent.
		check = getIntent().getBooleanExtra("check", false);
		bmp = BitmapFactory.decodeFile(ImagePath);
		// The copy is a mutable ARGB_8888 bitmap; it is what the image view displays. A path that
		// names no readable image leaves bmp null and the view empty.
		if (bmp != null) {
			bmp = bmp.copy(Bitmap.Config.ARGB_8888, true);
		}
		findViewByID();
		// Views must be looked up first, since cover_image is null until findViewByID runs.
		cover_image.setImageBitmap(bmp);
	}

	public void findViewByID() {
		cover_image = (ImageView) findViewById(R.id.cover_image);
		cover_back = (ImageView) findViewById(R.id.cover_back);
		cover_share = (ImageView) findViewById(R.id.cover_share);
		cover_delete = (ImageView) findViewById(R.id.cover_delete);
		cover_back.setOnClickListener(this);
		cover_share.setOnClickListener(this);
		cover_delete.setOnClickListener(this);
		// Read here, so check has to be set before findViewByID is called.
		if (check) {
			cover_delete.setVisibility(View.VISIBLE);
		} else {
			cover_delete.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cover_back:
			// onBackPressed already shows the loaded interstitial, so the check that follows runs
			// after it.
			onBackPressed();
			if (entryInterstitialAd.isLoaded()) {
				entryInterstitialAd.show();
			}
			break;

		case R.id.cover_share:
			share();
			if (entryInterstitialAd.isLoaded()) {
				entryInterstitialAd.show();
			}
			break;
		case R.id.cover_delete:
			delete();
			if (entryInterstitialAd.isLoaded()) {
				entryInterstitialAd.show();
			}
			break;
		}

	}

	public void share() {
		String appnameString = getResources().getString(R.string.app_name);
		Intent sharingIntent = new Intent(Intent.ACTION_SEND);
		sharingIntent.putExtra(Intent.EXTRA_SUBJECT, appnameString);
		// Passes the image as a file URI on the EXTRA_STREAM extra, with the subject set to the
		// app name.
		Uri screenshotUri = Uri.fromFile(new File(ImagePath));
		sharingIntent.setType("image/jpg");
		sharingIntent.putExtra(Intent.EXTRA_STREAM, screenshotUri);
		startActivity(Intent.createChooser(sharingIntent, "Share Image"));
	}

	public void delete() {
		// Only the Yes button deletes; No closes the dialog and changes nothing.
		DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case DialogInterface.BUTTON_POSITIVE:

					deleteFile();
					break;
				case DialogInterface.BUTTON_NEGATIVE:

					break;
				}
			}
		};
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("Delete this Photo?")
				.setPositiveButton("Yes", dialogClickListener)
				.setNegativeButton("No", dialogClickListener).show();
	}

	public void deleteFile() {
		String path = ImagePath;

		File fdelete = new File(path);

		// A missing file or a failed delete is only logged; the activity still finishes at the end
		// without reopening the grid.
		if (fdelete.exists()) {

			if (fdelete.delete()) {
				Log.e("-->", "file Deleted :" + path);

				Toast.makeText(getApplicationContext(),
						"Delete Successfully..", Toast.LENGTH_LONG).show();
				finish();
				// CLEAR_TOP with NEW_TASK reopens MyCreation, whose onCreate lists the folder
				// again so the deleted image is gone from the grid.
				Intent newIntent = new Intent(this, MyCreation.class);
				newIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(newIntent);

			} else {
				Log.e("-->", "file not Deleted :" + path);
			}
		}

		finish();

	}

	@Override
	public void onBackPressed() {
		// Opens a new MyCreation instead of returning to a previous one, since tapping an image
		// finished the grid screen.
		Intent mycreation = new Intent(Share.this, MyCreation.class);
		startActivity(mycreation);
		finish();
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
		if (entryInterstitialAd.isLoaded()) {
			entryInterstitialAd.show();
		}
	}

}
