/*
 * Shows a full-screen popup that lists up to three stored date records for one drug and lets the
 * user edit or drop each one before writing them back. The constructor binds the views, records
 * today's date, opens the app database and copies the given rows into three on-screen slots
 * through setDate, caching each row's type. Tapping a slot's date or shelf-life field opens the
 * shared wheel pickers in menuLayout, and the delete icons toggle per-slot flags. Saving replaces
 * every drug_date row for the drug with the kept slots, sends two broadcasts and dismisses, which
 * also closes the database helper.
 */
package com.jalvovo.medicinebox.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvovo.medicinebox.DB.BoxDBHelper;
import com.jalvovo.medicinebox.R;
import com.jalvovo.medicinebox.view.whee.AbNumericWheelAdapter;
import com.jalvovo.medicinebox.view.whee.AbWheelUtil;
import com.jalvovo.medicinebox.view.whee.AbWheelView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

/**
 * Slot i, from 1 to 3, maps to mDates index i-1. Each slot has a date field, a shelf-life field, a
 * delete icon and a delete flag, while all slots share one set of three wheels and the ok and
 * cancel buttons.
 */
@SuppressLint("ViewConstructor")
public class DateInfoPopup extends PopupWindow implements View.OnClickListener{
	private Activity mContext;
	private View view;
	private RelativeLayout mDataLayout1, mDataLayout2, mDataLayout3;
	private LinearLayout mLongLayout1, mLongLayout2, mLongLayout3, menuLayout;
	private TextView mStart1, mStart2, mStart3, mStxt1, mStxt2, mStxt3, mLong1,
			mLong2, mLong3, mDone, mUndone;
	private ImageView btnSC1, btnSC2, btnSC3;
	private AbWheelView wheelView1, wheelView2, wheelView3;
	private Button okBtn, cancelBtn;
	/**
	 * Each map is read with the keys "type", "manufacture_date", "expiration_date" and
	 * "arrive_manufacture_date". The constructor replaces this empty list with the caller's list,
	 * and only sizes 1 to 3 are shown or saved.
	 */
	private List<Map<String, Object>> mDates = new ArrayList<Map<String, Object>>();
	private String drugid;
	/**
	 * Per-slot delete flags: 0 keeps the slot on save and 1 drops it. Each tap on the matching
	 * icon flips the flag.
	 */
	private int isDelete1 = 0, isDelete2 = 0, isDelete3 = 0;
	/**
	 * Today's date, passed to the date wheels as their starting selection.
	 */
	private int year, month, day;
	private BoxDBHelper mHelper;
	private SQLiteDatabase mDatabase;
	/**
	 * Row types cached by setDate and reused on save. Type 1 means a manufacture date plus a shelf
	 * life in years, and any other value means an expiry date only. Types for slots that setDate
	 * does not fill stay 0.
	 */
	private int type1, type2, type3;
	/**
	 * The layout must be inflated and its views bound before the size, content and setDate calls,
	 * since they all use the bound views.
	 */
	public DateInfoPopup(final Activity context, String drugid,
			List<Map<String, Object>> mDates) {
		super(context);
		this.mContext = context;
		this.drugid = drugid;
		this.mDates = mDates;
		view = LayoutInflater.from(context).inflate(
				R.layout.show_durg_date_info_layout, null);
		initview();
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		this.setContentView(view);
		// An unfocusable popup does not take key events, so the back key reaches the activity
		// instead of closing the popup.
		this.setFocusable(false);
		Calendar ca = Calendar.getInstance();
		year = ca.get(Calendar.YEAR);
		// Calendar months are 0-based, so adding 1 gives 1 to 12; for example, March becomes 3.
		month = ca.get(Calendar.MONTH) + 1;
		day = ca.get(Calendar.DAY_OF_MONTH);
		mHelper = new BoxDBHelper(context);
		// The database stays open for the popup's lifetime and is used for the delete and inserts
		// on save. dismiss closes the helper.
		mDatabase = mHelper.getReadableDatabase();
		setDate();
	}

