/*
 * Robolectric tests for the scanning jobs: the camera scanner, typed codes, the scan result and
 * package screens, submitting an unknown drug, and the scan history. Each test starts activities
 * from intents built by intent() and works their views directly. It then checks the intent of the
 * activity they start, rows in the app's SQLite tables read through TestSupport.one, or what
 * StubServer stored. scan() renders a barcode with ZXing into an NV21 preview frame and hands it
 * to the shadow camera, so the capture activity decodes a real image. TestSupport.device() runs
 * before every test.
 */
package com.jalvovo.medicinebox.ui;

import static com.jalvovo.medicinebox.TestSupport.next;
import static com.jalvovo.medicinebox.TestSupport.one;
import static com.jalvovo.medicinebox.TestSupport.start;
import static com.jalvovo.medicinebox.TestSupport.dialog;
import static com.jalvovo.medicinebox.TestSupport.says;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;
import com.jalvovo.medicinebox.DB.BoxDBHelper;
import com.jalvovo.medicinebox.R;
import com.jalvovo.medicinebox.TestSupport;
import com.jalvovo.medicinebox.adapter.MyAdapter;
import com.jalvovo.medicinebox.entity.Box;
import com.jalvovo.medicinebox.entity.ScanRecord;
import com.jalvovo.medicinebox.util.Checks;

