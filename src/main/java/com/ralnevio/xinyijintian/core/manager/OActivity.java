/*
 * Records each lifecycle step in activityState and keeps the activity in the shared OActivityStack
 * from onCreate until onDestroy. The stack's top is therefore the most recently created activity
 * that is still alive.
 */
package com.ralnevio.xinyijintian.core.manager;

import android.app.Activity;
import android.os.Bundle;

import com.ralnevio.xinyijintian.core.ui.OActivityStack;

/**
 * An activity that keeps its lifecycle state and its place in OActivityStack.
 */
public abstract class OActivity extends Activity {

	public enum ActivityState {
		CREATE, RESUME, PAUSE, STOP, DESTROY
	}

	/**
	 * Starts at DESTROY, so an activity that has not been created yet reads as gone.
	 */
	public ActivityState activityState = ActivityState.DESTROY;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activityState = ActivityState.CREATE;
		OActivityStack.create().addActivity(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		activityState = ActivityState.RESUME;
	}

	@Override
	protected void onPause() {
		super.onPause();
		activityState = ActivityState.PAUSE;
	}

	@Override
	protected void onStop() {
		super.onStop();
		activityState = ActivityState.STOP;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		activityState = ActivityState.DESTROY;
		// Removing the activity here keeps the stack from holding destroyed activities.
		OActivityStack.create().removeActivity(this);
	}
}
