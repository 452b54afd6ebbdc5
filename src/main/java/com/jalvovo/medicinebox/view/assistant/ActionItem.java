/*
 * Holds the title that TitlePopup shows as one clickable row.
 */
package com.jalvovo.medicinebox.view.assistant;

import android.content.Context;

/**
 * 标题栏弹窗的一项
 */
public class ActionItem {

	public CharSequence mTitle;

	public ActionItem(Context context, String title) {
		this.mTitle = title;
	}
}
