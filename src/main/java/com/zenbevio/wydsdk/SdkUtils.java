/*
 * Reads a named asset file as text and returns it as one string, or null when it cannot be opened
 * or read; GameActivity uses it to load SDK.conf.
 */
package com.zenbevio.wydsdk;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class SdkUtils {

	private static final String tag = "SdkUtils";

	public static String getResFileContent(String filename, Context cont) {
		AssetManager assetManager = cont.getAssets();
		try {
			InputStream is = assetManager.open(filename);
			if (is == null) {
				Log.d(tag, "is == null");
				return null;
			}
			StringBuilder sb = new StringBuilder();
			BufferedReader reader = new BufferedReader(new InputStreamReader(is));
			while (reader.ready()) {
				String line = reader.readLine();
				// readLine drops line endings, so lines are joined with "\n" and the result has no
				// trailing newline.
				sb.append(sb.length() == 0 ? line : "\n" + line);
			}
			String fileCont = sb.toString();
			reader.close();
			return fileCont;
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Reached only after an IOException, for example when the asset does not exist.
		return null;
	}

}
