/*
 * Shows the package-insert details of a drug that is not yet in the user's box. onCreate looks up
 * the intent's drug id in the local drug table and, on a hit, formats the row's attribute columns
 * into labeled text. On a miss, initDrugInfo calls a web service on a background thread and posts
 * the result to mDrugInfoHandler, which formats it through toString and also inserts the record
 * locally. Either path fills drugId, mDrugNames, commonName and types, which addDrugForBox and
 * getError later forward. A receiver registered in onCreate and unregistered in onDestroy closes
 * the screen on "action.close1".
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
import android.widget.TextView;

import com.google.gson.Gson;
import com.jalvovo.medicinebox.BaseActivity;
import com.jalvovo.medicinebox.DB.BoxDBHelper;
import com.jalvovo.medicinebox.DB.DrugAttribute;
import com.jalvovo.medicinebox.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.annotation.view.ViewInject;

/**
 * @Description: 未添加到药箱中
 */
public class DrugInfoNotBoxActivity extends BaseActivity {

	@ViewInject(id = R.id.mDrugName)
	TextView mDrugName;
	@ViewInject(id = R.id.companyName)
	TextView companyName;
	@ViewInject(id = R.id.mInfo)
	TextView mInfo;
	@ViewInject(click = "addDrugForBox", id = R.id.btnAddDrugForBox)
	TextView btnAddDrugForBox;
	@ViewInject(click = "back", id = R.id.btnBack)
	ImageButton btnBack;
	@ViewInject(click = "getError", id = R.id.btnError)
	LinearLayout btnError;
	@ViewInject(id = R.id.btnRight)
	TextView btnRight;

	/**
	 * Starts as the intent extra and is then replaced by the id read from the local row or from
	 * the server response.
	 */
	private String drugId;
	private String mDrugNames;
	private String commonName;
	private String upc;
	private String type;
	/**
	 * 数据库操作
	 */
	private BoxDBHelper mHelper;
	private SQLiteDatabase mDatabase;
	/**
	 * Holds classifyBig; addDrugForBox substitutes "shake" when it is null or empty.
	 */
	private String types;

