/*
 * Adds nothing to Gallery; the two-argument constructor lets layout XML inflate it.
 */
package com.jalvovo.medicinebox.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Gallery;

/**
 * 主界面的药箱画廊（boxmain_layout 的 listView1）
 */
public class GalleryFlow extends Gallery {

	public GalleryFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
