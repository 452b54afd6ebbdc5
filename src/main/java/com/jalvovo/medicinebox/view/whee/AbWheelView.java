/*
 * A View that draws adapter items around currentItem and turns vertical drags into item changes.
 * onTouchEvent moves offset and calls setCurrentItem, which wraps or rejects indexes and notifies
 * listeners. onDraw shifts every row by offset, so the wheel follows the finger between steps.
 */
package com.jalvovo.medicinebox.view.whee;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 作用:滚轮视图。画出当前项及上下各两项，当前项后接标签；竖向拖动转动滚轮（循环时首尾相接），
 * 当前项改变时通知 AbOnWheelChangedListener。
 */
public class AbWheelView extends View {

	/** 可见项数 */
	private static final int VISIBLE_ITEMS = 5;

	private AbWheelAdapter adapter;
	private int currentItem = 0;
	private boolean isCyclic = false;
	private String label;
	private int valueTextSize = 35;
	private int labelTextSize = 35;
	private int valueTextColor = 0xF0000000;
	private int labelTextColor = 0xF0000000;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private List<AbOnWheelChangedListener> changingListeners = new ArrayList<AbOnWheelChangedListener>();
	/**
	 * lastY is the previous touch y. offset is the drag in pixels since the last step; it stays
	 * within half an item during a drag and is reset to 0 on release.
	 */
	private float lastY;
	private float offset;

	public AbWheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AbWheelAdapter getAdapter() {
		return adapter;
	}

	/** 换适配器时当前项保持不变，超出新的项数时取最后一项 */
	public void setAdapter(AbWheelAdapter adapter) {
		// Listeners are not told. An index past the new end becomes the last item, so 30 with 28
		// items becomes 27; an empty adapter leaves -1.
		this.adapter = adapter;
		if (currentItem >= adapter.getItemsCount()) {
			currentItem = adapter.getItemsCount() - 1;
		}
		requestLayout();
		invalidate();
	}

	public void setCyclic(boolean isCyclic) {
		this.isCyclic = isCyclic;
		invalidate();
	}

	public void setLabel(String label) {
		this.label = label;
		invalidate();
	}

	public void setValueTextSize(int valueTextSize) {
		this.valueTextSize = valueTextSize;
		requestLayout();
		invalidate();
	}

	public void setLabelTextSize(int labelTextSize) {
		this.labelTextSize = labelTextSize;
		requestLayout();
		invalidate();
	}

	public void setValueTextColor(int valueTextColor) {
		this.valueTextColor = valueTextColor;
		invalidate();
	}

	public void setLabelTextColor(int labelTextColor) {
		this.labelTextColor = labelTextColor;
		invalidate();
	}

	public void addChangingListener(AbOnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/** 设置当前项，循环时越界的序号首尾相接，否则忽略 */
	public void setCurrentItem(int index) {
		if (adapter == null || adapter.getItemsCount() == 0) {
			return;
		}
		int count = adapter.getItemsCount();
		if (index < 0 || index >= count) {
			if (!isCyclic) {
				return;
			}
			// Wraps both ways: with 12 items, -1 becomes 11 and 12 becomes 0.
			index = (index % count + count) % count;
		}
		if (index != currentItem) {
			int old = currentItem;
			currentItem = index;
			for (AbOnWheelChangedListener listener : changingListeners) {
				listener.onChanged(this, old, currentItem);
			}
			invalidate();
		}
	}

	private int getItemHeight() {
		// Rows are 1.5 times the text size in integer pixels: size 35 gives 52.
		return valueTextSize * 3 / 2;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = 0;
		if (adapter != null) {
			paint.setTextSize(valueTextSize);
			for (int i = 0; i < adapter.getItemsCount(); i++) {
				width = Math.max(width, (int) paint.measureText(adapter.getItem(i)));
			}
		}
		if (label != null) {
			paint.setTextSize(labelTextSize);
			// 当前项居中，标签在其右，两边各留出标签宽度
			width += 2 * ((int) paint.measureText(label) + 4);
		}
		// Width adds valueTextSize as a margin to the text, the label space and the padding.
		// Height asks for five rows, 260 pixels at size 35, before resolveSize applies the
		// parent's limits.
		setMeasuredDimension(
				resolveSize(width + getPaddingLeft() + getPaddingRight() + valueTextSize, widthMeasureSpec),
				resolveSize(getItemHeight() * VISIBLE_ITEMS, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (adapter == null || adapter.getItemsCount() == 0) {
			return;
		}
		int count = adapter.getItemsCount();
		int itemHeight = getItemHeight();
		float centerX = getWidth() / 2f;
		float centerY = getHeight() / 2f;
		// 当前项上下的分隔线
		paint.setColor(labelTextColor);
		canvas.drawLine(0, centerY - itemHeight / 2f, getWidth(), centerY - itemHeight / 2f, paint);
		canvas.drawLine(0, centerY + itemHeight / 2f, getWidth(), centerY + itemHeight / 2f, paint);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(valueTextSize);
		// Runs from -3 to 3, one row past each visible edge, so a row entering during a drag is
		// drawn.
		for (int i = -VISIBLE_ITEMS / 2 - 1; i <= VISIBLE_ITEMS / 2 + 1; i++) {
			int index = currentItem + i;
			if (isCyclic) {
				index = (index % count + count) % count;
			} else if (index < 0 || index >= count) {
				continue;
			}
			paint.setColor(valueTextColor);
			// setColor restores full alpha on each row, so only the current row keeps it; the
			// others get a third, for example 240 becomes 80.
			if (i != 0) {
				paint.setAlpha(paint.getAlpha() / 3);
			}
			// Moving the baseline down a third of the text size roughly centres the text on its
			// row.
			float y = centerY + i * itemHeight + offset + valueTextSize / 3f;
			canvas.drawText(adapter.getItem(index), centerX, y, paint);
		}
		if (label != null) {
			// 标签接在当前项文字的右边
			float x = centerX + paint.measureText(adapter.getItem(currentItem)) / 2 + 4;
			paint.setTextAlign(Paint.Align.LEFT);
			paint.setTextSize(labelTextSize);
			paint.setColor(labelTextColor);
			canvas.drawText(label, x, centerY + valueTextSize / 3f, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (adapter == null || adapter.getItemsCount() == 0) {
			return false;
		}
		int itemHeight = getItemHeight();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = event.getY();
			getParent().requestDisallowInterceptTouchEvent(true);
			break;
		case MotionEvent.ACTION_MOVE:
			offset += event.getY() - lastY;
			lastY = event.getY();
			// 向下拖出上一项，向上拖出下一项
			while (offset > itemHeight / 2f) {
				if (!isCyclic && currentItem == 0) {
					offset = 0;
					break;
				}
				offset -= itemHeight;
				setCurrentItem(currentItem - 1);
			}
			while (offset < -itemHeight / 2f) {
				if (!isCyclic && currentItem == adapter.getItemsCount() - 1) {
					offset = 0;
					break;
				}
				offset += itemHeight;
				setCurrentItem(currentItem + 1);
			}
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Releasing the finger brings the current item back to the centre.
			offset = 0;
			invalidate();
			break;
		}
		return true;
	}
}
