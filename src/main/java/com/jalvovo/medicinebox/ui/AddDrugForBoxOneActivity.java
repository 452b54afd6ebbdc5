/*
 * Adds a drug, identified by the ids and names in the launching intent, to a box stored in the
 * local database. onCreate looks up the category whose name equals the types extra. When one is
 * found, its name, intro and icon are shown; otherwise the extras go on to BoxListActivity and
 * this screen closes. Tapping add checks category_drug for an existing link before inserting one,
 * marks the box selected and opens BoxInfoActivity. Tapping the box row opens BoxListActivity
 * instead.
 */
package com.jalvovo.medicinebox.ui;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvovo.medicinebox.BaseActivity;
import com.jalvovo.medicinebox.DB.BoxDBHelper;
import com.jalvovo.medicinebox.R;
import com.jalvovo.medicinebox.entity.Box;
import com.jalvovo.medicinebox.util.ToastUtil;

import net.tsz.afinal.annotation.view.ViewInject;

public class AddDrugForBoxOneActivity extends BaseActivity{
	@ViewInject(id = R.id.btnAddDrug,click="addDrugForBox") 
	ImageView btnAddDrug;
	@ViewInject(id = R.id.btnGetAllBox,click="getAllBox")
	LinearLayout btnGetAllBox;
	@ViewInject(id = R.id.mBoxIcon)
	ImageView mBoxIcon;
	@ViewInject(id = R.id.mBoxName)
	TextView mBoxName;
	@ViewInject(id = R.id.mBoxIntro)
	TextView mBoxIntro;
	@ViewInject(id = R.id.mTitle)
	TextView mTitle;
	@ViewInject(id = R.id.btnBack,click="back")
	ImageButton btnBack;
	private Box box;
	private BoxDBHelper mDbHelper;
	private SQLiteDatabase mDatabase;
	private String drugId,types;
	private String mDrugName,commonName;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.addbox_scanorhunt_layout);
		// Each extra is read with toString, so the intent must carry drugId, mDrugName, commonName
		// and types.
		drugId = getIntent().getSerializableExtra("drugId").toString();
		mDrugName = getIntent().getSerializableExtra("mDrugName").toString();
		commonName = getIntent().getSerializableExtra("commonName").toString();
		if(getIntent().getSerializableExtra("types").toString()!=null){
			types = getIntent().getSerializableExtra("types").toString();
		}
		mDbHelper = new BoxDBHelper(getApplicationContext());
		mDatabase = mDbHelper.getReadableDatabase();
		box = queryBoxByName();
		System.out.println(box);
		if(box!=null){
			mBoxName.setText(box.getName());
			mBoxIntro.setText(box.getIntro());
			mBoxIcon.setImageResource(box.getPath());
		}else{//直接去获取药箱
			Intent intent = new Intent();
			intent.setClass(this, BoxListActivity.class);
			intent.putExtra("drugId", drugId);
			intent.putExtra("mDrugName", mDrugName);
			intent.putExtra("commonName", commonName);
			intent.putExtra("types", types);
			startActivity(intent);
			finish();
		}
	}
	private Box queryBoxByName(){
		Cursor mCursor = mDatabase.rawQuery("select * from category where name =?", new String[]{types});
		// A new Box starts with a null _id, so the check in the return tells whether any row
		// matched; only the first matching row is used.
		Box mBox = new Box();
		if(mCursor!=null&&mCursor.moveToNext()){
			mBox.set_id(mCursor.getInt(mCursor.getColumnIndex("_id")));
			mBox.setId(mCursor.getInt(mCursor.getColumnIndex("id")));
			mBox.setName(mCursor.getString(mCursor.getColumnIndex("name")));
			mBox.setIntro(mCursor.getString(mCursor.getColumnIndex("intro")));
			mBox.setPath(mCursor.getInt(mCursor.getColumnIndex("path")));
		}
		mCursor.close();
		return mBox.get_id()==null?null:mBox;
	}
	public void addDrugForBox(View v){
		// A box holds a given drug only once, so an existing link just shows a toast and keeps the
		// screen open for another choice.
		if(getIsExit(box.getId()+"",drugId)){
			ToastUtil.show(this, "该药箱已经存在该药品，请选择其他药箱");
		}else{
			mDatabase.execSQL("INSERT INTO category_drug(category_id,drug_id) VALUES(?,?);",new String[]{box.getId()+"",drugId});
			// The box that just received the drug gets isSelect set to 1.
			mDatabase.execSQL("UPDATE category SET isSelect = ? WHERE id = ?", new String[]{"1",box.getId()+""});
			Intent intent = new Intent(this, BoxInfoActivity.class);
			intent.putExtra("id", box.getId());
			intent.putExtra("name", box.getName());
			intent.putExtra("intro", box.getIntro());
			startActivity(intent);
			ToastUtil.show(this, "药品已经添加到药箱");
			finish();
		}
	}
	public boolean getIsExit(String boxId,String drugId){
		// A row counts as a match only when its _id is non-zero; with no matching row the result
		// stays false.
		boolean reuslt = false;
		Cursor mCursor = mDatabase.rawQuery("SELECT * FROM category_drug WHERE category_id = ? AND drug_id = ?", new String[]{boxId,drugId});
		if(mCursor!=null&&mCursor.moveToNext()){
			int id = mCursor.getInt(mCursor.getColumnIndex("_id"));
			if(id!=0){
				reuslt = true;
			}
		}
		mCursor.close();
		return reuslt;
	}
	/**
	 * 返回键
	 * */
	public void back(View v){
		finish();
	}
	/**
	 * 去选取药箱
	 * */
	public void getAllBox(View v){
		Intent intent = new Intent();
		intent.setClass(this, BoxListActivity.class);
		intent.putExtra("drugId", drugId);
		// Finishing after the start removes this screen from the back stack, so going back from
		// the list does not return here.
		startActivity(intent);
		finish();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closes the helper opened in onCreate, which also closes the database obtained from it.
		mDbHelper.close();
	}
}
