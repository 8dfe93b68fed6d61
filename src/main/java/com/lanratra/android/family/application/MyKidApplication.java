/*
 * Application subclass that, once the base class has set up, logs and broadcasts a service-message
 * intent. It also gives the base class the large icon for notifications and the activity that text
 * and audio notifications open.
 */
package com.lanratra.android.family.application;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.lanratra.android.common.application.MainerApplication;
import com.lanratra.android.family.MyKidConfig;
import com.lanratra.android.family.R;
import com.lanratra.android.family.ui.activity.DiscoverMessActivity;

import java.io.IOException;
import java.io.InputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MyKidApplication extends MainerApplication {
	private static final Logger logger = LoggerFactory
			.getLogger(MyKidApplication.class);

	public void onCreate() {
		super.onCreate();

		// Runs after super.onCreate so the base application is ready before the broadcast below
		// goes out.
		initial(getApplicationContext());
		startup();
	}

	private void initial(final Context context) {
		logger.info("initial");
	}

	private void startup() {
		logger.info("startup");

		// The intent carries only the action and no extras.
		sendBroadcast(new Intent(MyKidConfig.ACTION_SERVICE_MESSAGE));
	}

	@Override
	public Bitmap getNotifierLargeIcon() {
		// The stream is closed in finally even if decoding throws, and close errors are ignored;
		// decodeStream returns null when the data cannot be decoded.
		InputStream in = getResources().openRawResource(R.drawable.ic_launcher);
		try {
			return BitmapFactory.decodeStream(in);
		} finally {
			try {
				in.close();
			} catch (IOException e) {}
		}
	}

	@Override
	public ComponentName getNotifierComponent(byte type) {
		switch (type) {
		case MESSAGE_TYPE_TEXT:
		case MESSAGE_TYPE_AUDIO:
			return new ComponentName(getApplicationContext(),
					DiscoverMessActivity.class);
		}
		// Any type other than text or audio yields null, meaning no target component.
		return null;
	}

}
