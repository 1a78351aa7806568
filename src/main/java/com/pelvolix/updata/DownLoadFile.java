/*
 * Streams a URL into a named file under /sdcard/mobo/ while reporting bytes received to a
 * ProgressBar, and returns that file, or null when external storage is not mounted.
 */
package com.pelvolix.updata;

import android.os.Environment;
import android.widget.ProgressBar;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/* 
 *  类说明: 下载文件类
 * 
 */
public class DownLoadFile {
	private static final String savePath = "/sdcard/mobo/";
	/**
	 * Static, so each call overwrites it with the full path of the latest download for all
	 * callers.
	 */
	private static String saveFileName;

	/**
	 * @param urlStr
	 *            : 文件路径
	 * @param fileName
	 *            ：保存文件名
	 * @param mProgress
	 *            ：进度条
	 * @return
	 * @throws Exception
	 */
	public static File getFileFromServer(String urlStr, String fileName,
			ProgressBar mProgress) throws Exception {
		// 如果相等的话表示当前的sdcard挂载在手机上并且是可用的
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			URL url = new URL(urlStr);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(5 * 1000);
			// 获取到文件的大小
			mProgress.setMax(conn.getContentLength());
			InputStream is = conn.getInputStream();
			// 目标文件
			File file1 = new File(savePath);
			// 判断文件目录是否存在
			if (!file1.exists()) {
				file1.mkdirs();
				file1.createNewFile();
			}
			saveFileName = savePath + fileName;
			File updateFile = new File(saveFileName);
			// Any earlier file of the same name is removed so that writing starts from an empty
			// file.
			if (updateFile.exists()) {
				updateFile.delete();
			}
			FileOutputStream fos = new FileOutputStream(updateFile);
			BufferedInputStream bis = new BufferedInputStream(is);
			try {
				byte[] buffer = new byte[1024];
				int len = 0;
				int total = 0;
				while ((len = bis.read(buffer)) != -1) {
					fos.write(buffer, 0, len);
					// Running byte total; e.g. a 2500-byte body read in full buffers reports 1024,
					// 2048, then 2500.
					total += len;
					// 获取当前下载量
					mProgress.setProgress(total);
				}
			} finally {
				// The inner finally closes both input streams even if closing the output throws.
				try {
					fos.close();
				} finally {
					bis.close();
					is.close();
				}
			}
			return updateFile;
		} else {
			return null;
		}
	}
}
