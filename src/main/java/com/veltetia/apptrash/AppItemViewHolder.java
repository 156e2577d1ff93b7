package com.veltetia.apptrash;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Caches the four child views of one list row. It is stored as the row's tag and reused when the
 * row is recycled.
 */
public class AppItemViewHolder {
	private CheckBox checkBox;
	private TextView title;
	private TextView size;
	private ImageView icon;
	
	
	/**
	 * Arguments come from findViewById on a freshly inflated app_row layout.
	 */
	public AppItemViewHolder(CheckBox checkBox, TextView title, TextView size,
			ImageView icon) {
		super();
		this.checkBox = checkBox;
		this.title = title;
		this.size = size;
		this.icon = icon;
	}


	/**
	 * @return the checkBox
	 */
	public CheckBox getCheckBox() {
		return checkBox;
	}


	/**
	 * @param checkBox the checkBox to set
	 */
	public void setCheckBox(CheckBox checkBox) {
		this.checkBox = checkBox;
	}


	/**
	 * @return the title
	 */
	public TextView getTitle() {
		return title;
	}


	/**
	 * @param title the title to set
	 */
	public void setTitle(TextView title) {
		this.title = title;
	}


	/**
	 * @return the size
	 */
	public TextView getSize() {
		return size;
	}


	/**
	 * @param size the size to set
	 */
	public void setSize(TextView size) {
		this.size = size;
	}


	/**
	 * @return the icon
	 */
	public ImageView getIcon() {
		return icon;
	}


	/**
	 * @param icon the icon to set
	 */
	public void setIcon(ImageView icon) {
		this.icon = icon;
	}
}
