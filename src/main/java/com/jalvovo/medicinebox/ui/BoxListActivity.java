/*
 * Lists medicine boxes of one type from the category table and adds the drug named by the
 * launching intent to the box the user selected. The two top images switch between type 1 and type
 * 2, reloading the list and remembering the type in boxTypes, which setData, addBox and the
 * "action.AllBoxFirsh" receiver reuse. addDrugForBox checks the selection and skips boxes that
 * already hold the drug. It then inserts a category_drug link, marks the box selected, opens
 * BoxInfoActivity for it and finishes.
 */
package com.jalvovo.medicinebox.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvovo.medicinebox.BaseActivity;
import com.jalvovo.medicinebox.DB.BoxDBHelper;
import com.jalvovo.medicinebox.R;
import com.jalvovo.medicinebox.adapter.BoxListAdapter;
import com.jalvovo.medicinebox.entity.Box;
import com.jalvovo.medicinebox.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 药箱列表
 */
public class BoxListActivity extends BaseActivity{
	@ViewInject(id = R.id.mBoxList)
	ListView mBoxList;
	@ViewInject(click = "getWesternDrug", id = R.id.mWesternDrug)
	ImageView mWesternDrug;
	@ViewInject(click = "getChDrug", id = R.id.mChDrug)
	ImageView mChDrug;
	@ViewInject(click = "addDrugForBox", id = R.id.btnAddDrug)
	TextView mBtnNewBox;
	@ViewInject(click = "addBox", id = R.id.btnRight)
	TextView btnRight;
	@ViewInject(click = "back", id = R.id.btnBack)
	ImageButton btnBack;
	@ViewInject(id = R.id.mTitle)
	TextView mTitle;
	
