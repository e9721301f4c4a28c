/*
 * A single, lazily created registry. getInstance locks the class and the other methods lock the
 * instance, so registration and exit() from different threads don't interleave.
 */
package com.quariro.util;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the app's activities, so that exit() can finish them all.
 */
public class ExitAppUtil {
	private static ExitAppUtil instance;
	private final List<Activity> activities = new ArrayList<Activity>();

	private ExitAppUtil() {
	}

	public static synchronized ExitAppUtil getInstance() {
		if (instance == null) {
			instance = new ExitAppUtil();
		}
		return instance;
	}

	public synchronized void addActivity(Activity activity) {
		activities.add(activity);
	}

	/**
	 * Finishes every registered activity.
	 */
	public synchronized void exit() {
		for (Activity activity : activities) {
			activity.finish();
		}
		// The list is emptied after finishing, so a later exit() won't finish the same activities
		// again; an activity added twice is finished twice.
		activities.clear();
	}
}