import java.util.Arrays;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ScanJobsTest {

	@Before
	public void device() {
		TestSupport.device();
	}

	/**
	 * Extras come as key, value pairs, so their count must be even; ("upc", "6900001001010",
	 * "type", "1") puts two string extras, while an odd count throws when k + 1 runs past the
	 * array.
	 */
	private static Intent intent(Class<?> c, String... extras) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), c);
		for (int k = 0; k < extras.length; k += 2) i.putExtra(extras[k], extras[k + 1]);
		return i;
	}

	private static String text(Activity a, int id) {
		return TestSupport.text(a.getWindow().getDecorView(), id);
	}

	private static void type(Activity a, int id, String s) {
		((TextView) a.findViewById(id)).setText(s);
	}

	/**
	 * performClick runs the view's listener synchronously, so any activity it starts has already
	 * been requested when next is called.
	 */
	private static Intent click(Activity a, int id, Class<?> c) {
		a.findViewById(id).performClick();
		return next(a, c);
	}

	/**
	 * Writes a scan_record row straight into the app's database in column order id, upc, name,
	 * companyName, types, creatime; a null binds as SQL NULL, which scanHistory uses for a code
	 * with no name and a name with no drug id.
	 */
	private static void record(Object... values) {
		new BoxDBHelper(RuntimeEnvironment.getApplication()).getWritableDatabase()
				.execSQL("INSERT INTO scan_record(id,upc,name,companyName,types,creatime) VALUES(?,?,?,?,?,?)", values);
	}

	private static Intent scan(Intent scanner, String text, BarcodeFormat format, Class<?> to, int... degrees) throws Exception {
		MipcaActivityCapture a = start(MipcaActivityCapture.class, scanner);
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) a.findViewById(R.id.mPreview)).getFakeSurfaceHolder();
		// Robolectric's fake holder does not create a surface by itself, so surfaceCreated is
		// fired by hand on each registered callback; the camera field read next is relied on to be
		// set by then.
		for (SurfaceHolder.Callback cb : holder.getCallbacks()) cb.surfaceCreated(holder);
		Camera camera = ReflectionHelpers.getField(a, "camera");
		Camera.Size size = camera.getParameters().getPreviewSize();
		BitMatrix m = new MultiFormatWriter().encode(text, format, 400, 200);
		for (int d : degrees) m.rotate(d);
		// NV21 holds a full-size luminance plane followed by interleaved V and U samples at half
		// resolution both ways, so it takes width × height × 3 / 2 bytes; a 640×480 preview, for
		// example, needs 307200 + 153600 = 460800.
		byte[] nv21 = new byte[size.width * size.height * 3 / 2];
		// Luminance starts white at 255, and the chroma bytes from width × height on are set to
		// 128, the neutral value, so the frame carries no colour.
		Arrays.fill(nv21, (byte) 255);
		Arrays.fill(nv21, size.width * size.height, nv21.length, (byte) 128);
		// Each dark module is written as luminance 0, centred by a row offset of (height − matrix
		// height) / 2 and a column offset of (width − matrix width) / 2. With a 640×480 preview
		// and the 400×200 matrix, module (0, 0) lands at 140 × 640 + 120 = 89720; after a 90°
		// rotation the matrix is 200×400 and the offsets become 40 and 220. The matrix must fit
		// inside the preview, or the index leaves the array.
		for (int y = 0; y < m.getHeight(); y++)
			for (int x = 0; x < m.getWidth(); x++)
				if (m.get(x, y)) nv21[(size.height - m.getHeight()) / 2 * size.width + y * size.width + (size.width - m.getWidth()) / 2 + x] = 0;
		shadowOf(camera).invokePreviewCallback(nv21);
		assertTrue(a.isFinishing() && shadowOf(camera).isReleased());
		Intent i = next(a, to);
		assertEquals(text, i.getStringExtra("upc"));
		return i;
	}

	// job 6: main screen's scan button, a decoded EAN or package QR routed, the scanner's buttons; an EAN lying across the frame
	@Test
	public void scanACode() throws Exception {
		Intent scanner = click(start(BoxMainActivity.class, intent(BoxMainActivity.class)), R.id.mBtnScan, MipcaActivityCapture.class);
		assertEquals("1", scan(scanner, "6900001001010", BarcodeFormat.EAN_13, ScanResultActivity.class).getStringExtra("type"));
		// The QR text has letters and dashes, which chckSZ rejects (see numberCheck), so it
		// reaches the package screen instead of the result screen.
		scan(scanner, "YXB-PKG-3001", BarcodeFormat.QR_CODE, ScanPackageActivity.class);
		MipcaActivityCapture a = start(MipcaActivityCapture.class, scanner);
		click(a, R.id.btnInput, InputUPCActivity.class);
		click(a, R.id.btnRecord, ScanRecordActivity.class);
		// Rotated by 90 the matrix is 200 wide and 400 tall, so the EAN's bars lie horizontally;
		// the preview must be at least 400 tall for it to fit.
		scan(scanner, "6900001001010", BarcodeFormat.EAN_13, ScanResultActivity.class, 90);
	}

	// job 7: manual entry; empty refused; digits give type 1 (Checks.chckSZ)
	@Test
	public void typeACode() {
		Intent input = click(start(MipcaActivityCapture.class, intent(MipcaActivityCapture.class)), R.id.btnInput, InputUPCActivity.class);
		InputUPCActivity a = start(InputUPCActivity.class, input);
		// Checked before anything is typed, so this covers the empty field.
		says(a.findViewById(R.id.btnRight), "您还未输入条形码");
		type(a, R.id.mUPC, "6900001001027");
		Intent r = click(a, R.id.btnRight, ScanResultActivity.class);
		assertEquals("6900001001027", r.getStringExtra("upc"));
		assertEquals("1", r.getStringExtra("type"));
		assertTrue(a.isFinishing());
	}

	// rule: Checks.chckSZ, which routes scanned and typed codes
	@Test
	public void numberCheck() {
		Checks c = new Checks();
		for (String s : new String[] { "6900001001010", "-12.5", "+3", ".5" }) assertTrue(s, c.chckSZ(s));
		// Together with the accepted cases these pin the rule: an optional sign, digits, and at
		// most one dot that must have digits after it; no spaces, letters or exponents.
		for (String s : new String[] { "", "12.", "YXB-PKG-3001", "69 01", "1e5" }) assertFalse(s, c.chckSZ(s));
	}

	// job 8: a known code through getDrugsById, stored with its record, then shown from the local table
	@Test
	public void scanResult() {
		Intent i = intent(ScanResultActivity.class, "upc", "6900001001010", "type", "1");
		ScanResultActivity a = start(ScanResultActivity.class, i);
		// The name appears only after the lookup answers, so the test waits for it before reading
		// the other fields.
		TestSupport.waitFor(() -> "盐酸氨溴索片".equals(text(a, R.id.mDrugName)));
		assertEquals("示例制药一厂", text(a, R.id.companyName));
		String info = text(a, R.id.mInfo);
		assertTrue(info, info.startsWith("【成分】\n    盐酸氨溴索\n") && info.contains("【是否OTC】\n    是\n"));
		assertEquals("101", one("SELECT id FROM drug WHERE UPC = ?", "6900001001010"));
		assertEquals("101|盐酸氨溴索片|1", one("SELECT id||'|'||name||'|'||types FROM scan_record WHERE upc = ?", "6900001001010"));
		// A second screen with the same intent is read without waiting, so its data has to come
		// from the local drug table; the final count of 1 shows that showing it again adds no
		// duplicate row.
		ScanResultActivity b = start(ScanResultActivity.class, i);
		assertEquals("盐酸氨溴索片", text(b, R.id.mDrugName));
		assertEquals(info, text(b, R.id.mInfo));
		assertEquals("1", one("SELECT count(*) FROM drug"));
	}

	// jobs 8 and 9: unknown code (-502) recorded, submitted by hand, then not found and kept as a local drug
	@Test
	public void unknownDrug() {
		// No drug in StubServer's data has this UPC, and its getDrugsById answers -502 when none
		// matches.
		ScanResultActivity r = start(ScanResultActivity.class, intent(ScanResultActivity.class, "upc", "6900009999991", "type", "1"));
		Intent i = next(r, GetDrugOnScanActivity.class);
		assertTrue(r.isFinishing());
		assertEquals("1", one("SELECT types FROM scan_record WHERE upc = ? AND name IS NULL", "6900009999991"));
		GetDrugOnScanActivity g = start(GetDrugOnScanActivity.class, i);
		assertEquals("6900009999991", text(g, R.id.mDrugUpc));
		// With the code prefilled and the name empty, the name is what gets refused; the next
		// steps swap which field is empty.
		says(g.findViewById(R.id.mBtnGetDrug), "您还未输入药品的名称");
		type(g, R.id.mDrugUpc, "");
		type(g, R.id.mDrugName, "维C银翘片");
		says(g.findViewById(R.id.mBtnGetDrug), "您还未输入药品的条形码号码");
		type(g, R.id.mDrugUpc, "6900009999991");
		Intent h = click(g, R.id.mBtnGetDrug, ScanNotDrugHuntActivity.class);
		assertEquals("U药箱感谢您上传药品信息", ShadowToast.getTextOfLatestToast());
		// StubServer keeps stored calls in the system properties for the whole JVM, so earlier
		// tests' submissions may sit in this list; the last entry is the one this click sent.
		Map<String, String> sent = StubServer.stored("insertDrugEntering").get(StubServer.stored("insertDrugEntering").size() - 1);
		assertEquals("6900009999991维C银翘片", sent.get("upc") + sent.get("drugName"));
		assertEquals("维C银翘片", one("SELECT name FROM scan_record WHERE upc = ?", "6900009999991"));
		ScanNotDrugHuntActivity n = start(ScanNotDrugHuntActivity.class, h);
		TestSupport.waitFor(() -> n.findViewById(R.id.mNot).getVisibility() == View.VISIBLE);
		Intent box = click(n, R.id.mBtnGetDrug, BoxListActivity.class);
		assertEquals(-1, box.getIntExtra("drugId", 0));
		assertEquals("维C银翘片", one("SELECT showName FROM drug WHERE id = -1 AND UPC = ?", "6900009999991"));
		// A second tap stores another local drug with the next lower id, -2, instead of reusing
		// -1.
		assertEquals(-2, click(n, R.id.mBtnGetDrug, BoxListActivity.class).getIntExtra("drugId", 0));
	}

	// job 9: a submitted name the server knows lists its drugs, a tap opens their details
	@Test
	public void unknownDrugNameFound() {
		ScanNotDrugHuntActivity n = start(ScanNotDrugHuntActivity.class, intent(ScanNotDrugHuntActivity.class, "upc", "6900009999992", "name", "片"));
		TestSupport.waitFor(() -> n.findViewById(R.id.mIsExitText).getVisibility() == View.VISIBLE);
		AdapterView<?> list = n.findViewById(R.id.mDrugList);
		assertEquals(3, list.getAdapter().getCount());
		list.performItemClick(null, 0, 0);
		assertTrue(next(n, DrugInfoNotBoxActivity.class).getStringExtra("drugId").startsWith("101"));
	}

	// job 10: a package shown and stored, made a box on the main screen; its form's refusals
	@Test
	public void scanPackage() {
		// The main screen is started first so its box list is live when the new box is saved,
		// which is checked further down.
		BoxMainActivity main = start(BoxMainActivity.class, intent(BoxMainActivity.class));
		ScanPackageActivity p = start(ScanPackageActivity.class, intent(ScanPackageActivity.class, "upc", "YXB-PKG-3001"));
		TestSupport.waitFor(() -> "家庭常备药包".equals(text(p, R.id.mPackName)));
		assertEquals("感冒、咳嗽、腹泻和小外伤的常用药", text(p, R.id.mPackIntor));
		AdapterView<?> list = p.findViewById(R.id.mScanPageList);
		assertEquals("盐酸氨溴索片", ((Map<?, ?>) list.getAdapter().getItem(0)).get("showName"));
		assertEquals("4", one("SELECT count(*) FROM drug WHERE id IN (?,?,?,?)", "101", "202", "301", "402"));
		// The scan is recorded under the package's id 3001 with type 2, where single drugs get
		// type 1.
		assertEquals("家庭常备药包|2", one("SELECT name||'|'||types FROM scan_record WHERE id = ? AND upc = ?", "3001", "YXB-PKG-3001"));
		Intent i = click(p, R.id.mBtnAddBox, NewPagerBoxActivity.class);
		NewPagerBoxActivity b = start(NewPagerBoxActivity.class, i);
		assertEquals("家庭常备药包", text(b, R.id.mBoxName));
		assertEquals("感冒、咳嗽、腹泻和小外伤的常用药", text(b, R.id.mBoxIntro));
		b.findViewById(R.id.btnRight).performClick();
		// Runs work posted to the main looper, so the save and both screens' finishing have
		// happened before the check.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(b.isFinishing() && p.isFinishing());
		assertEquals("4", one("SELECT count(*) FROM category_drug WHERE category_id = ?", "3001"));
		boolean shown = false;
		for (Box box : ((MyAdapter) ((AdapterView<?>) main.findViewById(R.id.listView1)).getAdapter()).mBoxs)
			shown |= box.getName().equals("家庭常备药包");
		assertTrue(shown);
		// A fresh form from the same intent tests the refusals one at a time: empty name, empty
		// introduction, then a name that already exists.
		b = start(NewPagerBoxActivity.class, i);
		type(b, R.id.mBoxName, "");
		says(b.findViewById(R.id.btnRight), "您还未输入药箱名称");
		type(b, R.id.mBoxName, "家庭药箱");
		type(b, R.id.mBoxIntro, "");
		says(b.findViewById(R.id.btnRight), "您还未输入药箱的简介");
		type(b, R.id.mBoxIntro, "常用");
		says(b.findViewById(R.id.btnRight), "已经存在这个药箱了");
	}

	// job 11: records newest first; a package, an unnamed code and a drug each open their screen; a name with no drug id: 没有这个药品
	@Test
	public void scanHistory() {
		// Four records whose creatime falls by one day each, inserted newest first, so list
		// positions 0 to 3 follow this order.
		record(3001, "YXB-PKG-3001", "家庭常备药包", "", 2, "2024-05-03 09:00:00");
		record(null, "6900009999991", null, null, 1, "2024-05-02 09:00:00");
		record(101, "6900001001010", "盐酸氨溴索片", "示例制药一厂", 1, "2024-05-01 09:00:00");
		record(null, "6900009999992", "自填药名", null, 1, "2024-04-30 09:00:00");
		ScanRecordActivity r = start(ScanRecordActivity.class, intent(ScanRecordActivity.class));
		AdapterView<?> list = r.findViewById(R.id.mRecordList);
		// Position 2 holds the drug code, which matches an order of newest creatime first.
		assertEquals("6900001001010", ((ScanRecord) list.getAdapter().getItem(2)).getUpc());
		list.performItemClick(null, 0, 0);
		assertEquals("YXB-PKG-3001", next(r, ScanPackageActivity.class).getStringExtra("upc"));
		list.performItemClick(null, 1, 1);
		assertEquals("6900009999991", next(r, GetDrugAcitivity.class).getStringExtra("upc"));
		list.performItemClick(null, 2, 2);
		assertEquals(101, next(r, DrugInfoActivity.class).getIntExtra("drugId", 0));
		list.performItemClick(null, 3, 3);
		start(DrugInfoActivity.class, next(r, DrugInfoActivity.class));
		TestSupport.waitFor(() -> "没有这个药品".equals(dialog()));
	}

	// rule: an unknown package (-502) opens the drug submission with its code
	@Test
	public void unknownPackage() {
		ScanPackageActivity u = start(ScanPackageActivity.class, intent(ScanPackageActivity.class, "upc", "YXB-PKG-9999"));
		assertEquals("YXB-PKG-9999", next(u, GetDrugAcitivity.class).getStringExtra("upc"));
	}
}
