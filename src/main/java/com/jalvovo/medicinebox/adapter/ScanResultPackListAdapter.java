/*
 * Binds a list of maps, one per item identified from a scanned code, into the same list item
 * layout that scan records use. Each row shows the map's showName and companyName entries, and
 * rows are recycled through a ViewHolder kept in the view tag.
 */
package com.jalvovo.medicinebox.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalvovo.medicinebox.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 根据内码识别出的多样商品列表
 */
public class ScanResultPackListAdapter extends BaseAdapter{
	private Context mContext;
	/**
	 * The elements are raw Maps, so get returns Object and the values are turned into text in
	 * getView.
	 */
	private List<? extends Map> mPacks = new ArrayList<Map>();
	ViewHolder mHolder;
	public ScanResultPackListAdapter(Context mContext, List<? extends Map> mPacks) {
		super();
		this.mContext = mContext;
		this.mPacks = mPacks;
	}

	@Override
	public int getCount() {
		return mPacks.size();
	}

	@Override
	public Object getItem(int position) {
		return mPacks.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView==null){
			convertView = LayoutInflater.from(mContext).inflate(R.layout.scan_result_page_list_item, null);
			mHolder = new ViewHolder(convertView);
			convertView.setTag(mHolder);
		}else{
			mHolder = (ViewHolder) convertView.getTag();
		}
		// Appending an empty string turns each value into text; a missing key yields the text
		// "null" instead of an exception.
		mHolder.mDrugName.setText(mPacks.get(position).get("showName")+"");
		mHolder.companyName.setText(mPacks.get(position).get("companyName")+"");
		return convertView;
	}
	class ViewHolder{
		public TextView mDrugName,companyName;
		ViewHolder(View view){
			mDrugName = (TextView) view.findViewById(R.id.mDrugName);
			companyName = (TextView) view.findViewById(R.id.companyName);
		}
	}

}
