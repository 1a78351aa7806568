/*
 * Fetches update.xml with HTTP GET from the host named in the system property mobo.host (or a
 * built-in default) on port 8087, and hands the body to UpdataInfoParser. It returns the parsed
 * info only on status 200; any other status, or any exception, is logged and yields null.
 */
package com.pelvolix.updata;

import android.content.Context;
import android.util.Log;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/* 
 *  类说明: 访问服务器
 * 
 */

public class UpdataInfoService {
	private Context context;

	public UpdataInfoService(Context context) {
		this.context = context;
	}

	public UpdataInfo getUpdataInfo(int index) throws Exception {
		UpdataInfo updata = new UpdataInfo();
		Log.i("TAG", "正在连接");
		URL url = new URL("http://" + System.getProperty("mobo.host", "203.0.113.10") + ":8087/update.xml");
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		// A 10-second connect timeout; no read timeout is set.
		conn.setConnectTimeout(10 * 1000);
		conn.setRequestMethod("GET");
		try {
			if (conn.getResponseCode() == 200) {
				InputStream is = conn.getInputStream();
				try {
					updata = UpdataInfoParser.getUpdataInfo(is);
				} finally {
					is.close();
				}
				return updata;
			}
		} catch (Exception e) {
			Log.i("TAG", "连接错误");

			e.printStackTrace();
		} finally {
			// Runs on every path, including after the successful return above.
			conn.disconnect();
		}
		Log.i("TAG", "连接错误");
		return null;
	}
}