	/**
	 * Every id must exist in show_durg_date_info_layout. Otherwise findViewById yields null and
	 * the listener calls in setClick throw.
	 */
	private void initview() {
		btnSC1 = (ImageView) view.findViewById(R.id.btnSC1);
		btnSC2 = (ImageView) view.findViewById(R.id.btnSC2);
		btnSC3 = (ImageView) view.findViewById(R.id.btnSC3);

		mLongLayout1 = (LinearLayout) view.findViewById(R.id.mLongLayout1);
		mLongLayout2 = (LinearLayout) view.findViewById(R.id.mLongLayout2);
		mLongLayout3 = (LinearLayout) view.findViewById(R.id.mLongLayout3);
		mStxt1 = (TextView) view.findViewById(R.id.mStxt1);
		mStxt2 = (TextView) view.findViewById(R.id.mStxt2);
		mStxt3 = (TextView) view.findViewById(R.id.mStxt3);

		mStart1 = (TextView) view.findViewById(R.id.mStart1);
		mStart2 = (TextView) view.findViewById(R.id.mStart2);
		mStart3 = (TextView) view.findViewById(R.id.mStart3);
		mLong1 = (TextView) view.findViewById(R.id.mLong1);
		mLong2 = (TextView) view.findViewById(R.id.mLong2);
		mLong3 = (TextView) view.findViewById(R.id.mLong3);
		mDone = (TextView) view.findViewById(R.id.mDone);
		mUndone = (TextView) view.findViewById(R.id.mUndone);
		okBtn = (Button) view.findViewById(R.id.okBtn);
		cancelBtn = (Button) view.findViewById(R.id.cancelBtn);
		wheelView1 = (AbWheelView) view.findViewById(R.id.wheelView1);
		wheelView2 = (AbWheelView) view.findViewById(R.id.wheelView2);
		wheelView3 = (AbWheelView) view.findViewById(R.id.wheelView3);
		menuLayout = (LinearLayout) view.findViewById(R.id.menuLayout);

		mDataLayout1 = (RelativeLayout) view.findViewById(R.id.mDataLayout1);
		mDataLayout2 = (RelativeLayout) view.findViewById(R.id.mDataLayout2);
		mDataLayout3 = (RelativeLayout) view.findViewById(R.id.mDataLayout3);
		setClick();
	}

	/**
	 * All taps are routed to onClick, where okBtn and cancelBtn fall to the default case.
	 * initWheelData1 later replaces the listeners of those two buttons.
	 */
	private void setClick() {
		btnSC1.setOnClickListener(this);
		btnSC2.setOnClickListener(this);
		btnSC3.setOnClickListener(this);
		mStart1.setOnClickListener(this);
		mStart2.setOnClickListener(this);
		mStart3.setOnClickListener(this);
		mLong1.setOnClickListener(this);
		mLong2.setOnClickListener(this);
		mLong3.setOnClickListener(this);
		mDone.setOnClickListener(this);
		mUndone.setOnClickListener(this);
		okBtn.setOnClickListener(this);
		cancelBtn.setOnClickListener(this);
	}

