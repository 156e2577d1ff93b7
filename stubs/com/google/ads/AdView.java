package com.google.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Stand-in for AdMob's old SDK banner, which no registry serves; no ad service is reached.
 * loadAd shows a plain placeholder banner.
 */
public class AdView extends TextView {
	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * This stub only sets placeholder text and colours, unlike AdMob's AdView, whose loadAd
	 * requests an ad over the network.
	 */
	public void loadAd(AdRequest request) {
		setText("Advertisement");
		setGravity(Gravity.CENTER);
		setTextColor(Color.BLACK);
		setBackgroundColor(0xFFFFD54F);
		setPadding(0, 24, 0, 24);
	}
}
