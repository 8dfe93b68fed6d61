package cc.zuv.android.ui;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's open activities, the newest last.
 */
public class ViewStack {

	private static final ViewStack instance = new ViewStack();

	private final List<Activity> activities = new ArrayList<Activity>();

	public static ViewStack instance() {
		return instance;
	}

	synchronized void push(Activity activity) {
		activities.add(activity);
	}

	synchronized void pop(Activity activity) {
		activities.remove(activity);
	}

	/**
	 * The activity on top, or null when none is open.
	 */
	public synchronized Activity currentActivity() {
		return activities.isEmpty() ? null : activities.get(activities.size() - 1);
	}

	/**
	 * Finishes every open activity.
	 */
	public static void closeApplication() {
		List<Activity> open;
		synchronized (instance) {
			open = new ArrayList<Activity>(instance.activities);
		}
		for (Activity activity : open) {
			activity.finish();
		}
	}
}
