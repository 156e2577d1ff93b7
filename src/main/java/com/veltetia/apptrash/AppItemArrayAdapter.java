/*
 * Shows one row per AppItem in the app_row layout, with a checkbox, title, install size and icon.
 * getView inflates a row only when no recycled view is passed in, and keeps the row's child views
 * in an AppItemViewHolder tag so reused rows skip the lookups. Icons come from a package-name map
 * passed in through setIcons. A row shows the launcher icon when its package has no entry or no
 * map has been set.
 */
package com.veltetia.apptrash;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

public class AppItemArrayAdapter extends ArrayAdapter<AppItem> {
	private LayoutInflater inflater;
	private Map<String, Drawable> mIcons;

	public AppItemArrayAdapter(Context context, int resource,
			int textViewResourceId, List<AppItem> objects) {
		super(context, resource, textViewResourceId, objects);
		this.inflater = LayoutInflater.from(context);
	}

	public AppItem getItem(int item) {
		return super.getItem(item);
	}

	public void setIcons(Map<String, Drawable> icons) {
		this.mIcons = icons;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		AppItemViewHolder viewHolder;
		CheckBox checkBox;
		TextView title;
		TextView size;
		ImageView icon;
		final AppItem app = getItem(position);

		if (convertView == null) {
			convertView = this.inflater.inflate(R.layout.app_row, null);
			
			checkBox = (CheckBox) convertView.findViewById(R.id.checkbox);
			title = (TextView) convertView.findViewById(R.id.title);
			size = (TextView) convertView.findViewById(R.id.size);
			icon = (ImageView) convertView.findViewById(R.id.icon);
			
			convertView.setTag(new AppItemViewHolder(checkBox, title, size, icon));

			// One listener is attached per inflated row, and it reads its AppItem from the
			// checkbox tag. The tag is set again on every bind below, so a recycled checkbox
			// always writes to the item it currently shows.
			checkBox.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					CheckBox cb = (CheckBox) v;
					AppItem app = (AppItem) cb.getTag();
					app.setChecked(cb.isChecked());
				}
			});
		} else {
			viewHolder = (AppItemViewHolder) convertView.getTag();
			
			checkBox = viewHolder.getCheckBox();
			title = viewHolder.getTitle();
			size = viewHolder.getSize();
			icon = viewHolder.getIcon();
		}

		checkBox.setTag(app);
		checkBox.setChecked(app.isChecked());
		title.setText(app.getTitle());
		size.setText(app.getInstallSize());

		if (mIcons != null && mIcons.get(app.getPackageName()) != null) {
			icon.setImageDrawable(mIcons.get(app.getPackageName()));
		} else {
			icon.setImageResource(R.drawable.ic_launcher);
		}
		return convertView;
	}
}
