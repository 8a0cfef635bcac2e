package com.melronor.dict.quicksearch;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Started by the main screen; opens the quick search dialog as a new task unless it is already in
 * front. Stopped by the dialog's home button.
 */
public class QuickSearchService extends Service {

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (!QuickSearchActivity.isForeground) {
			Intent dialog = new Intent(this, QuickSearchActivity.class);
			dialog.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(dialog);
		}
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
