/*
 * Resolves a scanned package code through the remote service, stores the package and its drugs in
 * the local database, and lists the drugs. onCreate reads the upc extra and calls initDate, whose
 * background thread calls getsmlBox, parses the JSON reply and sends the list to mGetDataHandler.
 * The handler writes scan_record, drug and record_drug rows and fills mDrugList, which onItemClick
 * and newBox then read. A 502 reply hands the code to GetDrugAcitivity instead, and the broadcast
 * "action.packClose" finishes the screen.
 */
package com.jalvovo.medicinebox.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.jalvovo.medicinebox.BaseActivity;
import com.jalvovo.medicinebox.DB.BoxDBHelper;
import com.jalvovo.medicinebox.DB.DrugAttribute;
import com.jalvovo.medicinebox.R;
import com.jalvovo.medicinebox.adapter.ScanResultPackListAdapter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.annotation.view.ViewInject;

public class ScanPackageActivity extends BaseActivity implements AdapterView.OnItemClickListener {
	
	@ViewInject(click="back",id=R.id.btnBack)ImageButton btnBack;
	@ViewInject(click="newBox",id=R.id.mBtnAddBox)TextView mBtnAddBox;
	@ViewInject(id=R.id.mTitle)TextView mTitle;
	
	@ViewInject(id=R.id.mPackName)TextView mPackName;
	@ViewInject(id=R.id.mPackIntor)TextView mPackIntor;
	@ViewInject(id=R.id.mScanPageList)ListView mScanPageList;
	@ViewInject(id=R.id.mPackLayout)RelativeLayout mPackLayout;
	
	private BoxDBHelper mHelper;          
	private SQLiteDatabase mDatabase; 
	/**
	 * Set only when a SUCCESS message is handled. It leaves out the package header entry, so its
	 * positions match the list rows that onItemClick receives.
	 */
	private List<Map> mDrugList;
	
