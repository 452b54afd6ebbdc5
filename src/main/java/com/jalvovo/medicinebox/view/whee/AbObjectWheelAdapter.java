package com.jalvovo.medicinebox.view.whee;

/**
 * 作用:Object数组表示的滚轮适配器接口的实现
 */
public class AbObjectWheelAdapter<T> implements AbWheelAdapter {

    /** The default items length */
    public static final int DEFAULT_LENGTH = -1;

    // items
    private T[] items;
    // length
    private int length;

    /**
     * Constructor
     *
     * @param items the items
     * @param length the max items length
     */
    public AbObjectWheelAdapter(T[] items, int length) {
        this.items = items;
        this.length = length;
    }

    /**
     * Constructor
     *
     * @param items the items
     */
    public AbObjectWheelAdapter(T[] items) {
        this(items, DEFAULT_LENGTH);
    }

    @Override
    public String getItem(int index) {
        // An index outside the array gives null instead of throwing.
        if (index >= 0 && index < items.length) {
            // A null element still throws here.
            return items[index].toString();
        }
        return null;
    }

    @Override
    public int getItemsCount() {
        return items.length;
    }

    @Override
    public int getMaximumLength() {
        // Defaults to -1 (DEFAULT_LENGTH) when no limit was given.
        return length;
    }
}
