/*
 * Declares a single-method callback whose implementer supplies the work that follows an update.
 */
package com.jalvovo.medicinebox.util;

public interface UpdateCallBack {

	//更新完成后调用该方法
	public void doAfterUpdate();
}
