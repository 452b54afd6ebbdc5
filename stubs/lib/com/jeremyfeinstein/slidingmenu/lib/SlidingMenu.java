/*
 * Stand-in for the SlidingMenu library (com.jeremyfeinstein.slidingmenu.lib), which no package
 * registry here serves. Written from the app's caller (BoxMainActivity): only the members it uses.
 * No dragging, shadow or animation; only a menu on the right is laid out.
 */
package com.jeremyfeinstein.slidingmenu.lib;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A FrameLayout holding the menu (right-aligned, behindWidth wide, GONE until showMenu) and,
 * above it, the content. showMenu shows the menu and moves the content left by the menu's width;
 * showContent hides the menu and puts the content back.
 */
public class SlidingMenu extends FrameLayout {
	public static final int RIGHT = 1;
	public static final int TOUCHMODE_FULLSCREEN = 1;
	public static final int SLIDING_CONTENT = 1;

	private final FrameLayout mContent;
	private View mMenu;
	private int mBehindWidth = ViewGroup.LayoutParams.MATCH_PARENT;

	public SlidingMenu(Context context) {
		super(context);
		mContent = new FrameLayout(context);
		addView(mContent, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/** Moves the activity's content views into this menu's content and puts the menu in their place. */
	public void attachToActivity(Activity activity, int slideStyle) {
		// slideStyle is ignored and the views under android.R.id.content are always moved, as the
		// library's SLIDING_CONTENT does; its SLIDING_WINDOW would wrap the decor view instead.
		ViewGroup parent = (ViewGroup) activity.findViewById(android.R.id.content);
		while (parent.getChildCount() > 0) {
			View child = parent.getChildAt(0);
			parent.removeViewAt(0);
			mContent.addView(child);
		}
		parent.addView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/** Inflates the layout as the menu, behind the content on the right. */
	public void setMenu(int res) {
		if (mMenu != null) {
			removeView(mMenu);
		}
		mMenu = LayoutInflater.from(getContext()).inflate(res, this, false);
		mMenu.setVisibility(View.GONE);
		addView(mMenu, 0, new LayoutParams(mBehindWidth, LayoutParams.MATCH_PARENT, Gravity.RIGHT));
	}

	public void setBehindWidth(int width) {
		mBehindWidth = width;
		if (mMenu != null) {
			mMenu.getLayoutParams().width = width;
			mMenu.requestLayout();
		}
	}

	public boolean isMenuShowing() {
		return mMenu != null && mMenu.getVisibility() == View.VISIBLE;
	}

	public void showMenu() {
		mMenu.setVisibility(View.VISIBLE);
		mContent.setTranslationX(-mMenu.getLayoutParams().width);
	}

	public void showContent() {
		if (mMenu != null) {
			mMenu.setVisibility(View.GONE);
		}
		mContent.setTranslationX(0);
	}

	public View getContent() {
		return mContent;
	}

	/**
	 * Empty here, so the menu always stays on the right; the library's setMode also accepts LEFT
	 * and LEFT_RIGHT.
	 */
	public void setMode(int mode) {
	}

	public void setTouchModeAbove(int mode) {
	}

	public void setShadowWidthRes(int resId) {
	}

	public void setSlidingEnabled(boolean enabled) {
	}

	public void setBehindOffsetRes(int resId) {
	}

	public void setFadeDegree(float degree) {
	}
}
