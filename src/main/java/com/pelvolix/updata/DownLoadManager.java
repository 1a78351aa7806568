/*
 * Performs the same streaming download as DownLoadFile, but always to /sdcard/mobo/mobo.apk and
 * with progress shown in a ProgressDialog; it returns null when external storage is not mounted.
 */
package com.pelvolix.updata;

import android.app.ProgressDialog;
import android.os.Environment;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/* 
 *  类说明: 从服务器获取数据类
 * 
 */
public class DownLoadManager {
	private static final String savePath = "/sdcard/mobo/";
	/**
	 * Fixed target, so each download replaces the previous one.
	 */
	private static final String saveFileName = savePath + "mobo.apk";

	/**
	 * @param path
	 *            : 文件路径
	 * @param pd
	 *            ：进度条
	 * @return
	 * @throws Exception
	 */
	public static File getFileFromServer(String path, ProgressDialog pd)
			throws Exception {
		// 如果相等的话表示当前的sdcard挂载在手机上并且是可用的
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			URL url = new URL(path);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(5 * 1000);
			// 获取到文件的大小
			pd.setMax(conn.getContentLength());
			InputStream is = conn.getInputStream();
			File file1 = new File(savePath);
			// 判断文件目录是否存在
			if (!file1.exists()) {
				file1.mkdirs();
				file1.createNewFile();
			}

			File file = new File(saveFileName);
			if (file.exists()) {
				file.delete();
			}
			BufferedInputStream bis = new BufferedInputStream(is);
			try {
				// Opened inside the outer try, so bis and is are still closed if creating the
				// output file fails.
				FileOutputStream fos = new FileOutputStream(file);
				try {
					byte[] buffer = new byte[1024];
					int len = 0;
					int total = 0;
					while ((len = bis.read(buffer)) != -1) {
						fos.write(buffer, 0, len);
						// Progress counts raw bytes, in the same unit as the maximum set from
						// Content-Length.
						total += len;
						// 获取当前下载量
						pd.setProgress(total);
					}
				} finally {
					fos.close();
				}
			} finally {
				bis.close();
				is.close();
			}
			return file;
		} else {
			return null;
		}
	}

}
