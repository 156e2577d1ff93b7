/*
 * Every test starts from the same phone: four user apps, one with no APK, and one system app,
 * installed in a folder whose name has a space; the app is then started once. Rows are read with
 * Phone.rows and cut down to titles. Root actions are checked on disk and through the file named
 * by the PM_LOG environment variable. That file is deleted before each test, so a missing file
 * means pm wrote nothing.
 */
package com.veltetia.apptrash;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UndroidActivityTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	Phone phone;
	UndroidActivity activity;
	/**
	 * new File throws NullPointerException when PM_LOG is unset, so every test then fails at
	 * construction.
	 */
	final File pmLog = new File(System.getenv("PM_LOG"));

	@Before
	public void start() throws Exception {
		pmLog.delete();
		// A space in the paths shows that the su commands quote them.
		phone = new Phone(tmp.newFolder("my apps"));
		phone.install("beta", "com.example.beta", 1536, false);
		phone.install("Alpha", "com.example.alpha", 100, false);
		phone.install("Delta", "com.example.delta", 5 << 20, false);
		phone.install("epsilon", "com.example.epsilon", -1, false);
		// Gamma is a system app, so it is missing from the list until root mode is on.
		phone.install("Gamma", "com.example.gamma", 1024, true);
		activity = phone.start();
	}

	static List<String> titles(Activity activity) {
		List<String> titles = new ArrayList<String>();
		for (String row : Phone.rows(activity)) {
			// Each row starts with a four-character mark, "[x] " or "[ ] ", and the title ends at
			// the first comma, so a title that contains a comma would be cut there.
			titles.add(row.substring(4, row.indexOf(',')));
		}
		return titles;
	}

	void tap(String title) {
		ListView list = (ListView) activity.findViewById(R.id.list);
		int position = titles(activity).indexOf(title);
		// The view is the on-screen child at the same index, which matches the adapter position
		// only while every row is laid out.
		list.performItemClick(list.getChildAt(position), position, position);
	}

	void rootMode() {
		phone.menu(activity, R.id.app_root);
		phone.click(R.id.yesRoot);
	}

	@Test
	public void listsInstalledNonSystemAppsByNameIgnoringCase() {
		// App Trash is the app itself. Sorting ignores case, so beta falls between App Trash and
		// Delta, and Gamma is missing because it is a system app.
		assertEquals(asList("Alpha", "App Trash", "beta", "Delta", "epsilon"), titles(activity));
	}

	@Test
	public void showsApkSizesInTheLargestUnitExceeded() {
		List<String> rows = Phone.rows(activity);
		rows.remove(1); // the app itself
		// 100 bytes stay in bytes, 1536 / 1024 = 1.5 KB, 5 << 20 = 5 MB, and no APK gives 0 Bytes.
		assertEquals(asList("[ ] Alpha, 100 Bytes", "[ ] beta, 1.5 KB", "[ ] Delta, 5 MB",
				"[ ] epsilon, 0 Bytes"), rows);
	}

	@Test
	public void searchFiltersByLabelIgnoringCaseAndClearEmptiesIt() {
		EditText search = (EditText) activity.findViewById(R.id.search);
		search.setText("TA");
		phone.idle();
		// "TA" matches beTA and DelTA but none of Alpha, App Trash or epsilon.
		assertEquals(asList("beta", "Delta"), titles(activity));
		activity.findViewById(R.id.clear).performClick();
		phone.idle();
		assertEquals("", search.getText().toString());
		assertEquals(5, titles(activity).size());
	}

	@Test
	public void tapOnARowTogglesItsCheck() {
		tap("beta");
		assertEquals("[x] beta, 1.5 KB", Phone.rows(activity).get(2));
		tap("beta");
		assertEquals("[ ] beta, 1.5 KB", Phone.rows(activity).get(2));
	}

	@Test
	public void selectAllAndDeselectAll() {
		phone.menu(activity, R.id.app_select);
		for (String row : Phone.rows(activity)) {
			assertTrue(row, row.startsWith("[x]"));
		}
		phone.menu(activity, R.id.app_deselect);
		for (String row : Phone.rows(activity)) {
			assertTrue(row, row.startsWith("[ ]"));
		}
	}

	@Test
	public void sortsByEachOrder() {
		// The expected orders, in turn, are name ascending, name descending, size ascending and
		// size descending. epsilon, with no APK, is the smallest, and App Trash's own APK falls
		// between beta's 1.5 KB and Delta's 5 MB.
		List<List<String>> orders = asList(
				asList("Alpha", "App Trash", "beta", "Delta", "epsilon"),
				asList("epsilon", "Delta", "beta", "App Trash", "Alpha"),
				asList("epsilon", "Alpha", "beta", "App Trash", "Delta"),
				asList("Delta", "App Trash", "beta", "Alpha", "epsilon"));
		int[] buttons = { R.id.rb2, R.id.rb3, R.id.rb4, R.id.rb1 };
		for (int i = 0; i < buttons.length; i++) {
			phone.menu(activity, R.id.app_sort);
			((RadioButton) ShadowDialog.getLatestDialog().findViewById(buttons[i])).setChecked(true);
			phone.click(R.id.ok);
			// rb2 gives order 1, rb3 order 2, rb4 order 3, and rb1 wraps to order 0, the default,
			// so the loop ends where it started.
			assertEquals(orders.get((i + 1) % 4), titles(activity));
		}
	}

	@Test
	public void refreshListsNewlyInstalledApps() throws Exception {
		phone.install("Zeta", "com.example.zeta", 10, false);
		phone.menu(activity, R.id.app_refresh);
		// Zeta sorts last by name, after the five rows already shown, so it lands at index 5.
		assertEquals("[ ] Zeta, 10 Bytes", Phone.rows(activity).get(5));
	}

	@Test
	public void rootModeListsSystemAppsUntilTurnedOff() {
		rootMode();
		assertEquals(asList("Alpha", "App Trash", "beta", "Delta", "epsilon", "Gamma"),
				titles(activity));
		phone.menu(activity, R.id.app_root);
		// Choosing the item a second time turns root mode off with no dialog, since no click
		// follows.
		assertFalse(titles(activity).contains("Gamma"));
	}

	@Test
	public void uninstallWithoutRootOpensTheSystemScreenForEachCheckedApp() {
		tap("Alpha");
		tap("Delta");
		phone.menu(activity, R.id.app_clean);
		phone.click(R.id.yes);
		// The screens started last come first.
		Intent intent = null;
		// When the loop ends, intent holds Alpha's delete screen, which is the one answered below.
		for (String name : asList("com.example.delta", "com.example.alpha")) {
			intent = shadowOf(activity).getNextStartedActivityForResult().intent;
			assertEquals(Intent.ACTION_DELETE, intent.getAction());
			assertEquals("package:" + name, intent.getDataString());
		}
		// Alpha is removed from the package manager before the result arrives; after that result
		// the list no longer shows Alpha.
		shadowOf(phone.context.getPackageManager()).deletePackage("com.example.alpha");
		shadowOf(activity).receiveResult(intent, Activity.RESULT_OK, null);
		phone.idle();
		assertFalse(titles(activity).contains("Alpha"));
	}

	@Test
	public void uninstallWithRootRemovesTheFilesAndCallsPm() throws Exception {
		// A root uninstall must also remove the .odex file that sits beside the APK.
		File odex = new File(phone.dir, "com.example.alpha.odex");
		odex.createNewFile();
		rootMode();
		tap("Alpha");
		phone.menu(activity, R.id.app_clean);
		phone.click(R.id.yes);
		assertFalse(new File(phone.dir, "com.example.alpha.apk").exists());
		assertFalse(odex.exists());
		assertFalse(new File(phone.dir, "com.example.alpha").exists());
		assertTrue(new File(phone.dir, "com.example.beta.apk").exists());
		// PM_LOG holds one line per pm call, here the uninstall of the checked package only.
		assertEquals(asList("uninstall com.example.alpha"), Files.readAllLines(pmLog.toPath()));
	}

	/** Checks Alpha, then confirms each menu item in turn. */
	void clear(int... items) {
		tap("Alpha");
		for (int item : items) {
			phone.menu(activity, item);
			phone.click(R.id.yes);
		}
	}

	@Test
	public void clearCacheWithRootEmptiesTheCheckedAppsCacheFolder() {
		rootMode();
		clear(R.id.app_clear_cache);
		// The cache folder itself remains and only its contents go; beta was never checked and
		// keeps its file.
		assertEquals(0, new File(phone.dir, "com.example.alpha/cache").list().length);
		assertTrue(new File(phone.dir, "com.example.beta/cache/file").exists());
	}

	@Test
	public void clearDataWithRootCallsPmClear() throws Exception {
		rootMode();
		clear(R.id.app_clear_data);
		assertEquals(asList("clear com.example.alpha"), Files.readAllLines(pmLog.toPath()));
	}

	@Test
	public void clearingWithoutRootLeavesEverything() {
		clear(R.id.app_clear_cache, R.id.app_clear_data);
		assertTrue(new File(phone.dir, "com.example.alpha/cache/file").exists());
		// Without root the confirmations leave Alpha's files in place, and PM_LOG is never
		// created.
		assertFalse(pmLog.exists());
	}
}
