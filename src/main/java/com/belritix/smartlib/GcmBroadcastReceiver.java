package com.belritix.smartlib;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

/**
 * Hands a legacy GCM push, under a wake lock, to GCMIntentService, which releases the lock with
 * completeWakefulIntent when done. The manifest does not declare it: pushes reach
 * MyFcmListenerService alone, as GCMIntentService would unregister the token of a good message.
 */
public class GcmBroadcastReceiver extends WakefulBroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		ComponentName service = new ComponentName(context.getPackageName(), GCMIntentService.class.getName());
		startWakefulService(context, intent.setComponent(service));
		setResultCode(Activity.RESULT_OK);
	}
}
