/*
 * Installs itself as the process-wide handler for uncaught exceptions, writes each crash report to
 * logcat and to a file under the app's files directory, then passes the exception on to the
 * handler installed before it. init must run before a crash, since the file location comes from
 * the stored context.
 */
package com.pelvolix.mobo2;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 全局异常捕获: writes each uncaught exception to a log file in the app's files dir
 * (crash/crash-yyyyMMdd-HHmmss.log), then hands it on to the previous handler.
 */
public class MyCatchException implements Thread.UncaughtExceptionHandler {

	private static final String TAG = "MyCatchException";
	/**
	 * Created eagerly, so every init call works on the same object and the current != this check
	 * can recognise it.
	 */
	private static MyCatchException instance = new MyCatchException();
	private Thread.UncaughtExceptionHandler defaultHandler;
	private Context context;

	private MyCatchException() {
	}

	public static MyCatchException getInstance() {
		return instance;
	}

	public void init(Context context) {
		this.context = context;
		Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
		// SplashActivity calls init on every start; keep the handler found the first time.
		if (current != this) {
			defaultHandler = current;
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		// A failed write is only logged, so the previous handler still gets the exception; when
		// there was none, nothing more happens here.
		try {
			saveCrashInfo(thread, ex);
		} catch (Exception e) {
			Log.e(TAG, "crash log not written", e);
		}
		if (defaultHandler != null) {
			defaultHandler.uncaughtException(thread, ex);
		}
	}

	private void saveCrashInfo(Thread thread, Throwable ex) throws Exception {
		// One Date serves the report header and the file name, so both show the same second.
		Date now = new Date();
		StringWriter writer = new StringWriter();
		PrintWriter printWriter = new PrintWriter(writer);
		printWriter.println("time: " + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(now));
		printWriter.println("thread: " + thread.getName());
		printWriter.println("device: " + Build.MANUFACTURER + " " + Build.MODEL + " Android " + Build.VERSION.RELEASE);
		ex.printStackTrace(printWriter);
		printWriter.close();
		String log = writer.toString();
		Log.e(TAG, log);

		File dir = new File(context.getFilesDir(), "crash");
		if (!dir.exists()) {
			dir.mkdirs();
		}
		String name = "crash-" + new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.US).format(now) + ".log";
		FileOutputStream fos = new FileOutputStream(new File(dir, name));
		fos.write(log.getBytes("UTF-8"));
		fos.close();
	}
}
