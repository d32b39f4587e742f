package com.ixrorix;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Window;
import android.view.WindowManager;

import taldatro.lee.coverphotoeditorforfb.Editor;

import com.example.utils.Utils;

/**
 * Hosts the crop screen. The image to crop comes in Utils.bit; the saved crop goes out in
 * Utils.imageHolder, to a new Editor when Utils.check is set, else back to the Editor that asked.
 */
public class MainCroper extends FragmentActivity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
        WindowManager.LayoutParams.FLAG_FULLSCREEN);
    if (savedInstanceState == null) {
      getSupportFragmentManager().beginTransaction()
          .add(android.R.id.content, MainFragment.getInstance()).commit();
    }
  }

  public void startResultActivity(Uri uri) {
    Utils.imageHolder = BitmapFactory.decodeFile(uri.getPath());
    if (Utils.check) {
      startActivity(new Intent(this, Editor.class));
    } else {
      setResult(RESULT_OK);
    }
    finish();
  }
}
