package com.welvalia.SeDiffAsian1;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * File helpers for the level packs: copying an archive and removing a downloaded one.
 */
public class FileUtils {
	/**
	 * Copies srcPath to dstPath, replacing it. Returns false, after printing the error, when the
	 * copy fails.
	 */
	public static boolean copyFile(String srcPath, String dstPath) {
		try {
			FileInputStream in = new FileInputStream(srcPath);
			FileOutputStream out = new FileOutputStream(dstPath);
			byte[] buffer = new byte[1024];
			int len = 0;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			in.close();
			out.close();
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	public static boolean delFile(String path) {
		return new File(path).delete();
	}
}
