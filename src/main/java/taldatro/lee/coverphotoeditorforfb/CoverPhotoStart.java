/*
 * Entry screen with two image buttons: one starts Gallery and the other MyCreation, each with a
 * slide transition and then the interstitial ad if it has finished loading. The ad is requested
 * once in onCreate, and the same instance serves both buttons.
 */
package taldatro.lee.coverphotoeditorforfb;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class CoverPhotoStart extends Activity implements View.OnClickListener {

	ImageView start, mycreation;
	InterstitialAd entryInterstitialAd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_cover_photo_start);

		// Loading starts at creation so the ad has time to arrive before the first tap; the
		// isLoaded checks below skip showing it otherwise.
		entryInterstitialAd = new InterstitialAd(this);
		entryInterstitialAd.setAdUnitId(getString(R.string.interstitial));
		AdRequest ad1 = new AdRequest.Builder().build();
		entryInterstitialAd.loadAd(ad1);
		findViewByID();
	}

	/**
	 * Must run after setContentView, because both views come from the inflated layout; this
	 * activity is the click listener for both.
	 */
	public void findViewByID() {

		start = (ImageView) findViewById(R.id.start);
		mycreation = (ImageView) findViewById(R.id.mycreation);

		start.setOnClickListener(this);
		mycreation.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Ids other than the two buttons fall to default and do nothing.
		switch (v.getId()) {
		case R.id.start:

			Intent start = new Intent(CoverPhotoStart.this, Gallery.class);
			startActivity(start);
			overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
			if (entryInterstitialAd.isLoaded()) {
				entryInterstitialAd.show();
			}
			break;

		case R.id.mycreation:

			Intent creation = new Intent(CoverPhotoStart.this, MyCreation.class);
			startActivity(creation);
			overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
			if (entryInterstitialAd.isLoaded()) {
				entryInterstitialAd.show();
			}
			break;

		default:
			break;
		}
	}
}
