package com.example.utils;

/**
 * One grid entry of Gallery: the image's loader path and whether it is ready to use.
 */
public class FrameModel {
	public String FramePath;
	public boolean IsAvailable;

	public FrameModel(String framePath, boolean isAvailable) {
		FramePath = framePath;
		IsAvailable = isAvailable;
	}
}
