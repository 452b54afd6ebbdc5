/*
 * Works on dates written as "yyyy-MM-dd": it adds years, picks the earliest of two or three dates,
 * and counts days from now. Each method builds its own formatter and parses in the default time
 * zone. A parse failure prints the stack trace and falls back to the original string, to null, or
 * to 0.
 */
package com.jalvovo.medicinebox.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtil {

	/**
	 * Calendar clamps the day to the end of the month. For example, "2020-02-29" plus 1 year gives
	 * "2021-02-28". A negative year value subtracts years.
	 */
	public String getDateAddTime(String oldDate,int year){  
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");   
		Date nowDate = null;
		try {
			// Parsing is lenient by default, so "2020-13-01" rolls over to 2021-01-01 instead of
			// failing.
			nowDate = formatter.parse(oldDate);
		} catch (ParseException e) {
			e.printStackTrace();
			return oldDate;
		}
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(nowDate);
		calendar.add(Calendar.YEAR, year);
		Date newDate2 = calendar.getTime();   
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");   
		String dateOk = simpleDateFormat.format(newDate2);   
		return dateOk; 
	}
	
	public String getMinDateOneTow(String datae1,String datae2){
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
			try{
				Date nowDate1 = formatter.parse(datae1);
				Date nowDate2 = formatter.parse(datae2);
				long d1 = nowDate1.getTime();
				long d2 = nowDate2.getTime();
				// On a tie the first argument wins. The chosen input string is returned unchanged,
				// not reformatted.
				if(d1<=d2){//datae1<=datae2
					return datae1;
				}else{
					return datae2;
				}
			}catch (ParseException e){
				e.printStackTrace();
			}
			return null;
	}
	
	public String getMinDateOneTheer(String datae1,String datae2,String datae3){
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		String mMinDate = null;
		try{
			Date nowDate1 = formatter.parse(datae1);
			Date nowDate2 = formatter.parse(datae2);
			Date nowDate3 = formatter.parse(datae3);
			long d1 = nowDate1.getTime();
			long d2 = nowDate2.getTime();
			long d3 = nowDate3.getTime();
			// The minimum is found pairwise and then reformatted. So an input of "2020-1-5" comes
			// back as "2020-01-05", and any parse failure gives null.
			long s1 = d1<d2?d1:d2;
			long l = s1<d3?s1:d3;
			Date dates = new Date(l);
			mMinDate  = formatter.format(dates);
		}catch (ParseException e){
			e.printStackTrace();
		}
		return mMinDate;
	}
	public int getDateDistance(String mDate){
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		Date newDate1 = new Date();
		long d1 = newDate1.getTime();
		int t = 0;
		try{
			Date newDate2 = formatter.parse(mDate);
			long d2 = newDate2.getTime();
			// Subtracts now from the target date's midnight and rounds the result up to whole
			// days. Tomorrow's date, checked at 10:00 today, gives 14h, which is 0.58 days, which
			// becomes 1. Today's date gives 0. Yesterday's date gives -1. A parse failure also
			// returns 0.
			t = (int) Math.ceil((d2-d1)/(24*60*60*1000.0));
		}catch (ParseException e){
			e.printStackTrace();
		}
		return t;
	}
}
