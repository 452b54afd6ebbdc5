/*
 * Shows one drug's details and its recorded expiry dates, reading from the local SQLite tables
 * first and falling back to a web service lookup. onCreate loads the drug row by the id passed in
 * the intent. A positive id with a stored row is shown from local columns; a non-positive id or a
 * missing row starts initDrugInfo, whose worker thread posts a result code to mDrugInfoHandler on
 * the main thread. A successful lookup is formatted and saved through toString, and a negative id
 * is then re-keyed to the server id. setDate draws up to three expiry entries and runs again
 * whenever an action.infosx broadcast arrives.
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
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.jalvovo.medicinebox.BaseActivity;
import com.jalvovo.medicinebox.DB.BoxDBHelper;
import com.jalvovo.medicinebox.DB.DrugAttribute;
import com.jalvovo.medicinebox.R;
import com.jalvovo.medicinebox.util.DateUtil;
import com.jalvovo.medicinebox.view.DateInfoPopup;
import com.jalvovo.medicinebox.view.DatePopup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.annotation.view.ViewInject;

public class DrugInfoActivity extends BaseActivity {
	
	@ViewInject(id = R.id.mDrugName)
	TextView mDrugName;	
	@ViewInject(id = R.id.mInfo)
	TextView mInfo;
	
	@ViewInject(click = "back", id = R.id.btnBack)
	ImageButton btnBack;	
	@ViewInject(id = R.id.btnRight)
	TextView btnRight;	
	@ViewInject(click = "getError", id = R.id.btnError)
	LinearLayout btnError;
	
	@ViewInject(id = R.id.mDrugDateIs)
	LinearLayout mDrugDateIs;
	@ViewInject(id = R.id.mDrugDateMin)
	TextView mDrugDateMin;
	
	@ViewInject(click = "show", id = R.id.mData1)
	TextView mData1;
	
	@ViewInject(click = "showData", id = R.id.mDrugDate1)
	TextView mDrugDate1;
	@ViewInject(click = "showData", id = R.id.mDrugDate2)
	TextView mDrugDate2;
	@ViewInject(click = "showData", id = R.id.mDrugDate3)
	TextView mDrugDate3;	
	
	@ViewInject(id = R.id.companyName)
	TextView companyName;	
	
	@ViewInject(click = "btnAddDate",id = R.id.btnAddNewDate)
	LinearLayout btnAddNewDate;
	@ViewInject(click = "btnAddDate",id = R.id.btnAddDate)
	TextView btnAddDate;
	@ViewInject(id = R.id.showLayout)
	RelativeLayout showLayout;
	
	@ViewInject(id = R.id.mSeek)
	ProgressBar mSeek;	
	
	/**
	 * Opened once in onCreate and used by every query and write here, including the handler's
	 * re-keying statements and toString's insert.
	 */
	private SQLiteDatabase mDatabase;
	private BoxDBHelper mHelper;	
	/**
	 * drugId starts as the intent extra and is replaced with the server id after a negative-id
	 * entry is re-keyed. boxId is read only for non-positive ids, and upc only when the local row
	 * exists.
	 */
	private String drugId,boxId,upc,mDrugNames,commonName;
	/**
	 * Parsed from drugId once in onCreate and never changed afterwards. Its sign picks local
	 * display or server lookup, and decides whether a successful lookup re-keys local rows.
	 */
	private int id;	
	
	private DateInfoPopup dateInfoPopup;
	private DatePopup mPopup;
	
	@ViewInject(id = R.id.mNotDrugLayout)
	RelativeLayout mNotDrugLayout;
	
	@ViewInject(id = R.id.mDrugInfo)
	LinearLayout mDrugInfo;
	
	@ViewInject(id = R.id.mMessageText)
	TextView mMessageText;		
	
	/**
	 * Expiry records from drug_date for the current drugId, rebuilt by setDate and handed to
	 * DateInfoPopup by showData.
	 */
	private List<Map<String, Object>> mDates = new ArrayList<Map<String,Object>>();
	/**
	 * Registered in onCreate and unregistered in onDestroy. Any action.infosx broadcast redraws
	 * the date section from the database.
	 */
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context arg0, Intent intent) {
			String action = intent.getAction();
			if((action != null) && (action.equals("action.infosx"))) {
				setDate();
			}
		}
	};		
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.drug_info_layout);
		// The drugId extra must be present and parse as an int, otherwise onCreate throws before
		// any view is filled.
		drugId = getIntent().getSerializableExtra("drugId").toString();
		id = Integer.parseInt(drugId);
		mHelper = new BoxDBHelper(getApplicationContext());
		mDatabase = mHelper.getReadableDatabase();
		
		// The local row supplies name, company and UPC even when the full text is later fetched
		// from the server.
		Cursor mCursor = mDatabase.rawQuery("SELECT * FROM drug WHERE id = ?", new String[] {drugId});
		if(mCursor.moveToNext()) {
			DrugAttribute attribute = new DrugAttribute();
			List<String> drugAttributeList = attribute.getDrugAttributeList();
			List<String> drugAttributeEngList = attribute.getdrugAttributeEngList();
			StringBuilder mBuilder = new StringBuilder();
			// Only attribute indices from 5 up to size minus 11 become text. Each present value is
			// added as a bracketed heading, an indented value and blank lines; null, empty or
			// literal "null" strings are skipped.
			for(int i = 5; i < drugAttributeList.size() - 11; i++) {
				String strs = mCursor.getString(mCursor.getColumnIndex(drugAttributeEngList.get(i)));
				if( strs != null && !strs.equals("") && !strs.equals("null")){
					// The attribute at index size minus 16 is shown as a yes or no answer taken
					// from the OTC column rather than as raw text. A missing OTC column counts as
					// no.
					if(i == drugAttributeList.size() - 16){
						int otcIndex = mCursor.getColumnIndex("OTC");
						if(otcIndex >= 0 && mCursor.getDouble(otcIndex) == 1){
							mBuilder.append("【"+drugAttributeList.get(i)+"】"+"\n    是"+"\n\n\n");
						}else {
							mBuilder.append("【"+drugAttributeList.get(i)+"】"+"\n    否"+"\n\n\n");
						}
					}else{
						mBuilder.append("【"+drugAttributeList.get(i)+"】"+"\n    "+mCursor.getString(mCursor.getColumnIndex(drugAttributeEngList.get(i)))+"\n\n\n");
					}
				}
			}
			mDrugNames = mCursor.getString(mCursor.getColumnIndex("showName"));
			mDrugName.setText(mDrugNames);			
			commonName = mCursor.getString(mCursor.getColumnIndex("companyName"));
			companyName.setText(commonName);
			upc = mCursor.getString(mCursor.getColumnIndex("UPC"));
			// With a positive id the locally built text is final. Otherwise the box id is kept for
			// re-linking and the server is queried by this row's UPC.
			if(id > 0) {
				mInfo.setText(mBuilder.toString());
			} else {
				boxId = getIntent().getSerializableExtra("boxId").toString();
				initDrugInfo();
			}
			// Dates are drawn only when the local row exists; the no-row path leaves the date
			// section as laid out until an action.infosx broadcast arrives.
			setDate();			
		}else {
			// No local row, so the details come only from the web service.
			initDrugInfo();
		}
		mCursor.close();	
		// These are made visible on every open; a later 502 result for a negative id hides
		// mDrugInfo again.
		mDrugInfo.setVisibility(View.VISIBLE);
		mMessageText.setVisibility(View.GONE);
		IntentFilter mFilter = new IntentFilter();
		mFilter.addAction("action.infosx");
		registerReceiver(mReceiver, mFilter);		
	}

	/**
	 * Reloads expiry records and redraws the date rows, warning colours, countdown text and
	 * progress bar. Each record yields an expiry date: type 1 adds expiration_date years to
	 * manufacture_date through DateUtil.getDateAddTime, and any other type uses
	 * arrive_manufacture_date as it is. Only the first three records are displayed, and the add
	 * button is hidden once three exist.
	 */
	private void setDate() {
		mDates.clear();
		mDates = getDate();
		if(mDates.size() > 0 ) {
			mNotDrugLayout.setVisibility(View.GONE);
			mDrugDateIs.setVisibility(View.VISIBLE);
			DateUtil mDateUtil = new DateUtil();
			// A refresh first puts back the default colour; the dates near expiry are marked orange below
			mDrugDate1.setTextColor(mDrugDateMin.getTextColors());
			mDrugDate2.setTextColor(mDrugDateMin.getTextColors());
			mDrugDate3.setTextColor(mDrugDateMin.getTextColors());
			
			if(mDates.size() >= 3) {
				String datae1,datae2,datae3;
				
				if(mDates.get(0).get("type").toString().equals("1")) {
					mDrugDate1.setText("1.生产日期："+mDates.get(0).get("manufacture_date")+"    保质期："+mDates.get(0).get("expiration_date")+"年");
					datae1 = mDateUtil.getDateAddTime(""+mDates.get(0).get("manufacture_date"), Integer.parseInt(""+mDates.get(0).get("expiration_date")));
				}else {
					mDrugDate1.setText("1.到期日期："+mDates.get(0).get("arrive_manufacture_date"));
					datae1 = ""+mDates.get(0).get("arrive_manufacture_date");
				}			
				if(mDates.get(1).get("type").toString().equals("1")) {
					mDrugDate2.setText("2.生产日期："+mDates.get(1).get("manufacture_date")+"    保质期："+mDates.get(1).get("expiration_date")+"年");
					datae2 = mDateUtil.getDateAddTime(""+mDates.get(1).get("manufacture_date"), Integer.parseInt(""+mDates.get(1).get("expiration_date")));
				}else {
					mDrugDate2.setText("2.到期日期："+mDates.get(1).get("arrive_manufacture_date"));
					datae2 = ""+mDates.get(1).get("arrive_manufacture_date");
				}
				if(mDates.get(2).get("type").toString().equals("1")) {
					mDrugDate3.setText("3.生产日期："+mDates.get(2).get("manufacture_date")+"    保质期："+mDates.get(2).get("expiration_date")+"年");
					datae3 = mDateUtil.getDateAddTime(""+mDates.get(2).get("manufacture_date"), Integer.parseInt(""+mDates.get(2).get("expiration_date")));
				}else {
					mDrugDate3.setText("3.到期日期："+mDates.get(2).get("arrive_manufacture_date"));
					datae3 = ""+mDates.get(2).get("arrive_manufacture_date");
				}
				btnAddNewDate.setVisibility(View.GONE);
				
				// Each row whose expiry is seven days away or less, as counted by getDateDistance,
				// turns to the warning colour.
				int endDay1 = mDateUtil.getDateDistance(datae1);
				int endDay2 = mDateUtil.getDateDistance(datae2);
				int endDay3 = mDateUtil.getDateDistance(datae3);
				if(endDay1 <= 7) {
					mDrugDate1.setTextColor(this.getResources().getColor(R.color.right_org_color));
				}		
				if(endDay2 <= 7) {
					mDrugDate2.setTextColor(this.getResources().getColor(R.color.right_org_color));
				}
				if(endDay3 <= 7) {
					mDrugDate3.setTextColor(this.getResources().getColor(R.color.right_org_color));
				}
				
				// The countdown uses the date that getMinDateOneTheer picks from the three
				// expiries.
				String minDate = mDateUtil.getMinDateOneTheer(datae1, datae2, datae3);
				int endDay = mDateUtil.getDateDistance(minDate);
				// More than three days left shows the count and scales the bar over a 300-day
				// window: 150 days gives (300-150)*100/300 = 50, 4 days gives 29600/300 = 98 by
				// integer division, and 300 or more gives 0. Three days or fewer fills the bar to
				// 100 and shows the warning text.
				if(endDay > 3) {
					mDrugDateMin.setText("距离部分药品过期还有"+ endDay +"天");
					if(endDay < 300) {
						int seeks = (300-endDay)*100/300;
						mSeek.setProgress(seeks);
					}else {
						mSeek.setProgress(0);
					}
				}else{
					mDrugDateMin.setText("您有部分药品要过期了");
					mSeek.setProgress(100);
				}
				
				mDrugDate1.setVisibility(View.VISIBLE);
				mDrugDate2.setVisibility(View.VISIBLE);
				mDrugDate3.setVisibility(View.VISIBLE);
			}else if(mDates.size() == 2) {
				String datae1,datae2;
				if(mDates.get(0).get("type").toString().equals("1")) {
					mDrugDate1.setText("1.生产日期："+mDates.get(0).get("manufacture_date")+"    保质期："+mDates.get(0).get("expiration_date")+"年");
					datae1 = mDateUtil.getDateAddTime(""+mDates.get(0).get("manufacture_date"), Integer.parseInt(""+mDates.get(0).get("expiration_date")));
				}else {
					mDrugDate1.setText("1.到期日期："+mDates.get(0).get("arrive_manufacture_date"));
					datae1 = ""+mDates.get(0).get("arrive_manufacture_date");
				}
				if(mDates.get(1).get("type").toString().equals("1")) {
					mDrugDate2.setText("2.生产日期："+mDates.get(1).get("manufacture_date")+"    保质期："+mDates.get(1).get("expiration_date")+"年");
					datae2 = mDateUtil.getDateAddTime(""+mDates.get(1).get("manufacture_date"), Integer.parseInt(""+mDates.get(1).get("expiration_date")));
				}else {
					mDrugDate2.setText("2.到期日期："+mDates.get(1).get("arrive_manufacture_date"));
					datae2 = ""+mDates.get(1).get("arrive_manufacture_date");
				}		
				
				// The countdown uses the date getMinDateOneTow returns for the two expiries, on
				// the same 300-day scale as the three-record case.
				String minDate = mDateUtil.getMinDateOneTow(datae1, datae2);
				
				int endDay = mDateUtil.getDateDistance(minDate);
				if(endDay > 3) {
					mDrugDateMin.setText("距离部分药品过期还有"+ endDay +"天");
					
					if(endDay < 300) {
						int seeks = (300-endDay)*100/300;
						mSeek.setProgress(seeks);
					}else {
						mSeek.setProgress(0);
					}
				}else{
					mSeek.setProgress(100);
					mDrugDateMin.setText("您有部分药品要过期了");
				}
				
				int endDay1 = mDateUtil.getDateDistance(datae1);
				int endDay2 = mDateUtil.getDateDistance(datae2);
				
				if(endDay1 <= 7) {
					mDrugDate1.setTextColor(this.getResources().getColor(R.color.right_org_color));
				}
				
				if(endDay2 <= 7) {
					mDrugDate2.setTextColor(this.getResources().getColor(R.color.right_org_color));
				}
				mDrugDate1.setVisibility(View.VISIBLE);
				mDrugDate2.setVisibility(View.VISIBLE);
				mDrugDate3.setVisibility(View.GONE);
				btnAddNewDate.setVisibility(View.VISIBLE);
			}else if(mDates.size() == 1) {
				System.out.println(mDates.get(0).get("type").toString()+"dadadadada");
				String datae1;
				if(mDates.get(0).get("type").toString().equals("1")) {
					mDrugDate1.setText("1.生产日期："+mDates.get(0).get("manufacture_date")+"    保质期："+mDates.get(0).get("expiration_date")+"年");
					datae1 = mDateUtil.getDateAddTime(""+mDates.get(0).get("manufacture_date"), Integer.parseInt(""+mDates.get(0).get("expiration_date")));
				}else {
					mDrugDate1.setText("1.到期日期："+mDates.get(0).get("arrive_manufacture_date"));
					datae1 = ""+mDates.get(0).get("arrive_manufacture_date");
				}
				int endDay1 = mDateUtil.getDateDistance(datae1);
				if(endDay1 <= 7) {
					mDrugDate1.setTextColor(this.getResources().getColor(R.color.right_org_color));
				}		
				
				int endDay = mDateUtil.getDateDistance(datae1);
				if(endDay > 3) {
					mDrugDateMin.setText("距离部分药品过期还有"+ endDay +"天");
					
					if(endDay < 300) {
						int seeks = (300-endDay)*100/300;
						mSeek.setProgress(seeks);
					}else {
						mSeek.setProgress(0);
					}
				}else{
					mSeek.setProgress(100);
					mDrugDateMin.setText("您的药品过期了");
				}				
				
				mDrugDate1.setVisibility(View.VISIBLE);
				mDrugDate2.setVisibility(View.GONE);
				mDrugDate3.setVisibility(View.GONE);
				btnAddNewDate.setVisibility(View.VISIBLE);
			}
		}else {
			// No records: the empty-state layout replaces the whole date section.
			mNotDrugLayout.setVisibility(View.VISIBLE);
			mDrugDateIs.setVisibility(View.GONE);
		}		
	}
	
	/**
	 * Opens the date detail popup with the current drugId and the record list from the last
	 * setDate.
	 */
	public void showData(View v) {
		dateInfoPopup = new DateInfoPopup(this, drugId, mDates);
		dateInfoPopup.show();
	}
	
	/**
	 * Reads every drug_date row for drugId into maps keyed by column name. type and
	 * expiration_date are stored as Integer, the two date columns as String, and the result is an
	 * empty list when no rows match.
	 */
	private List<Map<String, Object>> getDate() {
		List<Map<String, Object>> mDate = new ArrayList<Map<String,Object>>();
		Cursor mCursor2 = mDatabase.rawQuery("select * from drug_date where drug_id = ?", 
				new String[] {drugId});	
		if(mCursor2 != null) {
			while(mCursor2.moveToNext()) {
				Map<String, Object> mMap = new HashMap<String, Object>();
				mMap.put("drug_id", mCursor2.getInt(mCursor2.getColumnIndex("drug_id")));
				mMap.put("type", mCursor2.getInt(mCursor2.getColumnIndex("type")));
				mMap.put("manufacture_date", mCursor2.getString(mCursor2.getColumnIndex("manufacture_date")));
				mMap.put("expiration_date", mCursor2.getInt(mCursor2.getColumnIndex("expiration_date")));
				mMap.put("arrive_manufacture_date", mCursor2.getString(mCursor2.getColumnIndex("arrive_manufacture_date")));
				System.out.println(mCursor2.getInt(mCursor2.getColumnIndex("type")));
				mDate.add(mMap);
			}
			mCursor2.close();
			return mDate;
		}else {
			return mDate;
		}
	}

	/**
	 * Builds a new DatePopup for the current drugId on each click and keeps it in mPopup so the
	 * back key can dismiss it.
	 */
	public void btnAddDate(View v) {
		mPopup = new DatePopup(this, drugId);
		mPopup.show();
	}
	
	/**
	 * Passes the id, display name and company name as last loaded; before any load the names may
	 * still be null.
	 */
	public void getError(View v) {
		Intent intent = new Intent();
		intent.setClass(this, ErrorCorrectionActivity.class);
		intent.putExtra("drugId", drugId);
		intent.putExtra("mDrugName", mDrugNames);
		intent.putExtra("commonName", commonName);
		startActivity(intent);
	}
	
	/**
	 * Does nothing without a network connection, so the screen keeps whatever onCreate filled.
	 * Otherwise it shows the loading indicator, queries by id for positive ids and by UPC
	 * otherwise, and runs the blocking service call on a new thread. The result reaches the UI
	 * only through mDrugInfoHandler.
	 */
	private void initDrugInfo(){
		if(isNetwork(DrugInfoActivity.this)){
			showLoading("药品资料加载中，请稍候");
			final Map<String, String> mMap = new HashMap<String, String>();
			if(id > 0){
				mMap.put("id", drugId);
			}else{
				mMap.put("UPC", upc);
			}
		new Thread(new Runnable() {			
			@Override
			public void run() {					
				String result = getService("getDrugsById", mMap, "http://webservice.pillcase.example/", "http://api.pillcase.example/DrugWebService/drugService");				
					Message msg = new Message();
					if(result != null){
						// The sentinel strings from BaseActivity map to their result codes; any
						// other text is taken as one JSON object.
						if(result.equals(return500)){
							msg.what = RETURNCODE500;
						}else if(result.equals(return501)){
							msg.what = RETURNCODE501;
						}else if(result.equals(return502)){
							msg.what = RETURNCODE502;
						}else{
							// Wrapping the object in brackets lets Gson parse it as a one-element
							// list of maps. Gson stores JSON numbers in such maps as Double.
							String strJson = "["+result+"]";
							Gson mGson = new Gson();
							@SuppressWarnings({ "unchecked", "rawtypes" })
							List<Map> mList = mGson.fromJson(strJson, List.class);							
							List<Map> mList1 = new ArrayList<Map>();
							for(int i = 0; mList != null && i < mList.size(); i++){
								Map map = mList.get(i);
								mList1.add(map);
							}
							msg.obj = mList1;
							msg.what = SUCCESS;
						}
					}else{
						// A null result from getService is reported with the NULL code.
						msg.what = NULL;
					}
					mDrugInfoHandler.sendMessage(msg);						
				}
			}).start();		
		}
	}
	
	/**
	 * Created as a field while the activity is constructed on the main thread, so handleMessage
	 * runs there and may touch views. Every message first hides the loading indicator that
	 * initDrugInfo showed.
	 */
	private Handler mDrugInfoHandler = new Handler(){
		@SuppressWarnings({ "rawtypes", "unchecked" })
		@Override
		public void handleMessage(Message msg){
			hiddenLoading();
			switch (msg.what) {
			case RETURNCODE500:
				showErrorMessage("获取药品信息失败");
				break;
			case RETURNCODE501:
				showErrorMessage("获取药品信息错误");
				break;
			case RETURNCODE502:
				// For a negative id, a 502 swaps the detail view for the message text. For other
				// ids it shows an error whose button closes the screen.
				if(id < 0){
					mDrugInfo.setVisibility(View.GONE);
					mMessageText.setVisibility(View.VISIBLE);
				}else{
					showErrorMessage("没有这个药品", new View.OnClickListener() {					
						@Override
						public void onClick(View arg0) {
							finish();
						}
					});
				}
				break;
			case NULL:
				showErrorMessage("服务器异常，请稍候再试");
				break;
			case SUCCESS:
				// Only the first map is used. Name, company and the formatted text replace what
				// onCreate showed, and toString also writes the fetched attributes to the
				// database.
				List<Map> mList = (List<Map>) msg.obj;
				String info = DrugInfoActivity.this.toString(mList);
				mDrugNames = (String) mList.get(0).get("showName");
				mDrugName.setText(mDrugNames);
				commonName = (String) mList.get(0).get("companyName");
				companyName.setText(commonName);
				mInfo.setText(info);
				String did = mList.get(0).get("id").toString();
				// A negative id is a local placeholder entry: move its box link and dates to the server id
				if(id < 0) {
					// The new category link is inserted before the old one is deleted, and the
					// drug_date rows move to the server id. drugId is updated so later popups and
					// queries use that id, and action.boxFrish tells listeners to reload.
					String delete = "DELETE FROM drug WHERE id = ?";
					mDatabase.execSQL(delete, new String[]{String.valueOf(id)});
					mDatabase.execSQL("INSERT INTO category_drug(category_id,drug_id) VALUES(?,?);", new String[]{boxId,did});
					mDatabase.execSQL("DELETE FROM category_drug WHERE category_id = ? AND drug_id = ?", new String[]{boxId,String.valueOf(id)});
					mDatabase.execSQL("UPDATE drug_date SET drug_id = ? WHERE drug_id = ?", new String[] {did, String.valueOf(id)});
					drugId = did;
					Intent intent = new Intent();
					intent.setAction("action.boxFrish");
					sendBroadcast(intent);
				}
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Formats the first fetched map the same way onCreate formats a local row, reading OTC through
	 * Double.parseDouble because Gson numbers arrive as Double, then stores the drug locally.
	 * Every attribute value, in DrugAttribute list order, is bound positionally to the statement
	 * from attribute.getSql, so that order must match the statement's placeholders.
	 */
	private String toString(List<Map> mList){
		DrugAttribute attribute = new DrugAttribute();
		List<String> drugAttributeList = attribute.getDrugAttributeList();
		List<String> drugAttributeEngList = attribute.getdrugAttributeEngList();
		StringBuilder mBuilder = new StringBuilder();
		for(int i = 5; i < drugAttributeList.size() - 11; i++) {
			if(mList.get(0).get(drugAttributeEngList.get(i)) == null || mList.get(0).get(drugAttributeEngList.get(i)).equals("null") || mList.get(0).get(drugAttributeEngList.get(i)).equals("")){
				continue;
			}
			if(i == drugAttributeList.size() - 16){
				if(Double.parseDouble(String.valueOf(mList.get(0).get("OTC"))) == 1){
					mBuilder.append("【"+drugAttributeList.get(i)+"】"+"\n    是"+"\n\n\n");
				}else {
					mBuilder.append("【"+drugAttributeList.get(i)+"】"+"\n    否"+"\n\n\n");
				}
			}else{
				mBuilder.append("【"+drugAttributeList.get(i)+"】"+"\n    "+mList.get(0).get(drugAttributeEngList.get(i))+"\n\n\n");
			}
		}	
		List<Object> mInfos = new ArrayList<Object>();
		for(int i = 0; i < drugAttributeList.size(); i++ ) {
			mInfos.add(mList.get(0).get(drugAttributeEngList.get(i)));
		}
		Object[] values = mInfos.toArray(new Object[mInfos.size()]);
		mDatabase.execSQL(attribute.getSql(),values);
		
		return mBuilder.toString();
	}
	
	public void back(View v) {
		this.finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate, so the receiver does not outlive the activity.
		unregisterReceiver(mReceiver);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK){
			if (dateInfoPopup == null && mPopup == null) {
				this.finish();
			} else if (dateInfoPopup != null && dateInfoPopup.isShowing()) {
				dateInfoPopup.dismiss();
			} else if (mPopup != null && mPopup.isShowing()){
				mPopup.dismiss();
			}else {
				this.finish();
			}
		}
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}
}
