/*
 * Returns a city name to the calling activity through setResult under "resultCity". The city comes
 * from a tap on the grid or from a location fix. The grid starts with the HotCityData list, and
 * typing replaces it with prefix matches from the city_table database. The location button starts
 * AMap updates and posts this activity as a Runnable 12 seconds later. If no city-matching fix has
 * arrived by then, run reports failure and stops updates. onLocationChanged shares the
 * aMapLocation field with run to signal that a fix arrived, and stopLocation is called from the
 * success path, the timeout and onPause.
 */
package com.jalvovo.medicinebox.ui;

import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.jalvovo.medicinebox.BaseActivity;
import com.jalvovo.medicinebox.DB.CityDBHelper;
import com.jalvovo.medicinebox.DB.CityDBManager;
import com.jalvovo.medicinebox.R;
import com.jalvovo.medicinebox.adapter.SelectCityGridAdapter;
import com.jalvovo.medicinebox.util.HotCityData;
import com.jalvovo.medicinebox.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;

public class SelectCityActivity extends BaseActivity implements TextWatcher,
		AMapLocationListener, Runnable {
	@ViewInject(click = "back", id = R.id.btnBack)
	ImageButton btnBack;

	@ViewInject(id = R.id.mTitle)
	TextView mTitle;

	@ViewInject(id = R.id.mCityName)
	EditText mCityName;

	@ViewInject(click = "location", id = R.id.btnLocation)
	RelativeLayout btnLocation;

	@ViewInject(id = R.id.mCitys, itemClick = "selectCity")
	GridView mCitys;

	private SelectCityGridAdapter mGridAdapter;

	/**
	 * This list supplies the default grid content, shown at start and whenever the search box is
	 * cleared.
	 */
	private HotCityData mCityData = new HotCityData();
	private LocationManagerProxy aMapLocManager = null;
	/**
	 * This field stays null until a fix maps to a city; run reads it to decide whether the timeout
	 * is a failure.
	 */
	private AMapLocation aMapLocation;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		setContentView(R.layout.get_city_layout);
		mTitle.setText("选择城市");
		mCityName.addTextChangedListener(this);
		mGridAdapter = new SelectCityGridAdapter(mCityData.getCitys(), this);
		mCitys.setAdapter(mGridAdapter);
	}

	/**
	 * The tapped grid entry is returned as the result and the screen closes.
	 */
	public void selectCity(AdapterView<?> parent, View view, int position,
			long id) {
		Intent resultIntent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putString("resultCity", mGridAdapter.getItem(position)
				.toString());
		resultIntent.putExtras(bundle);
		this.setResult(RESULT_OK, resultIntent);
		finish();
	}

	/**
	 * This method asks for "lbs" updates at most every 2000 ms or 10 m and schedules run 12000 ms
	 * later on handler1.
	 */
	public void location(View v) {
		showLoading("正在GPS定位中，请稍候");
		aMapLocManager = LocationManagerProxy.getInstance(this);
		aMapLocManager.requestLocationUpdates("lbs",
				2000, 10, this);
		handler1.postDelayed(this, 12000);// 设置超过12秒还没有定位到就停止定位
	}

	/**
	 * This handler is built on the main thread, so the delayed run executes there alongside the
	 * location callbacks.
	 */
	private Handler handler1 = new Handler();

	@Override
	protected void onPause() {
		super.onPause();
		// Updates stop on pause, so a later fix cannot arrive while the screen is hidden.
		stopLocation();
	}

	/**
	 * 销毁定位
	 */
	private void stopLocation() {
		if (aMapLocManager != null) {
			aMapLocManager.removeUpdates(this);
			aMapLocManager.destory();
		}
		aMapLocManager = null;
	}

	/**
	 * 根据城市名模糊查询城市
	 */
	public List<String> queryCityByName(String like) {
		List<String> mCityList = new ArrayList<String>();
		// 如果数据库不存在，先创建数据库
		CityDBHelper mHelper = new CityDBHelper(getApplicationContext());
		CityDBManager mManager = new CityDBManager(getApplicationContext());
		mManager.copyDatabase();// 根据路径，把数据库复制过来
		String sql = "select * from city_table where CITY like ?";// 根据城市名模糊查询
		// 进行数据库查询
		Cursor mCursor = mHelper.getReadableDatabase().rawQuery(sql,
				new String[] { like + "%" });
		if (mCursor != null) {
			while (mCursor.moveToNext()) {
				mCityList.add(mCursor.getString(mCursor.getColumnIndex("CITY")));
			}
		}
		mCursor.close();
		mHelper.close();
		return mCityList;
	}

	/**
	 * This method performs the same copy and prefix query as queryCityByName.
	 */
	public List<String> queryCity(String like) {
		List<String> mCityList = new ArrayList<String>();
		// 如果数据库不存在，先创建数据库
		CityDBHelper mHelper = new CityDBHelper(getApplicationContext());
		CityDBManager mManager = new CityDBManager(getApplicationContext());
		mManager.copyDatabase();// 根据路径，把数据库复制过来
		// 根据城市名模糊查询
		String sql = "select * from city_table where CITY like ?";
		// 进行数据库查询
		Cursor mCursor = mHelper.getReadableDatabase().rawQuery(sql,
				new String[] { like + "%" });
		if (mCursor != null) {
			while (mCursor.moveToNext()) {
				mCityList.add(mCursor.getString(mCursor.getColumnIndex("CITY")));
			}
		}
		mCursor.close();
		mHelper.close();
		return mCityList;
	}

	public void back(View v) {
		finish();
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	/**
	 * Text with at least one match replaces the grid, while text with no match leaves the previous
	 * grid showing. Clearing the box restores the hot-city list.
	 */
	@Override
	public void afterTextChanged(Editable text) {
		String city = text.toString();
		if (city != null && !city.equals("")) {
			List<String> citys = queryCityByName(city);
			if (citys.size() > 0) {
				mGridAdapter = new SelectCityGridAdapter(citys, this);
				mCitys.setAdapter(mGridAdapter);
				mGridAdapter.notifyDataSetChanged();
			}
		} else {
			mGridAdapter = new SelectCityGridAdapter(mCityData.getCitys(), this);
			mCitys.setAdapter(mGridAdapter);
			mGridAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * GPS定位相关方法
	 */
	@Override
	public void onLocationChanged(Location location) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	/**
	 * 12s内没定位到，返回
	 */
	public void run() {
		// After a successful fix the activity has already finished. This check stops a late timer
		// run from reporting failure when a fix did arrive.
		if (aMapLocation == null) {
			ToastUtil.show(this, "定位失败，请重试。");
			stopLocation();
			hiddenLoading();
		}
	}

	/**
	 * The first two characters of the district are tried first, then those of the city. For
	 * example, city "北京市" is searched as "北京%". The first matching CITY becomes the result.
	 */
	@Override
	public void onLocationChanged(AMapLocation location) {
		if (location != null) {
			// A non-null aMapLocation tells run() that a fix arrived before the timeout. It is
			// cleared again below when the fix matches no city.
			this.aMapLocation = location;// 判断超时机制
			String district = location.getDistrict();
			String city = location.getCity();
			List<String> mCityList = new ArrayList<String>();
			// 如果数据库不存在，先创建数据库
			CityDBHelper mHelper = new CityDBHelper(getApplicationContext());
			CityDBManager mManager = new CityDBManager(getApplicationContext());
			mManager.copyDatabase();// 根据路径，把数据库复制过来
			String sql = "select * from city_table where CITY like ?";// 根据城市名模糊查询
			// 进行数据库查询. A district or city shorter than two characters is matched against "",
			// which no row has, so it falls through to the next step.
			Cursor mCursor = mHelper.getReadableDatabase().rawQuery(sql,
					new String[] { district != null && district.length() > 1 ? district.substring(0, 2) + "%" : "" });
			if (mCursor != null) {
				if (mCursor.moveToNext()) {
					do {
						mCityList
								.add(mCursor.getString(mCursor
										.getColumnIndex("CITY")));
					} while (mCursor.moveToNext());
				} else {
					mCursor.close();
					mCursor = mHelper.getReadableDatabase().rawQuery(sql,
							new String[] { city != null && city.length() > 1 ? city.substring(0, 2) + "%" : "" });
					while (mCursor.moveToNext()) {
						mCityList
						.add(mCursor.getString(mCursor
								.getColumnIndex("CITY")));
					}
				}
			}
			mCursor.close();
			// A fix that matches no city counts as no fix: run() reports the timeout.
			if (mCityList.isEmpty()) {
				this.aMapLocation = null;
				return;
			}
			Intent resultIntent = new Intent();
			Bundle bundle = new Bundle();
			// Only the first match is returned, even when the prefix matches several rows.
			bundle.putString("resultCity", mCityList.get(0));
			resultIntent.putExtras(bundle);
			this.setResult(RESULT_OK, resultIntent);
			hiddenLoading();
			stopLocation();// 销毁掉定位
			finish();
		}

	}
}
