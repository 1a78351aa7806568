/*
 * Downloads the file at a URL into a fixed path on external storage, updating a ProgressDialog
 * with the running byte count, and returns that file, or returns null without any network access
 * when storage is not mounted.
 */
package com.pelvolix.download;

import android.app.ProgressDialog;
import android.os.Environment;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownLoadManager {
	private static final String saveFileName = "/sdcard/com.MOBO" +"/mobo.apk";
	private static final String savePath = "/sdcard/com.MOBO";
	
	public static File getFileFromServer( String path, ProgressDialog pd) throws Exception{
		if(Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)){
			URL url = new URL(path);
			HttpURLConnection conn =  (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(5 * 1000);
			// getContentLength returns -1 when the server sends no length, so the dialog maximum
			// can be -1.
			pd.setMax(conn.getContentLength());
			InputStream is = conn.getInputStream();
			File file = new File(savePath);
			if(!file.exists()){
				file.mkdirs();
			}
			File apkfile = new File(saveFileName);
			// An earlier download at the same path is removed so the new one replaces it.
			if(apkfile.exists()){
				apkfile.delete();
			}
			FileOutputStream fos = null;
			try {
				fos = new FileOutputStream(apkfile);
				BufferedInputStream bis = new BufferedInputStream(is);
				byte[] buffer = new byte[1024];
				int len;
				int total=0;
				while((len =bis.read(buffer))!=-1){
					fos.write(buffer, 0, len);
					total+= len;
					//获取当前下载量
					pd.setProgress(total);
				}
			} finally {
				// The nested finally blocks make sure the input stream is closed and the
				// connection dropped even if closing the output throws.
				try {
					if(fos != null){
						fos.close();
					}
				} finally {
					try {
						is.close();
					} finally {
						conn.disconnect();
					}
				}
			}
			return apkfile;
		}
		else{
			return null;
		}
	}	
}
