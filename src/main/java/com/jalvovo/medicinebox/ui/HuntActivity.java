/*
 * Runs the drug search screen: the user types a drug name or symptom, or taps a saved history
 * entry, and the text is sent to the getDrugs web service on a background thread. Each search
 * first moves its text to the top of the hun_record history table, then posts the service's return
 * code to huntHandler, which runs on the main thread and switches between the history, result-list
 * and no-result panels. The cancel label doubles as a mode switch, reading search while the box
 * holds text and back when it is empty. The index field, set from the title popup, picks whether
 * the query is by drug name (1) or by symptom (2).
 */
package com.jalvovo.medicinebox.ui;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.jalvovo.medicinebox.BaseActivity;
import com.jalvovo.medicinebox.DB.BoxDBHelper;
import com.jalvovo.medicinebox.R;
import com.jalvovo.medicinebox.adapter.ScanResultPackListAdapter;
import com.jalvovo.medicinebox.util.Checks;
import com.jalvovo.medicinebox.view.assistant.ActionItem;
import com.jalvovo.medicinebox.view.assistant.TitlePopup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.annotation.view.ViewInject;

public class HuntActivity extends BaseActivity implements TextWatcher {

	@ViewInject(id = R.id.mHuntText)
	EditText mHuntText;

	@ViewInject(click = "getLanguage", id = R.id.iconHunt)
	ImageButton iconHunt;

	@ViewInject(click = "getDrug", id = R.id.mBtnGetDrug)
	ImageButton mBtnGetDrug;
	@ViewInject(click = "huntData", id = R.id.mCancel)
	TextView mCancel;

	@ViewInject(id = R.id.mRecordLayout)
	RelativeLayout mRecordLayout;

	@ViewInject(id = R.id.mResultListLayout)
	RelativeLayout mResultListLayout;

	@ViewInject(id = R.id.mResultNoDrugLayout)
	RelativeLayout mResultNoDrugLayout;

	@ViewInject(id = R.id.mResultList)
	ListView mResultList;

	@ViewInject(id = R.id.mRecordList)
	ListView mRecordList;

	/**
	 * Replaced by recordListSetAdapter on every history refresh, so the click listener always
	 * reads items from the adapter currently on screen.
	 */
	private RecordAdaper mRecordAdaper;

	@ViewInject(id = R.id.mLaytRecord)
	LinearLayout mLaytRecord;

	private BoxDBHelper mDBHelper;
	// 获取到的数据库
	private SQLiteDatabase mDatabase;

