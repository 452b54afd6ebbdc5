/*
 * A full-screen popup that records a drug's shelf-life details as one row in the drug_date table.
 * It works in one of two modes, chosen by the tabs mDtext1 and mDtext2 and kept in types: a
 * production date plus a number of years, or a single end date. Tapping a field opens the shared
 * wheel panel (menuLayout with three wheels and ok/cancel buttons), set up either by
 * initWheelData1 or by AbWheelUtil. mDone checks the fields of the current mode, inserts the row,
 * sends refresh broadcasts and dismisses. The dismiss override then closes the database helper
 * opened in the constructor.
 */
package com.jalvovo.medicinebox.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jalvovo.medicinebox.DB.BoxDBHelper;
import com.jalvovo.medicinebox.R;
import com.jalvovo.medicinebox.util.ToastUtil;
import com.jalvovo.medicinebox.view.whee.AbNumericWheelAdapter;
import com.jalvovo.medicinebox.view.whee.AbWheelAdapter;
import com.jalvovo.medicinebox.view.whee.AbWheelUtil;
import com.jalvovo.medicinebox.view.whee.AbWheelView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

@SuppressLint("ViewConstructor")
public class DatePopup extends PopupWindow  implements View.OnClickListener{

	private Context context;
	private View view;
	//各种按钮和控件
	private LinearLayout menuLayout,mD1,mD2,mD3;
	private TextView mDone,mUndone,mYear,mData1,mEndDate;
	private Button okBtn,cancelBtn;
	private TextView mDtext1,mDtext2,mMessage;
	private AbWheelView wheelView1, wheelView2,wheelView3;
	private int year, month, day;
	/**
	 * Mode flag read by mDone. 1 means production date plus years and 2 means end date; it starts
	 * at 1, so the first tab counts as selected until mDtext2 is tapped.
	 */
	int types=1;
	private String drugid;//药品id
	private BoxDBHelper mHelper;
	private SQLiteDatabase mDatabase;
	
	/**
	 * initView runs before this.context is assigned, which works only because initView reads views
	 * and the calendar, never context.
	 */
	public DatePopup(Activity context,String drugid) {
		super(context);
		view = LayoutInflater.from(context).inflate(R.layout.show_durg_date_layout, null);
		initView();
		this.setWidth(LayoutParams.MATCH_PARENT);
		this.setHeight(LayoutParams.MATCH_PARENT);
		this.setContentView(view);
		this.setFocusable(false);

		this.context = context;
		mHelper= new BoxDBHelper(context);
		mDatabase = mHelper.getReadableDatabase();
		this.drugid=drugid;
	}
	
