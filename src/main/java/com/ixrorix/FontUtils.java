/*
 * Sets the first entry listed under the font asset folder as the typeface of every TextView in a
 * group's tree. It gives up quietly when the folder cannot be read or is empty.
 */
package com.ixrorix;

import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.IOException;

/**
 * Gives every TextView under a group the first font of assets/font.
 */
public class FontUtils {

  public static void setFont(ViewGroup group) {
    String[] fonts;
    try {
      fonts = group.getContext().getAssets().list("font");
    } catch (IOException e) {
      return;
    }
    if (fonts == null || fonts.length == 0) {
      return;
    }
    setFont(group, Typeface.createFromAsset(group.getContext().getAssets(), "font/" + fonts[0]));
  }

  private static void setFont(ViewGroup group, Typeface font) {
    for (int i = 0; i < group.getChildCount(); i++) {
      View child = group.getChildAt(i);
      // Buttons and EditTexts are TextViews, so they get the font too; a TextView is not searched
      // for children.
      if (child instanceof TextView) {
        ((TextView) child).setTypeface(font);
      } else if (child instanceof ViewGroup) {
        setFont((ViewGroup) child, font);
      }
    }
  }
}