	private TitlePopup titlePopup;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hunt_layout);
		// Only the history panel starts visible; huntHandler later hides it and shows either the
		// result list or the no-result panel.
		mRecordLayout.setVisibility(View.VISIBLE);
		mResultListLayout.setVisibility(View.GONE);
		mResultNoDrugLayout.setVisibility(View.GONE);
		mHuntText.addTextChangedListener(this);
		mRecordList.setDividerHeight(0);

		/* 数据库 */
		mDBHelper = new BoxDBHelper(getApplicationContext());
		// The DELETE and INSERT statements below also go through this handle; SQLiteOpenHelper
		// normally hands back a writable database here unless opening for writing fails.
		mDatabase = mDBHelper.getReadableDatabase();
		recordListSetAdapter();

		// 实例化标题栏弹窗
		titlePopup = new TitlePopup(this, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// 给标题栏弹窗添加子类
		popAddItem();

		mResultList.setDividerHeight(0);

		// Popup positions follow the order of popAddItem: position 0 sets index to 1 (search by
		// drug name) and position 1 sets index to 2 (search by symptom); the hint changes to
		// match.
		titlePopup.setItemOnClickListener(new TitlePopup.OnItemOnClickListener() {

			@Override
			public void onItemClick(ActionItem item, int position) {
				switch (position) {
				case 0:
					iconHunt.setImageResource(R.drawable.ic_hunt_ch_icon);
					index = 1;
					mHuntText.setHint("请输入药名 查找");
					break;
				case 1:
					iconHunt.setImageResource(R.drawable.ic_hunt_en_icon);
					index = 2;
					mHuntText.setHint("请输入症状查找");
					break;
				default:
					break;
				}
			}
		});

		mRecordList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {

				// If the tapped text is already stored, its rows are deleted so the insert below
				// adds it once with a fresh _id.
				Cursor mCursor = mDatabase.rawQuery(
						"SELECT * FROM hun_record WHERE text = ?",
						new String[] { mRecordAdaper.getItem(arg2).toString() });
				if (mCursor != null) {
					if (mCursor.moveToNext()) {
						mDatabase.execSQL("DELETE FROM hun_record WHERE text = ?",
								new String[] {mRecordAdaper.getItem(arg2).toString()});
					}
					mCursor.close();
				}

				// A new row gets the highest _id, so queryHuntRecord, which orders by _id
				// descending, lists this entry first next time.
				mDatabase.execSQL("INSERT INTO hun_record (text) VALUES(?)",
						new String[] { mRecordAdaper.getItem(arg2).toString() });

				mHuntText.setText(mRecordAdaper.getItem(arg2).toString());

				mCancel.setText("返回");

				// The eng parameter is 0 when checkCN accepts the text and 1 otherwise.
				int type = 0;
				Checks mChecks = new Checks();
				if (mChecks.checkCN(mRecordAdaper.getItem(arg2).toString())) {
					type = 0;
				} else {
					type = 1;
				}

				// 创建 Map 对象
				final Map<String, String> mMap = new HashMap<String, String>();

				mMap.put("type", index + "");
				mMap.put("eng", type + "");
				mMap.put("cpname", mRecordAdaper.getItem(arg2).toString());
				// Searches started from history request up to 100 items on page 1, while a typed
				// search asks for 50.
				mMap.put("pagesize", "100");
				mMap.put("page", "1");
				// Without a network, no request is sent and no loading dialog is shown.
				if (isNetwork(HuntActivity.this)) {
					showLoading("查找中，请稍候");
					// The service call blocks, so it runs on a worker thread, and only huntHandler
					// touches the views.
					new Thread() {
						public void run() {
							String returnCode = getService("getDrugs", mMap,
									"http://webservice.app.example/",
									"http://api.app.example/MedicineBoxWebService_V1.0/drugService");
							Message msg = new Message();
							if (returnCode != null) {

								// Returns matching return500 or return501 map to failure codes,
								// return502 means no match, a null return means the server could
								// not be reached, and any other string is treated as the JSON
								// result and carried in msg.obj.
								if (returnCode.equals(return500)) {// 查询失败
									msg.what = RETURNCODE500;

								} else if (returnCode.equals(return501)) {// 查询失败
									msg.what = RETURNCODE501;

								} else if (returnCode.equals(return502)) {// 没有搜索结果
									msg.what = RETURNCODE502;
								} else {
									msg.obj = returnCode;
									msg.what = SUCCESS;
								}

							} else {
								msg.what = NULL;
							}
							huntHandler.sendMessage(msg);
						}
					}.start();
				}

			}
		});

	}

	public void getLanguage(View v) {
		// Opens the search-type popup anchored to the tapped icon.
		titlePopup.show(v);
	}

	// 查找类型：1 按药名，2 按症状
	private int index = 1;

	/**
	 * 搜索或返回
	 * 
	 * @param v
	 */
	public void huntData(View v) {

		// The label is set by afterTextChanged: search while the box has text, back when it is
		// empty.
		String text = mCancel.getText().toString();

		if (text != null && !text.equals("")) {

			// Search path: record history, then query; any other non-empty label takes the finish
			// branch.
			if (text.equals("搜索")) {
				mCancel.setText("返回");
				Cursor mCursor = mDatabase.rawQuery(
						"SELECT * FROM hun_record WHERE text = ?",
						new String[] { mHuntText.getText().toString() });
				if (mCursor != null) {
					if (mCursor.moveToNext()) {
						mDatabase.execSQL("DELETE FROM hun_record WHERE text = ?",
								new String[] {mHuntText.getText().toString()});
					}
					mCursor.close();
				}

				mDatabase.execSQL("INSERT INTO hun_record (text) VALUES(?)",
						new String[] { mHuntText.getText().toString() });

				int type = 0;
				Checks mChecks = new Checks();
				if (mChecks.checkCN(mHuntText.getText().toString())) {
					type = 0;
				} else {
					type = 1;
				}

				// 创建 Map 对象
				final Map<String, String> mMap = new HashMap<String, String>();

				mMap.put("type", index + "");
				mMap.put("eng", type + "");
				mMap.put("cpname", mHuntText.getText().toString());
				// The typed-search page size is 50, half the 100 used when a history entry is
				// tapped.
				mMap.put("pagesize", "50");
				mMap.put("page", "1");
				if (isNetwork(HuntActivity.this)) {
					showLoading("查找中，请稍候");
					new Thread() {
						public void run() {
							String returnCode = getService("getDrugs", mMap,
									"http://webservice.app.example/",
									"http://api.app.example/MedicineBoxWebService_V1.0/drugService");
							Message msg = new Message();
							if (returnCode != null) {

								if (returnCode.equals(return500)) {// 查询失败
									msg.what = RETURNCODE500;

								} else if (returnCode.equals(return501)) {// 查询失败
									msg.what = RETURNCODE501;

								} else if (returnCode.equals(return502)) {// 没有搜索结果
									msg.what = RETURNCODE502;
								} else {
									msg.obj = returnCode;
									msg.what = SUCCESS;
								}

							} else {
								msg.what = NULL;
							}
							huntHandler.sendMessage(msg);
						}
					}.start();
				}

			} else {
				finish();
			}

		}
	}

	/**
	 * 获取药品
	 * 
	 * @param v
	 */
	public void getDrug(View v) {
		Intent intent = new Intent();
		intent.setClass(this, GetDrugAcitivity.class);
		// An empty upc extra is passed so GetDrugAcitivity opens without a preset code.
		intent.putExtra("upc", "");
		startActivity(intent);
	}

	/**
	 * 添加子類
	 */
	private void popAddItem() {
		// Insertion order sets the popup positions that the onCreate listener maps to index values
		// 1 and 2.
		titlePopup.addAction(new ActionItem(this, "药品"));
		titlePopup.addAction(new ActionItem(this, "症状"));
	}

	protected void onDestroy() {
		super.onDestroy();
		// Closing the helper also closes mDatabase; nothing in this class queries it after this
		// point.
		mDBHelper.close();
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	@Override
	public void afterTextChanged(Editable s) {

		// Clearing the box switches the label back, so a tap then closes the screen instead of
		// searching.
		String text = s.toString();

		if (text != null && !text.equals("")) {

			if (text.length() > 0) {
				mCancel.setText("搜索");
			}

		} else {
			mCancel.setText("返回");
		}

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
	}

	/**
	 * Lists saved search texts, newest first, each with a delete button bound to its row.
	 */
	class RecordAdaper extends BaseAdapter {

		private List<String> mTexts = new ArrayList<String>();

		/**
		 * One holder field shared by all rows; getView reassigns it before every use.
		 */
		ViewHolder mHolder;

		public RecordAdaper(List<String> mTexts) {
			this.mTexts = mTexts;
		}

		@Override
		public int getCount() {

			return mTexts.size();
		}

		@Override
		public Object getItem(int arg0) {

			return mTexts.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {

			return arg0;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			if (convertView == null) {
				convertView = View.inflate(HuntActivity.this,
						R.layout.hunt_record_list_item, null);
				mHolder = new ViewHolder(convertView);
				convertView.setTag(mHolder);
			} else {
				mHolder = (ViewHolder) convertView.getTag();
			}

			mHolder.mName.setText(mTexts.get(position));

			// The listener is rebound each time a row view is reused, so the captured position
			// always matches the text shown.
			mHolder.mBtnDelete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {

					// Deletes every row with this text, then rebuilds the adapter from the
					// database so the list reflects the table.
					mDatabase.execSQL("DELETE FROM hun_record WHERE text = ?",
							new String[] { mTexts.get(position) });

					recordListSetAdapter();
				}
			});

			return convertView;
		}
	}

	class ViewHolder {

		public TextView mName;

		public ImageView mBtnDelete;

		ViewHolder(View v) {
			mName = (TextView) v.findViewById(R.id.mName);
			mBtnDelete = (ImageView) v.findViewById(R.id.mBtnDelete);
		}
	}

	/**
	 * 初始化查询数据
	 */
	public void recordListSetAdapter() {
		// A new adapter is built from a fresh query each time rather than mutating the old list.
		mRecordAdaper = new RecordAdaper(queryHuntRecord());
		mRecordList.setAdapter(mRecordAdaper);
		mRecordAdaper.notifyDataSetChanged();
	}

	/**
	 * 查询历史
	 * 
	 * @return
	 */
	private List<String> queryHuntRecord() {

		// Descending _id puts the most recently inserted search first, which is what the re-insert
		// in the click handlers relies on.
		Cursor mCursor = mDatabase.rawQuery(
				"SELECT * FROM hun_record ORDER BY _id desc", null);

		List<String> mRecord = new ArrayList<String>();

		if (mCursor != null) {
			while (mCursor.moveToNext()) {
				mRecord.add(mCursor.getString(mCursor.getColumnIndex("text")));
			}
		}
		System.out.println(mRecord.toString());
		mCursor.close();
		return mRecord;
	}

	/**
	 * 处理查询结果
	 */
	private Handler huntHandler = new Handler() {

		public void handleMessage(Message msg) {
			// The loading dialog is hidden first for every outcome, including errors.
			hiddenLoading();
			switch (msg.what) {

			case NULL:// 服务器异常
				showErrorMessage("服务器异常，请重试");
				break;

			case RETURNCODE500:// 查询失败
				showErrorMessage("查询失败，请重试");
				break;
			case RETURNCODE501:// 查询失败
				showErrorMessage("查询失败，请重试");
				break;
			case RETURNCODE502:// 没有搜索结果
				mRecordLayout.setVisibility(View.GONE);
				mResultListLayout.setVisibility(View.GONE);
				mResultNoDrugLayout.setVisibility(View.VISIBLE);
				break;

			case SUCCESS:// 获取药品集合
				mRecordLayout.setVisibility(View.GONE);
				mResultListLayout.setVisibility(View.VISIBLE);
				mResultNoDrugLayout.setVisibility(View.GONE);

				// Only SUCCESS messages carry obj, holding the raw JSON string from the service.
				String json = msg.obj.toString();

				Gson mGson = new Gson();

				// An untyped parse turns each JSON object into a Map, with the final element
				// holding the total count.
				final List mList = mGson.fromJson(json, List.class);

				// The loop stops one short of the end: a 4-element response gives 3 list rows, and
				// a response of 0 or 1 elements gives none.
				final List<Map<String, String>> mList1 = new ArrayList<Map<String, String>>();

				// 最后一项为总数，不加入列表
				for (int i = 0; mList != null && i < mList.size() - 1; i++) {
					Map mMap = (Map) mList.get(i);
					mList1.add(mMap);
				}

				mResultList.setAdapter(new ScanResultPackListAdapter(
						HuntActivity.this, mList1));

				// The listener captures this response's mList1, so positions match the rows just
				// shown.
				mResultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {

						Intent intent = new Intent();
						intent.setClass(HuntActivity.this,
								DrugInfoNotBoxActivity.class);
						// String.valueOf turns whatever type Gson produced for id into the drugId
						// extra.
						String sts = String.valueOf(((Map) mList1.get(arg2))
								.get("id"));
						intent.putExtra("drugId", sts);
						startActivity(intent);

					}
				});

				break;

			}
		}

	};

}
