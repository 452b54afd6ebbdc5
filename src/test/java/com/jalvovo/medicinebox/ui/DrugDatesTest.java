/*
 * Robolectric tests for the drug-date screens, with drug 7 seeded in category 1 before each test.
 * Helpers insert dates, read them back, tap views and turn wheels. Rows whose type is 1 hold a
 * production date plus years of shelf life, and rows whose type is 2 hold an expiry date. Each
 * test builds DrugInfoActivity from intent extras, or reaches it through the box list. It then
 * drives the add-date or edit popup, read by reflection, and compares the drug_date rows and
 * labels. The DateUtil and DrugDateActivity wheel-dialog tests stand apart.
 */
package com.jalvovo.medicinebox.ui;

import static com.jalvovo.medicinebox.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jalvovo.medicinebox.DB.BoxDBHelper;
import com.jalvovo.medicinebox.R;
import com.jalvovo.medicinebox.TestSupport;
import com.jalvovo.medicinebox.util.DateUtil;
import com.jalvovo.medicinebox.view.whee.AbWheelView;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class DrugDatesTest {
	private SQLiteDatabase db;

	@Before
	public void setUp() {
		// Runs the shared device setup first, so the helper's database starts in a known state.
		TestSupport.device();
		db = new BoxDBHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
		// Drug 7 is linked to category 1 next, so it is row 0 of box 1's list and the target of
		// the date tests.
		db.execSQL("INSERT INTO drug(id,showName,companyName,UPC,OTC,indication) VALUES(?,?,?,?,?,?)", new Object[] {7, "止咳片", "某药厂", "1", "1", "止咳"});
		db.execSQL("INSERT INTO category_drug(category_id,drug_id) VALUES(?,?)", new Object[] {1, 7});
	}

	/**
	 * Returns today shifted by the given number of days, formatted yyyy-MM-dd in the default time
	 * zone; negative values go back, and day(0) is today.
	 */
	static String day(int days) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DATE, days);
		return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
	}

	/**
	 * Stores made as the production date, years as expiration_date and end as the expiry date; a
	 * type 1 row passes a null end, a type 2 row passes a null made and zero years.
	 */
	private void date(int drug, int type, String made, int years, String end) {
		db.execSQL("INSERT INTO drug_date(drug_id,type,manufacture_date,expiration_date,arrive_manufacture_date) VALUES(?,?,?,?,?)",
				new Object[] {drug, type, made, years, end});
	}

	/**
	 * boxId is always "1", the category that setUp links drug 7 to.
	 */
	private DrugInfoActivity info(String drugId) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), DrugInfoActivity.class).putExtra("drugId", drugId).putExtra("boxId", "1");
		return Robolectric.buildActivity(DrugInfoActivity.class, i).setup().get();
	}


	/**
	 * Idles the main looper after the click so posted work finishes before the caller checks the
	 * result; returns the same view so clicks can be chained.
	 */
	private static View click(View v, int id) {
		v.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return v;
	}

	/**
	 * Moves the wheel relative to its current item; for example, by -1 on a year wheel selects the
	 * year before the shown one.
	 */
	private static void wheel(View v, int id, int by) {
		AbWheelView w = v.findViewById(id);
		w.setCurrentItem(w.getCurrentItem() + by);
	}

	/**
	 * Joins one "type,made,years,end;" entry per row in insertion order; a null text column
	 * appends "null", a null integer reads as 0, and no rows give "".
	 */
	private String dates(String drugId) {
		StringBuilder b = new StringBuilder();
		Cursor c = db.rawQuery("SELECT type,manufacture_date,expiration_date,arrive_manufacture_date FROM drug_date WHERE drug_id=? ORDER BY id", new String[] {drugId});
		while (c.moveToNext()) b.append(c.getInt(0)).append(',').append(c.getString(1)).append(',').append(c.getInt(2)).append(',').append(c.getString(3)).append(';');
		c.close();
		return b.toString();
	}

	// Job 17: tap a drug in a box; none, one, two, three dates with the days left and progress.
	@Test
	public void drugInBoxShowsDates() {
		// Box 1 is the category seeded in setUp, so its first list row is drug 7.
		Intent box = new Intent(RuntimeEnvironment.getApplication(), BoxInfoActivity.class).putExtra("id", 1).putExtra("name", "呼吸系统").putExtra("intro", "i");
		BoxInfoActivity b = Robolectric.buildActivity(BoxInfoActivity.class, box).setup().get();
		((android.widget.ListView) b.findViewById(R.id.mDrugList)).performItemClick(null, 0, 0);
		Intent next = shadowOf(b).getNextStartedActivity();
		DrugInfoActivity a = Robolectric.buildActivity(DrugInfoActivity.class, next).setup().get();
		assertEquals("止咳片", a.mDrugName.getText().toString());
		assertEquals("某药厂", a.companyName.getText().toString());
		assertTrue(a.mInfo.getText().toString().contains("止咳"));
		// With no dates stored yet, the no-date layout shows and the date block stays hidden.
		assertEquals(View.VISIBLE, a.mNotDrugLayout.getVisibility());
		assertEquals(View.GONE, a.mDrugDateIs.getVisibility());
		// Dates are inserted behind the activity's back, so the activity is made to reload them
		// through this broadcast.
		Runnable refresh = () -> {
			a.sendBroadcast(new Intent("action.infosx"));
			shadowOf(Looper.getMainLooper()).idle();
		};
		date(7, 2, null, 0, day(150));
		refresh.run();
		assertEquals("1.到期日期：" + day(150), a.mDrugDate1.getText().toString());
		assertEquals("距离部分药品过期还有150天", a.mDrugDateMin.getText().toString());
		// With one expiry date 150 days away, the progress bar is expected at 50.
		assertEquals(50, a.mSeek.getProgress());
		assertEquals(View.GONE, a.mDrugDate2.getVisibility());
		date(7, 1, day(-300), 1, null);
		refresh.run();
		assertEquals("2.生产日期：" + day(-300) + "    保质期：1年", a.mDrugDate2.getText().toString());
		// Days left are computed with LocalDate because one year after a date 300 days ago depends
		// on leap days; that date is now the nearest, so the message and progress follow it.
		assertEquals("距离部分药品过期还有" + ChronoUnit.DAYS.between(LocalDate.now(), LocalDate.parse(day(-300)).plusYears(1)) + "天", a.mDrugDateMin.getText().toString());
		assertEquals(78, a.mSeek.getProgress());
		// The add button stays visible while fewer than three dates exist.
		assertEquals(View.VISIBLE, a.btnAddNewDate.getVisibility());
		date(7, 2, null, 0, day(2));
		refresh.run();
		assertEquals("3.到期日期：" + day(2), a.mDrugDate3.getText().toString());
		// An expiry date two days away switches the message to the near-expiry text and fills the
		// bar to 100, and a third date hides the add button.
		assertEquals("您有部分药品要过期了", a.mDrugDateMin.getText().toString());
		assertEquals(100, a.mSeek.getProgress());
		assertEquals(View.GONE, a.btnAddNewDate.getVisibility());
	}

	// Job 17: a local drug (negative id) is looked up by its code and moved to the server's id.
	@Test
	public void localDrugMovesToServerId() {
		// A negative id marks a drug known only locally; its UPC is one the server answers for.
		db.execSQL("INSERT INTO drug(id,showName,UPC,OTC) VALUES(?,?,?,?)", new Object[] {-3, "无名", "6900001001010", "0"});
		db.execSQL("INSERT INTO category_drug(category_id,drug_id) VALUES(?,?)", new Object[] {1, -3});
		date(-3, 2, null, 0, day(30));
		DrugInfoActivity a = info("-3");
		// The server's name appearing is taken as the sign that the lookup and the id move have
		// finished.
		TestSupport.waitFor(() -> "盐酸氨溴索片".equals(a.mDrugName.getText().toString()));
		Cursor c = db.rawQuery("SELECT (SELECT count(*) FROM drug WHERE id=?),(SELECT count(*) FROM drug WHERE id=?),"
				+ "(SELECT count(*) FROM category_drug WHERE category_id=? AND drug_id=?)", new String[] {"-3", "101", "1", "101"});
		c.moveToNext();
		// Expects no row for -3, one for 101 and the category link moved to 101, packed into one
		// string so a failure shows all three counts.
		assertEquals("0 1 1", c.getInt(0) + " " + c.getInt(1) + " " + c.getInt(2));
		c.close();
		assertEquals("2,null,0," + day(30) + ";", dates("101"));
		assertEquals(0, DatabaseUtils.longForQuery(db, "SELECT count(*) FROM category_drug WHERE drug_id = ?", new String[] {"-3"}));
		a.btnAddNewDate.performClick();
		// Tapping mDtext2 in the add popup selects the expiry-date tab; the date text is set
		// directly instead of through the wheel.
		View v = click(((PopupWindow) ReflectionHelpers.getField(a, "mPopup")).getContentView(), R.id.mDtext2);
		((TextView) v.findViewById(R.id.mEndDate)).setText(day(60));
		click(v, R.id.mDone);
		// The new date is stored under the server id 101, after the moved row.
		assertEquals("2,null,0," + day(30) + ";2,null,0," + day(60) + ";", dates("101"));
	}

	// Job 18: a production date by wheel plus years, then an expiry date, saved and shown.
	@Test
	public void addDates() {
		DrugInfoActivity a = info("7");
		a.btnAddDate.performClick();
		PopupWindow p = ReflectionHelpers.getField(a, "mPopup");
		assertTrue(p.isShowing());
		// Tapping mData1 opens the wheel for the production date, and one step back on wheelView1
		// is expected to select last year.
		View v = click(p.getContentView(), R.id.mData1);
		wheel(v, R.id.wheelView1, -1);
		String made = text(click(v, R.id.okBtn), R.id.mData1);
		assertTrue(made.startsWith("" + (Calendar.getInstance().get(Calendar.YEAR) - 1)));
		// Opening the years wheel and confirming without turning it is expected to give 4 years.
		assertEquals("4年", text(click(click(v, R.id.mYear), R.id.okBtn), R.id.mYear));
		click(v, R.id.mDone);
		assertFalse(p.isShowing());
		// Done closes the popup and stores one type 1 row with the chosen date and 4 years.
		assertEquals("1," + made + ",4,null;", dates("7"));
		assertEquals("1.生产日期：" + made + "    保质期：4年", a.mDrugDate1.getText().toString());

		a.btnAddNewDate.performClick();
		p = ReflectionHelpers.getField(a, "mPopup");
		// Uses the expiry tab, then the wheel one step forward, so the chosen expiry date lies
		// after today.
		v = click(click(p.getContentView(), R.id.mDtext2), R.id.mEndDate);
		wheel(v, R.id.wheelView1, 1);
		String end = text(click(v, R.id.okBtn), R.id.mEndDate);
		click(v, R.id.mDone);
		assertEquals("1," + made + ",4,null;2,null,0," + end + ";", dates("7"));
		assertEquals("2.到期日期：" + end, a.mDrugDate2.getText().toString());
	}

	// DatePopup refuses missing fields of the chosen tab, a future production date and an expiry date not after today.
	@Test
	public void datePopupRefusals() {
		DrugInfoActivity a = info("7");
		a.btnAddDate.performClick();
		PopupWindow p = ReflectionHelpers.getField(a, "mPopup");
		View v = p.getContentView();
		TextView made = v.findViewById(R.id.mData1), years = v.findViewById(R.id.mYear), end = v.findViewById(R.id.mEndDate);
		// Each case sets the production date, the years and the expiry date, then gives the toast
		// expected on Done: nothing entered, years missing, production date missing, production
		// date tomorrow.
		String[][] cases = {{"", "", "", "您还未选择药品的保质期的信息"}, {day(-1), "", day(9), "您还未选择保质期"},
				{"", "3年", "", "您还未选择生产日期"}, {day(1), "3年", "", "您输入的生产日期不正确"}};
		for (String[] k : cases) {
			made.setText(k[0]);
			years.setText(k[1]);
			end.setText(k[2]);
			click(v, R.id.mDone);
			assertEquals(k[3], ShadowToast.getTextOfLatestToast());
		}
		// On the expiry tab, confirming the wheel without turning it writes today's date, and
		// today is refused as already expired.
		click(click(v, R.id.mDtext2), R.id.mEndDate);
		click(click(v, R.id.okBtn), R.id.mDone);
		assertEquals(day(0), text(v, R.id.mEndDate));
		assertEquals("您的药品过期了", ShadowToast.getTextOfLatestToast());
		// Every refusal leaves the popup open and writes no rows.
		assertTrue(p.isShowing());
		assertEquals("", dates("7"));
	}

	// Job 19: tap a date; change the date and years with the wheels, mark a row deleted, done.
	@Test
	public void editAndDeleteDates() {
		// One type 1 row and one type 2 row, so the edit popup lists both in insertion order.
		date(7, 1, day(-100), 2, null);
		date(7, 2, null, 0, day(50));
		DrugInfoActivity a = info("7");
		a.mDrugDate1.performClick();
		PopupWindow p = ReflectionHelpers.getField(a, "dateInfoPopup");
		View v = p.getContentView();
		assertEquals(day(-100) + " 2年 到期日期: " + day(50),
				text(v, R.id.mStart1) + " " + text(v, R.id.mLong1) + " " + text(v, R.id.mStxt2) + " " + text(v, R.id.mStart2));
		// Confirming the years wheel without turning it is expected to change 2 years to 4.
		assertEquals("4年", text(click(click(v, R.id.mLong1), R.id.okBtn), R.id.mLong1));
		click(v, R.id.mStart1);
		wheel(v, R.id.wheelView1, -1);
		String made = text(click(v, R.id.okBtn), R.id.mStart1);
		// btnSC2 marks the second row for deletion; Done then removes it and updates the first
		// row.
		click(click(v, R.id.btnSC2), R.id.mDone);
		assertFalse(p.isShowing());
		assertEquals("1," + made + ",4,null;", dates("7"));
		// The years are read back alone to show they are stored as a plain number.
		assertEquals("4", TestSupport.one("SELECT expiration_date FROM drug_date WHERE drug_id=?", "7"));
		assertEquals("1.生产日期：" + made + "    保质期：4年", a.mDrugDate1.getText().toString());
		assertEquals(View.GONE, a.mDrugDate2.getVisibility());
	}

	// Job 32: the date opens the wheel dialog; OK writes the chosen date and time.
	@Test
	public void dateTimePicker() {
		DrugDateActivity a = Robolectric.buildActivity(DrugDateActivity.class).setup().get();
		// The activity opens with a fixed start value, which gives the wheel offsets known
		// results.
		assertEquals("2013-01-01 10:00", a.mDrugDate1.getText().toString());
		a.mDrugDate1.performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		View v = d.findViewById(R.id.okBtn).getRootView();
		// Forty days after January 1 is February 10, five hours after 10:00 is 15:00, and thirty
		// minutes gives 15:30.
		wheel(v, R.id.wheelView1, 40);
		wheel(v, R.id.wheelView2, 5);
		wheel(v, R.id.wheelView3, 30);
		click(v, R.id.okBtn);
		assertEquals("2013-02-10 15:30", a.mDrugDate1.getText().toString());
		assertFalse(d.isShowing());
	}

	// DateUtil: shelf-life years are calendar years; the nearest of two or three dates; days left: today 0, tomorrow 1, yesterday -1.
	@Test
	public void dateUtil() {
		DateUtil u = new DateUtil();
		// Adding one shelf-life year keeps the month and day.
		assertEquals("2022-01-01", u.getDateAddTime("2021-01-01", 1));
		// The earlier date is returned in either argument order.
		assertEquals("2020-03-01", u.getMinDateOneTow("2020-03-02", "2020-03-01"));
		assertEquals("2020-03-01", u.getMinDateOneTow("2020-03-01", "2020-03-02"));
		assertEquals("2020-01-05", u.getMinDateOneTheer("2020-03-01", "2021-01-01", "2020-01-05"));
		// Distances count whole days from today, so a date built with day(n) gives n.
		assertEquals(10, u.getDateDistance(day(10)));
		assertEquals(0, u.getDateDistance(day(0)));
		assertEquals(1, u.getDateDistance(day(1)));
		assertEquals(-1, u.getDateDistance(day(-1)));
	}

	// Job 17: a local drug the server doesn't know shows the message instead of details, and can still get dates.
	@Test
	public void localDrugUnknownToServer() {
		// This UPC is one the server has no drug for.
		db.execSQL("INSERT INTO drug(id,showName,UPC,OTC) VALUES(?,?,?,?)", new Object[] {-4, "无名", "6900000000000", "0"});
		DrugInfoActivity a = info("-4");
		TestSupport.waitFor(() -> a.mMessageText.getVisibility() == View.VISIBLE);
		// Even without details, dates can still be added, and the error-report button stays
		// hidden.
		assertTrue(a.btnAddDate.isShown());
		assertFalse(a.btnError.isShown());
	}
}
