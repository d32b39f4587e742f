/*
 * Receives the colour, as an ARGB int, that a LineColorPicker tap selects.
 */
package com.colorPicker;

public interface OnColorChangedListener {
	void onColorChanged(int color);
}
