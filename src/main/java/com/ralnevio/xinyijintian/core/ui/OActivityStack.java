/*
 * Holds the live activities in one shared stack. They are pushed as they are created and removed
 * by identity when destroyed, so any of them can leave without being on top.
 */
package com.ralnevio.xinyijintian.core.ui;

import android.app.Activity;

import java.util.Stack;

/**
 * The app's open activities, the last created on top.
 */
public class OActivityStack {

	private static final OActivityStack instance = new OActivityStack();
	private final Stack<Activity> activities = new Stack<Activity>();

	private OActivityStack() {
	}

	public static OActivityStack create() {
		return instance;
	}

	public synchronized void addActivity(Activity activity) {
		activities.push(activity);
	}

	public synchronized void removeActivity(Activity activity) {
		activities.remove(activity);
	}

	public synchronized Activity topActivity() {
		// Null when no activity is alive, instead of the exception Stack.peek throws on an empty
		// stack.
		return activities.isEmpty() ? null : activities.peek();
	}
}
