/*
 * Wires AbWheelView instances into two pickers and writes the chosen value into a TextView. In the
 * date picker, a change on the year or month wheel rebuilds the day wheel through setDays, and
 * valueOf reads each wheel's number from its adapter text. The time picker pairs a day-of-year
 * wheel with hour and minute wheels, then rebuilds the date using Calendar's lenient day rollover.
 */
package com.jalvovo.medicinebox.view.whee;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * 作用:滚轮日期、时间选择器的初始化
 */
public class AbWheelUtil {

	/**
	 * 年、月、日三个滚轮的日期选择器。年份为 startYear 到 startYear + endYearOffset，日数随年月变化。
	 * 确定把 yyyy-MM-dd 写入 textView 并隐藏 menuLayout，取消只隐藏 menuLayout；
	 * initStart 为 true 时先把默认日期写入 textView。
	 */
	public static void initWheelDatePicker(final View menuLayout, final TextView textView,
			final AbWheelView wheelViewY, final AbWheelView wheelViewM, final AbWheelView wheelViewD,
			Button okBtn, Button cancelBtn, int defaultYear, int defaultMonth, int defaultDay,
			int startYear, int endYearOffset, boolean initStart) {
		wheelViewY.setAdapter(new AbNumericWheelAdapter(startYear, startYear + endYearOffset));
		wheelViewY.setCyclic(false);
		wheelViewY.setLabel("年");
		// The item index is the offset from startYear: startYear 2000 and defaultYear 2015 select
		// item 15.
		wheelViewY.setCurrentItem(defaultYear - startYear);
		wheelViewM.setAdapter(new AbNumericWheelAdapter(1, 12));
		wheelViewM.setCyclic(true);
		wheelViewM.setLabel("月");
		wheelViewM.setCurrentItem(defaultMonth - 1);
		// The day adapter must exist before the day index is set. Because the day wheel is cyclic,
		// a default day past the month's end wraps: day 31 in a 30-day month becomes day 1.
		setDays(wheelViewY, wheelViewM, wheelViewD);
		wheelViewD.setCyclic(true);
		wheelViewD.setLabel("日");
		wheelViewD.setCurrentItem(defaultDay - 1);

		AbOnWheelChangedListener listener = new AbOnWheelChangedListener() {
			public void onChanged(AbWheelView wheel, int oldValue, int newValue) {
				setDays(wheelViewY, wheelViewM, wheelViewD);
			}
		};
		// Added after the defaults are set, so setting them triggers no rebuild. A rebuild keeps
		// the day index, clamped to the new last day: day 31 followed by a switch to February 2023
		// gives 28.
		wheelViewY.addChangingListener(listener);
		wheelViewM.addChangingListener(listener);

		if (initStart) {
			textView.setText(String.format("%d-%02d-%02d", defaultYear, defaultMonth, defaultDay));
		}
		okBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				textView.setText(String.format("%d-%02d-%02d", valueOf(wheelViewY),
						valueOf(wheelViewM), valueOf(wheelViewD)));
				menuLayout.setVisibility(View.GONE);
			}
		});
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				menuLayout.setVisibility(View.GONE);
			}
		});
	}

	/**
	 * 日期（defaultYear 年的每一天）、时、分三个滚轮的时间选择器。
	 * 确定把 yyyy-MM-dd HH:mm 写入 textView 并关闭 dialog，取消只关闭 dialog；
	 * initStart 为 true 时先把默认时间写入 textView。
	 */
	public static void initWheelTimePicker(final Dialog dialog, Activity activity,
			final TextView textView, final AbWheelView wheelViewMD, final AbWheelView wheelViewHH,
			final AbWheelView wheelViewMM, Button okBtn, Button cancelBtn, final int defaultYear,
			int defaultMonth, int defaultDay, int defaultHour, int defaultMinute, boolean initStart) {
		Calendar calendar = Calendar.getInstance();
		calendar.clear();
		calendar.set(defaultYear, 0, 1);
		// One entry per day of defaultYear, 365 or 366, each labelled with month and day.
		String[] days = new String[calendar.getActualMaximum(Calendar.DAY_OF_YEAR)];
		SimpleDateFormat dayFormat = new SimpleDateFormat("MM月dd日");
		for (int i = 0; i < days.length; i++) {
			days[i] = dayFormat.format(calendar.getTime());
			calendar.add(Calendar.DAY_OF_YEAR, 1);
		}
		// set replaces the fields the loop moved on. The DAY_OF_YEAR of 1 March 2024 is 61, so
		// item 60 is selected.
		calendar.set(defaultYear, defaultMonth - 1, defaultDay);
		wheelViewMD.setAdapter(new AbObjectWheelAdapter<String>(days));
		wheelViewMD.setCyclic(true);
		wheelViewMD.setCurrentItem(calendar.get(Calendar.DAY_OF_YEAR) - 1);
		wheelViewHH.setAdapter(new AbNumericWheelAdapter(0, 23));
		wheelViewHH.setCyclic(true);
		wheelViewHH.setLabel("时");
		wheelViewHH.setCurrentItem(defaultHour);
		wheelViewMM.setAdapter(new AbNumericWheelAdapter(0, 59));
		wheelViewMM.setCyclic(true);
		wheelViewMM.setLabel("分");
		wheelViewMM.setCurrentItem(defaultMinute);

		if (initStart) {
			textView.setText(String.format("%d-%02d-%02d %02d:%02d", defaultYear, defaultMonth,
					defaultDay, defaultHour, defaultMinute));
		}
		okBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Calendar c = Calendar.getInstance();
				c.clear();
				// Day 1 plus the item in January rolls over leniently: item 60 gives January 61,
				// which in 2024 is 1 March.
				c.set(defaultYear, 0, 1 + wheelViewMD.getCurrentItem(),
						valueOf(wheelViewHH), valueOf(wheelViewMM));
				textView.setText(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(c.getTime()));
				dialog.dismiss();
			}
		});
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}

	/** 日滚轮换成所选年月的天数 */
	private static void setDays(AbWheelView wheelViewY, AbWheelView wheelViewM, AbWheelView wheelViewD) {
		Calendar calendar = Calendar.getInstance();
		calendar.clear();
		// Calendar months start at 0, hence the minus one; February 2024 gives 29 days.
		calendar.set(valueOf(wheelViewY), valueOf(wheelViewM) - 1, 1);
		wheelViewD.setAdapter(new AbNumericWheelAdapter(1, calendar.getActualMaximum(Calendar.DAY_OF_MONTH)));
	}

	private static int valueOf(AbWheelView wheelView) {
		// Parses the item text, so it suits only wheels with numeric adapters; the day-of-year
		// wheel is read by index instead.
		return Integer.parseInt(wheelView.getAdapter().getItem(wheelView.getCurrentItem()));
	}
}
