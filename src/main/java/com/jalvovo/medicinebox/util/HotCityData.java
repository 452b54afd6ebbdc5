/*
 * Provides a fixed list of 32 city names, copied in array order into a list when the object is
 * constructed.
 */
package com.jalvovo.medicinebox.util;

import java.util.ArrayList;
import java.util.List;

public class HotCityData {
	
	
	private String[] mHotCity = {
			"北京","上海","天津","重庆",
			"哈尔滨","长春","沈阳","大连",
			"石家庄","西安","济南","郑州",
			"南京","苏州","武汉","杭州",
			"宁波","合肥","福州","厦门",
			"南昌","长沙","成都","广州",
			"深圳","珠海","佛山","东莞",
			"昆明","香港","澳门","台北"
	
	};
	
	
	private List<String> citys = new ArrayList<String>();
	
	public HotCityData(){
		for(int i=0;i<mHotCity.length;i++){
			citys.add(mHotCity[i]);
		}
	}
	
	/**
	 * Returns the instance's own list, not a copy, so a caller's changes show up in later calls.
	 */
	public List<String> getCitys(){
		return citys;
	}
	
}
