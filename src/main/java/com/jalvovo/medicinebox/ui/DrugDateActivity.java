/*
 * Builds a bottom-anchored picker dialog once in onCreate and opens it when the date text view is
 * clicked. setDayDialog inflates the wheel layout, creates the dialog, hands the three wheels and
 * both buttons to AbWheelUtil, then styles the window and attaches the content.
 */
package com.jalvovo.medicinebox.ui;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvovo.medicinebox.BaseActivity;
import com.jalvovo.medicinebox.R;
import com.jalvovo.medicinebox.view.whee.AbWheelUtil;
import com.jalvovo.medicinebox.view.whee.AbWheelView;

import net.tsz.afinal.annotation.view.ViewInject;

public class DrugDateActivity extends BaseActivity {

	private Dialog mDayDialog1;
	private Dialog mDayDialog;
	private LayoutInflater dayInflater;
	private LayoutInflater dayInflater1;
	private View dayView = null;
	private View dayView1 = null;

	@ViewInject(id = R.id.mData1, click = "show")
	TextView mDrugDate1;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.show_durg_date_layout);

		// Runs once after setContentView, so the dialog exists before any click can reach show.
		setDayDialog();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismissing here keeps the dialog's window from outliving the activity.
		mDayDialog.dismiss();
	}

	private void setDayDialog() {

		dayInflater = getLayoutInflater();
		dayView = dayInflater.inflate(R.layout.wheelorday, null);
		// The dialog must exist before initWheelDay, because that method passes mDayDialog on to
		// the picker.
		mDayDialog = new Dialog(this);
		initWheelDay(dayView, mDrugDate1);
		// Must come before setContentView on the next line, since requestWindowFeature is rejected
		// once content has been added.
		setDialogLayoutParams(mDayDialog, 0, Gravity.BOTTOM);
		mDayDialog.setContentView(dayView, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
	}

	/**
	 * init wheel view for day picker
	 */
	public void initWheelDay(View mDayDialogs, TextView mText) {
		AbWheelView mWheelViewMD = (AbWheelView) mDayDialogs
				.findViewById(R.id.wheelView1);
		AbWheelView mWheelViewMM = (AbWheelView) mDayDialogs
				.findViewById(R.id.wheelView2);
		AbWheelView mWheelViewHH = (AbWheelView) mDayDialogs
				.findViewById(R.id.wheelView3);
		Button okBtn = (Button) mDayDialogs.findViewById(R.id.okBtn);
		Button cancelBtn = (Button) mDayDialogs.findViewById(R.id.cancelBtn);
		// What the picker does with the fixed start values and the buttons is decided inside
		// AbWheelUtil.
		AbWheelUtil.initWheelTimePicker(mDayDialog, this, mText, mWheelViewMD,
				mWheelViewMM, mWheelViewHH, okBtn, cancelBtn, 2013, 1, 1, 10,
				0, true);
	}

	/**
	 * Shows the date picker dialog.
	 */
	public void show(View v) {
		// Reached through the click binding declared on mDrugDate1.
		mDayDialog.show();
	}

	private void setDialogLayoutParams(Dialog dialog, int dialogPadding,
			int gravity) {
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		Window window = dialog.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		window.setGravity(gravity);
		lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
		lp.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
		// Alpha 0.8 draws the dialog at 80% opacity, and a dimAmount of zero leaves the activity
		// behind it undimmed.
		lp.alpha = 0.8f;
		lp.dimAmount = 0.0f;
		window.setAttributes(lp);
		window.setWindowAnimations(android.R.style.Animation_Dialog);
		dialog.setCanceledOnTouchOutside(false);
	}
}
