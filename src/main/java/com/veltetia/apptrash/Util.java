/*
 * Holds app-wide helpers: one modal progress dialog in a static field, opened by startLoading and
 * closed by quitLoading, and one-shot root shell commands run through su.
 */
package com.veltetia.apptrash;

import android.app.ProgressDialog;
import android.content.Context;
import android.util.Log;

import java.io.OutputStream;

public class Util {
	private static final String TAG = "APPTRASH";
	private static ProgressDialog loading;

	/**
	 * Shows a modal progress dialog until quitLoading.
	 */
	public static void startLoading(Context context) {
		loading = ProgressDialog.show(context, null, "Working…", true, false);
	}

	public static void quitLoading() {
		if (loading != null) {
			loading.dismiss();
			loading = null;
		}
	}

	/**
	 * Runs one shell command as root and waits for su to end. A failure is logged, not thrown.
	 */
	public static void suExec(String command) {
		try {
			Process su = Runtime.getRuntime().exec("su");
			OutputStream in = su.getOutputStream();
			// exit follows the command on su's standard input, so the shell ends and waitFor
			// returns.
			in.write((command + "\nexit\n").getBytes());
			in.flush();
			su.waitFor();
		} catch (Exception e) {
			Log.e(TAG, "su failed: " + command, e);
		}
	}
}