	/**
	 * @Description 收到 action.close1 广播时关闭此页面
	 */
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action != null) {
				if (action.equals("action.close1")) {
					// 把此页面关闭
					finish();
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.drugs_info_notbox_layout);
		
		// Callers must supply a "drugId" extra, because toString is called on it directly.
		drugId = getIntent().getSerializableExtra("drugId").toString();
		mHelper = new BoxDBHelper(getApplicationContext());
		// Kept in a field because toString later runs the cache insert on this same handle.
		mDatabase = mHelper.getReadableDatabase();
		
		// Parameterized lookup; only the first matching row is read.
		Cursor mCursor = mDatabase.rawQuery("SELECT * FROM drug WHERE id = ?", new String[] { drugId });
		if (mCursor.moveToNext()) {
			DrugAttribute attribute = new DrugAttribute();
			List<String> drugAttributeList = attribute.getDrugAttributeList();
			List<String> drugAttributeEngList = attribute.getdrugAttributeEngList();
			StringBuilder mBuilder = new StringBuilder();
			// 都是一些药品的属性
			for (int i = 5; i < drugAttributeList.size() - 11; i++) {
				String strs = mCursor.getString(mCursor.getColumnIndex(drugAttributeEngList.get(i)));
				// Skips SQL NULL, empty text and the literal string "null".
				if (strs != null && !strs.equals("") && !strs.equals("null")) {
					// Index N-16 (24 when N=40) is the prescription entry. Instead of the column
					// text, the OTC column is read as a number and shown as 是 when it equals 1.0,
					// otherwise as 否.
					if (i == (drugAttributeList.size() - 16)) {
						// 添加处方药标签
						double otcs = mCursor.getDouble(mCursor.getColumnIndex("OTC"));
						if (otcs == 1.0) {
							mBuilder.append("【" + drugAttributeList.get(i)+ "】" +"\n" + "    " + "是" + "\n\n\n");
						} else {
							mBuilder.append("【" + drugAttributeList.get(i)+ "】" +"\n" + "    " + "否" + "\n\n\n");
						}
					} else {
						// Each entry is formatted as 【label】, a newline, a four-space indent, the
						// value and three newlines.
						mBuilder.append("【" + drugAttributeList.get(i)+ "】" +"\n" + "    "+ mCursor.getString(mCursor.getColumnIndex(drugAttributeEngList.get(i))) + "\n\n\n");
					}
				}
			}
			drugId = mCursor.getString(mCursor.getColumnIndex("id"));
			mDrugNames = mCursor.getString(mCursor.getColumnIndex("showName"));
			mDrugName.setText(mDrugNames);
			commonName = mCursor.getString(mCursor.getColumnIndex("companyName"));
			companyName.setText(commonName);
			types = mCursor.getString(mCursor.getColumnIndex("classifyBig"));
			mInfo.setText(mBuilder.toString());
		} 
		else 
		{
			// On a cache miss the same views are filled asynchronously once the server replies.
			initDrugInfo();
		}
		// Runs after both branches, so the cursor is closed whether or not a row was found.
		mCursor.close();
		
		// 注册广播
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
		intent.setClass(DrugInfoNotBoxActivity.this,
				AddDrugForBoxOneActivity.class);
		intent.putExtra("drugId", drugId);
		intent.putExtra("mDrugName", mDrugNames);
		intent.putExtra("commonName", commonName);
		if (types != null && !types.equals("")) {
			intent.putExtra("types", types);
		} else {
			intent.putExtra("types", "shake");
		}
		startActivity(intent);
	}

	/**
	 * @Description 获取药品详细信息即详细说明书
	 */
	private void initDrugInfo() {
		// Without a network connection nothing is requested and the views stay empty.
		if (isNetwork(this)) {
			showLoading("药品资料加载中，请稍候");
			Map<String, String> mMap = new HashMap<String, String>();
			mMap.put("id", drugId);

			new Thread(new Runnable() {
				@Override
				public void run() {
					// This is a blocking network call, so it runs on the worker thread. The
					// arguments are the method name, the namespace and the endpoint.
					String returnCode = getService("getDrugsById", mMap,
							"http://webService.medicinebox.com/",
							"http://api.medbox.example/MedicineBoxWebService_V1.0/drugService");
					Message msg = new Message();
					if (returnCode != null) {
						// Known error strings map to their codes; any other reply is treated as
						// the JSON payload.
						if (returnCode.equals(return500)) {
							msg.what = RETURNCODE500;
						} else if (returnCode.equals(return501)) {
							msg.what = RETURNCODE501;
						} else if (returnCode.equals(return502)) {
							msg.what = RETURNCODE502;
						} else {
							// Wrapping the reply in brackets lets a single JSON object parse as a
							// one-element list whose element Gson produces as a Map.
							String str = "[" + returnCode + "]";
							Gson mGson = new Gson();
							List list = mGson.fromJson(str, List.class);
							List<Map> mList1 = new ArrayList<Map>();
							for (int i = 0; list != null && i < list.size(); i++) {
								Map map = (Map) list.get(i);
								mList1.add(map);
							}
							msg.obj = mList1;
							msg.what = SUCCESS;
						}
					} else {
						msg.what = NULL;
					}
					// The Handler was created on the main thread, so handleMessage runs there and
					// may update the views.
					mDrugInfoHandler.sendMessage(msg);
				}
			}).start();
		}
	}

	private Handler mDrugInfoHandler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			// The loading dialog is hidden for every outcome.
			hiddenLoading();
			switch (msg.what) {
			case RETURNCODE502:
				showErrorMessage("没有这个药品");
				break;
			case NULL:
				showErrorMessage("服务器异常，请稍候再试");
				break;
			case RETURNCODE501:
				showErrorMessage("获取药品信息错误");
				break;
			case RETURNCODE500:
				showErrorMessage("获取药品信息失败");
				break;
			case SUCCESS:
				List<Map> mList = (List<Map>) msg.obj;
				// 把获取到的信息剥离出来
				String str = DrugInfoNotBoxActivity.this.toString(mList);
				// Concatenating with "" turns whatever type Gson produced for id into a string.
				drugId = mList.get(0).get("id") + "";
				mDrugNames = (String) mList.get(0).get("showName");
				mDrugName.setText(mDrugNames);

				commonName = (String) mList.get(0).get("companyName");
				companyName.setText(commonName);
				// 药品的类别
				types = (String) mList.get(0).get("classifyBig");
				mInfo.setText(str);
				break;
			}
		}
	};

	// 将结果拼成String，并把药品信息存入本地数据库
	private String toString(List<Map> maps) {
		DrugAttribute attribute = new DrugAttribute();
		List<String> drugAttributeList = attribute.getDrugAttributeList();
		List<String> drugAttributeEngList = attribute.getdrugAttributeEngList();
		StringBuilder builder = new StringBuilder();
		// 都是一些药品的属性
		for (int i = 5; i < drugAttributeList.size() - 11; i++) {
			if (maps.get(0).get(drugAttributeEngList.get(i)) != null&& !maps.get(0).get(drugAttributeEngList.get(i)).equals("null")&& !maps.get(0).get(drugAttributeEngList.get(i)).equals("")) {
				if (i == (drugAttributeList.size() - 16)) {
					// 添加处方药标签
					double otcs = Double.parseDouble(maps.get(0).get("OTC") + "");
					if (otcs == 1.0) {
						builder.append("【" + drugAttributeList
								.get(i)+"】" + "\n" + "    "
								+ "是" + "\n\n\n");
					} else {
						builder.append("【" + drugAttributeList
								.get(i) + "】" + "\n" + "    "
								+ "否" + "\n\n\n");
					}
				} else {
					builder.append("【" + drugAttributeList.get(i)
							+ "】" + "\n" + "    "
							+ maps.get(0).get(drugAttributeEngList.get(i)) + "\n\n\n");
				}
			}
		}
		// Collects a value for every attribute, not only the displayed range, in list order. These
		// are the positional bind arguments for attribute.getSql(); keys absent from the map give
		// null entries.
		List<Object> infos = new ArrayList<Object>();
		for (int i = 0; i < drugAttributeList.size(); i++) {
			infos.add(maps.get(0).get(drugAttributeEngList.get(i)));
		}
		Object[] args = infos.toArray(new Object[infos.size()]);
		/**添加到本地*/
		mDatabase.execSQL(attribute.getSql(), args);
		return builder.toString();
	}
	
	
	public void back(View v) {
		finish();
	}
	
	/**
	 * ErrorCorrectionActivity calls toString on all three extras, so the drug must have loaded
	 * before this is tapped.
	 */
	public void getError(View v) {
		Intent intent = new Intent();
		intent.setClass(this, ErrorCorrectionActivity.class);
		intent.putExtra("drugId", drugId);
		intent.putExtra("mDrugName", mDrugNames);
		intent.putExtra("commonName", commonName);
		startActivity(intent);
	}
}
