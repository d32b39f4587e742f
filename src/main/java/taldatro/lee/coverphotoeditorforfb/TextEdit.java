/*
 * Edits a text string shared with the calling screen through static fields in Utils rather than
 * through intents. onCreate fills the field from Utils.textFrom and puts the cursor at its end.
 * Done stores the text in Utils.add_text and returns RESULT_OK; cancel returns RESULT_CANCELED and
 * leaves Utils.add_text as it was. Both buttons show the interstitial if it has loaded.
 */
package taldatro.lee.coverphotoeditorforfb;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;

import com.example.utils.Utils;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class TextEdit extends Activity implements View.OnClickListener {

	EditText edit_text;
	ImageView text_done, text_cancel;
	String text;
	InterstitialAd entryInterstitialAd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_text_edit);
		// Add Google Admob Entry 
		// Interstitial ad View
		entryInterstitialAd = new InterstitialAd(this);
		entryInterstitialAd
				.setAdUnitId(getString(R.string.interstitial));
		// Create ad request.
		AdRequest adRequest = new AdRequest.Builder().build();
		// Begin loading your interstitial.
		entryInterstitialAd.loadAd(adRequest);
		findViewByID();
		// Utils.textFrom must not be null here, or the call to matches throws.
		String st = Utils.textFrom;
		// Matching the empty pattern is true only for an empty string, so any text, even a space,
		// is filled in.
		if (!st.matches("")) {
			edit_text.setText(st);

			int position = edit_text.getText().length();
			Editable editObj = edit_text.getText();
			// Places the cursor after the last character: for "Hello" the position is 5.
			Selection.setSelection(editObj, position);
		}

	}

	public void findViewByID() {
		edit_text = (EditText) findViewById(R.id.edit_text);

		text_done = (ImageView) findViewById(R.id.text_done);
		text_done.setOnClickListener(this);
		text_cancel = (ImageView) findViewById(R.id.text_cancel);
		text_cancel.setOnClickListener(this);
	}

	public void next() {
		// The result intent carries no data; the caller reads the text from Utils.add_text.
		Intent it = new Intent();
		// Set before setResult and finish so the value is in place when the caller gets RESULT_OK.
		Utils.add_text = edit_text.getText().toString();
		setResult(RESULT_OK, it);
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.text_done:
			next();
			if (entryInterstitialAd.isLoaded()) {
				entryInterstitialAd.show();
			}
			break;
		case R.id.text_cancel:
			Intent it = new Intent();
			setResult(RESULT_CANCELED, it);
			finish();
			if (entryInterstitialAd.isLoaded()) {
				entryInterstitialAd.show();
			}
			break;
		}
	}
}
