/*
 * Plain activity parent that, with no site check or animations, only runs the application's
 * transition timer: it stops it on resume and starts it on pause. It also gives access to the
 * BaseApplication and to itself as a Context.
 */
package com.belritix.smartlib.base;

import android.content.Context;
import android.support.v7.app.AppCompatActivity;

/**
 * Base class extending AppCompatActivity
 *
 * - Provide global access to application data through getBaseApplication()
 * 
 */
public class BaseActivityFragment extends AppCompatActivity implements IBaseActivityFragment  {

	@Override
	public void finish() {
		super.finish();
	}
	@Override
	protected void onResume() {
		super.onResume();

		((BaseApplication)this.getApplication()).stopActivityTransitionTimer();
	}

	@Override
	protected void onPause() {
		// Starting the timer here lets the application mark wasInBackground if no activity resumes
		// within the delay.
		super.onPause();

		((BaseApplication)this.getApplication()).startActivityTransitionTimer();
	}

	public BaseApplication getBaseApplication() {
		return (BaseApplication) getApplication();
	}
	public Context getContext() {
		return this;
	}

	//End of class
}
