package com.jalvovo.medicinebox.view.whee;

/**
 * 作用:滚轮改变侦听器接口
 */
public interface AbOnWheelChangedListener {
	
	/**
	 * Callback method to be invoked when current item changed
	 * @param wheel the wheel view whose state has changed
	 * @param oldValue the old value of current item
	 * @param newValue the new value of current item
	 */
    void onChanged(AbWheelView wheel, int oldValue, int newValue);
    
}
