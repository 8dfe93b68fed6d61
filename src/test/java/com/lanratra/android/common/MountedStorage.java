package com.lanratra.android.common;

import android.os.Environment;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * Test set-up: external storage is mounted before the application starts, as on a phone, so the
 * app keeps its files in each test's own folder.
 */
public class MountedStorage implements TestEnvironmentLifecyclePlugin {

	@Override
	public void onSetupApplicationState() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}
}
