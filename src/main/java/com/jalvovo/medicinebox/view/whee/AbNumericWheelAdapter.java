/*
 * Builds the Integer array once and passes it to AbObjectWheelAdapter.
 */
package com.jalvovo.medicinebox.view.whee;

/**
 * 作用:数字滚轮适配器，依次给出 minValue 到 maxValue 的整数
 */
public class AbNumericWheelAdapter extends AbObjectWheelAdapter<Integer> {

	public AbNumericWheelAdapter(int minValue, int maxValue) {
		super(numbers(minValue, maxValue));
	}

	private static Integer[] numbers(int minValue, int maxValue) {
		// The range is inclusive: 1 to 12 gives 12 items, and a maxValue one below minValue gives
		// none.
		Integer[] items = new Integer[maxValue - minValue + 1];
		for (int i = 0; i < items.length; i++) {
			items[i] = minValue + i;
		}
		return items;
	}
}
