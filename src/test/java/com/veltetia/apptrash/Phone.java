/*
 * Wraps Robolectric's application context and a folder that holds fake APK and data files. Tests
 * install apps first, because start reads the package manager. start, menu and click each run the
 * main looper's queue afterwards, so the screen already reflects the action when a test reads it
 * with rows.
 */
package com.veltetia.apptrash;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;

/**
 * The app's host for the tests and the start: installs apps in Robolectric's package manager,
 * starts the app from its manifest as a launcher would, and reads what the list shows.
 */
public class Phone {
	final Context context = RuntimeEnvironment.getApplication();
	final File dir;

	Phone(File dir) {
		this.dir = dir;
		// The icon task runs at once where the app starts it, so it is done when execute returns.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	/**
	 * Installs an app whose APK has the given size (none when negative) and whose data folder
	 * holds cache/file.
	 */
	void install(String label, String packageName, long size, boolean system) throws IOException {
		ApplicationInfo app = new ApplicationInfo();
		app.packageName = packageName;
		app.nonLocalizedLabel = label;
		// Only the system flag is set. Such an app is missing from the list outside root mode, as
		// UndroidActivityTest checks.
		app.flags = system ? ApplicationInfo.FLAG_SYSTEM : 0;
		app.sourceDir = new File(dir, packageName + ".apk").getPath();
		app.dataDir = new File(dir, packageName).getPath();
		// mkdirs also creates the data folder, so createNewFile on the next line has its parent.
		new File(app.dataDir, "cache").mkdirs();
		new File(app.dataDir, "cache/file").createNewFile();
		// A negative size leaves no APK file, and the list shows such an app as 0 Bytes.
		if (size >= 0) {
			try (RandomAccessFile apk = new RandomAccessFile(app.sourceDir, "rw")) {
				// setLength gives the file exactly size bytes without writing them, and that
				// length is the size the list reads.
				apk.setLength(size);
			}
		}
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		info.versionName = "1.0";
		info.applicationInfo = app;
		shadowOf(context.getPackageManager()).installPackage(info);
	}

	UndroidActivity start() throws Exception {
		// The launch intent comes from the app's own manifest, so the main activity is not named
		// here. It must be an UndroidActivity, or the cast below throws ClassCastException.
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Class<? extends Activity> main = Class.forName(launch.getComponent().getClassName())
				.asSubclass(Activity.class);
		// setup runs create, start, postCreate, resume and visible. The idle that follows runs
		// what those steps posted.
		UndroidActivity activity = (UndroidActivity) Robolectric.buildActivity(main, launch).setup().get();
		idle();
		return activity;
	}

	/** Runs what the main thread has queued. */
	void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	void menu(Activity activity, int item) {
		activity.openOptionsMenu();
		shadowOf(activity).clickMenuItem(item);
		idle();
	}

	/** Clicks a button of the dialog shown last. */
	void click(int button) {
		// getLatestDialog is the dialog shown most recently, so call click right after the action
		// that opens the dialog.
		ShadowDialog.getLatestDialog().findViewById(button).performClick();
		idle();
	}

	/** Each row the list shows: "title, size" after "[x]" when checked, "[ ]" when not. */
	static List<String> rows(Activity activity) {
		ListView list = activity.findViewById(R.id.list);
		List<String> rows = new ArrayList<String>();
		// Only child views are read, which are the rows laid out on screen rather than every
		// adapter item.
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			rows.add((((CheckBox) row.findViewById(R.id.checkbox)).isChecked() ? "[x] " : "[ ] ")
					+ ((TextView) row.findViewById(R.id.title)).getText() + ", "
					+ ((TextView) row.findViewById(R.id.size)).getText());
		}
		return rows;
	}
}
