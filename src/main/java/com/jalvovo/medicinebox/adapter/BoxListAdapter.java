/*
 * Shows boxes as a single-choice list, each row with an icon, a name, an intro and a selection
 * mark. The selection lives in each Box's isSelect field rather than in the adapter. Construction
 * clears it on every box, and a tap clears all boxes and sets the tapped one to 1. getIsSelect
 * reads the selection back as a row position.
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
import com.jalvovo.medicinebox.entity.Box;

import java.util.ArrayList;
import java.util.List;

public class BoxListAdapter extends BaseAdapter {

	private List<Box> mbox = new ArrayList<Box>();
	private Context mContext;
	ViewHolder mHolder;

	
	public BoxListAdapter(List<Box> mbox,Context mContext) {
		
		// Stores the caller's list, so the reset below changes the caller's Box objects too.
		this.mbox=mbox;
		this.mContext=mContext;
		setData();
	}
	
	private void setData(){
		for (int i = 0; i < mbox.size(); i++) {
			
			mbox.get(i).setIsSelect(0);
		}
	}
	
	/**
	 * Returns the position, not the box's id, of the last box whose isSelect is 1. With none
	 * selected it returns 0, the same as when row 0 is selected.
	 */
	public int getIsSelect(){
		int boxId=0;
		for (int i = 0; i < mbox.size(); i++) {
			
			if (mbox.get(i).getIsSelect()==1) {
				boxId=i;
			}
		}
		return boxId;
	}
	
	@Override
	public int getCount() {
		
		return mbox.size();
	}

	@Override
	public Object getItem(int arg0) {
		
		return mbox.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		
		return arg0;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		
		if (view == null) {
			view = LayoutInflater.from(mContext).inflate(R.layout.allocation_box_druglist_item, null);
			mHolder = new ViewHolder(view);
			view.setTag(mHolder);
		} else {
			mHolder = (ViewHolder) view.getTag();
		}
		
		// getPath holds a drawable resource id here, not a file path.
		mHolder.mBoxIcon.setImageResource(mbox.get(position).getPath());
		mHolder.mBoxIntro.setText(mbox.get(position).getIntro());
		mHolder.mBoxName.setText(mbox.get(position).getName());
		if (mbox.get(position).getIsSelect()==1) {
			mHolder.mBtnSelect.setImageResource(R.drawable.ic_select_true);
		}else {
			mHolder.mBtnSelect.setImageResource(R.drawable.ic_select_false);
		}
		
		mHolder.mBtnSelect.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				mHolder.mBtnSelect.setImageResource(R.drawable.ic_select_true);
				// Clearing must come before marking, or the new choice would be cleared as well;
				// notifyDataSetChanged then redraws every row from isSelect.
				setData();
				mbox.get(position).setIsSelect(1);
				notifyDataSetChanged();
			}
		});
		return view;
	}
	
	class ViewHolder{
		public ImageView mBoxIcon;
		public ImageView mBtnSelect;
		public TextView mBoxName;
		public TextView mBoxIntro;
		
		ViewHolder(View v){
			
			this.mBoxIcon=(ImageView) v.findViewById(R.id.mBoxIcon);
			this.mBtnSelect=(ImageView) v.findViewById(R.id.mBtnSelect);
			this.mBoxName=(TextView) v.findViewById(R.id.mBoxName);
			this.mBoxIntro=(TextView) v.findViewById(R.id.mBoxIntro);
		}
	}

}
