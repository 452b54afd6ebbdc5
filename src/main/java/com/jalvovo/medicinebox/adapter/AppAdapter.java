/*
 * Feeds a list view of apps, one row per map, showing each app's icon, name and summary, and opens
 * the app's link when the download icon is tapped. Rows are recycled through a ViewHolder kept in
 * each view's tag. Icons load through the shared Universal Image Loader instance, using options
 * set up once in the constructor.
 */
package com.jalvovo.medicinebox.adapter;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.jalvovo.medicinebox.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AppAdapter extends BaseAdapter {

	/**
	 * Each map is read by key: picurl, applyName, synopsis and path.
	 */
	private List<Map> mList = new ArrayList<Map>();
	private ImageLoader imageLoader = null;
	private DisplayImageOptions options = null;
	
	ViewHolder mHolder = null;
	private Activity mContext;
	
	public AppAdapter(List<Map> mList2, Activity mContext) {
		
		// Keeps the caller's list itself, so changes the caller makes show up after
		// notifyDataSetChanged.
		this.mList = mList2;
		this.mContext = mContext;
		
		imageLoader = ImageLoader.getInstance();
		imageLoader.init(ImageLoaderConfiguration.createDefault(mContext));
		// The display options round the bitmap and cache it both in memory and on disc.
		options = new DisplayImageOptions.Builder()
		.displayer(new RoundedBitmapDisplayer(0xff000000, 10))
		.cacheInMemory()
		.cacheOnDisc()
		.build();
		
	}

	@Override
	public int getCount() {
		
		return mList.size();
	}

	@Override
	public Object getItem(int arg0) {
		
		return mList.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		
		return arg0;
	}

	@Override
	public View getView(final int position, View view, ViewGroup arg2) {
		
		if (view == null) {
			view = LayoutInflater.from(mContext).inflate(R.layout.app_list_item, null);
			mHolder = new ViewHolder(view);
			view.setTag(mHolder);
		} else {
			mHolder = (ViewHolder) view.getTag();
		}
		
		// The icon URL is the fixed host prefix plus picurl; a missing picurl is appended as the
		// text null.
		imageLoader.displayImage("http://www.appstore.example/"+mList.get(position).get("picurl"), mHolder.mAppIcon, options);
		// applyName must be present, because toString on a missing value throws
		// NullPointerException.
		mHolder.mAppName.setText(mList.get(position).get("applyName").toString());
		mHolder.mAppIntro.setText(""+mList.get(position).get("synopsis"));
		// The listener is replaced on each bind and captures this call's position, so a recycled
		// row opens the link of the row it now shows.
		mHolder.mAppDownload.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				
				// path is opened with ACTION_VIEW; if no app handles the URI, startActivity throws
				// ActivityNotFoundException.
				Uri uri = Uri.parse(mList.get(position).get("path").toString());
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				mContext.startActivity(intent);
			}
		});
		
		return view;
	}
	
	class ViewHolder{
		public ImageView mAppIcon;
		public TextView mAppName;
		public TextView mAppIntro;
		public ImageView mAppDownload;
		
		ViewHolder(View v){
			
			this.mAppIcon=(ImageView) v.findViewById(R.id.mAppIcon);
			this.mAppName=(TextView) v.findViewById(R.id.mAppName);
			this.mAppIntro=(TextView) v.findViewById(R.id.mAppIntro);
			this.mAppDownload=(ImageView) v.findViewById(R.id.mAppDownload);
		}
	}

}
