/*
 * Stores the context passed to initialize in one static field, replacing any earlier one.
 */
package com.veltetia.apptrash;

import android.content.Context;

/**
 * Holds the application context for the app's lifetime.
 */
public class PersistentState {
	private static Context context;

	public static void initialize(Context appContext) {
		context = appContext;
	}
}
