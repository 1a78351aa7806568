/*
 * Fetches update information over HTTP GET from a URL stored as a string resource and parses it
 * with DownLoadInfoParser. getUpdataInfo returns the parsed info only for status 200; any other
 * status, or an exception inside the try block, yields null.
 */
package com.pelvolix.download;

import android.content.Context;
import android.util.Log;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class  DownLoadService {    
	private Context context;
	public DownLoadService(Context context) {
		this.context=context;
	}
	public DownLoadInfo getUpdataInfo(int id) throws Exception{   
	       
	        DownLoadInfo mDownLoadInfo = new DownLoadInfo();
	        Log.i("TAG", "正在连接");
	        String path=context.getResources().getString(id);
	        HttpURLConnection conn = null; 
			URL url=new URL(path);
			// Errors from building the URL or opening the connection happen before the try and
			// propagate to the caller.
			conn = (HttpURLConnection) url.openConnection(); 
	    	conn.setConnectTimeout(10 * 1000); 
	    	conn.setRequestMethod("GET");  
	    	try{ 
	            if (conn.getResponseCode() == 200){ 
	                InputStream is = conn.getInputStream();  
	                try {
	                    mDownLoadInfo = DownLoadInfoParser.getUpdataInfo(is);  
	                } finally {
	                    is.close();    
	                }
	                return mDownLoadInfo;	                
				}   
	        } catch (Exception e){   
	            e.printStackTrace();   
   
	        } finally {
	            // Runs on every path, including after the parsed info is returned.
	            conn.disconnect();
	        }
	    	return null;
	}
}
