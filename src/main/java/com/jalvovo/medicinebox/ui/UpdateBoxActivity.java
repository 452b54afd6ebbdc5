/*
 * Edits the name and intro of a box stored in the category table, reusing the add-box layout with
 * a "完成" button. The box id and current values arrive as intent extras. After a successful update,
 * two refresh broadcasts are sent so other screens can reload, and the database is closed in
 * onDestroy.
 */
package com.jalvovo.medicinebox.ui;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.jalvovo.medicinebox.BaseActivity;
import com.jalvovo.medicinebox.DB.BoxDBHelper;
import com.jalvovo.medicinebox.R;

import net.tsz.afinal.annotation.view.ViewInject;

public class UpdateBoxActivity extends BaseActivity {

	@ViewInject(click = "back", id = R.id.btnBack)
	ImageButton btnBack;

	@ViewInject(click = "update", id = R.id.btnRight)
	TextView btnRight;

	@ViewInject(id = R.id.mBoxName)
	EditText mBoxName;

	@ViewInject(id = R.id.mBoxIntro)
	EditText mBoxIntro;

	private BoxDBHelper mHelper;
	private SQLiteDatabase mDatabase;
	private String boxId;
	private String boxName;
	private String boxIntro;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_box_layout);
		// The "boxId", "boxName" and "boxIntro" extras are required, because toString on a missing
		// one throws NullPointerException.
		boxId = getIntent().getSerializableExtra("boxId").toString();
		boxName = getIntent().getSerializableExtra("boxName").toString();
		boxIntro = getIntent().getSerializableExtra("boxIntro").toString();
		mBoxName.setText(boxName);
		mBoxIntro.setText(boxIntro);
		mHelper = new BoxDBHelper(this);
		mDatabase = mHelper.getReadableDatabase();
		btnRight.setText("完成");
		btnRight.setTextColor(getResources().getColor(R.color.text_green_1));
	}

	public void back(View v) {
		finish();
	}

	/**
	 * The name is checked before the intro, so only one error shows at a time. Text made only of
	 * spaces passes both checks.
	 */
	public void update(View v) {
		String boxName = mBoxName.getText().toString();
		String boxIntro = mBoxIntro.getText().toString();
		if (boxName == null || "".equals(boxName)) {
			showErrorMessage("您还未输入药箱名称");
		} else if (boxIntro == null || "".equals(boxIntro)) {
			showErrorMessage("您还未输入药箱简介");
		} else {
			// The bound parameters update only the row whose id equals boxId.
			mDatabase.execSQL("UPDATE category SET name = ? ,intro = ? WHERE id = ?",
					new String[] { boxName, boxIntro, boxId });
			Intent intent = new Intent();
			// "action.AllBoxFirsh" and "action.MainFirsh" are both broadcast so each listening
			// screen can refresh.
			intent.setAction("action.AllBoxFirsh");
			UpdateBoxActivity.this.sendBroadcast(intent);
			Intent intent2 = new Intent();
			intent2.setAction("action.MainFirsh");
			UpdateBoxActivity.this.sendBroadcast(intent2);
			finish();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mDatabase.close();
		mHelper.close();
	}
}
