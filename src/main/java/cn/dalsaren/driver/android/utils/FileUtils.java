/*
 * Caches bitmaps as JPEG files in a fixed directory on external storage, named by the last path
 * segment of their URL, and reads them back. Saving and reading do nothing or return null when
 * external storage is not mounted.
 */
package cn.dalsaren.driver.android.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;

public class FileUtils {

	/* 保存图片的目录 */
	public static final File CACHE_DIR = new File(Environment.getExternalStorageDirectory(), "yi18");

	/**
	 * 判断SD卡是否挂载
	 */
	public static boolean isMounted() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * 保存图片
	 * @param url 图片的路径
	 * @param bitmap 要缓存的图片
	 */
	public static void saveImg(String url, Bitmap bitmap)  {
		
		if (isMounted()) {
			// 如果目录不存在就创建
			if (!CACHE_DIR.exists()) {
				// mkdir creates only this one directory, so it depends on the external storage
				// root already existing.
				CACHE_DIR.mkdir();
			}
			File imgFile = new File(CACHE_DIR, getFileName(url));
			try {
				FileOutputStream fos = new FileOutputStream(imgFile);
				// Written as JPEG at quality 100, whatever format the source image had.
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
				fos.close();
				Log.e("info", "将Bitmap写入到指定的文件中");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	
	/**
	 * 读取图片
	 * @param url 图片的路径
	 * @return bitmap 图片
	 */
	public static Bitmap getImg(String url) {
		Bitmap bitmap = null;
		if (isMounted()) {
			// Returns null when storage is not mounted, the file is absent, or decoding fails.
			File imgFile = new File(CACHE_DIR, getFileName(url));
			if (imgFile.exists()) {
				Log.e("info", "将File转成Bitmap");
				bitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
			}
		}
		return bitmap;
	}

	/**
	 * 清空缓存
	 */
	public void clearCache() {
		File[] files = CACHE_DIR.listFiles();
		// 目录不存在时没有可清除的文件
		if (files == null) {
			return;
		}
		for (File file : files) {
			file.delete();
		}
	}

	/**
	 * 从Url地址中截取文件名
	 * @param url
	 */
	public static String getFileName(String url) {
		Log.e("info"," 从Url地址中截取文件名");
		// Takes everything after the last slash, e.g. a/b/c.jpg gives c.jpg, so different URLs
		// ending in the same name share one cache file; a URL with no slash is used whole.
		return url.substring(url.lastIndexOf("/") + 1);
	}
}
