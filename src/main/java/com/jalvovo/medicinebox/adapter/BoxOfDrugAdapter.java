/*
 * Lists the drugs in one box, each row wrapped in a SlideView that opens by gesture. The adapter
 * also listens to every row's slide events. onSlide shrinks the last opened row when a different
 * row reports, and remembers a row once it reports SLIDE_STATUS_ON, so opening one row closes the
 * row opened before it. Rows read OTC, showName and companyName from each map, the same columns
 * that SQL.qureyDrugOrDateByBoxId selects.
 */
package com.jalvovo.medicinebox.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvovo.medicinebox.R;
import com.jalvovo.medicinebox.view.SlideView.SlideView;

import java.util.List;
import java.util.Map;

public class BoxOfDrugAdapter extends BaseAdapter implements SlideView.OnSlideListener {

	private List<Map<String, Object>> mBoxDrugInfos;
	private Context mContext;
	ViewHolder mHolder;
	private SlideView slideView;
	private SlideView mLastSlideViewWithStatusOn;

	public BoxOfDrugAdapter(List<Map<String, Object>> datas, Context mContext) {
		this.mBoxDrugInfos = datas;
		this.mContext = mContext;
	}

	@Override
	public int getCount() {

		return mBoxDrugInfos.size();
	}

	@Override
	public Object getItem(int arg0) {

		return mBoxDrugInfos.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {

		return arg0;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {

		if (view == null) {
			View reView = LayoutInflater.from(mContext).inflate(
					R.layout.boxinfo_list_durg_item, null);
			// A new row gets a fresh SlideView that holds the inflated row layout. The ViewHolder
			// finds its views through the SlideView, and the row starts closed.
			slideView = new SlideView(mContext);
			slideView.setContentView(reView);
			slideView.setOnSlideListener(this);
			mHolder = new ViewHolder(slideView);// 初始化组件。
			slideView.shrink();//默认收起，通过手势才滑动。
			slideView.setTag(mHolder);
		} else {
			// 复用传入的行视图
			slideView = (SlideView) view;
			mHolder = (ViewHolder) slideView.getTag();
		}
		// OTC is turned into text and then parsed. A stored "1" shows 非处方药 and "0" shows 处方药. A
		// missing value becomes "null", and parseInt then throws NumberFormatException.
		if (Integer.parseInt(mBoxDrugInfos.get(position).get("OTC") + "") == 1) {
			mHolder.isOtc.setText("非处方药");
		} else {
			mHolder.isOtc.setText("处方药");
		}
		mHolder.mDrugName.setText(mBoxDrugInfos.get(position).get("showName")
				+ "");
		mHolder.companyName.setText(mBoxDrugInfos.get(position).get(
				"companyName")
				+ "");
		return slideView;
	}

	@Override
	public void onSlide(View view, int status) {
		if (mLastSlideViewWithStatusOn != null
				&& mLastSlideViewWithStatusOn != view) {
			mLastSlideViewWithStatusOn.shrink();
		}

		if (status == SlideView.SLIDE_STATUS_ON) {
			mLastSlideViewWithStatusOn = (SlideView) view;
		}

	}

	class ViewHolder {

		public TextView isOtc;
		public TextView mDrugName;
		public TextView companyName;
		public ProgressBar mSeek;
		public TextView mStart;
		public TextView mEnd;
		public RelativeLayout mSeekLayout;
		public SlideView slideView;

		ViewHolder(View v) {

			this.isOtc = (TextView) v.findViewById(R.id.isOtc);
			this.mDrugName = (TextView) v.findViewById(R.id.mDrugName);
			this.companyName = (TextView) v.findViewById(R.id.companyName);
			this.mSeek = (ProgressBar) v.findViewById(R.id.mSeek);
			this.mStart = (TextView) v.findViewById(R.id.mStart);
			this.mEnd = (TextView) v.findViewById(R.id.mEnd);
			this.mSeekLayout = (RelativeLayout) v.findViewById(R.id.mSeekLayout);
		}
	}

}
