package com.pelvolix.mobo2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * Tap on HeartBeatService's alarm notification: opens the app at SplashActivity with the alarm
 * fields ("NotyMessage") in the bundle "mobo2", which the splash hands on to LoginActivity.
 */
public class NotificationReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String[] message = intent.getStringArrayExtra("NotyMessage");
		Bundle bundle = new Bundle();
		bundle.putStringArray("NotyMessage", message);

		Intent splashIntent = new Intent(context, SplashActivity.class);
		splashIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		splashIntent.putExtra("mobo2", bundle);
		context.startActivity(splashIntent);
	}
}
