/*
 * Shows a splash screen for three seconds and then starts LoginActivity, passing a CURRENTUSER
 * object and any bundle that arrived under the "mobo2" extra. Before that, onCreate picks a
 * language from the "User" preferences, or from the device locale on first run, and applies it to
 * the base context's resources. It also stores the server URL string in both Data_Source and the
 * user object. A background AsyncTask downloads a splash image at the same time. getNetWorkBitmap
 * sets flagFinish when the decoded image is large enough, and onPostExecute shows the image only
 * then. The timed navigation does not wait for the download.
 */
package com.pelvolix.mobo2;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageView;

import com.pelvolix.mclass.CURRENTUSER;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

public class SplashActivity extends Activity {
	private ImageView image;
	private SharedPreferences sp;
	/**
	 * Written on the AsyncTask worker thread in getNetWorkBitmap and read on the UI thread in
	 * onPostExecute; it is true only after a bitmap larger than 100 bytes was decoded.
	 */
	private boolean flagFinish = false;
	private CURRENTUSER currentuser = new CURRENTUSER();
	
	/**
	 * Built from the "mobo.host" system property, with a fallback host when the property is unset.
	 */
	private String image_path = "http://" + System.getProperty("mobo.host", "203.0.113.10") + ":9004/shouye/splashimage.jpg";   
	/**
	 * Assigned to Data_Source.urlString and to currentuser in onCreate and on every exit path of
	 * getNetWorkBitmap, so it is set whether or not the download works.
	 */
	private String url1String = "http://" + System.getProperty("mobo.host", "203.0.113.10") + ":9002/?id=99999&";
	
	
	/**
	 * A Handler built with no arguments binds to the looper of the thread that creates the
	 * activity, so the delayed Runnable posted in onCreate runs on the UI thread.
	 */
	Handler handler = new Handler();
	Bundle bundle = new Bundle();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
		image = (ImageView) findViewById(R.id.image_splash);
		sp = getSharedPreferences("User", MODE_PRIVATE);
		// Must run after sp is assigned on the line above, because definelanguage reads and writes
		// that preferences file.
		currentuser.setLanguage(definelanguage());
		Data_Source.messageSwitch = sp.getBoolean("Message", true);//读取设置值
		shiftLanguage(currentuser.getLanguage());
		bundle = null;
		// Null when the launching intent has no "mobo2" bundle extra; the delayed Runnable then
		// forwards nothing.
		bundle = this.getIntent().getBundleExtra("mobo2");
		Data_Source.urlString = url1String;
		currentuser.setUrlString(url1String);