	private BoxListAdapter mAdapter;
	private List<Box> mBoxs = new ArrayList<Box>();
	/**
	 * Current tab, starting at type 1; kept in step with the shown list so a broadcast reload or a
	 * new box uses the same type.
	 */
	private int boxTypes = 1;
	private SQLiteDatabase mDatabase;
	private BoxDBHelper mDBHelper;
	private String drugId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.box_list_layout);
		mTitle.setText("添加药箱");
		btnRight.setBackgroundResource(R.drawable.xinyaoxiang);
		btnRight.setTextColor(getResources().getColor(R.color.text_green_1));
		// The drugId extra must be present, since toString is called on it; it stays a string for
		// the SQL parameters.
		drugId = getIntent().getSerializableExtra("drugId").toString(); 
		mDBHelper = new BoxDBHelper(getApplicationContext());
		mDatabase = mDBHelper.getReadableDatabase();
		
		setData();
		IntentFilter mFilter = new IntentFilter();
		mFilter.addAction("action.AllBoxFirsh");
		registerReceiver(mReceiver, mFilter);
		
	}
	
	/**
	 * 数据填充
	 */
	private void setData(){
		// Replaces mBoxs with a fresh list, so the adapter and addDrugForBox both see the newest
		// query result.
		mBoxs = getBoxByType(boxTypes);
		mAdapter = new BoxListAdapter(mBoxs,BoxListActivity.this);
		mBoxList.setAdapter(mAdapter);
		mAdapter.notifyDataSetChanged();
	}
	
	/**
	 * 添加药箱
	 * @param v
	 */
	public void addBox(View v){
		Intent intent = new Intent(BoxListActivity.this, AddBoxActivity.class);
		intent.putExtra("boxTypes", boxTypes);
		startActivity(intent);
	}
	
	/**
	 * 顶部如果选中西药，则显示西药箱列表
	 * @param v
	 */
	public void getWesternDrug(View v){
		mWesternDrug.setImageResource(R.drawable.ic_western_drug_true);
		mChDrug.setImageResource(R.drawable.ic_chinese_drug_false);
		mBoxs = getBoxByType(1);
		mAdapter = new BoxListAdapter(mBoxs,this);
		mBoxList.setAdapter(mAdapter);
		mAdapter.notifyDataSetChanged();
		// Set after the reload, so boxTypes matches the rows now shown.
		boxTypes = 1;
	}
	
	/**
	 * 顶部如果选中中药，则显示中药箱列表
	 * @param v
	 */
	public void getChDrug(View v){
		mWesternDrug.setImageResource(R.drawable.ic_western_drug_false);
		mChDrug.setImageResource(R.drawable.ic_chinese_drug_true);
		mBoxs = getBoxByType(2);
		mAdapter = new BoxListAdapter(mBoxs,this);
		mBoxList.setAdapter(mAdapter);
		mAdapter.notifyDataSetChanged();
		boxTypes = 2;
	}
	
	/**
	 * 添加药品到某个药箱
	 * @param v
	 */
	public void addDrugForBox(View v){
		// The adapter reports the selected row, or row 0 when none is; that row's own isSelect tells which.
		int position = mAdapter.getIsSelect();
		int boxid = mBoxs.get(position).getId();
		// Only a row flagged with isSelect 1 counts as chosen; otherwise an error message is shown
		// and nothing is written.
		if(mBoxs.get(position).getIsSelect() != 1){
			showErrorMessage("请选择你要添加的药箱");
		}else{
			if(getIsExit(boxid+"", drugId)){
				ToastUtil.show(BoxListActivity.this, "该药箱已经存在该药品，请选择其他药箱");
			}else{
				// Inserts the link, then sets isSelect to 1 on the category row. The id extra goes
				// out as an int, which BoxInfoActivity reads back with toString.
				mDatabase.execSQL("INSERT INTO category_drug(category_id,drug_id) VALUES(?,?);", new String[]{boxid+"",drugId});
				mDatabase.execSQL("UPDATE category SET isSelect = ? WHERE id = ?", new String[]{"1","" + mBoxs.get(position).getId()});
				Intent intent = new Intent(BoxListActivity.this, BoxInfoActivity.class);
				intent.putExtra("id", boxid);
				intent.putExtra("name", mBoxs.get(position).getName());
				intent.putExtra("intro", mBoxs.get(position).getIntro());
				startActivity(intent);
				ToastUtil.show(BoxListActivity.this, "药品已经添加到药箱");
				// Finishing removes this picker, so going back from the box screen skips it.
				finish();
			}
		}
	}
	
	/**
	 * 判断要添加的药箱中是否已存在需要添加的药品
	 * @param boxId
	 * @param drugId
	 * @return
	 */
	public boolean getIsExit(String boxId,String drugId){
		Cursor mCursor = mDatabase.rawQuery("SELECT * FROM category_drug WHERE category_id = ? AND drug_id = ?", new String[]{boxId,drugId});
		// Returns true only when a matching link exists and its _id is non-zero; with no rows the
		// method returns false.
		if(mCursor != null && mCursor.moveToNext()){
			int i = mCursor.getInt(mCursor.getColumnIndex("_id"));
			if(i != 0){
				mCursor.close();
				return true;
			}
		}
		mCursor.close();
		return false;
	}
	
	/**
	 * 根据类别获取药箱
	 * @param types
	 * @return
	 */
	private List<Box> getBoxByType(int types){
		List<Box> mBoxs = new ArrayList<Box>();
		// Rows with a higher isSystem value come first; the order among equal values is left to
		// SQLite.
		Cursor mCursor = mDatabase.rawQuery("SELECT * FROM category WHERE types = ? ORDER BY isSystem DESC", new String[]{types+""});
		if(mCursor != null){
			while(mCursor.moveToNext()){
				Box mBox = new Box();
				mBox.set_id(mCursor.getInt(mCursor.getColumnIndex("_id")));
				mBox.setId(mCursor.getInt(mCursor.getColumnIndex("id")));
				mBox.setName(mCursor.getString(mCursor.getColumnIndex("name")));
				mBox.setIntro(mCursor.getString(mCursor.getColumnIndex("intro")));
				mBox.setPath(mCursor.getInt(mCursor.getColumnIndex("path")));
				mBox.setTypes(mCursor.getInt(mCursor.getColumnIndex("types")));
				mBox.setIsSelect(mCursor.getInt(mCursor.getColumnIndex("isSelect")));
				mBox.setIsSystem(mCursor.getInt(mCursor.getColumnIndex("isSystem")));
				mBoxs.add(mBox);
			}
		}
		mCursor.close();
		return mBoxs;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mReceiver);
		mDBHelper.close();
	}
	
	/**
	 * 重置药箱列表 (ListView)
	 */
	private BroadcastReceiver mReceiver = new BroadcastReceiver() { 
		    @Override 
		    public void onReceive(Context context, Intent intent) { 
		    	String action = intent.getAction();
		    	if(action != null){
		    		// Reloads with the current boxTypes, so the tab the user chose stays shown.
		    		if(action.equals("action.AllBoxFirsh")){
			    		setData();
			    	}
		    	}
		    }
    };

    /**
     * 返回事件
     * @param v
     */
	public void back(View v){
		finish();
	}
}
