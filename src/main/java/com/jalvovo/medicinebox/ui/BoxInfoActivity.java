/*
 * Shows the drugs linked to one medicine box and lets the user open, add or unlink them. onCreate
 * reads the box id, name and intro from the launching intent, loads the rows with getDrug and
 * registers a receiver so an "action.boxFrish" broadcast reloads them. getDrug fills the shared
 * mBoxDrugInfos list from a join of drug and category_drug. MyAdapter renders each entry as a
 * SlideView row whose hidden delete action removes the link and reloads. Each row also queries
 * drug_date through getDate to show a start date, an end date and a 300-day progress bar, while
 * onSlide keeps at most one row slid open.
 */
package com.jalvovo.medicinebox.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvovo.medicinebox.BaseActivity;
import com.jalvovo.medicinebox.DB.BoxDBHelper;
import com.jalvovo.medicinebox.R;
import com.jalvovo.medicinebox.entity.BoxDrugInfo;
import com.jalvovo.medicinebox.util.DateUtil;
import com.jalvovo.medicinebox.view.SlideView.ListViewCompat;
import com.jalvovo.medicinebox.view.SlideView.SlideView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 某一药箱内药品列表
 */
public class BoxInfoActivity extends BaseActivity implements SlideView.OnSlideListener{
	
	@ViewInject(id = R.id.mName)
	TextView mName;
	@ViewInject(id = R.id.mSymptom)
	TextView mSymptom;
	@ViewInject(id = R.id.mDrugList)
	ListViewCompat mDrugList;
	@ViewInject(click = "addDrug", id = R.id.mBtnAddDrug)
	ImageButton mBtnAddDrug;
	@ViewInject(click = "back", id = R.id.btnBack)
	ImageButton btnBack;

	@ViewInject(id = R.id.mJt)
	LinearLayout mJt;
	@ViewInject(id = R.id.mKong)
	ImageView mKong;
	
