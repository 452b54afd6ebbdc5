/*
 * The holder sits past the right edge, and scrolling the whole view by up to the holder's width
 * reveals it. onRequireTouchEvent decides when a drag starts, follows the finger, and on release
 * snaps the row fully open or shut, telling OnSlideListener at each change.
 */
package com.jalvovo.medicinebox.view.SlideView;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

import com.jalvovo.medicinebox.R;

/**
 * 可左滑的列表行：内容在左，右侧的 holder 里有“编辑”和“删除”，左滑后露出。
 * 滑动由 ListViewCompat 通过 onRequireTouchEvent 交给它。
 */
public class SlideView extends LinearLayout {

	public static final int SLIDE_STATUS_OFF = 0;
	public static final int SLIDE_STATUS_START_SCROLL = 1;
	public static final int SLIDE_STATUS_ON = 2;

	public interface OnSlideListener {
		void onSlide(View view, int status);
	}

	private LinearLayout mViewContent;
	private View mHolder;
	private OnSlideListener mOnSlideListener;
	private int mTouchSlop;
	/**
	 * Finger position and scroll offset at the press. Moves are measured against them, so dragging
	 * an already open row continues from where it is.
	 */
	private int mDownX, mDownY, mDownScrollX;
	private boolean mDragging;

	public SlideView(Context context) {
		super(context);
		setOrientation(HORIZONTAL);
		inflate(context, R.layout.slide_view_merge, this);
		mViewContent = (LinearLayout) findViewById(R.id.slide_view_content);
		mHolder = findViewById(R.id.holder);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setContentView(View view) {
		mViewContent.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT));
	}

	public void setOnSlideListener(OnSlideListener onSlideListener) {
		mOnSlideListener = onSlideListener;
	}

	/** 收起 */
	public void shrink() {
		scrollTo(0, 0);
	}

	/**
	 * 处理列表交来的触摸事件，返回 true 表示正在横向滑动本行。
	 */
	public boolean onRequireTouchEvent(MotionEvent event) {
		int x = (int) event.getX();
		int y = (int) event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = x;
			mDownY = y;
			mDownScrollX = getScrollX();
			mDragging = false;
			return false;
		case MotionEvent.ACTION_MOVE:
			if (!mDragging) {
				// A drag starts only once horizontal travel reaches the touch slop and exceeds
				// vertical travel. For example, with slop 16, moving 20 right and 30 down stays a
				// list scroll. The test is repeated on each move until it passes.
				if (Math.abs(x - mDownX) < mTouchSlop
						|| Math.abs(x - mDownX) < Math.abs(y - mDownY)) {
					return false;
				}
				mDragging = true;
				notifySlide(SLIDE_STATUS_START_SCROLL);
			}
			// For example, with a holder 200 wide, a press at x=300 on a shut row and the finger
			// at 220 give scrollX 80. Moving right of the press clamps to 0.
			int scrollX = mDownScrollX + mDownX - x;
			scrollTo(Math.max(0, Math.min(scrollX, mHolder.getWidth())), 0);
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (!mDragging) {
				return false;
			}
			mDragging = false;
			// Past half the holder width the row snaps open, otherwise shut: with width 200, 101
			// opens and 100 closes.
			if (getScrollX() > mHolder.getWidth() / 2) {
				scrollTo(mHolder.getWidth(), 0);
				notifySlide(SLIDE_STATUS_ON);
			} else {
				shrink();
				notifySlide(SLIDE_STATUS_OFF);
			}
			return true;
		}
		return mDragging;
	}

	private void notifySlide(int status) {
		if (mOnSlideListener != null) {
			mOnSlideListener.onSlide(this, status);
		}
	}
}