		// Fires 3000 ms after onCreate whether or not the image task has finished; finish() then
		// removes the splash from the back stack.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				Intent intent = new Intent(SplashActivity.this,LoginActivity.class);
				intent.putExtra("CURRENTUSER", currentuser);
				if(bundle != null){
					intent.putExtra("mobo2", bundle);
				}
				startActivity(intent);
				finish();
				
			}
		}, 3000);
		
		new Mytask().execute(image_path);
		MyCatchException.getInstance().init(getApplicationContext());
		
	}

	/**
	 * Runs on the AsyncTask worker thread and returns the decoded bitmap, or null on any failure.
	 * If decodeStream yields null, the getByteCount call throws, so control goes to the catch
	 * block and null is returned.
	 */
	private Bitmap getNetWorkBitmap(String url) { 
		Bitmap bitmap = null;
		Message msg = null;
		HttpURLConnection connection = null;
		InputStream is = null;
		try {
			URL urll = new URL(url);
			connection = (HttpURLConnection) urll
					.openConnection();
			connection.setConnectTimeout(2000);
			connection.setDoInput(true);
			is = connection.getInputStream();
			bitmap = BitmapFactory.decodeStream(is);
			msg = Message.obtain();
			// getByteCount is width × height × bytes per pixel. For example, a 10×10 ARGB_8888
			// image gives 400 and passes, while 5×5 gives exactly 100 and fails the strict
			// comparison.
			if (bitmap.getByteCount() > 100) {
				flagFinish = true;
				Data_Source.urlString = url1String;
				currentuser.setUrlString(url1String);
			}
			else {
				Data_Source.urlString = url1String;
				currentuser.setUrlString(url1String);
			}
			is.close();
			handler.sendMessage(msg);
		} catch (Exception e) {
			Data_Source.urlString = url1String;
			currentuser.setUrlString(url1String);
			e.printStackTrace();
		} finally {
			// The finally block releases the stream and the connection on both the success path
			// and the exception path.
			if (is != null) {
				try {
					is.close();
				} catch (Exception ignored) {
				}
			}
			if (connection != null) {
				connection.disconnect();
			}
		}
		return bitmap;

	}

	/**
	 * A non-static inner class, so it reads flagFinish and image from the enclosing activity.
	 * doInBackground runs on a worker thread and onPostExecute runs on the UI thread.
	 */
	public class Mytask extends AsyncTask<String, Void, Bitmap> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			super.onPostExecute(result);
			// A null or tiny result leaves the layout's default image in place.
			if (flagFinish)
				image.setImageBitmap(result);
		}

		@Override
		protected Bitmap doInBackground(String... params) {
			return getNetWorkBitmap(params[0]);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.splash, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here. The action bar will
		// automatically handle clicks on the Home/Up button, so long
		// as you specify a parent activity in AndroidManifest.xml.
		int id = item.getItemId();

		//noinspection SimplifiableIfStatement
		if (id == R.id.action_settings) {
			return true;
		}

		return super.onOptionsItemSelected(item);
	}


	/**
	 * Only "en" selects English; any other value, including "cn", selects Chinese. It changes the
	 * JVM default Locale and the base context's resource configuration, which affects resources
	 * resolved after the call.
	 */
	public void shiftLanguage(String str){
		if(str.equals("en")){
			Locale locale = Locale.ENGLISH;
			Locale.setDefault(locale);
			Configuration cfg = getBaseContext().getResources().getConfiguration();
			cfg.locale = locale;
			getBaseContext().getResources().updateConfiguration(cfg, getBaseContext().getResources().getDisplayMetrics());
		}
		else {
			Locale locale = Locale.CHINESE;
			Locale.setDefault(locale);
			Configuration cfg = getBaseContext().getResources().getConfiguration();
			cfg.locale = locale;
			getBaseContext().getResources().updateConfiguration(cfg, getBaseContext().getResources().getDisplayMetrics());

		}
	}

	/**
	 * On first run, when "FIRST" is missing or true, it derives the language from the current
	 * locale, stores "cn" or "en" under "LANGUAGE" and sets "FIRST" to false. Later runs read
	 * "LANGUAGE" and fall back to "cn".
	 */
	private String definelanguage(){
		Locale locale;
		String language;
		// getLocales() exists only from API 24; older releases read the single locale field
		// instead.
		if(Build.VERSION.SDK_INT>=24){
            locale = this.getResources().getConfiguration().getLocales().get(0);//API 24
        }else{
            locale = this.getResources().getConfiguration().locale;
        }
		boolean flag = sp.getBoolean("FIRST",true);
		if(flag){
			SharedPreferences.Editor editor =sp.edit();
			editor.putBoolean("FIRST",false);
			// getDisplayLanguage names the language in the default locale's own language, so a
			// Chinese device matches the literal below; any other name, such as "English", maps to
			// "en".
			String s = locale.getDisplayLanguage();
			if(s.equals("中文")){
				editor.putString("LANGUAGE","cn");
				language = "cn";
			}
			else {
				editor.putString("LANGUAGE", "en");
				language = "en";
			}
			// commit() writes synchronously, so the flag and the language are stored before
			// onCreate continues.
			editor.commit();
			Log.d("first","ture");
		}
		else {
			language = sp.getString("LANGUAGE","cn");
		}
		return language;
	}
}