	private String upc;
	/**
	 * Id of the package taken from the first reply entry. It stays 0 until a SUCCESS message is
	 * handled, and newBox passes it on as it is.
	 */
	private int packId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.scan_result_page_layout);
		upc = this.getIntent().getSerializableExtra("upc").toString();
		mTitle.setText("扫描结果");
		initDate();
		 mHelper =new BoxDBHelper(this);
		 mDatabase =mHelper.getReadableDatabase();
		 mScanPageList.setOnItemClickListener(this);
		 IntentFilter filter = new IntentFilter();
		 filter.addAction("action.packClose");
		 this.registerReceiver(mReceiver, filter);
	}
	
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		
		public void onReceive(Context context, Intent intent) {
			String mAction = intent.getAction();
			if(mAction!=null&&mAction.equals("action.packClose")){
				ScanPackageActivity.this.finish();
			}
		};
	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		Intent intent = new Intent();
		intent.setClass(ScanPackageActivity.this,DrugInfoNotBoxActivity.class);
		String sts = String.valueOf(mDrugList.get(position).get("id"));
		intent.putExtra("drugId", sts);
		ScanPackageActivity.this.startActivity(intent);
		
	}
	
	private void initDate(){
		// With no network nothing is requested and no loading indicator is shown.
		if(isNetwork(this)){
			showLoading("查询数据中，请稍候");
			Thread thread = new Thread(new Runnable() {
				
				@Override
				public void run() {
					Map<String,String> mMap = new HashMap<String,String>();
					mMap.put("qrCode", upc);
					Message msg = new Message();
					String returnCode = getService("getsmlBox", mMap,
							"http://webService.medicinebox.com/",
							"http://api.drug-service.example/MedicineBoxWebService_V1.0/drugService");
					// Each error reply maps to its own message code so the handler can react
					// differently, and a null reply maps to NULL.
					if(returnCode!=null){
						  if(returnCode.equals(return500)){
				        	  msg.what=RETURNCODE500;
						  }else if(returnCode.equals(return501)){
							  msg.what=RETURNCODE501; 
						  }else if(returnCode.equals(return502)){
						      msg.what=RETURNCODE502;
						  }else{
							   Gson mGson= new Gson();
							   List<Map>mList1;
							   // Parsing happens on the worker thread, and only the resulting list
							   // travels to the handler in msg.obj.
							   List<Map> list = mGson.fromJson(returnCode, List.class);
							     mList1 = new ArrayList<Map>();
								for(int i=0;list!=null&&i<list.size();i++){
									Map map = list.get(i);
									mList1.add(map);
								}
							   msg.obj=mList1;
							   msg.what=SUCCESS;
						  }
						
					}else{
						msg.what=NULL;
					}
					mGetDataHandler.sendMessage(msg);
				}
				
				
			});
			thread.start();
		}
	}
	
	
	private Handler mGetDataHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			// Every message, errors included, hides the loading indicator shown by initDate.
			hiddenLoading();
			// Used as creatime of the scan_record row. In this format text order equals time
			// order, which the ORDER BY creatime DESC in ScanRecordActivity depends on.
			SimpleDateFormat mFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Date mDate = new Date(System.currentTimeMillis()); 
			String date = mFormat.format(mDate);
			
			
			switch(msg.what){
			case NULL:
				showErrorMessage("服务器异常");
				break;
			case RETURNCODE500:
				showErrorMessage("获取数据失败");
				break;
			case RETURNCODE501:
				showErrorMessage("获取数据失败");
				break;
			case RETURNCODE502:
				// A 502 reply passes the same upc to GetDrugAcitivity and closes this screen.
				Intent intent = new Intent(ScanPackageActivity.this, GetDrugAcitivity.class);
				intent.putExtra("upc", upc);
				startActivity(intent);
				finish();
				break;
			case SUCCESS:
				// The first entry describes the package, the rest are its drugs
				List<Map> mList1 = (List<Map>) msg.obj;
				mDrugList = new ArrayList<Map>();
				for(int i=0;i<mList1.size();i++){
					// Entries after index 0 are handled after index 0 in the same loop, so packId
					// is already set when their record_drug rows are inserted.
					if(i!=0){
						DrugAttribute attribute = new DrugAttribute();
						List<String> drugAttributeList = attribute.getDrugAttributeList();
						List<String> drugAttributeEngList = attribute.getdrugAttributeEngList();
							List<Object> mInfos = new ArrayList<Object>();
							
							// mInfos gets one value per attribute in drugAttributeEngList order,
							// lining up with the placeholders of attribute.getSql(). A key missing
							// from the map adds null.
							for(int j=0;j<drugAttributeList.size();j++){
								mInfos.add(mList1.get(i).get(drugAttributeEngList.get(j)));
							}
							    // Deleting any row with this id first means the insert below
							    // replaces the stored drug instead of adding a second row with the
							    // same id.
							    mDatabase.execSQL("DELETE FROM drug WHERE id = ?", new String[]{mList1.get(i).get("id").toString()});
								// Links each drug to the package row through record_drug, using
								// packId from the header entry.
								mDatabase.execSQL("INSERT INTO record_drug(drug_id,record_id) VALUES(?,?)", new String[]{mList1.get(i).get("id").toString(),packId+""});
								Object[] values = mInfos.toArray(new Object[mInfos.size()]);
								mDatabase.execSQL(attribute.getSql(), values);
							mDrugList.add(mList1.get(i));
						
					}else{
						mPackName.setText(mList1.get(i).get("boxName").toString());
						mPackIntor.setText(mList1.get(i).get("synopsis").toString());
						// Gson returns the id as a Double, so it is parsed and then cast: "37.0"
						// becomes 37.
						packId = (int) Double.parseDouble(mList1.get(i).get("id").toString());
						mDatabase.execSQL("DELETE FROM scan_record WHERE id = ?", new String[]{packId+""});
						// types "2" marks a package record, and ScanRecordActivity sends such
						// records back to this screen.
						mDatabase.execSQL("INSERT INTO scan_record(id,upc,name,companyName,types,creatime) VALUES(?,?,?,?,?,?)" ,new String[]{packId+"",upc,mList1.get(i).get("boxName").toString(),mList1.get(i).get("synopsis").toString(),"2",date});
					}
				}
				mScanPageList.setAdapter(new ScanResultPackListAdapter(ScanPackageActivity.this, mDrugList));
				break;
			default:
				break;
			
			}
		}
	};
	
	
	/**
	 * Opens NewPagerBoxActivity with the current packId, which is 0 if no reply has been handled
	 * yet.
	 */
	public void newBox(View v){
		Intent intent = new Intent(this,NewPagerBoxActivity.class);
		intent.putExtra("packId", packId);
		startActivity(intent);
	}
	
	
	public void back(View v){
		finish();
	}
	
	
	
	@Override
	protected void onDestroy() {
		// Pairs with the registerReceiver call in onCreate.
		super.onDestroy();
		this.unregisterReceiver(mReceiver);
	}


}
