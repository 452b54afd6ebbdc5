/*
 * Supplies rows for a list of scan records, binding each record's name, company or UPC, and type
 * icon into the scan-result list item layout. getView inflates a row only when no recycled view is
 * offered. Otherwise it reuses the ViewHolder stored in the row's tag, so every branch below has
 * to set every view, or a recycled row keeps the previous record's text or icon. The constructor
 * keeps the caller's list reference, so the owner's changes show after notifyDataSetChanged.
 */
package com.jalvovo.medicinebox.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvovo.medicinebox.R;
import com.jalvovo.medicinebox.entity.ScanRecord;

import java.util.ArrayList;
import java.util.List;

public class ScanRecordAdapter extends BaseAdapter{
	private Context mContext;
	private List<ScanRecord> records = new ArrayList<ScanRecord>();
	/**
	 * Holder of the row bound most recently; each getView call reassigns it, and it carries
	 * nothing from one call to the next.
	 */
	ViewHolder mHolder;
	public ScanRecordAdapter(Context mContext,List<ScanRecord> records) {
		super();
		this.mContext = mContext;
		this.records = records;
	}

	@Override
	public int getCount() {
		return records.size();
	}

	@Override
	public Object getItem(int position) {
		return records.get(position);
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
		// With a name, the second line shows the company, falling back to the UPC when the company
		// is null or empty. Without a name, the UPC moves to the first line and the second line
		// shows a fixed unknown-drug label.
		if(records.get(position).getName()!=null){
			mHolder.mDrugName.setText(records.get(position).getName());
			if(records.get(position).getCompanyName()==null||"".equals(records.get(position).getCompanyName())){
				mHolder.companyName.setText(records.get(position).getUpc());
			}else{
				mHolder.companyName.setText(records.get(position).getCompanyName());
			}
		}else{
			mHolder.mDrugName.setText(records.get(position).getUpc());
			mHolder.companyName.setText("未知药品");
		}
		if(records.get(position).getTypes()!=null){
			// Types "1" or "1.0" select the drug icon and any other non-null value selects the box
			// icon; null is handled in the else branch below.
			if(records.get(position).getTypes().equals("1")||"1.0".equals(records.get(position).getTypes())){
				mHolder.mDrugIcon.setImageResource(R.drawable.drug_icon);
			}else{
				mHolder.mDrugIcon.setImageResource(R.drawable.box_icon);
			}
		}else{
			// No type: the drug icon the row is inflated with, also on a recycled row.
			mHolder.mDrugIcon.setImageResource(R.drawable.drug_icon);
		}
		return convertView;
	}
	
	class ViewHolder{
		public TextView mDrugName;
		public TextView companyName;
		public ImageView mDrugIcon;
		ViewHolder(View view){
			mDrugName = (TextView) view.findViewById(R.id.mDrugName);
			companyName = (TextView) view.findViewById(R.id.companyName);
	    	mDrugIcon =  (ImageView) view.findViewById(R.id.mDrugIcon);
		}
	}
}