	/**
	 * Shows one slot per row and hides the others, filling each slot by its type. Type 1 shows the
	 * manufacture date and shelf life. Other types hide the shelf-life line, relabel the date as
	 * the expiry date and show arrive_manufacture_date. A list of any other size, including empty,
	 * leaves the slots as the layout defines them. Each "type" must parse as an int, or a
	 * NumberFormatException is thrown.
	 */
	private void setDate() {
		if (mDates.size() == 3) {
			mDataLayout1.setVisibility(View.VISIBLE);
			mDataLayout2.setVisibility(View.VISIBLE);
			mDataLayout3.setVisibility(View.VISIBLE);
			type1 = Integer.parseInt(mDates.get(0).get("type").toString());
			type2 = Integer.parseInt(mDates.get(1).get("type").toString());
			type3 = Integer.parseInt(mDates.get(2).get("type").toString());
			System.out.println(type1 + "----" + type2 + "-------" + type3);
			if (type1 == 1) {
				mStart1.setText(mDates.get(0).get("manufacture_date")
						.toString());
				// The shelf life is shown with the 年 suffix, which the save takes off again, so a
				// stored value of 3 is shown as "3年" and saved as 3.
				mLong1.setText(mDates.get(0).get("expiration_date").toString()
						+ "年");
			} else {
				// With the shelf-life line hidden, the save for this slot ignores mLong1 and
				// stores the shown date as arrive_manufacture_date.
				mLongLayout1.setVisibility(View.GONE);
				mStxt1.setText("到期日期:");
				mStart1.setText(mDates.get(0).get("arrive_manufacture_date")
						.toString());
			}
			if (type2 == 1) {
				mStart2.setText(mDates.get(1).get("manufacture_date")
						.toString());
				mLong2.setText(mDates.get(1).get("expiration_date").toString()
						+ "年");
			} else {
				mLongLayout2.setVisibility(View.GONE);
				mStxt2.setText("到期日期:");
				mStart2.setText(mDates.get(1).get("arrive_manufacture_date")
						.toString());
			}
			if (type3 == 1) {
				mStart3.setText(mDates.get(2).get("manufacture_date")
						.toString());
				mLong3.setText(mDates.get(2).get("expiration_date").toString()
						+ "年");
			} else {
				mLongLayout3.setVisibility(View.GONE);
				mStxt3.setText("到期日期:");
				mStart3.setText(mDates.get(2).get("arrive_manufacture_date")
						.toString());
			}
		} else if (mDates.size() == 2) {
			mDataLayout1.setVisibility(View.VISIBLE);
			mDataLayout2.setVisibility(View.VISIBLE);
			mDataLayout3.setVisibility(View.GONE);
			type1 = Integer.parseInt(mDates.get(0).get("type").toString());
			type2 = Integer.parseInt(mDates.get(1).get("type").toString());
			if (type1 == 1) {
				mStart1.setText(mDates.get(0).get("manufacture_date")
						.toString());
				mLong1.setText(mDates.get(0).get("expiration_date").toString()
						+ "年");
			} else {
				mLongLayout1.setVisibility(View.GONE);
				mStxt1.setText("到期日期:");
				mStart1.setText(mDates.get(0).get("arrive_manufacture_date")
						.toString());
			}
			if (type2 == 1) {
				mStart2.setText(mDates.get(1).get("manufacture_date")
						.toString());
				mLong2.setText(mDates.get(1).get("expiration_date").toString()
						+ "年");
			} else {
				mLongLayout2.setVisibility(View.GONE);
				mStxt2.setText("到期日期:");
				mStart2.setText(mDates.get(1).get("arrive_manufacture_date")
						.toString());
			}
		} else if (mDates.size() == 1) {
			mDataLayout1.setVisibility(View.VISIBLE);
			mDataLayout2.setVisibility(View.GONE);
			mDataLayout3.setVisibility(View.GONE);
			type1 = Integer.parseInt(mDates.get(0).get("type").toString());
			if (type1 == 1) {
				mStart1.setText(mDates.get(0).get("manufacture_date")
						.toString());
				mLong1.setText(mDates.get(0).get("expiration_date").toString()
						+ "年");
			} else {
				mLongLayout1.setVisibility(View.GONE);
				mStxt1.setText("到期日期:");
				mStart1.setText(mDates.get(0).get("arrive_manufacture_date")
						.toString());
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Toggling only marks the slot and swaps the icon. Nothing is removed until mDone rebuilds
		// the rows.
		case R.id.btnSC1:
			if (isDelete1 == 0) {
				isDelete1 = 1;
				btnSC1.setImageResource(R.drawable.ic_shanchu);
			} else {
				isDelete1 = 0;
				btnSC1.setImageResource(R.drawable.ic_shanchu_nor);
			}
			break;
		case R.id.mStart1:
			// All three wheels are shown again because a previous shelf-life pick hides the second
			// and third.
			wheelView1.setVisibility(View.VISIBLE);
			wheelView2.setVisibility(View.VISIBLE);
			wheelView3.setVisibility(View.VISIBLE);
			// The type is read again from the row, giving the same value cached in type1. Type 1
			// passes a year five back from this year and 5, while other types pass this year and
			// 10.
			int types = Integer.parseInt(mDates.get(0).get("type").toString());
			if (types == 1) {
				AbWheelUtil.initWheelDatePicker(menuLayout, mStart1,
						wheelView1, wheelView2, wheelView3, okBtn, cancelBtn,
						year, month, day, year - 5, 5, false);
			} else {
				AbWheelUtil.initWheelDatePicker(menuLayout, mStart1,
						wheelView1, wheelView2, wheelView3, okBtn, cancelBtn,
						year, month, day, year, 10, false);
			}
			menuLayout.setVisibility(View.VISIBLE);
			break;
		case R.id.mLong1:
			// Shelf life uses only the first wheel, as set up by initWheelData1.
			initWheelData1(mLong1);
			menuLayout.setVisibility(View.VISIBLE);
			break;
		case R.id.btnSC2:
			if (isDelete2 == 0) {
				isDelete2 = 1;
				btnSC2.setImageResource(R.drawable.ic_shanchu);
			} else {
				isDelete2 = 0;
				btnSC2.setImageResource(R.drawable.ic_shanchu_nor);
			}
			break;
		case R.id.mStart2:
			wheelView1.setVisibility(View.VISIBLE);
			wheelView2.setVisibility(View.VISIBLE);
			wheelView3.setVisibility(View.VISIBLE);
			// Slot 2 follows the same steps as slot 1, using row index 1.
			int types1 = Integer
					.parseInt(mDates.get(1).get("type").toString());
			if (types1 == 1) {
				AbWheelUtil.initWheelDatePicker(menuLayout, mStart2,
						wheelView1, wheelView2, wheelView3, okBtn, cancelBtn,
						year, month, day, year - 5, 5, false);
			} else {
				AbWheelUtil.initWheelDatePicker(menuLayout, mStart2,
						wheelView1, wheelView2, wheelView3, okBtn, cancelBtn,
						year, month, day, year, 10, false);
			}
			menuLayout.setVisibility(View.VISIBLE);
			break;
		case R.id.mLong2:
			initWheelData1(mLong2);
			menuLayout.setVisibility(View.VISIBLE);
			break;
		case R.id.btnSC3:
			if (isDelete3 == 0) {
				isDelete3 = 1;
				btnSC3.setImageResource(R.drawable.ic_shanchu);
			} else {
				isDelete3 = 0;
				btnSC3.setImageResource(R.drawable.ic_shanchu_nor);
			}
			break;
		case R.id.mStart3:
			wheelView1.setVisibility(View.VISIBLE);
			wheelView2.setVisibility(View.VISIBLE);
			wheelView3.setVisibility(View.VISIBLE);
			// Slot 3 follows the same steps as slot 1, using row index 2.
			int types2 = Integer
					.parseInt(mDates.get(2).get("type").toString());
			if (types2 == 1) {
				AbWheelUtil.initWheelDatePicker(menuLayout, mStart3,
						wheelView1, wheelView2, wheelView3, okBtn, cancelBtn,
						year, month, day, year - 5, 5, false);
			} else {
				AbWheelUtil.initWheelDatePicker(menuLayout, mStart3,
						wheelView1, wheelView2, wheelView3, okBtn, cancelBtn,
						year, month, day, year, 10, false);
			}
			menuLayout.setVisibility(View.VISIBLE);
			break;
		case R.id.mLong3:
			initWheelData1(mLong3);
			menuLayout.setVisibility(View.VISIBLE);
			break;
		case R.id.mDone:
			// Saving first deletes every drug_date row for this drug, then inserts one row for
			// each kept slot. Unflagged slots are rewritten from their shown text and flagged
			// slots are lost. For example, with two rows and only isDelete1 set to 1, the drug
			// ends up with a single row built from slot 2. With an empty list the delete still
			// runs and nothing is inserted.
			mDatabase.execSQL("delete from drug_date where drug_id = ?",
					new String[] { drugid });
			if (mDates.size() == 1) {
				if (isDelete1 == 0) {
					if (type1 == 1) {
						mDatabase
								.execSQL(
										"INSERT INTO drug_date(drug_id,type,manufacture_date,expiration_date,arrive_manufacture_date) VALUES (?,?,?,?,?)",
										new String[] {
												drugid,
												"1",
												mStart1.getText().toString(),
												mLong1.getText().toString().replace("年", ""),
												null });
					} else {
						// Any type other than 1 is written back as "2", with only
						// arrive_manufacture_date filled from the shown date.
						mDatabase
								.execSQL(
										"INSERT INTO drug_date(drug_id,type,manufacture_date,expiration_date,arrive_manufacture_date) VALUES (?,?,?,?,?)",
										new String[] { drugid, "2", null, null,
												mStart1.getText().toString() });
					}
				}
			} else if (mDates.size() == 2) {
				if (isDelete1 == 0) {
					if (type1 == 1) {
						mDatabase
								.execSQL(
										"INSERT INTO drug_date(drug_id,type,manufacture_date,expiration_date,arrive_manufacture_date) VALUES (?,?,?,?,?)",
										new String[] {
												drugid,
												"1",
												mStart1.getText().toString(),
												mLong1.getText().toString().replace("年", ""),
												null });
					} else {
						mDatabase
								.execSQL(
										"INSERT INTO drug_date(drug_id,type,manufacture_date,expiration_date,arrive_manufacture_date) VALUES (?,?,?,?,?)",
										new String[] { drugid, "2", null, null,
												mStart1.getText().toString() });
					}
				}
				// The second slot is kept or dropped independently of the first, using its own
				// flag and cached type.
				if (isDelete2 == 0) {
					if (type2 == 1) {
						mDatabase
								.execSQL(
										"INSERT INTO drug_date(drug_id,type,manufacture_date,expiration_date,arrive_manufacture_date) VALUES (?,?,?,?,?)",
										new String[] {
												drugid,
												"1",
												mStart2.getText().toString(),
												mLong2.getText().toString().replace("年", ""),
												null });
					} else {
						mDatabase
								.execSQL(
										"INSERT INTO drug_date(drug_id,type,manufacture_date,expiration_date,arrive_manufacture_date) VALUES (?,?,?,?,?)",
										new String[] { drugid, "2", null, null,
												mStart2.getText().toString() });
					}
				}
			} else if (mDates.size() == 3) {
				System.out.println(type1 + "--------=" + type2 + "==========="
						+ type3);
				// In the three-row case each slot is checked in order, so the inserted rows keep
				// the on-screen order.
				if (isDelete1 == 0) {
					if (type1 == 1) {
						mDatabase
								.execSQL(
										"INSERT INTO drug_date(drug_id,type,manufacture_date,expiration_date,arrive_manufacture_date) VALUES (?,?,?,?,?)",
										new String[] {
												drugid,
												"1",
												mStart1.getText().toString(),
												mLong1.getText().toString().replace("年", ""),
												null });
					} else {
						mDatabase
								.execSQL(
										"INSERT INTO drug_date(drug_id,type,manufacture_date,expiration_date,arrive_manufacture_date) VALUES (?,?,?,?,?)",
										new String[] { drugid, "2", null, null,
												mStart1.getText().toString() });
					}
				}
				if (isDelete2 == 0) {
					if (type2 == 1) {
						mDatabase
								.execSQL(
										"INSERT INTO drug_date(drug_id,type,manufacture_date,expiration_date,arrive_manufacture_date) VALUES (?,?,?,?,?)",
										new String[] {
												drugid,
												"1",
												mStart2.getText().toString(),
												mLong2.getText().toString().replace("年", ""),
												null });
					} else {
						mDatabase
								.execSQL(
										"INSERT INTO drug_date(drug_id,type,manufacture_date,expiration_date,arrive_manufacture_date) VALUES (?,?,?,?,?)",
										new String[] { drugid, "2", null, null,
												mStart2.getText().toString() });
					}
				}
				if (isDelete3 == 0) {
					if (type3 == 1) {
						mDatabase
								.execSQL(
										"INSERT INTO drug_date(drug_id,type,manufacture_date,expiration_date,arrive_manufacture_date) VALUES (?,?,?,?,?)",
										new String[] {
												drugid,
												"1",
												mStart3.getText().toString(),
												mLong3.getText().toString().replace("年", ""),
												null });
					} else {
						mDatabase
								.execSQL(
										"INSERT INTO drug_date(drug_id,type,manufacture_date,expiration_date,arrive_manufacture_date) VALUES (?,?,?,?,?)",
										new String[] { drugid, "2", null, null,
												mStart3.getText().toString() });
					}
				}
			}
			// Two broadcasts let listening screens reload after the save. Receivers must register
			// for these exact action strings.
			Intent intent = new Intent();
			intent.setAction("action.infosx");
			mContext.sendBroadcast(intent);
			Intent intent2 = new Intent();
			intent2.setAction("action.boxFrish");
			mContext.sendBroadcast(intent2);
			// dismiss comes last because it closes the helper, and the writes above need the open
			// database.
			dismiss();
			break;
		case R.id.mUndone:
			// Closes without writing, so edits and delete flags are lost.
			dismiss();
			break;
		default:
			break;
		}
	}

	/**
	 * Turns wheel 1 into a cyclic 1-to-5 picker labelled 年 and hides wheels 2 and 3. The ok and
	 * cancel listeners it installs replace the ones from setClick and any earlier pick. A confirm
	 * therefore writes to the field opened last, so reopening from another slot retargets the
	 * buttons.
	 */
	private void initWheelData1(final TextView mYear) {
		wheelView2.setVisibility(View.GONE);
		wheelView3.setVisibility(View.GONE);
		AbNumericWheelAdapter numericWheelAdapter1 = new AbNumericWheelAdapter(
				1, 5);
		wheelView1.setAdapter(numericWheelAdapter1);
		wheelView1.setCyclic(true);
		wheelView1.setLabel("年");
		// Sets the preselected wheel position. The value shown there depends on how
		// AbNumericWheelAdapter maps positions to numbers.
		wheelView1.setCurrentItem(3);
		wheelView1.setValueTextSize(35);
		wheelView1.setLabelTextSize(35);
		wheelView1.setLabelTextColor(0x80000000);
		wheelView1.setValueTextColor(0x80000000);
		okBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The value is read through the adapter, so the text matches the number the wheel
				// shows rather than its position.
				int index = wheelView1.getCurrentItem();
				String val = wheelView1.getAdapter().getItem(index);
				mYear.setText(val + "年");
				// Hiding menuLayout closes the picker. The chosen value stays only on screen until
				// mDone saves it.
				menuLayout.setVisibility(View.GONE);
			}
		});
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				menuLayout.setVisibility(View.GONE);
			}
		});
	}

	/**
	 * Centers the full-screen popup on the activity's showLayout.
	 */
	public void show() {
		// showLayout must be part of the activity's current content, or findViewById returns null
		// and the popup has no anchor.
		this.showAtLocation((View) mContext.findViewById(R.id.showLayout), Gravity.CENTER,
				0, 0);
	}

	@Override
	public void dismiss() {
		super.dismiss();
		// Closing the helper ties the database's lifetime to the popup, which the constructor
		// opened. A new popup opens its own helper.
		mHelper.close();
	}
}
