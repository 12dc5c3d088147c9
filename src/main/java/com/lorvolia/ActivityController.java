/*
 * Keeps a process-wide list of live activities, guarded by the class lock, so all of them can be
 * finished at once and the process ended.
 */
package com.lorvolia;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the activities that are alive, so the program can close all of them at once. Every
 * activity adds itself in onCreate and removes itself in onDestroy.
 */
public class ActivityController {

	/**
	 * Insertion order is creation order; finishAllActivitys walks it backwards.
	 */
	private static final List<Activity> activities = new ArrayList<Activity>();

	public static synchronized void add(Activity activity) {
		// Null and repeated adds are ignored, so each activity appears at most once.
		if (activity != null && !activities.contains(activity)) {
			activities.add(activity);
		}
	}

	public static synchronized void remove(Activity activity) {
		// Removing an activity not in the list does nothing, as happens when onDestroy runs after
		// finishAllActivitys cleared it.
		activities.remove(activity);
	}

	/**
	 * Finishes every live activity, newest first. The list is copied first, because finishing can
	 * call remove from onDestroy.
	 */
	public static void finishAllActivitys() {
		List<Activity> copy;
		synchronized (ActivityController.class) {
			copy = new ArrayList<Activity>(activities);
			// Cleared under the lock, so activities added while the copy is being finished stay in
			// the list.
			activities.clear();
		}
		for (int i = copy.size() - 1; i >= 0; i--) {
			Activity activity = copy.get(i);
			// Activities already finishing are left alone, so none is finished twice.
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
	}

	/**
	 * Ends the program: finishes all activities, then ends this process, as LauncherActivity's
	 * second Back does. The crash handler in StatUtils relies on this to leave the crashed process.
	 */
	public static void finishProgram() {
		finishAllActivitys();
		android.os.Process.killProcess(android.os.Process.myPid());
	}
}
