/*
 * Supplies square tiles of box images and names to a view that scrolls without end. getCount
 * reports Integer.MAX_VALUE, and each position wraps onto the real boxes by modulo. The
 * constructor copies each box's getPath value, a drawable id, into mData. getViews sizes every
 * tile to the width given at construction.
 */
package com.jalvovo.medicinebox.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvovo.medicinebox.R;
import com.jalvovo.medicinebox.entity.Box;

import java.util.ArrayList;
import java.util.List;

public class MyAdapter extends BaseAdapter{
	
    private LayoutInflater mInflater;
    private int width;
    public List<Integer> mData;
    public List<Integer> mDataSelect;
    public List<Box> mBoxs = new ArrayList<Box>();
 
    public MyAdapter(Context context,int width,List<Box> mBoxs) {
        mInflater = LayoutInflater.from(context);
        this.width = width;
        this.mBoxs=mBoxs;
        init();
    }

    /**
     * mData and mDataSelect get the same values here, and index i in both matches box i.
     */
    private void init(){
        mData = new ArrayList<Integer>();
        mDataSelect = new ArrayList<Integer>();
        
        for(int i=0;i<mBoxs.size();i++){
            mData.add(mBoxs.get(i).getPath());
            mDataSelect.add(mBoxs.get(i).getPath());
        }
    }
   
    @Override
    public int getCount() {
        return Integer.MAX_VALUE;
    }
   
    @Override
    public Object getItem(int arg0) {
        return null;
    }
   
    @Override
    public long getItemId(int arg0) {
        return 0;
    }
   
    @Override
    public View getView(int position, View convertView, ViewGroup arg2) {
        return getViews(position);
    }
 
    /**
     * With three boxes, position 7 gives 7 % 3 = 1 and shows the second box. An empty box list
     * would make the modulo throw ArithmeticException.
     */
    private View getViews(int position) {
    	 
        View convertView = mInflater.inflate(R.layout.listdetail, null);
        ImageView item = (ImageView)convertView.findViewById(R.id.item);
        RelativeLayout base = (RelativeLayout)convertView.findViewById(R.id.base);
        TextView mBoxName = (TextView)convertView.findViewById(R.id.mBoxName);
        
        
        // Width and height both take the constructor's width, so each tile is square.
        ViewGroup.LayoutParams params = base.getLayoutParams();
        params.height = width;
        params.width = width;
        base.setLayoutParams(params);
        
        item.setBackgroundResource(mData.get(position%mData.size()));
        mBoxName.setText(mBoxs.get(position%mData.size()).getName());
        
        
        return convertView;
    }
  
    public final class ViewHolder{
        public ImageView item;
        public TextView mBoxName;
        public RelativeLayout base;
    }

}
