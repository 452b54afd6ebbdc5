/*
 * Creates a medicine box, stored as a category row, from a scan record in the local SQLite
 * database that BoxDBHelper opens. onCreate reads the "packId" extra and pre-fills the name and
 * intro from the scan_record row with that id. addBox checks both fields and refuses an id that is
 * already in category. It then inserts the box and copies every drug_id linked to the record in
 * record_drug into category_drug. Finally it broadcasts "action.MainFirsh" and "action.packClose"
 * and finishes. onDestroy closes the helper that backs mDatabase.
 */
package com.jalvovo.medicinebox.ui;

import android.content.Intent;
import android.database.Cursor;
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

public class NewPagerBoxActivity extends BaseActivity {
	
	@ViewInject(id = R.id.mTitle)
	TextView mTitle ;
	@ViewInject(id=R.id.btnBack,click="back")
	ImageButton btnBack;
	@ViewInject(id=R.id.btnRight,click="addBox")
	TextView btnRight;
	@ViewInject(id=R.id.mBoxName)
	EditText mBoxName;
	@ViewInject(id=R.id.mBoxIntro)
	EditText mBoxIntro;
	
	private BoxDBHelper mHelper;
	private SQLiteDatabase mDatabase;
	private String packId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_box_layout);
		mTitle.setText("新建药箱");
		btnRight.setText("完成");
		btnRight.setTextColor(getResources().getColor(R.color.text_green_1));
		// packId serves both as the scan_record id read here and as the id of the new category
		// row, which ties the box to its record.
		packId = getIntent().getSerializableExtra("packId").toString();
		mHelper = new BoxDBHelper(this);
		mDatabase = mHelper.getReadableDatabase();
		String sql1 = "SELECT * FROM  scan_record WHERE id = ? ";
		Cursor mCursor = mDatabase.rawQuery(sql1, new String[]{packId});
		// companyName goes into the intro field. If no row matches, both fields stay empty for the
		// user to fill.
		if(mCursor!=null && mCursor.moveToNext()){
			mBoxName.setText(mCursor.getString(mCursor.getColumnIndex("name")));
			mBoxIntro.setText(mCursor.getString(mCursor.getColumnIndex("companyName")));
		}
		mCursor.close();
	}
	
	public void addBox(View v){
		String mBoxNameText = mBoxName.getText().toString();
		String mBoxIntroText = mBoxIntro.getText().toString();
		// The name is checked before the intro, so only one message shows at a time.
		if(mBoxNameText==null||"".equals(mBoxNameText)){
			showErrorMessage("您还未输入药箱名称");
		}else if(mBoxIntroText==null||"".equals(mBoxIntroText)){
			showErrorMessage("您还未输入药箱的简介");
		}else{
			String sqlQueryBox = "SELECT * FROM category WHERE id = ? ";
			// The box id is the record id, so an existing category row means this record was
			// already turned into a box. In that case nothing is written.
			Cursor c = mDatabase.rawQuery(sqlQueryBox, new String[]{packId});
			if(c != null && c.moveToNext()){
				c.close();
				showErrorMessage("已经存在这个药箱了");
				return;
			}else {
				c.close();
				String sql1 = "SELECT * FROM  record_drug WHERE record_id = ? ";
				
				// The user's text fills name and intro. path, types, isSelect and isSystem are
				// fixed values.
				mDatabase.execSQL("insert into category(id,name,intro,path,types,isSelect,isSystem) values(?,?,?,?,?,?,?)",
						new String[] {packId ,mBoxNameText,mBoxIntroText,"2130837541","1","1","2"});
				
				// Adds one category_drug row for each record_drug row. A record with no drugs
				// yields an empty box, and a drug listed twice is linked twice.
				Cursor mCursor = mDatabase.rawQuery(sql1, new String[]{packId});
				if(mCursor!=null){
					while(mCursor.moveToNext()){
						mDatabase.execSQL("INSERT INTO category_drug(category_id,drug_id) VALUES(?,?);", new String[]{packId+"",mCursor.getString(mCursor.getColumnIndex("drug_id"))});
					}
					mCursor.close();
				}
				// Both broadcasts go out before finish, one action each.
				Intent intent = new Intent();
				intent.setAction("action.MainFirsh");
				sendBroadcast(intent);
				Intent intent2 = new Intent();
				intent2.setAction("action.packClose");
				sendBroadcast(intent2);
				finish();
			}
		}
		
	}
	
	public void back(View v){
		finish();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closing the helper also ends mDatabase, which it opened.
		mHelper.close();
	}
}
