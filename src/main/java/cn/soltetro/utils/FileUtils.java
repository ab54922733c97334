/*
 * Builds folder paths and saves bitmaps as PNG files. getAppBasePath relies on CommUtils.InitSD
 * having already set SolteTroApplication.gFilePath, and the download folder is built on top of it.
 */
package cn.soltetro.utils;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;

import fm.toyoyo.speaker.lib.SolteTroApplication;

public class FileUtils {

	/**
	 * The app's data folder, ending in "/".
	 */
	public static String getAppBasePath() {
		String path = SolteTroApplication.gFilePath;
		// Created again on every call, so the folder comes back if it was deleted after InitSD.
		new File(path).mkdirs();
		return path;
	}

	/**
	 * Folder of downloaded programs.
	 */
	public static String getProgramDownloadPath() {
		String path = getAppBasePath() + "download" + File.separator;
		new File(path).mkdirs();
		return path;
	}

	/**
	 * Saves the bitmap as a PNG file.
	 */
	public static boolean saveHeaderBitmap(Bitmap bitmap, String path) {
		File file = new File(path);
		File parent = file.getParentFile();
		// FileOutputStream cannot create missing folders, so the parent is made first.
		if (parent != null && !parent.exists()) {
			parent.mkdirs();
		}
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
			fos.flush();
			return true;
		} catch (Exception e) {
			LogUtils.PST(e);
			return false;
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (Exception e) {
				}
			}
		}
	}
}
