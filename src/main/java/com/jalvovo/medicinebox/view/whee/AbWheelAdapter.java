package com.jalvovo.medicinebox.view.whee;

/**
 * 作用:滚轮数据提供者接口
 */
public interface AbWheelAdapter {
	
    /**
     * item总数.
     * @return the count of wheel items
     */
	int getItemsCount();
    
    /**
     * item的值.
     * @param index the item index
     * @return the wheel item text or null
     */
    String getItem(int index);
    
    /**
     * item最大长度.
     * @return the maximum length of item texts or -1 by default
     */
    int getMaximumLength();
}
