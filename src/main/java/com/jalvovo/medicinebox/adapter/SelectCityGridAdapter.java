/*
 * Feeds a grid with city names, one TextView per cell from the grid item layout. A new cell is
 * inflated only when no recycled view is supplied. Otherwise the holder stored in its tag is
 * reused and only the text is replaced.
 */
package com.jalvovo.medicinebox.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalvovo.medicinebox.R;

import java.util.List;

public class SelectCityGridAdapter extends BaseAdapter{
	private List<String> mCitys;
	private Context mContext;
	ViewHolder mHolder;
	public SelectCityGridAdapter(List<String> citys, Context context) {
		super();
		this.mCitys = citys;
		this.mContext = context;
	}

	@Override
	public int getCount() {
		return mCitys.size();
	}

	@Override
	public Object getItem(int position) {
		return mCitys.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are just positions, so they change whenever the list order changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup prant) {
		if(convertView==null){
			mHolder = new ViewHolder();
			convertView = View.inflate(mContext,R.layout.get_city_grid_item, null);
			mHolder.mName = (TextView) convertView.findViewById(R.id.mName);
			convertView.setTag(mHolder);
		}else{
			mHolder = (ViewHolder) convertView.getTag();
		}
		mHolder.mName.setText(mCitys.get(position));
		return convertView;
	}
	
	class ViewHolder{
		public TextView mName;
	}

}
