/*
 * Shows the drug record for a scanned UPC and lets the user add it to a box or report an error.
 * onCreate reads the "upc" and "type" extras and calls getDrug, which looks the code up in the
 * local drug table. When no usable row is found, getDrugByUpc calls the web service on a worker
 * thread and posts the outcome to mGetDrugByUpcHandler. On success, the handler saves the drug and
 * a scan_record row before showing the text. The drugId, mDrugNames, commonName and types fields
 * are filled by whichever lookup succeeds, and the two button handlers read them when starting the
 * next screen.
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
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.jalvovo.medicinebox.BaseActivity;
import com.jalvovo.medicinebox.DB.BoxDBHelper;
import com.jalvovo.medicinebox.DB.DrugAttribute;
import com.jalvovo.medicinebox.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.annotation.view.ViewInject;

public class ScanResultActivity extends BaseActivity {
	@ViewInject(click = "back", id = R.id.btnBack)
	ImageButton btnBack;

	@ViewInject(click = "getError", id = R.id.btnError)
	LinearLayout btnError;

	@ViewInject(click = "addDrugForBox", id = R.id.btnAddDrugForBox)
	TextView btnAddDrugForBox;

	@ViewInject(id = R.id.mDrugName)
	TextView mDrugName;

	@ViewInject(id = R.id.companyName)
	TextView companyName;

	@ViewInject(id = R.id.mPackIntor)
	TextView mPackIntor;

	@ViewInject(id = R.id.mPackLayout)
	LinearLayout mPackLayout;

	@ViewInject(id = R.id.mTitle)
	TextView mTitle;

	@ViewInject(id = R.id.mInfo)
	TextView mInfo;

	@ViewInject(id = R.id.mPackName)
	TextView mPackName;

	@ViewInject(id = R.id.mBoxList)
	ListView mBoxList;

	@ViewInject(id = R.id.mScanPageList)
	ListView mScanPageList;
	/**
	 * Together with the three fields below, this field is null until a lookup succeeds, so the
	 * buttons pass nulls if pressed before that.
	 */
	private String mDrugNames;
	private String commonName;
	private String upc;
	private String drugId;
	private BoxDBHelper mHelper;
	private SQLiteDatabase mDatabase;
	/**
	 * This field is read from the "type" extra but not used anywhere else in this class.
	 */
	private String type;
    /**
     * This field holds the classifyBig value; addDrugForBox replaces null or empty with "shake".
     */
    private String types;

	/**
	 * The receiver closes this screen when any component broadcasts "action.close1". It is
	 * registered in onCreate and unregistered in onDestroy.
	 */
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action != null && action.equals("action.close1")) {
				ScanResultActivity.this.finish();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.scan_result_layout);
		mTitle.setText("扫描结果");
		// Both extras must be present, because calling toString on a missing extra throws
		// NullPointerException.
		upc = getIntent().getSerializableExtra("upc").toString();
		type = getIntent().getSerializableExtra("type").toString();
		mHelper = new BoxDBHelper(getApplicationContext());
		mDatabase = mHelper.getReadableDatabase();
		getDrug();
		IntentFilter mFilter = new IntentFilter();
		mFilter.addAction("action.close1");
		registerReceiver(mReceiver, mFilter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mReceiver);
	}

	public void addDrugForBox(View v) {
		Intent intent = new Intent();
		intent.setClass(this, AddDrugForBoxOneActivity.class);
		intent.putExtra("drugId", drugId);
		intent.putExtra("mDrugName", mDrugNames);
		intent.putExtra("commonName", commonName);
        // The value "shake" is sent when no classifyBig value was found, for example when the
        // button is pressed before the network lookup finishes.
        if(types != null && !types.equals("")) {
            intent.putExtra("types", types);
        } else {
            intent.putExtra("types","shake");
        }
		startActivity(intent);
	}

	/**
	 * This method reads the first drug row for the UPC. It builds the info text from it and copies
	 * the fields the buttons need. If there is no row or its id is not positive, it falls back to
	 * the network lookup.
	 */
	private void getDrug() {
		Cursor mCursor = mDatabase.rawQuery("SELECT * FROM drug WHERE UPC = ?",
				new String[] { upc });
		if (mCursor.moveToNext()) {
			// The id is parsed as a double and then truncated, so a stored value such as "12.0"
			// gives 12.
			int ids = (int) Double.parseDouble(mCursor.getString(mCursor
					.getColumnIndex("id")));
			if (ids > 0) {
				DrugAttribute attribute = new DrugAttribute();
				List<String> drugAttributeList = attribute.getDrugAttributeList();
				List<String> drugAttributeEngList = attribute.getdrugAttributeEngList();
				StringBuilder mBuilder = new StringBuilder();
				// The loop covers attribute indices 5 to size minus 12. For example, with 30
				// attributes i runs from 5 to 18, and index 14 (size minus 16) is shown as 是 or 否
				// from the OTC column instead of its raw text.
				for (int i = 5; i < drugAttributeList.size() - 11; i++) {
					String strs = mCursor.getString(mCursor
							.getColumnIndex(drugAttributeEngList.get(i)));
					// Null, empty and literal "null" values are skipped, so missing attributes add
					// no heading.
					if (strs != null && !strs.equals("") && !strs.equals("null")) {
						if (i == drugAttributeList.size() - 16) {
							if (mCursor.getDouble(mCursor.getColumnIndex("OTC")) == 1) {
								mBuilder.append("【" + drugAttributeList.get(i)
										+ "】\n    " + "是" + "\n\n\n");
							} else {
								mBuilder.append("【" + drugAttributeList.get(i)
										+ "】\n    " + "否" + "\n\n\n");
							}
						} else {
							mBuilder.append("【" + drugAttributeList.get(i)
									+ "】\n    "
									+ mCursor.getString(mCursor
											.getColumnIndex(drugAttributeEngList
													.get(i))) + "\n\n\n");
						}
					}
				}
				drugId = mCursor.getString(mCursor.getColumnIndex("id"));
				mDrugNames = mCursor.getString(mCursor
						.getColumnIndex("showName"));
				mDrugName.setText(mDrugNames);
				commonName = mCursor.getString(mCursor
						.getColumnIndex("companyName"));
				companyName.setText(commonName);
				types = mCursor.getString(mCursor.getColumnIndex("classifyBig"));
				mInfo.setText(mBuilder.toString());
			} else {
				getDrugByUpc();
			}
		} else {
			getDrugByUpc();
		}
		// The cursor is closed on every path. getDrugByUpc only starts a thread, so it does not
		// hold this cursor.
		mCursor.close();
	}

	private void getDrugByUpc() {
		// When there is no network, nothing is shown or started and the screen keeps its empty
		// fields.
		if (isNetwork(ScanResultActivity.this)) {
			showLoading("数据加载中");
			final Map<String, String> mMap = new HashMap<String, String>();
			mMap.put("UPC", upc);
			// The request runs off the main thread. All view updates are deferred to the handler
			// through a Message.
			new Thread(new Runnable() {
				public void run() {
					String returnCode = getService(
							"getDrugsById", mMap,
							"http://webService.medicinebox.com/", // 命名空间
							"http://drugs-service.example/MedicineBoxWebService_V1.0/drugService");
					Message msg = new Message();
					if (returnCode != null) {
						// Reply codes -500, -501 and -502 become RETURNCODE500, 501 and 502. A null
						// reply becomes NULL. Anything else is treated as drug JSON and becomes
						// SUCCESS.
						if (returnCode.equals(return500)) {
							msg.what = RETURNCODE500;
						} else if (returnCode.equals(return501)) {
							msg.what = RETURNCODE501;
						} else if (returnCode.equals(return502)) {
							msg.what = RETURNCODE502;
						} else {
							// The reply is wrapped in brackets so a single JSON object parses as a
							// one-element list. For example, {"id":3} becomes [{"id":3}]. Untyped
							// Gson parsing gives maps with numbers as Double, so id becomes 3.0.
							returnCode = "[" + returnCode + "]";
							Gson mGson = new Gson();
							List<Map> mList = mGson
									.fromJson(returnCode, List.class);
							List<Map> mList1 = new ArrayList<Map>();
							for (int i = 0; mList != null && i < mList.size(); i++) {
								Map map = mList.get(i);
								mList1.add(map);
							}
							msg.obj = mList1;
							msg.what = SUCCESS;
						}
					} else {
						msg.what = NULL;
					}
					mGetDrugByUpcHandler.sendMessage(msg);
				}

			}).start();
		}
	}

	/**
	 * The handler is created with the activity on the main thread, so handleMessage may touch
	 * views and always hides the loading indicator first.
	 */
	private Handler mGetDrugByUpcHandler = new Handler() {
		public void handleMessage(Message msg) {
			hiddenLoading();
			// This is a local-time string stored in the creatime column of scan_record.
			SimpleDateFormat mFormat = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss");
			Date mDate = new Date(System.currentTimeMillis());
			String date = mFormat.format(mDate);
			switch (msg.what) {
			case NULL:
				showErrorMessage("服务器异常，请稍候再试");
				break;
			case RETURNCODE500:
				showErrorMessage("获取药品信息失败");				
				break;

			// On RETURNCODE502 the UPC is recorded without drug data, then GetDrugOnScanActivity takes over
			// and this screen closes.
			case RETURNCODE502:
				Intent intent = new Intent(ScanResultActivity.this,
						GetDrugOnScanActivity.class);
				// Deleting before inserting leaves one scan_record row per UPC. The same step is
				// used in the SUCCESS branch.
				mDatabase.execSQL("DELETE FROM scan_record WHERE upc = ?",
						new String[] { upc });
				mDatabase.execSQL(
						"INSERT INTO scan_record(upc,types,creatime) VALUES(?,?,?)",
						new String[] { upc, "1", date });
				intent.putExtra("upc", upc);
				startActivity(intent);
				overridePendingTransition(R.anim.push_up_in, 0);
				finish();
				break;
			case SUCCESS:
				List<Map> mList = (List<Map>) msg.obj;
				// Concatenating with "" turns a Gson Double id into text such as "3.0", which
				// getDrug can parse back.
				drugId = "" + mList.get(0).get("id");
				mDrugNames = (String) mList.get(0).get("showName");
				mDrugName.setText(mDrugNames);
				commonName = (String) mList.get(0).get("companyName");
				companyName.setText(commonName);
				types = (String) mList.get(0).get("classifyBig");
				// This call also writes the full drug row through attribute.getSql before the scan
				// record is saved.
				String str = ScanResultActivity.this.toString(mList);
				mDatabase.execSQL("DELETE FROM scan_record WHERE upc = ?",
						new String[] { upc });
				mDatabase
						.execSQL(
								"INSERT INTO scan_record(id,upc,name,companyName,types,creatime) VALUES(?,?,?,?,?,?)",
								new String[] { drugId, upc,
										mList.get(0).get("showName") + "",
										mList.get(0).get("companyName") + "",
										"1", date });
				mInfo.setText(str);
				break;
			case RETURNCODE501:
				showErrorMessage("获取药品信息错误");	
				break;
			}
		};
	};

	public void getError(View v) {
		Intent intent = new Intent();
		intent.setClass(this, ErrorCorrectionActivity.class);
		intent.putExtra("drugId", drugId);
		intent.putExtra("mDrugName", mDrugNames);
		intent.putExtra("commonName", commonName);
		startActivity(intent);
	}

	/**
	 * This method builds the same text as getDrug, but from the first reply map and with the same
	 * index range and OTC rule. It then binds every attribute value, in attribute-name order, to
	 * the statement from getSql.
	 */
	private String toString(List<Map> maps) {
		DrugAttribute attribute = new DrugAttribute();
		List<String> drugAttributeList = attribute.getDrugAttributeList();
		List<String> drugAttributeEngList = attribute.getdrugAttributeEngList();
		StringBuilder builder = new StringBuilder();
		for (int i = 5; i < drugAttributeList.size() - 11; i++) {
			if (maps.get(0).get(drugAttributeEngList.get(i)) == null
					|| maps.get(0).get(drugAttributeEngList.get(i))
							.equals("null")
					|| maps.get(0).get(drugAttributeEngList.get(i)).equals("")) {
				continue;
			} else {
				if (i == drugAttributeList.size() - 16) {
					// Parsing the value as text accepts both a Gson Double 1.0 and a string "1" as
					// OTC.
					if (Double
							.parseDouble("" + maps.get(0).get("OTC")) == 1) {
						builder.append("【" + drugAttributeList.get(i)
								+ "】\n    " + "是" + "\n\n\n");
					} else {
						builder.append("【" + drugAttributeList.get(i)
								+ "】\n    " + "否" + "\n\n\n");
					}
				} else {
					builder.append("【" + drugAttributeList.get(i)
							+ "】\n    "
							+ maps.get(0).get(drugAttributeEngList.get(i))
							+ "\n\n\n");
				}
			}
		}
		List<Object> mInfos = new ArrayList<Object>();
		// This list has one entry per attribute name, not just the displayed range, so it lines up
		// with the columns of the statement.
		for (int j = 0; j < drugAttributeList.size(); j++) {
			mInfos.add(maps.get(0).get(drugAttributeEngList.get(j)));
		}
		Object[] values = mInfos.toArray(new Object[mInfos.size()]);
		mDatabase.execSQL(attribute.getSql(), values);
		return builder.toString();
	}

	public void back(View v) {
		finish();
	}
}
