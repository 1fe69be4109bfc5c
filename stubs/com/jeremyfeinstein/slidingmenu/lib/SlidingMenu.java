/*
 * Stand-in for the sliding menu library, which no registry serves: a small working replacement
 * with only the members that DGemsActivity calls. It holds the activity's content above a left and
 * a right menu; a horizontal swipe opens a menu, and an open menu moves the content aside so that
 * the behind offset of it stays in view. It does not animate.
 */
package com.jeremyfeinstein.slidingmenu.lib;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {

	public static final int LEFT = 0;
	public static final int LEFT_RIGHT = 2;
	public static final int TOUCHMODE_FULLSCREEN = 1;
	public static final int SLIDING_CONTENT = 1;

	private final FrameLayout mMenu;
	private final FrameLayout mSecondaryMenu;
	private View mContent;
	private int mMode = LEFT;
	private boolean mSlidingEnabled = true;
	private int mBehindOffset;
	private int mShadowWidth;
	private Drawable mShadow;
	private Drawable mSecondaryShadow;
	private float mDownX;
	private float mDownY;

	public SlidingMenu(Activity activity) {
		super(activity);
		mMenu = new FrameLayout(activity);
		mSecondaryMenu = new FrameLayout(activity);
		mMenu.setVisibility(GONE);
		mSecondaryMenu.setVisibility(GONE);
		addView(mMenu);
		addView(mSecondaryMenu);
	}

	public void setMode(int mode) {
		mMode = mode;
	}

	/**
	 * A swipe anywhere over the content opens a menu: the full-screen mode, the only one called.
	 */
	public void setTouchModeAbove(int mode) {
	}

	public void setShadowWidthRes(int resId) {
		mShadowWidth = getResources().getDimensionPixelSize(resId);
	}

	public void setShadowDrawable(int resId) {
		mShadow = getResources().getDrawable(resId);
	}

	public void setSecondaryShadowDrawable(int resId) {
		mSecondaryShadow = getResources().getDrawable(resId);
	}

	/**
	 * The width of the content that stays in view beside an open menu.
	 */
	public void setBehindOffsetRes(int resId) {
		mBehindOffset = getResources().getDimensionPixelSize(resId);
		((LayoutParams) mMenu.getLayoutParams()).rightMargin = mBehindOffset;
		((LayoutParams) mSecondaryMenu.getLayoutParams()).leftMargin = mBehindOffset;
	}

	/**
	 * The menus fade while they slide; this stand-in does not slide, so an open menu shows in full.
	 */
	public void setFadeDegree(float degree) {
	}

	/**
	 * Moves the activity's content into this view, which then fills the activity's content frame.
	 */
	public void attachToActivity(Activity activity, int slideStyle) {
		ViewGroup frame = (ViewGroup) activity.findViewById(android.R.id.content);
		mContent = frame.getChildAt(0);
		frame.removeView(mContent);
		addView(mContent);
		frame.addView(this);
	}

	public void setMenu(int layoutResId) {
		LayoutInflater.from(getContext()).inflate(layoutResId, mMenu);
	}

	public void setSecondaryMenu(int layoutResId) {
		LayoutInflater.from(getContext()).inflate(layoutResId, mSecondaryMenu);
	}

	public void setSlidingEnabled(boolean enabled) {
		mSlidingEnabled = enabled;
	}

	/**
	 * Closes the open menu, or opens the left one when none is open.
	 */
	public void toggle() {
		show(openMenu() != null ? null : mMenu);
	}

	private View openMenu() {
		return mMenu.getVisibility() == VISIBLE ? mMenu : mSecondaryMenu.getVisibility() == VISIBLE ? mSecondaryMenu : null;
	}

	private void show(View menu) {
		mMenu.setVisibility(menu == mMenu ? VISIBLE : GONE);
		mSecondaryMenu.setVisibility(menu == mSecondaryMenu ? VISIBLE : GONE);
		int shift = menu == null ? 0 : getWidth() - mBehindOffset;
		mContent.setTranslationX(menu == mSecondaryMenu ? -shift : shift);
		invalidate();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return slide(ev);
	}

	/**
	 * A gesture that no view below takes comes here, the rest of it too.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return slide(ev) || mSlidingEnabled && ev.getActionMasked() == MotionEvent.ACTION_DOWN;
	}

	private boolean slide(MotionEvent ev) {
		if (!mSlidingEnabled) {
			return false;
		}
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				mDownX = ev.getX();
				mDownY = ev.getY();
				// a tap on the content beside an open menu closes it
				View open = openMenu();
				if (open != null && (open == mMenu ? mDownX > getWidth() - mBehindOffset : mDownX < mBehindOffset)) {
					show(null);
					return true;
				}
				break;
			case MotionEvent.ACTION_MOVE:
				float dx = ev.getX() - mDownX;
				if (openMenu() != null || Math.abs(dx) < ViewConfiguration.get(getContext()).getScaledTouchSlop()
						|| Math.abs(dx) < Math.abs(ev.getY() - mDownY)) {
					break;
				}
				if (dx > 0) {
					show(mMenu);
					return true;
				} else if (mMode == LEFT_RIGHT) {
					show(mSecondaryMenu);
					return true;
				}
				break;
		}
		return false;
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		// the shadow falls on the menu, along the content's edge
		int edge = (int) mContent.getTranslationX();
		Drawable shadow = edge > 0 ? mShadow : mSecondaryShadow;
		if (edge != 0 && shadow != null) {
			int x = edge > 0 ? edge - mShadowWidth : getWidth() + edge;
			shadow.setBounds(x, 0, x + mShadowWidth, getHeight());
			shadow.draw(canvas);
		}
	}
}
