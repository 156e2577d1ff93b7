/*
 * Initializes PersistentState with the application when the process starts.
 */
package com.veltetia.apptrash;

import android.app.Application;

public class GlobalApplicationContext extends Application {

	

	@Override
	public void onCreate() {
		super.onCreate();
		PersistentState.initialize(this);
		
	}
}
