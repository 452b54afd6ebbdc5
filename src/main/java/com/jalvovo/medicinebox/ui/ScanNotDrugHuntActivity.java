/*
 * Looks up drugs matching a scanned name on a remote service and lists them, or lets the user save
 * the scanned code and name as a new local drug. onCreate reads the upc and name extras and starts
 * initData. initData's background thread calls getService and hands the result to mGetDataHandler,
 * which switches the visible views and fills the list on the handler's thread. The database opened
 * in onCreate is used by getDrugs for inserts and is closed with the helper in onDestroy, and a
 * broadcast with action "action.close1" finishes the screen.
 */
package com.jalvovo.medicinebox.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.jalvovo.medicinebox.BaseActivity;
import com.jalvovo.medicinebox.DB.BoxDBHelper;
import com.jalvovo.medicinebox.R;
import com.jalvovo.medicinebox.adapter.ScanResultPackListAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.annotation.view.ViewInject;

public class ScanNotDrugHuntActivity extends BaseActivity {
	
	@ViewInject(id=R.id.mTitle)TextView mTitle;
	@ViewInject(id=R.id.mIsExitText)TextView mIsExitText;
	@ViewInject(id=R.id.mNot)ImageView mNot;
	@ViewInject(id=R.id.mDrugList)ListView mDrugList;
	@ViewInject(click="getDrugs",id=R.id.mBtnGetDrug)TextView mBtnGetDrug;
	@ViewInject(click="back",id=R.id.btnBack)ImageButton btnBack;
	private BoxDBHelper mHelper;          
	private SQLiteDatabase mDatabase; 
	/**
	 * Both values are required extras: onCreate calls toString on them, so a missing extra throws
	 * before anything else is set up.
	 */
	private String upc;
	private String name;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.getdrug_on_sacn_hunt_layout);
		
		upc = getIntent().getSerializableExtra("upc").toString();
		name = getIntent().getSerializableExtra("name").toString();
		
		mHelper =new BoxDBHelper(this);
		mTitle.setText("查询结果");
		     
		// Opened once here and reused by getDrugs, which writes through it even though it was
		// obtained as the readable database.
		mDatabase =mHelper.getReadableDatabase();
		
		initData();
		
		// Registered here and unregistered in onDestroy, so the receiver is active only for the
		// activity's lifetime, and each register is paired with exactly one unregister.
		IntentFilter mFilter = new IntentFilter();
		mFilter.addAction("action.close1");
		this.registerReceiver(mReceiver, mFilter);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		this.unregisterReceiver(mReceiver);
		mHelper.close();
	}
	
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			String mAction = intent.getAction();
			if(mAction!=null&&mAction.equals("action.close1")){
				ScanNotDrugHuntActivity.this.finish();
			}
		}
	};
	
	
	
	/**
	 * Saves the scanned item as a local drug row with only id, showName and UPC filled, then opens
	 * BoxListActivity with the new id. The id comes from the smallest existing id: a minimum of 12
	 * gives -1, and a minimum of -3 gives -4. This activity stays open after the next screen
	 * starts.
	 */
	public void getDrugs(View v){
		String sql = "SELECT Min(id) from drug";
		int drugid = -1;
		Cursor mCursor = mDatabase.rawQuery(sql, null);
		if(mCursor!=null){
			if(mCursor.moveToNext()){
				// Locally added drugs get negative ids below the current minimum
				int id = mCursor.getInt(mCursor.getColumnIndex("Min(id)"));
				// Any non-negative minimum means no local drug exists yet, so the first local drug
				// always gets -1.
				if(id>=0){
					drugid=-1;
				}else{
					drugid=id-1;
				}
			}
			mCursor.close();
		}
		
		String addSQl = "INSERT INTO drug(id,showName,UPC) VALUES(?,?,?)";
		// All three values are bound as strings, including the integer id.
		mDatabase.execSQL(addSQl, new String[]{drugid+"",name,upc});
		
		Intent intent = new Intent();
		intent.putExtra("drugId", drugid);
		intent.setClass(ScanNotDrugHuntActivity.this, BoxListActivity.class);
		startActivity(intent);
		
	}
	
	private void initData(){
		// Nothing is requested when isNetwork reports no connection, so the views keep their
		// layout state.
		if(isNetwork(this)){
		Thread mThread = new Thread(new Runnable() {
			@Override
			public void run() {
				Map<String,String> map = new HashMap<String ,String>();
				map.put("cpname", name);
				// Only the first page of up to 100 matches is requested.
				map.put("pagesize", "100");
				map.put("page", "1");
				Message msg = new Message();
				String returnCode = getService("getDrugs", map, 
						"http://webService.medicinebox.com/",
						"http://api.drug-service.example/MedicineBoxWebService_V1.0/drugService");
				// A null reply becomes NULL, any of the three error replies becomes ERROR, and
				// anything else is passed on as the raw JSON string under SUCCESS.
				if(returnCode!=null){
					 if(returnCode.equals(return500)){
			        	  msg.what=ERROR;
					 }else if(returnCode.equals(return501)){
						 msg.what=ERROR;
						 
					 }else if(returnCode.equals(return502)){
						 msg.what=ERROR;
						 
					 }else{
							msg.obj=returnCode;
						msg.what=SUCCESS;
					 }
					
				}else{
					msg.what=NULL;
				}
				// The view updates happen in the handler, not on this worker thread.
				mGetDataHandler.sendMessage(msg);
				
			}

			
		});
		mThread.start();
		}
	}
	
	private Handler mGetDataHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			// ERROR means the service answered without a usable result, so mNot is shown in place
			// of mIsExitText.
			case ERROR:
				mIsExitText.setVisibility(View.GONE);
				mNot.setVisibility(View.VISIBLE);
				break;
			case NULL:
				showErrorMessage("服务器异常");
				break;
			
			case SUCCESS:
				mIsExitText.setVisibility(View.VISIBLE);
				mNot.setVisibility(View.GONE);
			String json = msg.obj.toString();
            Gson mGson = new Gson();
            final List<Map<String,String>> mList1;
			// Gson parses into a raw List, so each element is a map and numeric values come back
			// as Double. The id sent on click is therefore the text of a Double.
			List<Map<String,String>> list = mGson.fromJson(json,List.class);
			mList1 = new ArrayList<Map<String,String>>();
			for(int i=0;list!=null&&i<list.size()-1;i++){
				Map<String,String> map = list.get(i);
				mList1.add(map);
			}
			mDrugList.setAdapter(new ScanResultPackListAdapter(ScanNotDrugHuntActivity.this, mList1));
			// The listener closes over mList1, so a tapped position indexes this parsed list.
			mDrugList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1, int position,long arg3) {
					Intent intent = new Intent();
					intent.setClass(ScanNotDrugHuntActivity.this,DrugInfoNotBoxActivity.class);
					String sts = String.valueOf(mList1.get(position).get("id"));
					intent.putExtra("drugId", sts);
					ScanNotDrugHuntActivity.this.startActivity(intent);
					
				}
			});
			
				break;
			default:
				break;
			}
		}
	};
	
	
	
	
	public void back(View v){
		finish();
	}

}
