/*
 * A PopupWindow whose content is a vertical LinearLayout. Each addAction appends to mActionItems
 * and adds a TextView in the same step, so a list index always matches its row's position in the
 * layout.
 */
package com.jalvovo.medicinebox.view.assistant;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 标题栏弹窗：列出添加的各项，点一项即通知监听器并关闭。
 */
public class TitlePopup extends PopupWindow {

	public interface OnItemOnClickListener {
		void onItemClick(ActionItem item, int position);
	}

	private Context mContext;
	private LinearLayout mList;
	private List<ActionItem> mActionItems = new ArrayList<ActionItem>();
	private OnItemOnClickListener mItemOnClickListener;

	public TitlePopup(Context context, int width, int height) {
		super(context);
		mContext = context;
		mList = new LinearLayout(context);
		mList.setOrientation(LinearLayout.VERTICAL);
		setContentView(mList);
		setWidth(width);
		setHeight(height);
		// Focusable and outside-touchable, so touching outside the popup can close it.
		setFocusable(true);
		setOutsideTouchable(true);
		setBackgroundDrawable(new ColorDrawable(Color.WHITE));
	}

	public void addAction(ActionItem action) {
		// Taken before add, so it equals this item's index. The listener is looked up at click
		// time, so it may be set after the items are added.
		final int position = mActionItems.size();
		mActionItems.add(action);
		TextView item = new TextView(mContext);
		item.setText(action.mTitle);
		item.setTextSize(16);
		item.setTextColor(Color.BLACK);
		item.setPadding(40, 20, 40, 20);
		item.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dismiss();
				if (mItemOnClickListener != null) {
					mItemOnClickListener.onItemClick(mActionItems.get(position), position);
				}
			}
		});
		mList.addView(item);
	}

	public void setItemOnClickListener(OnItemOnClickListener onItemOnClickListener) {
		mItemOnClickListener = onItemOnClickListener;
	}

	/** 在 view 下方显示 */
	public void show(View view) {
		showAsDropDown(view);
	}
}
