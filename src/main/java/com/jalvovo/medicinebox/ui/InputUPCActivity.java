/*
 * Lets the user type a barcode, tags it as type "1" or "2" depending on whether Checks.chckSZ
 * accepts it, and hands it to ScanResultActivity in place of a camera scan.
 */
package com.jalvovo.medicinebox.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.jalvovo.medicinebox.BaseActivity;
import com.jalvovo.medicinebox.R;
import com.jalvovo.medicinebox.util.Checks;

import net.tsz.afinal.annotation.view.ViewInject;

public class InputUPCActivity extends BaseActivity {

	/** 中间 */

	@ViewInject(id = R.id.mTitle)
	TextView mTitle;

	/** 左边 */
	@ViewInject(click = "back", id = R.id.btnBack)
	ImageButton btnBack;

	/** 右边 */
	@ViewInject(click = "done", id = R.id.btnRight)
	TextView btnRight;

	@ViewInject(id = R.id.mUPC)
	EditText mUPC;

	// 当Activity被创建时调用
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.input_upc_layout);
		btnRight.setText("完成");
		btnRight.setTextColor(getResources().getColor(R.color.text_green_1));
	}


	/**
	 * 完成
	 * @param v
	 */
	public void done(View v) {

		String upc = mUPC.getText().toString();

		// An empty field shows an error and keeps the screen open.
		if (upc != null && !"".equals(upc)) {
			Intent resultIntent = new Intent();

			resultIntent.putExtra("upc", upc);
			Checks checks = new Checks();
			// The type extra is "1" when chckSZ accepts the code and "2" otherwise.
			if (checks.chckSZ(upc)) {
				resultIntent.putExtra("type", "1");
			} else {
				resultIntent.putExtra("type", "2");
			}
			resultIntent.setClass(this, ScanResultActivity.class);
			startActivity(resultIntent);
			// Finishing here means back from the result screen skips this input screen.
			finish();
		} else {
			showErrorMessage("您还未输入条形码");
		}

	}

	/**
	 * 返回
	 * 
	 * @param v
	 */
	public void back(View v) {
		finish();
	}

}
