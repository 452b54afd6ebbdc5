/*
 * Shows the scan history stored in scan_record, newest first, and reopens the matching screen when
 * an entry is tapped. onCreate opens the database, loads every row into records through
 * getScanRecord and hands that list to ScanRecordAdapter. onItemClick reads the same list by
 * position to decide where to go, and the broadcast "action.recordFinish" finishes the screen.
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
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvovo.medicinebox.BaseActivity;
import com.jalvovo.medicinebox.DB.BoxDBHelper;
import com.jalvovo.medicinebox.R;
import com.jalvovo.medicinebox.adapter.ScanRecordAdapter;
import com.jalvovo.medicinebox.entity.ScanRecord;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;

public class ScanRecordActivity extends BaseActivity implements AdapterView.OnItemClickListener {
	
	@ViewInject(id = R.id.mTitle)TextView mTitle;
	@ViewInject(id = R.id.mRecordList)ListView mRecordList;
	@ViewInject(click="back",id=R.id.btnBack)ImageButton btnBack;
	@ViewInject(id=R.id.btnRight)TextView btnRight;
	private BoxDBHelper mHelper;          
	private SQLiteDatabase mDatabase; 
	/**
	 * Filled once in onCreate and never reloaded, so rows written later appear only after the
	 * activity is created again.
	 */
	private List<ScanRecord> records = new ArrayList<ScanRecord>(); 
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.scan_record_layout);
		mTitle.setText("扫描历史");
		mHelper = new BoxDBHelper(getApplicationContext());
		mDatabase = mHelper.getReadableDatabase();
		records = getScanRecord();
		mRecordList.setAdapter(new ScanRecordAdapter(this, records));
		mRecordList.setOnItemClickListener(this);
		IntentFilter filter = new IntentFilter();
		filter.addAction("action.recordFinish");
		this.registerReceiver(mReceiver, filter);
	}
	
	
	
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		
		public void onReceive(Context context, Intent intent) {
			String mAction = intent.getAction();
			if(mAction!=null&&mAction.equals("action.recordFinish")){
				ScanRecordActivity.this.finish();
			}
		};
	};
	
	private List<ScanRecord> getScanRecord(){
		// creatime is stored as text. With the yyyy-MM-dd HH:mm:ss form written by
		// ScanPackageActivity, descending text order puts the newest scans first.
		String sql = "SELECT * FROM  scan_record  ORDER BY creatime DESC";
		Cursor mCursor = mDatabase.rawQuery(sql, null);
		ScanRecord mRecord;
		List<ScanRecord> mList = new ArrayList<ScanRecord>();
		// Each row becomes one ScanRecord, and an empty table gives an empty list, not null.
		if(mCursor!=null){
			while(mCursor.moveToNext()){
				mRecord = new ScanRecord();
				mRecord.set_id(mCursor.getInt(mCursor.getColumnIndex("_id")));
				mRecord.setId(mCursor.getInt(mCursor.getColumnIndex("id")));
				mRecord.setName(mCursor.getString(mCursor.getColumnIndex("name")));
				mRecord.setCompanyName(mCursor.getString(mCursor.getColumnIndex("companyName")));
				mRecord.setUpc(mCursor.getString(mCursor.getColumnIndex("upc")));
				mRecord.setTypes(mCursor.getString(mCursor.getColumnIndex("types")));
				mRecord.setCreatime(mCursor.getString(mCursor.getColumnIndex("creatime")));
				mList.add(mRecord);
			}
			mCursor.close();
		}
		return mList;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registerReceiver call in onCreate.
		this.unregisterReceiver(mReceiver);
	}


	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position,long arg3) {
		Intent intent = new Intent();
		// A record with no name is treated as an unresolved scan and goes to GetDrugAcitivity with
		// its upc.
		if(records.get(position).getName()==null){
			intent.setClass(ScanRecordActivity.this,GetDrugAcitivity.class);
			intent.putExtra("upc", records.get(position).getUpc());
			startActivity(intent);
		}else{
			// Both the text "2" and "2.0" count as the package type, so either form reopens
			// ScanPackageActivity for that upc.
			if(records.get(position).getTypes().equals("2")||records.get(position).getTypes().equals("2.0")){
				intent.setClass(ScanRecordActivity.this,ScanPackageActivity.class);
				intent.putExtra("upc", records.get(position).getUpc());
				intent.putExtra("drugId", records.get(position).getId());
				startActivity(intent);
			}else{
				// Any other type opens DrugInfoActivity with the record's id.
				intent.setClass(ScanRecordActivity.this,DrugInfoActivity.class);
				intent.putExtra("drugId", records.get(position).getId());
				startActivity(intent);
			}
		}
	}
	
	public void back(View v){
		finish();
	}

}
