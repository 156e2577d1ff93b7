/*
 * Holds what the app list needs about one installed app: label, version, package, data folder, APK
 * path, size as display text and as a number, whether it is a system app, and whether its row is
 * checked. Callers fill it through the setters and read it back through the getters. Only
 * getFulltitle derives a value from other fields.
 */
package com.veltetia.apptrash;

/**
 * One installed app as a list row shows it. checked is the row's checkbox state.
 */
public class AppItem {
	private String title;
	private String versionName;
	private String packageName;
	private String data;
	private String source;
	/**
	 * installSize is the text a row shows and byteSize the number, and the two are set separately,
	 * so a caller that changes one must also set the other.
	 */
	private String installSize;
	private double byteSize;
	private boolean system;
	private boolean checked;

	/**
	 * The title followed by the version name, which the name sorts compare.
	 */
	public String getFulltitle() {
		// A null versionName still gives a string, because Java concatenation writes null as the
		// word "null" after the space.
		return title + " " + versionName;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	/**
	 * @return the app's data folder
	 */
	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}

	/**
	 * @return the path of the app's APK
	 */
	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public String getInstallSize() {
		return installSize;
	}

	public void setInstallSize(String installSize) {
		this.installSize = installSize;
	}

	public double getByteSize() {
		return byteSize;
	}

	public void setByteSize(double byteSize) {
		this.byteSize = byteSize;
	}

	public void setSystem(boolean system) {
		this.system = system;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}
}
