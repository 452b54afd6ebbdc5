/*
 * Robolectric tests for searching drugs, submitting missing drugs by hand, showing drug details
 * and adding a drug to a box, run against the stub server. Results are read from list adapters,
 * from the local database through TestSupport.one, and from StubServer.stored, which records the
 * parameters each request carried. A screen counts as loaded once its loadDialog field is null.
 * Flows pass through started intents: search to details, details to AddDrugForBoxOneActivity, then
 * to BoxInfoActivity or BoxListActivity.
 */
package com.jalvovo.medicinebox.ui;

import static com.jalvovo.medicinebox.TestSupport.next;
import static com.jalvovo.medicinebox.TestSupport.one;
import static com.jalvovo.medicinebox.TestSupport.start;
import static com.jalvovo.medicinebox.TestSupport.dialog;
import static com.jalvovo.medicinebox.TestSupport.says;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.jalvovo.medicinebox.DB.BoxDBHelper;
import com.jalvovo.medicinebox.DB.DrugAttribute;
import com.jalvovo.medicinebox.R;
import com.jalvovo.medicinebox.TestSupport;
import com.jalvovo.medicinebox.entity.Box;

import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class DrugSearchTest {

	@Before
	public void setUp() {
		TestSupport.device();
	}

	/**
	 * The activity is taken as done loading once its loadDialog field is cleared.
	 */
	private static void idle(Activity a) {
		TestSupport.waitFor(() -> ReflectionHelpers.getField(a, "loadDialog") == null);
	}

	/**
	 * Opens a new helper on the application's database, the same file the activities use.
	 */
	private static SQLiteDatabase db() {
		return new BoxDBHelper(RuntimeEnvironment.getApplication()).getReadableDatabase();
	}

	private static HuntActivity hunt() {
		return start(HuntActivity.class, new Intent(RuntimeEnvironment.getApplication(), HuntActivity.class));
	}

	/**
	 * A non-empty query turns the cancel button into the search button, so clicking it runs the
	 * search.
	 */
	private static void search(HuntActivity a, String text) {
		a.mHuntText.setText(text);
		assertEquals("搜索", a.mCancel.getText().toString());
		a.mCancel.performClick();
		idle(a);
	}

	/**
	 * Adapter rows are maps keyed by column name.
	 */
	private static String name(ListView l, int i) {
		return (String) ((Map) l.getAdapter().getItem(i)).get("showName");
	}

	/**
	 * Opens the details for a drug id, waits for loading, and presses add-to-box to get the intent
	 * for the next screen.
	 */
	private static Intent details(String drugId) {
		DrugInfoNotBoxActivity d = start(DrugInfoNotBoxActivity.class, new Intent().putExtra("drugId", drugId));
		idle(d);
		d.btnAddDrugForBox.performClick();
		return next(d, AddDrugForBoxOneActivity.class);
	}

	// job 12: search by name, then by symptom after choosing 症状; a result opens the details
	@Test
	public void searchByNameAndSymptom() {
		HuntActivity a = hunt();
		// With an empty query the button reads as back.
		assertEquals("返回", a.mCancel.getText().toString());
		search(a, "片");
		assertEquals(View.VISIBLE, a.mResultListLayout.getVisibility());
		assertEquals(View.GONE, a.mRecordLayout.getVisibility());
		assertEquals(3, a.mResultList.getAdapter().getCount());
		assertEquals("盐酸氨溴索片", name(a.mResultList, 0));
		a.mResultList.performItemClick(null, 0, 0);
		// The extra carries the id with a decimal part.
		assertEquals("101.0", next(a, DrugInfoNotBoxActivity.class).getStringExtra("drugId"));
		a.iconHunt.performClick();
		ViewGroup menu = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		// The second entry of the search-type menu switches to symptom search, shown by the
		// changed hint.
		menu.getChildAt(1).performClick();
		assertEquals("请输入症状查找", a.mHuntText.getHint().toString());
		search(a, "腹泻");
		assertEquals(1, a.mResultList.getAdapter().getCount());
		assertEquals("蒙脱石散", name(a.mResultList, 0));
		// Each search is saved in hun_record, newest with the highest _id.
		assertEquals("腹泻", one("SELECT text FROM hun_record ORDER BY _id DESC"));
	}

	// job 12: no result shows the no-drug view; history reused (letters) and deleted
	@Test
	public void noResultAndHistory() {
		HuntActivity a = hunt();
		search(a, "腹泻");
		assertEquals(View.VISIBLE, a.mResultNoDrugLayout.getVisibility());
		search(a, "blg");
		// Searching the same text again does not add a history row, so three searches leave two
		// rows.
		search(a, "腹泻");
		HuntActivity b = hunt();
		assertEquals(2, b.mRecordList.getAdapter().getCount());
		// History lists the newest first, so the older query sits at index 1.
		assertEquals("blg", b.mRecordList.getAdapter().getItem(1));
		b.mRecordList.performItemClick(null, 1, 1);
		idle(b);
		assertEquals("blg", b.mHuntText.getText().toString());
		assertEquals("板蓝根颗粒", name(b.mResultList, 0));
		// Reusing a history entry reruns its search and makes it the newest record again.
		assertEquals("blg", one("SELECT text FROM hun_record ORDER BY _id DESC"));
		// The row view is built directly so its delete button can be pressed.
		View row = b.mRecordList.getAdapter().getView(0, null, b.mRecordList);
		row.findViewById(R.id.mBtnDelete).performClick();
		assertEquals(1, b.mRecordList.getAdapter().getCount());
		assertEquals("1", one("SELECT count(*) FROM hun_record"));
		// With the query cleared, the button acts as back and finishes the activity.
		b.mHuntText.setText("");
		b.mCancel.performClick();
		assertTrue(b.isFinishing());
	}

	// job 13: HuntActivity's button, code and name submitted through insertDrugEntering
	@Test
	public void submitDrugByHand() {
		HuntActivity h = hunt();
		h.mBtnGetDrug.performClick();
		GetDrugAcitivity a = start(GetDrugAcitivity.class, next(h, GetDrugAcitivity.class));
		a.mDrugUpc.setText("6900009009013");
		a.mDrugName.setText("手填药");
		a.btnRight.performClick();
		TestSupport.waitFor(a::isFinishing);
		assertEquals("药品提交成功", ShadowToast.getTextOfLatestToast());
		// Reads the parameters the stub server recorded for this method; the newest entry is this
		// submission.
		List<Map<String, String>> s = StubServer.stored("insertDrugEntering");
		assertEquals("手填药", s.get(s.size() - 1).get("drugName"));
		assertEquals("6900009009013", s.get(s.size() - 1).get("UPC"));
	}

	// job 13: empty code or name refused; an unnamed scan record's code is prefilled and the record named
	@Test
	public void submitDrugMessagesAndRecord() {
		db().execSQL("INSERT INTO scan_record(upc,types,creatime) VALUES(?,?,?)", new String[] { "6900009009020", "1", "2024-01-01" });
		// The upc extra matches the scan record inserted above, so the field is prefilled.
		GetDrugAcitivity a = start(GetDrugAcitivity.class, new Intent().putExtra("upc", "6900009009020"));
		assertEquals("6900009009020", a.mDrugUpc.getText().toString());
		// says presses the button and checks the toast it shows.
		says(a.btnRight, "您还未输入药品的名称");
		a.mDrugUpc.setText("");
		a.mDrugName.setText("记录药");
		says(a.btnRight, "您还未输入药品的条形码号码");
		a.mDrugUpc.setText("6900009009020");
		a.btnRight.performClick();
		TestSupport.waitFor(a::isFinishing);
		// After a successful submission, the scan record for that code is given the entered name.
		assertEquals("记录药", one("SELECT name FROM scan_record WHERE upc = ?", "6900009009020"));
	}

	// job 14: a search result fetched by getDrugsById, stored, OTC 是; then read from the db; 添加到药箱
	@Test
	public void drugDetails() {
		HuntActivity h = hunt();
		search(h, "片");
		h.mResultList.performItemClick(null, 0, 0);
		Intent i = next(h, DrugInfoNotBoxActivity.class);
		DrugInfoNotBoxActivity d = start(DrugInfoNotBoxActivity.class, i);
		idle(d);
		assertEquals("盐酸氨溴索片", d.mDrugName.getText().toString());
		assertEquals("示例制药一厂", d.companyName.getText().toString());
		assertTrue(d.mInfo.getText().toString().contains("【是否OTC】\n    是\n"));
		// The first open fetches the drug from the server and stores it locally under id 101.
		assertEquals("6900001001010", one("SELECT UPC FROM drug WHERE id = ?", "101"));
		d.btnAddDrugForBox.performClick();
		// The add-to-box screen receives the drug's category name as types.
		assertEquals("呼吸系统", next(d, AddDrugForBoxOneActivity.class).getStringExtra("types"));
		DrugInfoNotBoxActivity local = start(DrugInfoNotBoxActivity.class, i);
		// The second open finds the drug in the database, so no loading dialog is ever created.
		assertNull(ReflectionHelpers.getField(local, "loadDialog"));
		assertEquals("盐酸氨溴索片", local.mDrugName.getText().toString());
		assertTrue(local.mInfo.getText().toString().contains("【是否OTC】\n    是\n"));
	}

	// OTC 0 shows 否 (server and db); an unknown id: 没有这个药品
	@Test
	public void prescriptionDrugAndUnknownId() {
		// The first pass loads from the server and the second from the database, so OTC 0 must
		// show as no both ways.
		for (int k = 0; k < 2; k++) {
			DrugInfoNotBoxActivity d = start(DrugInfoNotBoxActivity.class, new Intent().putExtra("drugId", "103"));
			idle(d);
			assertTrue(d.mInfo.getText().toString().contains("【是否OTC】\n    否\n"));
		}
		DrugInfoNotBoxActivity d = start(DrugInfoNotBoxActivity.class, new Intent().putExtra("drugId", "999"));
		idle(d);
		assertEquals("没有这个药品", dialog());
	}

	// job 15: the box named by classifyBig; adding links, selects and opens it; twice refused
	@Test
	public void addDrugToBox() {
		Intent i = details("401");
		AddDrugForBoxOneActivity a = start(AddDrugForBoxOneActivity.class, i);
		// The box offered is the one named after the drug's category.
		assertEquals("内科清热剂", a.mBoxName.getText().toString());
		a.btnAddDrug.performClick();
		assertEquals("内科清热剂", next(a, BoxInfoActivity.class).getStringExtra("name"));
		assertEquals("药品已经添加到药箱", ShadowToast.getTextOfLatestToast());
		// Adding links the drug to that box and marks the box selected.
		assertEquals("1", one("SELECT c.isSelect FROM category c JOIN category_drug cd ON cd.category_id = c.id WHERE c.name = ? AND cd.drug_id = ?", "内科清热剂", "401"));
		AddDrugForBoxOneActivity b = start(AddDrugForBoxOneActivity.class, i);
		b.btnAddDrug.performClick();
		assertEquals("该药箱已经存在该药品，请选择其他药箱", ShadowToast.getTextOfLatestToast());
		// A second add to the same box is refused and the screen stays open.
		assertFalse(b.isFinishing());
		b.btnGetAllBox.performClick();
		assertEquals(i.getStringExtra("drugId"), next(b, BoxListActivity.class).getStringExtra("drugId"));
	}

	// job 16: tabs, nothing chosen, new box, choose and add, twice refused
	@Test
	public void pickBox() {
		// With types set to "shake", the screen goes straight on to BoxListActivity.
		AddDrugForBoxOneActivity f = start(AddDrugForBoxOneActivity.class, new Intent(details("202")).putExtra("types", "shake"));
		Intent i = next(f, BoxListActivity.class);
		BoxListActivity a = start(BoxListActivity.class, i);
		// The first tab lists 24 boxes and the second 26.
		assertEquals(24, a.mBoxList.getAdapter().getCount());
		a.mChDrug.performClick();
		assertEquals(26, a.mBoxList.getAdapter().getCount());
		// Pressing add with no box chosen is refused.
		says(a.mBtnNewBox, "请选择你要添加的药箱");
		a.btnRight.performClick();
		// Creating a new box from this screen passes box type 2.
		assertEquals(2, next(a, AddBoxActivity.class).getIntExtra("boxTypes", 0));
		Box box = (Box) a.mBoxList.getAdapter().getItem(3);
		// Selection happens through the row's select button, so the row view is built directly.
		a.mBoxList.getAdapter().getView(3, null, a.mBoxList).findViewById(R.id.mBtnSelect).performClick();
		a.mBtnNewBox.performClick();
		assertEquals(box.getName(), next(a, BoxInfoActivity.class).getStringExtra("name"));
		assertEquals("1", one("SELECT c.isSelect FROM category c JOIN category_drug cd ON cd.category_id = c.id WHERE cd.drug_id = ?", "202"));
		BoxListActivity b = start(BoxListActivity.class, i);
		b.mChDrug.performClick();
		b.mBoxList.getAdapter().getView(3, null, b.mBoxList).findViewById(R.id.mBtnSelect).performClick();
		b.mBtnNewBox.performClick();
		// A second screen choosing the same box is refused, because the drug is already linked.
		assertEquals("该药箱已经存在该药品，请选择其他药箱", ShadowToast.getTextOfLatestToast());
	}

	// DrugAttribute.getSql fills every column of BoxDBHelper's drug table under its own name
	@Test
	public void getSqlMatchesDrugTable() {
		DrugAttribute at = new DrugAttribute();
		// The English list gives the column names; the display list at the same index gives each
		// label.
		List<String> eng = at.getdrugAttributeEngList();
		assertEquals("是否OTC", at.getDrugAttributeList().get(eng.indexOf("OTC")));
		Object[] v = new Object[eng.size()];
		for (int k = 0; k < v.length; k++) {
			v[k] = "v" + k;
		}
		// The first value is the integer id; the rest are distinct strings, so a value stored in
		// the wrong column shows up.
		v[0] = 7;
		SQLiteDatabase db = db();
		db.execSQL(at.getSql(), v);
		Cursor c = db.rawQuery("SELECT * FROM drug", null);
		assertTrue(c.moveToNext());
		// The drug table has one column more than the attribute list, and every listed column is
		// checked by name.
		assertEquals(eng.size() + 1, c.getColumnCount());
		for (int k = 0; k < v.length; k++) {
			assertEquals(String.valueOf(v[k]), c.getString(c.getColumnIndexOrThrow(eng.get(k))));
		}
	}
}