	/**
	 * Box (category) id, used as the parameter of the list query, of the unlink statement and of
	 * the extra passed to DrugInfoActivity.
	 */
	private String boxId;
	private String boxName;
	private String boxIntro;
	private BoxDBHelper mHelper;
	private SQLiteDatabase mDatabase;
	/**
	 * One list instance that getDrug clears and refills in place; each MyAdapter stores this same
	 * reference, and the item click listener indexes it by position.
	 */
	private List<BoxDrugInfo> mBoxDrugInfos = new ArrayList<BoxDrugInfo>();
	/**
	 * The row last reported as slid open, so onSlide can close it when a different row opens.
	 */
	private SlideView mLastSlideViewWithStatusOn;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.box_infos_layout);
		mHelper = new BoxDBHelper(getApplicationContext());
		// The one database handle used by every query and by the delete in the row action; it
		// lives until onDestroy closes the helper.
		mDatabase = mHelper.getReadableDatabase();
		
		// All three extras must be present, since toString is called on each; an Integer id put by
		// the caller becomes its decimal string here.
		boxId = getIntent().getSerializableExtra("id").toString();
		boxName = getIntent().getSerializableExtra("name").toString();
		boxIntro = getIntent().getSerializableExtra("intro").toString();
		
		mName.setText(boxName);
		mSymptom.setText(boxIntro);
		
		// The list is loaded directly here, so the first render does not wait for any broadcast.
		getDrug();
		
		IntentFilter mFilter = new IntentFilter();
		mFilter.addAction("action.boxFrish");
		registerReceiver(mReceiver, mFilter);
		
		// Two broadcasts go out once per creation, one for each action; this activity does not
		// listen for either of them.
		Intent intent1 = new Intent();
		intent1.setAction("action.close1");
		sendBroadcast(intent1);
		
		Intent intent2 = new Intent();
		intent2.setAction("action.MainFirsh");
		sendBroadcast(intent2);
	}
	
	/**
	 * 获取药箱内药品列表
	 */
	private void getDrug(){
		// Only drugs whose link row has cd.category_id equal to boxId are returned, newest drug id
		// first.
		Cursor mCursor = mDatabase.rawQuery("SELECT d.id,d.companyName,d.showName,d.OTC FROM drug d INNER JOIN category_drug AS cd ON cd.drug_id =d.id WHERE cd.category_id=? "
				+ "   ORDER BY d.id DESC", new String[]{boxId});
		mBoxDrugInfos.clear();
		if(mCursor != null){
			while(mCursor.moveToNext()){
				BoxDrugInfo boxDrugInfo = new BoxDrugInfo();
				boxDrugInfo.setId(mCursor.getInt(mCursor.getColumnIndex("id")));
				boxDrugInfo.setCompanyName(mCursor.getString(mCursor.getColumnIndex("companyName")));
				boxDrugInfo.setShowName(mCursor.getString(mCursor.getColumnIndex("showName")));
				boxDrugInfo.setOTC(mCursor.getInt(mCursor.getColumnIndex("OTC")));
				mBoxDrugInfos.add(boxDrugInfo);
			}
			mCursor.close();
		}
		// The arrow and empty-box images show only when the query gave no rows.
		if(mBoxDrugInfos.size() <= 0){
			mJt.setVisibility(View.VISIBLE);
			mKong.setVisibility(View.VISIBLE);
		}else{
			mJt.setVisibility(View.GONE);
			mKong.setVisibility(View.GONE);
		}
		// A new adapter and click listener are attached on every call, so a reload replaces the
		// whole list contents rather than patching them.
		MyAdapter myAdapter = new MyAdapter(mBoxDrugInfos,BoxInfoActivity.this);
		mDrugList.setAdapter(myAdapter);
		myAdapter.notifyDataSetChanged();
		mDrugList.setOnItemClickListener(new MyOnItemClick());
	}
	
	private BroadcastReceiver mReceiver = new BroadcastReceiver() { 
	    @Override 
	    public void onReceive(Context context, Intent intent) { 
	    	String data = intent.getAction();
	    	if(data != null){
		        // Only the filter's one action triggers a reload; any other action is ignored.
		        if(data.equals("action.boxFrish")){
		        	getDrug();
		        }
	    	}
	    }
    };

	/**
	 * 添加药品(医药箱)
	 * @param v
	 */
	public void addDrug(View v){
		Intent intent = new Intent(BoxInfoActivity.this, MipcaActivityCapture.class);
		startActivity(intent);
	}
	
	/**
	 * 返回事件
	 * @param v
	 */
	public void back(View v){
		finish();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The receiver registered in onCreate is removed here, and closing the helper also ends
		// the database handle used by all queries.
		unregisterReceiver(mReceiver);
		mHelper.close();
	}
	
	/**
	 * 获取某一药品生产日期
	 * @param drugId
	 * @return
	 */
	private List<Map<String, Object>> getDate(String drugId){
		// With no matching rows, or a null cursor, the result is an empty list rather than null.
		// Each map holds one drug_date row, with expiration_date read as an int and the two dates
		// read as strings.
		List<Map<String, Object>> mDate = new ArrayList<Map<String, Object>>();
		Cursor mCursor2 = mDatabase.rawQuery("select * from drug_date where drug_id = ?", new String[] {drugId});
		if(mCursor2 != null){
			while (mCursor2.moveToNext()) {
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
		}
		return mDate;
	}
	
	@Override
	public void onSlide(View view, int status) {
		// Closing the previous row first, then recording the new one only when its status is on,
		// leaves at most one open row; a row reporting any other status is not recorded.
		if (mLastSlideViewWithStatusOn != null
				&& mLastSlideViewWithStatusOn != view) {
			mLastSlideViewWithStatusOn.shrink();
		}

		if (status == SlideView.SLIDE_STATUS_ON)
			mLastSlideViewWithStatusOn = (SlideView) view;
	}
	
	/**
	 * 药品自定义适配器
	 *
	 */
	class MyAdapter extends BaseAdapter {
		/**
		 * Replaced in the constructor by the caller's list, so the adapter reads the activity's
		 * list directly.
		 */
		private List<BoxDrugInfo> mBoxDrugInfos = new ArrayList<BoxDrugInfo>();
		private LayoutInflater mInflater = getLayoutInflater();
		public MyAdapter(List<BoxDrugInfo> mBoxDrugInfos, Context mContext) {
			this.mBoxDrugInfos = mBoxDrugInfos;
		}

		@Override
		public int getCount() {
			return mBoxDrugInfos.size();
		}

		@Override
		public Object getItem(int position) {
			return mBoxDrugInfos.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Ids are positions, so they change whenever the list is reloaded.
			return position;
		}

		@Override
		public View getView(final int position, View paramView,
				ViewGroup paramViewGroup) {
			// 注意，这里使用SildeView对象
			View contentView = mInflater.inflate(
					R.layout.boxinfo_list_durg_item, null);
			
			// Each call inflates a fresh row and wraps it in a new SlideView, with this activity
			// as its slide listener so onSlide sees every row.
			SlideView slideView = new SlideView(BoxInfoActivity.this);
			slideView.setContentView(contentView);
			slideView.setOnSlideListener(BoxInfoActivity.this);
			
			ImageView isOtc = (ImageView) slideView.findViewById(R.id.isOtc);
			TextView mDrugName = (TextView)slideView.findViewById(R.id.mDrugName);
			TextView companyName = (TextView) slideView.findViewById(R.id.companyName);
			ProgressBar mSeek = (ProgressBar) slideView.findViewById(R.id.mSeek);
			TextView mStart = (TextView) slideView.findViewById(R.id.mStart);
			TextView mEnd = (TextView) slideView.findViewById(R.id.mEnd);
			
			RelativeLayout layout = (RelativeLayout) slideView.findViewById(R.id.mSeekLayout);
			
			ViewGroup delete = (ViewGroup) slideView.findViewById(R.id.holder);
			TextView textView = (TextView) delete.findViewById(R.id.delete);
			TextView bianji = (TextView) delete.findViewById(R.id.bianji);
			// Only the delete action is offered on this screen; the edit action is hidden.
			bianji.setVisibility(View.GONE);
			
			BoxDrugInfo box = mBoxDrugInfos.get(position);
			// The entity keeps a reference to its current row view, and shrink makes a freshly
			// built row start closed.
			box.slideView = slideView;
			box.slideView.shrink();
			
			// An OTC value of 1 selects the "true" icon; any other value selects the "false" one.
			if(mBoxDrugInfos.get(position).getOTC() == 1){
				isOtc.setImageResource(R.drawable.ic_isotc_true);
			}else{
				isOtc.setImageResource(R.drawable.ic_isotc_false);
			}
			DateUtil mDateUtil = new DateUtil();
				mDrugName.setText(mBoxDrugInfos.get(position).getShowName() + "");
				// A null or empty company name shows as an empty label.
				if(mBoxDrugInfos.get(position).getCompanyName() != null && !"".equals(mBoxDrugInfos.get(position).getCompanyName())){
					companyName.setText(mBoxDrugInfos.get(position).getCompanyName() + "");
				}else{
					companyName.setText("");
				}
				
			textView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Removes only the link between this box and the drug; the drug row itself
					// stays. position is the value captured when this row was bound, and getDrug
					// then reloads everything from the database.
					mDatabase.execSQL("DELETE FROM category_drug WHERE category_id = ? AND drug_id = ?", new String[]{boxId,mBoxDrugInfos.get(position).getId()+""});
					mBoxDrugInfos.remove(position);
					getDrug();
				}
			});
			
			// One query runs per row render. Rows with more than three date records get no dates
			// or progress, and rows with none keep the layout's defaults.
			List<Map<String, Object>> mDates = getDate(mBoxDrugInfos.get(position).getId() + "");
			if(mDates != null && mDates.size() > 0){
				if(mDates.size() == 1){
					String datae1;
					if(mDates.get(0).get("type").toString().equals("1")){//1：生产日期加有效期；其他：直接给出到期日期
						datae1 = mDateUtil.getDateAddTime(mDates.get(0).get("manufacture_date") + "", Integer.parseInt(mDates.get(0).get("expiration_date") + "") );
						mStart.setText(mDates.get(0).get("manufacture_date") + "");
						mEnd.setText(datae1);
					}else{
						datae1 = mDates.get(0).get("arrive_manufacture_date") + "";
						mEnd.setText(datae1);
					}
					// Progress grows as the day count shrinks: endDay 120 gives (300 - 120) * 100
					// / 300 = 60, and endDay 299 gives 0. At 300 or more the bar is left
					// unchanged. The test here is strict, while the two- and three-record branches
					// also accept exactly 300.
					int endDay = mDateUtil.getDateDistance(datae1);
					if(endDay < 300){
						int seeks = (300 - endDay) * 100 / 300;
						mSeek.setProgress(seeks);
					}
					
				}else if(mDates.size() == 2){
					String datae1;
					String datae2;
					int type1;
					int type2;
					if(mDates.get(0).get("type").toString().equals("1")){
						datae1 = mDateUtil.getDateAddTime(mDates.get(0).get("manufacture_date") + "", Integer.parseInt(mDates.get(0).get("expiration_date") + "") );
						type1 = 1;
					}else{
						datae1 = mDates.get(0).get("arrive_manufacture_date") + "";
						type1 = 2;
					}
					if(mDates.get(1).get("type").toString().equals("1")){
						datae2 = mDateUtil.getDateAddTime(mDates.get(1).get("manufacture_date") + "", Integer.parseInt(mDates.get(1).get("expiration_date") + "") );
						type2 = 1;
					}else{
						datae2 = mDates.get(1).get("arrive_manufacture_date") + "";
						type2 = 2;
					}
					// The returned string is compared with datae1 to pick which record's start
					// date to show; any other value falls to the second record.
					String retDate = mDateUtil.getMinDateOneTow(datae1, datae2);
					if(retDate.equals(datae1)){
						if(type1 == 1){
							mStart.setText(mDates.get(0).get("manufacture_date") + "");
							mEnd.setText(retDate);
						}else{
							mEnd.setText(retDate);
						}
					}else{
						if(type2 == 1){
							mStart.setText(mDates.get(1).get("manufacture_date") + "" );
							mEnd.setText(retDate);
						}else{
							mEnd.setText(retDate);
						}
					}
					int endDay = mDateUtil.getDateDistance(retDate);
					if(endDay <= 300){
						int seeks = (300 - endDay) * 100 / 300;
						mSeek.setProgress(seeks);
					}
				}else if(mDates.size() == 3){
					String datae1;
					String datae2;
					String datae3;
					int type1;
					int type2;
					int type3;
					if(mDates.get(0).get("type").toString().equals("1")){
						datae1 = mDateUtil.getDateAddTime(mDates.get(0).get("manufacture_date") + "", Integer.parseInt(mDates.get(0).get("expiration_date") + "") );
						type1 = 1;
					}else{
						datae1 = mDates.get(0).get("arrive_manufacture_date") + "";
						type1 = 2;
					}
					if(mDates.get(1).get("type").toString().equals("1")){
						datae2 = mDateUtil.getDateAddTime(mDates.get(1).get("manufacture_date") + "", Integer.parseInt(mDates.get(1).get("expiration_date") + "") );
						type2 = 1;
					}else{
						datae2 = mDates.get(1).get("arrive_manufacture_date") + "";
						type2 = 2;
					}
					if(mDates.get(2).get("type").toString().equals("1")){
						datae3 = mDateUtil.getDateAddTime(mDates.get(2).get("manufacture_date") + "", Integer.parseInt(mDates.get(2).get("expiration_date") + "") );
						type3 = 1;
					}else{
						datae3 = mDates.get(2).get("arrive_manufacture_date") + "";
						type3 = 2;
					}
					
					// The result is matched against datae1, then datae2, and otherwise the third
					// record, so equal date strings go to the earlier record.
					String retuDate = mDateUtil.getMinDateOneTheer(datae1, datae2, datae3);
					if(retuDate.equals(datae1)){
						if(type1 == 1){
							mStart.setText(mDates.get(0).get("manufacture_date") + "");
							mEnd.setText(retuDate);
						}else{
							mEnd.setText(retuDate);
						}
					}else if(retuDate.equals(datae2)){
						if(type2 == 1){
							mStart.setText(mDates.get(1).get("manufacture_date") + "");
							mEnd.setText(retuDate);
						}else{
							mEnd.setText(retuDate);
						}
					}else{
						if(type3 == 1){
							mStart.setText(mDates.get(2).get("manufacture_date") + "");
							mEnd.setText(retuDate);
						}else{
							mEnd.setText(retuDate);
						}
					}
					
					// Same scale as above: endDay 30 gives 270 * 100 / 300 = 90.
					int endDay = mDateUtil.getDateDistance(retuDate);
					if(endDay <= 300){
						int seeks = (300 - endDay) * 100 / 300;
						mSeek.setProgress(seeks);
					}
				}
			}
				
			return slideView;
		}

	}
	
	/**
	 * 跳转到药品详情
	 *
	 */
	private class MyOnItemClick implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Intent mIntent = new Intent();
			// position indexes the activity's list, which the adapter shares; the drug id is sent
			// as a string.
			if(mBoxDrugInfos.get(position) != null){
				mIntent.setClass(BoxInfoActivity.this, DrugInfoActivity.class);
				mIntent.putExtra("drugId", mBoxDrugInfos.get(position).getId() + "");
				mIntent.putExtra("boxId", boxId);
				startActivity(mIntent);
			}
		}

	}
}
