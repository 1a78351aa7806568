/*
 * Downloads and shows the picture for the machine type passed in the "type" extra. onCreate starts
 * Mytask, whose background step calls getNetWorkBitmap with Data_Source.urlString plus the
 * GB2312-encoded type. That method sets flagFinish and posts a status to the handler, which shows
 * a toast on failure. onPostExecute shows the bitmap only when flagFinish is set, then closes the
 * dialog.
 */
package com.pelvolix.mobo2;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.pelvolix.mclass.StatusBarTint;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class FinishedInfoActivity extends AppCompatActivity {

	private ImageView image;

	private String image_path = "http://img5q.duitang.com/uploads/blog/201412/11/20141211160750_hFrss.jpeg";
    /**
     * Set only when a usable bitmap was decoded; onPostExecute reads it after doInBackground has
     * returned.
     */
    private boolean flagFinish = false;
    private String finishedType;
    private ProgressDialog dialog;
    private String urlstr;
    
    private final int SEARCH_FINISH = 1;
    private final int SEARCH_ERROR = 2;
    private final int CONN_ERROR = 3;

	/**
	 * Success needs no action here because onPostExecute shows the image; both failure codes show
	 * the same toast.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message message) {
			super.handleMessage(message);
			switch (message.what) {
			case SEARCH_FINISH:
				break;

			case SEARCH_ERROR:
				Toast.makeText(FinishedInfoActivity.this, "该机型图片暂未添加", Toast.LENGTH_LONG).show();
				break;

			case CONN_ERROR:
				Toast.makeText(FinishedInfoActivity.this, "该机型图片暂未添加", Toast.LENGTH_LONG).show();
				break;
			}
		}

	};
	
	/**
	 * The type extra serves both as the title suffix and as the image key appended to the URL.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_finished_info);
		setStatusBar();
		ActionBar actionBar = getSupportActionBar();
		if(actionBar != null){
			 actionBar.setHomeButtonEnabled(true);
			 actionBar.setDisplayHomeAsUpEnabled(true);
		}
		
		image = (ImageView)findViewById(R.id.image_finishedinfo);
		
		urlstr = Data_Source.urlString;
		finishedType = getIntent().getStringExtra("type");
		actionBar.setTitle("整机详情(" + finishedType +")");
		
		dialog = new ProgressDialog(this);
		dialog.setTitle("提示");  
		dialog.setMessage("正在下载.....");          			
		
		new Mytask().execute(urlstr);
	}

	 @Override
	 public boolean onOptionsItemSelected(MenuItem item) {

	        int id = item.getItemId();

	        if (id == R.id.action_settings) {
	            return true;
	        }else {
	        	if(id == android.R.id.home){
					finish();
					return true;
				}
	            return super.onOptionsItemSelected(item);
	        }
	 }
	 
	 
	 /**
	  * If BitmapFactory cannot decode the stream it returns null, so getByteCount throws and the
	  * catch reports CONN_ERROR. Otherwise anything over 100 bytes counts as an image. A 10x10
	  * ARGB_8888 bitmap holds 400 bytes and passes, while a 5x5 one holds exactly 100 and is
	  * reported as SEARCH_ERROR.
	  */
	 private Bitmap getNetWorkBitmap(String url) {

			URL imgurl = null;

			Bitmap bitmap = null;
			
			String type = null;
			
			try {
				type = URLEncoder.encode(finishedType,"gb2312");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			
			String urlString = url + type;

			HttpURLConnection conn = null;
			InputStream is = null;
			try {
				imgurl = new URL(urlString);
				conn = (HttpURLConnection) imgurl
						.openConnection();
				// Only connecting is limited, to ten seconds; reading has no timeout.
				conn.setConnectTimeout(10000);
				conn.setDoInput(true);
				is = conn.getInputStream();
				bitmap = BitmapFactory.decodeStream(is);

				Message m = Message.obtain();
				if(bitmap.getByteCount() > 100){
					flagFinish = true;
					m.what = SEARCH_FINISH;
					m.arg1 = bitmap.getByteCount();
				}else{
					m.what = SEARCH_ERROR;
					m.arg1 = bitmap.getByteCount();	
				}
				
				is.close();
				handler.sendMessage(m);
			} catch (Exception e) {
			     Message m = Message.obtain();
			     m.what = CONN_ERROR; 
			     handler.sendMessage(m);
				 e.printStackTrace();
			} finally {
				if (is != null) {
					try {
						is.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				if (conn != null) {
					conn.disconnect();
				}
			}
			return bitmap;
		}
	 
	 
	 
	 /**
	  * Runs the download off the UI thread and keeps the dialog on screen from before the request
	  * until the result arrives.
	  */
	 public class Mytask extends AsyncTask<String, Void, Bitmap>{
			
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				
				dialog.show();
				
			}

			@Override
			protected void onPostExecute(Bitmap result) {
				super.onPostExecute(result);
				
				if(flagFinish){
					image.setImageBitmap(result);
				}
				
				dialog.dismiss();
				
			}
			
			@Override
			protected Bitmap doInBackground(String... arg0) {
				return getNetWorkBitmap(arg0[0]);
			}
	    }

		protected void setStatusBar() {
			new StatusBarTint().setTransparent(this);
	    }
	 
	
}
