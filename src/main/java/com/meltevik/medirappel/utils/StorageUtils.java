package com.meltevik.medirappel.utils;

import android.content.Context;

import java.io.File;

public class StorageUtils {

	/**
	 * @return le cache externe de l'application s'il est accessible, sinon son cache interne
	 */
	public static File getCacheDirectory(Context context) {
		File cache = context.getExternalCacheDir();
		return cache != null ? cache : context.getCacheDir();
	}
}
