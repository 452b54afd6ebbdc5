/*
 * Shows the medicine boxes stored in the SQLite `category` table for one box type, 1 or 2, chosen
 * with two image tabs, and lets the user add, select, edit or delete boxes. `getBoxByType` loads
 * the rows, and `setData` or a tab handler wraps them in a new `SlideAdapter`, which puts three
 * named boxes first and builds swipeable `SlideView` rows. Row actions write to the database,
 * update the in-memory list and broadcast `action.MainFirsh`. An `action.AllBoxFirsh` broadcast
 * reloads the list for the current `boxTypes`, and `onSlide` keeps at most one row swiped open.
 */
package com.jalvovo.medicinebox.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvovo.medicinebox.BaseActivity;
import com.jalvovo.medicinebox.DB.BoxDBHelper;
import com.jalvovo.medicinebox.R;
import com.jalvovo.medicinebox.entity.Box;
import com.jalvovo.medicinebox.util.ToastUtil;
import com.jalvovo.medicinebox.view.SlideView.ListViewCompat;
import com.jalvovo.medicinebox.view.SlideView.SlideView;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 药箱配置
 */
public class AllocationBoxActivity extends BaseActivity implements
		SlideView.OnSlideListener, AdapterView.OnItemClickListener {
	@ViewInject(id = R.id.mTitle)
	TextView mTitle;
	@ViewInject(id = R.id.mBoxList)
	ListViewCompat mBoxList;
	@ViewInject(click = "addBox", id = R.id.btnAddBox)
	ImageButton btnAddBox;
	@ViewInject(click = "back", id = R.id.btnBack)
	ImageButton btnBack;

	@ViewInject(click = "getWesternDrug", id = R.id.mWesternDrug)
	ImageView mWesternDrug;

	@ViewInject(click = "getChDrug", id = R.id.mChDrug)
	ImageView mChDrug;

	/**
	 * The adapter's UPDATE and DELETE statements run through this handle; `onDestroy` closes it by
	 * closing the helper.
	 */
	private SQLiteDatabase mDatabase;
	private BoxDBHelper mDBHelper;
	private List<Box> mBoxs = new ArrayList<Box>();
	private SlideAdapter mSideAdapter;
	/**
	 * The row last reported as swiped open, so `onSlide` can close it when another row slides.
	 */
	private SlideView mLastSlideViewWithStatusOn;
	/**
	 * Either 1 or 2, set by the tab handlers; `setData` reloads with it and `addBox` passes it on,
	 * so it must change together with the list shown.
	 */
	private int boxTypes = 1;// 药箱类型

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.allocation_box_layout);
		mTitle.setText("添加药箱");

		// 初始化数据库
		mDBHelper = new BoxDBHelper(getApplicationContext());
		mDatabase = mDBHelper.getReadableDatabase();
		// 设置列表数据
		setData();
		mBoxList.setOnItemClickListener(this);

		// 注册广播
		IntentFilter mFilter = new IntentFilter();
		mFilter.addAction("action.AllBoxFirsh");
		// Paired with `unregisterReceiver` in `onDestroy`; the receiver lives only as long as this
		// activity.
		registerReceiver(mReceiver, mFilter);

	}

	/**
	 * Replaces the adapter instead of updating it, so the constructor's reordering is applied
	 * again to the freshly loaded rows.
	 */
	private void setData() {
		mBoxs = this.getBoxByType(boxTypes);
		mSideAdapter = new SlideAdapter(mBoxs);
		mBoxList.setAdapter(mSideAdapter);
		mSideAdapter.notifyDataSetChanged();
	}

	/**
	 * Reloads the list for whichever tab is current when `action.AllBoxFirsh` arrives.
	 */
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action != null && action.equals("action.AllBoxFirsh")) {
				setData();
			}
		}
	};

	/**
	 * `boxTypes` is set after loading, so later broadcasts and `addBox` keep using type 1.
	 */
	public void getWesternDrug(View v) {
		mWesternDrug.setImageResource(R.drawable.ic_western_drug_true);
		mChDrug.setImageResource(R.drawable.ic_chinese_drug_false);
		mBoxs = this.getBoxByType(1);
		mSideAdapter = new SlideAdapter(mBoxs);
		mBoxList.setAdapter(mSideAdapter);
		mSideAdapter.notifyDataSetChanged();
		boxTypes = 1;
	}

	/**
	 * Same as `getWesternDrug` but for type 2, with the tab icons swapped the other way.
	 */
	public void getChDrug(View v) {
		mWesternDrug.setImageResource(R.drawable.ic_western_drug_false);
		mChDrug.setImageResource(R.drawable.ic_chinese_drug_true);
		mBoxs = this.getBoxByType(2);
		mSideAdapter = new SlideAdapter(mBoxs);
		mBoxList.setAdapter(mSideAdapter);
		mSideAdapter.notifyDataSetChanged();
		boxTypes = 2;
	}

	public void back(View v) {
		finish();
	}

	/**
	 * `mbox` holds the display order; `mBoxs2` collects the pinned boxes and `mBoxs3` the rest,
	 * both filled only in the constructor.
	 */
	public class SlideAdapter extends BaseAdapter {
		private List<Box> mbox = new ArrayList<Box>();
		public List<Box> mBoxs1 = new ArrayList<Box>();
		public List<Box> mBoxs2 = new ArrayList<Box>();
		public List<Box> mBoxs3 = new ArrayList<Box>();

		private LayoutInflater mInflater;

		public SlideAdapter(List<Box> mBoxList) {
			mInflater = getLayoutInflater();
			mBoxs1 = mBoxList;

			// 常用的三个药箱排在最前
			for (int i = 0; i < mBoxs1.size(); i++) {
				if (mBoxs.get(i).getName().equals("呼吸系统")
						|| mBoxs.get(i).getName().equals("消化系统")
						|| mBoxs.get(i).getName().equals("外科用药")) {
					mBoxs2.add(mBoxs1.get(i));
				} else {
					mBoxs3.add(mBoxs1.get(i));
				}
			}
			mbox.addAll(mBoxs2);
			mbox.addAll(mBoxs3);
		}

		@Override
		public int getCount() {
			return mbox.size();
		}

		@Override
		public Object getItem(int position) {
			return mbox.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// `convertView` is ignored and a new row is built on every call. The box is relinked
			// to this new `SlideView` and shrunk, so rows redrawn after `notifyDataSetChanged`
			// start closed.
			SlideView slideView = new SlideView(AllocationBoxActivity.this);
			View view = mInflater.inflate(
					R.layout.allocation_box_druglist_item, null);
			slideView.setContentView(view);
			slideView.setOnSlideListener(AllocationBoxActivity.this);
			ImageView mBoxIcon = (ImageView) slideView
					.findViewById(R.id.mBoxIcon);
			ImageView mBtnSelect = (ImageView) slideView
					.findViewById(R.id.mBtnSelect);
			TextView mBoxName = (TextView) slideView
					.findViewById(R.id.mBoxName);
			TextView mBoxIntro = (TextView) slideView
					.findViewById(R.id.mBoxIntro);
			ViewGroup delete = (ViewGroup) slideView.findViewById(R.id.holder);
			final TextView textView = (TextView) delete
					.findViewById(R.id.delete);
			final TextView bianji = (TextView) delete.findViewById(R.id.bianji);

			final Box box = mbox.get(position);
			box.slideView = slideView;
			box.slideView.shrink();
			mBoxName.setText(box.getName());
			mBoxIntro.setText(box.getIntro());
			mBoxIcon.setImageResource(mbox.get(position).getPath());

			// An `isSelect` value of 1 means selected; any other value shows the unselected icon.
			if (box.getIsSelect() == 1) {
				mBtnSelect.setImageResource(R.drawable.ic_select_true);
			} else {
				mBtnSelect.setImageResource(R.drawable.ic_select_false);
			}
			mBtnSelect.setClickable(true);
			mBtnSelect.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					System.out.println(box.getIsSelect() + "---"
							+ box.getName());
					// Clicks on the three pinned boxes change nothing and send no broadcast.
					if (!(box.getName().equals("呼吸系统")
							|| box.getName().equals("消化系统") || box
							.getName().equals("外科用药"))) {
						// Flips `isSelect` in three steps: the database row (matched by `id`)
						// first, then the in-memory box, then a redraw so the icon follows.
						if (mbox.get(position).getIsSelect() == 1) {
							mDatabase
									.execSQL(
											"UPDATE category SET isSelect = ? WHERE id = ?",
											new String[] {
													"0",
													""
															+ mbox.get(
																	position)
																	.getId() });
							mbox.get(position).setIsSelect(0);
							notifyDataSetChanged();
						} else {
							mDatabase
									.execSQL(
											"UPDATE category SET isSelect = ? WHERE id = ?",
											new String[] {
													"1",
													""
															+ mbox.get(
																	position)
																	.getId() });
							mbox.get(position).setIsSelect(1);
							notifyDataSetChanged();
						}

						// Sent after either branch so screens listening for `action.MainFirsh` can
						// pick up the new selection.
						Intent intent = new Intent();
						intent.setAction("action.MainFirsh");
						sendBroadcast(intent);
					}
				}
			});

			textView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Boxes with `isSystem` 1 are refused with a toast. Otherwise the `category`
					// row and its `category_drug` links are deleted, the box is removed from
					// `mbox` and the rows are rebuilt, so each row's captured position matches the
					// shortened list again.
					if (mbox.get(position).getIsSystem() == 1) {
						ToastUtil.show(AllocationBoxActivity.this, "常备药箱不能删除");
					} else {
						mDatabase
								.execSQL(
										"DELETE FROM category WHERE id = ?",
										new String[] { ""
												+ mbox.get(position).getId() });
						mDatabase
								.execSQL(
										"DELETE FROM category_drug WHERE category_id = ?",
										new String[] { ""
												+ mbox.get(position).getId() });
						mbox.remove(position);
						notifyDataSetChanged();
						Intent intent = new Intent();
						intent.setAction("action.MainFirsh");
						sendBroadcast(intent);
					}

				}
			});

			bianji.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// System boxes show a toast; other boxes open `UpdateBoxActivity` with their
					// `id`, name and intro as extras.
					if (mbox.get(position).getIsSystem() == 1) {
						ToastUtil.show(AllocationBoxActivity.this, "系统药箱不可编辑");
					} else {
						Intent intent = new Intent();
						intent.putExtra("boxId", mbox.get(position).getId());
						intent.putExtra("boxName", mbox.get(position)
								.getName());
						intent.putExtra("boxIntro", mbox.get(position)
								.getIntro());
						intent.setClass(AllocationBoxActivity.this,
								UpdateBoxActivity.class);
						startActivity(intent);
					}
				}
			});

			return slideView;
		}

	}

	/**
	 * 列表item点击事件
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
	}

	/**
	 * Returns rows of one type with system boxes first; when no rows match, the list comes back
	 * empty. Columns are read by name, so the query's column order does not matter.
	 */
	private List<Box> getBoxByType(int types) {
		List<Box> mBoxs = new ArrayList<Box>();
		Cursor mCursor = mDBHelper
				.getReadableDatabase()
				.rawQuery(
						"SELECT * FROM category WHERE types = ? ORDER BY isSystem DESC",
						new String[] { types + "" });

		if (mCursor != null) {
			while (mCursor.moveToNext()) {
				Box mBox = new Box();
				mBox.set_id(mCursor.getInt(mCursor.getColumnIndex("_id")));
				mBox.setId(mCursor.getInt(mCursor.getColumnIndex("id")));
				mBox.setName(mCursor.getString(mCursor.getColumnIndex("name")));
				mBox.setIntro(mCursor
						.getString(mCursor.getColumnIndex("intro")));
				mBox.setPath(mCursor.getInt(mCursor.getColumnIndex("path")));
				mBox.setTypes(mCursor.getInt(mCursor.getColumnIndex("types")));
				mBox.setIsSelect(mCursor.getInt(mCursor
						.getColumnIndex("isSelect")));
				mBox.setIsSystem(mCursor.getInt(mCursor
						.getColumnIndex("isSystem")));
				mBoxs.add(mBox);
			}
		}
		mCursor.close();
		return mBoxs;
	}

	/**
	 * Passes the current tab's `boxTypes` so the new box is created for the list being viewed.
	 */
	public void addBox(View v) {
		Intent intent = new Intent(this, AddBoxActivity.class);
		intent.putExtra("boxTypes", boxTypes);
		startActivity(intent);
	}

	@Override
	public void onSlide(View v, int status) {
		// When a different row slides, the previously open one is shrunk. A row is remembered only
		// when it reports `SLIDE_STATUS_ON`.
		if (mLastSlideViewWithStatusOn != null
				&& mLastSlideViewWithStatusOn != v) {
			mLastSlideViewWithStatusOn.shrink();
		}

		if (status == SlideView.SLIDE_STATUS_ON) {
			mLastSlideViewWithStatusOn = (SlideView) v;
		}
	}

	@Override
	protected void onDestroy() {
		// Closes the database helper and drops the receiver registered in `onCreate`.
		super.onDestroy();
		mDBHelper.close();
		unregisterReceiver(mReceiver);
	}

}
