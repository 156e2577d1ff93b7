/*
 * Makes a fresh temporary folder, installs two user apps and one system app, starts the app and
 * prints each row as Phone.rows formats it, for example "[ ] Notes, 1.5 KB".
 */
package com.veltetia.apptrash;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;

/**
 * Starts the app in Robolectric with a few apps installed and prints the rows its list shows.
 * Not a test: README's start command runs it alone.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {
	@Test
	public void start() throws Exception {
		Phone phone = new Phone(Files.createTempDirectory("apps").toFile());
		phone.install("Notes", "org.example.notes", 1536, false);
		// 3 << 20 is 3 × 1,048,576 bytes.
		phone.install("calculator", "org.example.calculator", 3 << 20, false);
		phone.install("Settings", "org.example.settings", 700, true);
		for (String row : Phone.rows(phone.start())) {
			System.out.println(row);
		}
	}
}
