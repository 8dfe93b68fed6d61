package com.lanratra.android.family.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lanratra.android.family.MyKidConfig;

/**
 * Takes MyKidApplication's start-up broadcast and starts MyKidService with the same action.
 */
public class MyKidReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		context.startService(new Intent(MyKidConfig.ACTION_SERVICE_MESSAGE, null, context, MyKidService.class));
	}
}