	private void initView() {
		mData1=(TextView) view.findViewById(R.id.mData1);
		cancelBtn=(Button) view.findViewById(R.id.cancelBtn);
		okBtn=(Button) view.findViewById(R.id.okBtn);
		// okBtn gets no listener here. initWheelData1 sets its own, and the date pickers are
		// handed okBtn and cancelBtn, so the panel's buttons act for whichever field opened it
		// last.
		mData1.setOnClickListener(this);
		cancelBtn.setOnClickListener(this);
		
		
		mDtext1 = (TextView) view.findViewById(R.id.mDtext1);
		mDtext2= (TextView) view.findViewById(R.id.mDtext2);
		mMessage = (TextView) view.findViewById(R.id.mMessage);
		mD1 = (LinearLayout) view.findViewById(R.id.mD1);
		mD2 = (LinearLayout) view.findViewById(R.id.mD2);
		mD3= (LinearLayout) view.findViewById(R.id.mD3);
		menuLayout = (LinearLayout) view.findViewById(R.id.menuLayout);
		wheelView1=(AbWheelView) view.findViewById(R.id.wheelView1);
		wheelView2=(AbWheelView) view.findViewById(R.id.wheelView2);
		wheelView3=(AbWheelView) view.findViewById(R.id.wheelView3);
		mDone = (TextView) view.findViewById(R.id.mDone);
		mUndone = (TextView) view.findViewById(R.id.mUndone);
		mYear = (TextView) view.findViewById(R.id.mYear);
		mYear.setOnClickListener(this);
		mEndDate=(TextView) view.findViewById(R.id.mEndDate);
		mEndDate.setOnClickListener(this);
		
		// Today's date is read once, when the popup is built, and passed to both date pickers as
		// their starting date and as the base of their year bounds.
		Calendar ca = Calendar.getInstance();
		year = ca.get(Calendar.YEAR);
		month = ca.get(Calendar.MONTH) + 1;
		day = ca.get(Calendar.DAY_OF_MONTH);
		
		
		mDone.setOnClickListener(this);
		mUndone.setOnClickListener(this);
		//保质期或有效期的监听事件
		mDtext1.setOnClickListener(this);
		mDtext2.setOnClickListener(this);
	}
	
	
	/**
	 * Sets up a single cyclic wheel of 1 to 5 years and hides the other two wheels, which the date
	 * pickers make visible again. Index 3 is selected at first.
	 */
	private void initWheelData1() {
		wheelView2.setVisibility(View.GONE);
		wheelView3.setVisibility(View.GONE);
		AbWheelAdapter adapter1=new AbNumericWheelAdapter(1,5);
		wheelView1.setAdapter(adapter1);
		wheelView1.setCyclic(true);
		wheelView1.setLabel("年");
		wheelView1.setCurrentItem(3);
		
		// 设置文字的大小
		wheelView1.setValueTextSize(35);
		wheelView1.setLabelTextSize(35);
		wheelView1.setLabelTextColor(0x80000000);
		wheelView1.setValueTextColor(0x80000000);
		
		// Replaces any ok listener left by an earlier picker. Picking 3 writes "3年" into mYear,
		// and mDone later takes back only its first character.
		okBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				int index=wheelView1.getCurrentItem();
				String value = wheelView1.getAdapter().getItem(index);
				mYear.setText(value+"年");
				menuLayout.setVisibility(View.GONE);
			}
		});
		
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				menuLayout.setVisibility(View.GONE);
			}
		});

	}
 
	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.mDone:
			//完成按钮后的操作
			SimpleDateFormat sd=null;
			Date nowDate=null;
			String mDataText=mData1.getText().toString();
			String mYearText=mYear.getText().toString();
			String mEndDateText=mEndDate.getText().toString();
			// Only the fields of the chosen tab count: production date and years for types 1, the
			// end date for types 2. A blank one stops here, before the save step.
			if(types==1&&!mDataText.equals("")&&mYearText.equals("")){
				ToastUtil.show(context, "您还未选择保质期");
				break;
			}else if(types==1&&mDataText.equals("")&&!mYearText.equals("")){
				ToastUtil.show(context, "您还未选择生产日期");
				break;
			}else if(types==1?mDataText.equals("")&&mYearText.equals(""):mEndDateText.equals("")){
				ToastUtil.show(context, "您还未选择药品的保质期的信息");
				break;
			}
			
			//进行保存
			switch (types) {
			case 0:
				ToastUtil.show(context, "添加失败");
				break;
			case 1:
				// The production date and today's date are both parsed with the day-only pattern,
				// so time of day drops out. A date after today gives l > 0 and is rejected, while
				// today itself gives 0 and is accepted.
				sd =new SimpleDateFormat("yyyy-MM-dd");
				String dd=new SimpleDateFormat("yyyy-MM-dd").format(new  Date());
				Date nowDate2=null;
				try {
					nowDate=sd.parse(mDataText);
					nowDate2=sd.parse(dd);
					long l=nowDate.getTime()-nowDate2.getTime();
					if (l>0) {
						ToastUtil.show(context, "您输入的生产日期不正确");
						return;
					}else {
						// Keeps only the leading digit of the years text, so "3年" becomes "3",
						// which is stored in expiration_date. This holds because the wheel values
						// are all one digit.
						String my=mYearText.substring(0, 1);
						//保存到本地数据库中
						mDatabase.execSQL("INSERT INTO drug_date(drug_id,type,manufacture_date,expiration_date,arrive_manufacture_date) "
								+ "VALUES (?,?,?,?,?)", new String[]{drugid,"1",mDataText,my,null});
						//发送广播
						Intent intent = new Intent();
			            intent.setAction("action.infosx");
			            context.sendBroadcast(intent);
						DatePopup.this.dismiss();
					}
				} catch (ParseException e) {
					// A date that fails to parse only prints the trace. Control then falls through
					// to the broadcasts after the switch without saving anything.
					e.printStackTrace();
				}
				break;
			case 2:
				sd =new SimpleDateFormat("yyyy-MM-dd");
				String dd2=new SimpleDateFormat("yyyy-MM-dd").format(new  Date());
				Date nowDate4=null;
				Date nowDate5=null;
				try {
					nowDate4=sd.parse(mEndDateText);
					nowDate5=sd.parse(dd2);
					long l=nowDate4.getTime()-nowDate5.getTime();
					// Both values parse to the start of their day, so the difference is a whole
					// number of days in milliseconds. Any later date passes, but an end date equal
					// to today gives 0 and shows the expired message.
					if (l>5) {
						//保存到本地数据库中
						mDatabase.execSQL("INSERT INTO drug_date(drug_id,type,manufacture_date,expiration_date,arrive_manufacture_date)"
								+ " VALUES (?,?,?,?,?)", new String[]{drugid,"2",null,null,mEndDateText});
						DatePopup.this.dismiss();
					}else {
						ToastUtil.show(context, "您的药品过期了");
						return;
					}
				} catch (ParseException e) {
					e.printStackTrace();
				}
				break;
			}
			// Reached after a save in either mode, after a parse failure and in case 0, but not
			// after the early returns, so listeners for both actions are told to refresh.
			Intent intent = new Intent();
            intent.setAction("action.infosx");
            context.sendBroadcast(intent);
            
            
            Intent intent2 = new Intent();
            intent2.setAction("action.boxFrish");
            context.sendBroadcast(intent2);
			break;
		case R.id.mUndone:
			//取消按钮后来的操作
			DatePopup.this.dismiss();
			break;
		case R.id.mData1:
			//选择生产日期
			wheelView2.setVisibility(View.VISIBLE);
			wheelView3.setVisibility(View.VISIBLE);
			// The production-date picker writes into mData1. It differs from the end-date picker
			// only in the target field and the year bounds it is given.
			AbWheelUtil.initWheelDatePicker(menuLayout,mData1,wheelView1, wheelView2, wheelView3,okBtn,cancelBtn,year,month,day, year - 5 , 5, false);
			menuLayout.setVisibility(View.VISIBLE);
			break;
		case R.id.mYear:
			initWheelData1();
			menuLayout.setVisibility(View.VISIBLE);
			break;
		case R.id.mEndDate:
			AbWheelUtil.initWheelDatePicker(menuLayout,mEndDate,wheelView1, wheelView2, wheelView3,okBtn,cancelBtn,year,month,day, year , 10, false);
			wheelView2.setVisibility(View.VISIBLE);
			wheelView3.setVisibility(View.VISIBLE);
			menuLayout.setVisibility(View.VISIBLE);
			break;
		// Switching tabs swaps the visible rows and types together. Text already entered in a
		// hidden row stays, but mDone ignores it because it checks only the fields of the current
		// mode.
		case R.id.mDtext1:
			mD1.setVisibility(View.VISIBLE);
			mD2.setVisibility(View.VISIBLE);
			mD3.setVisibility(View.GONE);
			mMessage.setText("药品保质期设置");
			//保质期
			types=1;
			mDtext1.setTextColor(Color.WHITE);
			mDtext1.setBackgroundColor(context.getResources().getColor(R.color.text_green_1));
			mDtext2.setTextColor(context.getResources().getColor(R.color.text_green_1));
			mDtext2.setBackgroundColor(Color.WHITE);
			break;
		case R.id.mDtext2://药品有效期
			mD1.setVisibility(View.GONE);
			mD2.setVisibility(View.GONE);
			mD3.setVisibility(View.VISIBLE);
			mMessage.setText("药品到期时间设置");
			mDtext2.setTextColor(Color.WHITE);
			mDtext2.setBackgroundColor( context.getResources().getColor(R.color.text_green_1));
			mDtext1.setTextColor(context.getResources().getColor(R.color.text_green_1));
			mDtext1.setBackgroundColor(Color.WHITE);
			types=2;
			break;
		default:
			break;
		}
		
	}

	public void show() {
		// The anchor only needs to give the popup a window token. It is looked up inside this
		// popup's activity, whose layout holds showLayout.
		this.showAtLocation((View) ((Activity) context).findViewById(R.id.showLayout), Gravity.CENTER, 0, 0);
	}

	/**
	 * mUndone and both save paths all dismiss through here, so the helper opened in the
	 * constructor is closed once the popup goes away.
	 */
	@Override
	public void dismiss() {
		super.dismiss();
		mHelper.close();
	}
}
