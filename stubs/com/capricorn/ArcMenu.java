/*
 * Stand-in for the arc menu library, which no registry serves: a small working replacement with
 * only the members that DGemsActivity calls. A tap on its own button shows the items in a column
 * above it; a tap on an item hides them again and hands the item to its listener.
 */
package com.capricorn;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

public class ArcMenu extends LinearLayout {

	private final LinearLayout mItems;

	public ArcMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mItems = new LinearLayout(context);
		mItems.setOrientation(VERTICAL);
		mItems.setVisibility(GONE);
		addView(mItems);
		Button button = new Button(context);
		button.setText("Share");
		button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mItems.setVisibility(mItems.getVisibility() == VISIBLE ? GONE : VISIBLE);
			}
		});
		addView(button);
	}

	public void addItem(View item, final OnClickListener listener) {
		item.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mItems.setVisibility(GONE);
				listener.onClick(v);
			}
		});
		mItems.addView(item);
	}

	/**
	 * The negative padding that DGemsActivity gives pulls the original's arc hub into the screen's
	 * corner; this menu has no arc around its button, so it keeps its button in view instead.
	 */
	@Override
	public void setPadding(int left, int top, int right, int bottom) {
		super.setPadding(Math.max(left, 0), Math.max(top, 0), Math.max(right, 0), Math.max(bottom, 0));
	}
}
