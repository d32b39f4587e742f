/*
 * Shows the JPEG files saved in the app's folder on external storage as a grid. onCreate sets up a
 * full-screen window, starts loading an interstitial and a banner ad, wires the views, then runs
 * loadImages. That task lists the folder on a background thread, and on the main thread builds a
 * MyCreationAlbumAdapter over the reversed list. The activity and adapter are kept in static
 * fields so the adapter can finish this screen when an image is opened.
 */
package taldatro.lee.coverphotoeditorforfb;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.MemoryCategory;
import com.example.adapter.MyCreationAlbumAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

public class MyCreation extends Activity {
    ArrayList<String> imgList;
    GridView creation_grid;
    /**
     * Replaced on each load with a new adapter over the latest list.
     */
    public static MyCreationAlbumAdapter imageadapter;
    public static MyCreation creation;
    ImageView creation_back;
    InterstitialAd entryInterstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // The no-title feature must be requested before setContentView, which is why it comes
        // first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_my_creation);
        // Add Google Admob Entry 
        // Interstitial ad View
        entryInterstitialAd = new InterstitialAd(this);
        entryInterstitialAd
                .setAdUnitId(getString(R.string.interstitial));
        // Create ad request.
        AdRequest adRequest = new AdRequest.Builder().build();
        // Begin loading your interstitial.
        entryInterstitialAd.loadAd(adRequest);
        ///////Banner Ad//////
        AdView banAdView = (AdView) findViewById(R.id.adView);
        // Create an ad request.
        AdRequest adRequest1 = new AdRequest.Builder().build();
        // Start loading the ad in the background.
        banAdView.loadAd(adRequest1);
        // Must run before the task starts, because onPostExecute sets the adapter on
        // creation_grid.
        findViewByID();

        Glide.get(this).setMemoryCategory(MemoryCategory.HIGH);
        new loadImages().execute();
        // Read by MyCreationAlbumAdapter when an image is tapped.
        creation = this;

    }

    public void findViewByID() {
        creation_grid = (GridView) findViewById(R.id.creation_grid);
        creation_back = (ImageView) findViewById(R.id.creation_back);
        creation_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    class loadImages extends AsyncTask<Void, Void, Boolean> {
        ProgressDialog pd = null;

        @Override
        protected void onPreExecute() {
            // No dialog is shown if the activity is already finishing, which is why onPostExecute
            // checks pd for null.
            if (!isFinishing()) {
                pd = new ProgressDialog(MyCreation.this);
                pd.setMessage("Loading...");
                pd.setCancelable(false);
                pd.setCanceledOnTouchOutside(true);
                pd.show();
            }
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // The folder is named after the app_name string, directly under the external storage
            // root.
            String path = Environment.getExternalStorageDirectory().getPath() + "/"
                    + getResources().getString(R.string.app_name);
            // Rebuilt on each run; if the folder does not exist or cannot be listed, the list stays
            // empty and the grid shows nothing.
            imgList = new ArrayList<String>();
            File directory = new File(path);
            if (directory.exists()) {
                String[] fileList = directory.list();
                if (fileList == null) {
                    return true;
                }
                for (String file : fileList) {
                    File imageFile = new File(directory.getPath() + "/" + file);

                    // The check is case-sensitive and only on the name's end, so names ending in
                    // "JPG" or ".jpeg" are left out.
                    if (imageFile.getName().endsWith("jpg")) {
                        imgList.add(imageFile.getPath());
                    }
                }
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (pd != null && pd.isShowing()) {
                pd.dismiss();
            }
            // Reverses the order in which the directory listing returned the names.
            Collections.reverse(imgList);
            imageadapter = new MyCreationAlbumAdapter(MyCreation.this,
                    imgList);
            creation_grid.setAdapter(imageadapter);
        }
    }

    @Override
    public void onBackPressed() {
        // The screen is finished first; the interstitial, if already loaded, is then shown over
        // whatever screen follows.
        finish();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        if (entryInterstitialAd.isLoaded()) {
            entryInterstitialAd.show();
        }
    }

}
