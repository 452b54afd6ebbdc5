package com.jalvovo.medicinebox.view.whee;

/**
 * 作用:滚轮滚动侦听器界面
 */
public interface AbOnWheelScrollListener {
	
	/**
	 * Callback method to be invoked when scrolling started.
	 * @param wheel the wheel view whose state has changed.
	 */
    void onScrollingStarted(AbWheelView wheel);
    
    /**
	 * Callback method to be invoked when scrolling ended.
	 * @param wheel the wheel view whose state has changed.
	 */
    void onScrollingFinished(AbWheelView wheel);
    
}
