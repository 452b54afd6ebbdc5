/*
 * This helper owns the SQLite file "shakebox.db" at schema version 1: category, search keyword,
 * drug, scan history, category-drug link, drug date and record-drug tables. The constructor opens
 * the database at once, which runs onCreate for a new file, and then runs createDb again; since
 * every statement is CREATE TABLE IF NOT EXISTS, a second run leaves existing tables alone.
 * onCreate also seeds category from two BoxType lists, guarded by an "isFirst" preference so
 * seeding happens only while that key is absent. onUpgrade is empty, so raising DATABASE_VERSION
 * changes no schema.
 */
package com.jalvovo.medicinebox.DB;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.List;

public class BoxDBHelper extends SQLiteOpenHelper {
	public static final int DATABASE_VERSION = 1;
	public static final String DBName = "shakebox.db";
	private Context mContext;

	// 初始化DB
	public BoxDBHelper(Context context) {
		super(context, DBName, null, DATABASE_VERSION);
		mContext = context;
		// Opening here builds a new database, running onCreate, before the constructor returns.
		// The createDb call after it then has nothing left to create.
		SQLiteDatabase db = getReadableDatabase();
		createDb(db);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		createDb(db);
		SharedPreferences preferences = mContext.getSharedPreferences("first", Context.MODE_APPEND);
		String str = preferences.getString("isFirst", null);// 通过关键值语言取出相应的值
		// Only whether the key exists is checked; the stored value is never read. If the database
		// file is deleted but the preferences remain, onCreate makes empty tables and skips
		// seeding.
		if (str == null) {// 等于空要进行获取
			SharedPreferences pref = mContext.getSharedPreferences("first", Context.MODE_APPEND);// 再次查询是否存在
			SharedPreferences.Editor editor = pref.edit();
			editor.putString("isFirst", "12");
			editor.commit();
			initSystemBox(db);
		}
	}

	/**
	 * 创建shakebox对应的数据库表格
	 * 
	 * @param db
	 */
	private void createDb(SQLiteDatabase db) {
		// _id is SQLite's row id, while id is the app-level category number that initSystemBox
		// assigns. path receives an image value written as text.
		db.execSQL("CREATE TABLE IF NOT EXISTS category(_id INTEGER PRIMARY KEY,id INTEGER NOT NULL,name TEXT NOT NULL,intro TEXT NOT NULL,path INTEGER,types INTEGER NOT NULL,isSelect INTEGER NOT NULL,isSystem INTEGER NOT NULL);");// 创建类型表
		db.execSQL("CREATE TABLE IF NOT EXISTS hun_record(_id INTEGER PRIMARY KEY,text TEXT NOT NULL);");// 最近关键字表
		db.execSQL("CREATE TABLE IF NOT EXISTS drug(_id INTEGER PRIMARY KEY,"
				+ "id INTEGER NOT NULL," +
				"   showName TEXT , " + // 产品名称,	XXX(商品名)+规格
				"   engName TEXT ," + // 通用名称,抗癫痫药及抗帕金森病药
				"   cnName TEXT ," + // 通用名称拼音,KANGDIANXIANYAOJIKANGPAJINSENBINGYAO
				"   commonName TEXT ," + // 常用名,XXX(商品名)
				"   component  TEXT ," + // 制剂主要成分,XXX(ALPHA.S):ALPHA	（预凝胶淀粉）	。.S	（干淀粉）	
				"   indication  TEXT ," + // 适应症
				"   spec   TEXT," + // 规格,500ml×1瓶／箱
				"   dosage TEXT ," + // 用法用量,内用：一次服用10-20ml
				"   adverseReactions TEXT," + // 不良反应	
				"   contraindications TEXT," + // 禁忌
				"   precautions TEXT," + // 注意事项 
				"   innFDA TEXT," + // 新药说明
				"   suckleMedicine TEXT," + // 哺乳期用药
				"   childrenMedicine TEXT," + // 小儿用药
				"   agednessMedicine  TEXT," + // 老年用药
				"   interact INTEGER ," + // 药品相互作用
				"   drugoverdose  TEXT," + // 药物过量
				"   toxicologicalResearch TEXT, " + // 药理作用 
				"   drugInteractions TEXT, " + // 药物相互作用
				"   pharmacokinetic TEXT, " + // 药代动力学
				"   characters  TEXT, " + // 性状
				"   garner TEXT," + // 贮藏
				"   pack TEXT, " + // 包装
				"   validity TEXT, " + // 有效期
				"   standard TEXT, " + // 品种标准
				"   licenseNumber TEXT," + // 批准文号
				"   OTC  TEXT, " + // 有无OTC
				"   companyName  TEXT, " + // 公司名称
				"   drugClassification  TEXT, " + // 药品分类,化学药制剂	
				"   approvedDate TEXT, " + // 获准日期19990528
				"   forensicClassification TEXT," + // 中草药与处方分类
				"   vsName TEXT," + // 副名,	XXXX金丸（商品名）
				"   classifySml  TEXT, " + // 小分类 化学药制剂
				"   UPC   TEXT," + // 条形码
				"   path   TEXT," + // SMALLXXXX
										// .jpg,//图片小尺寸比例的图片Basic
				"   warning  TEXT," + // 警告(详细信息)  苯丙酮尿症患者慎用,尤其是动脉粥样硬化患者,
				"   fullCnName     TEXT, " + // 拼音全码OTHERKANGDIANXIANYAO
				"   shortName1 TEXT ," + // 缩写YOUPIAN
				"   shortName2  TEXT," + // 缩写toumingjiao'nang
				"   shortName3  TEXT," + // 缩写xuanfuji'li
				"   classifyBig   TEXT," + // 大分类,神经系统用药
				"   price TEXT)");// 商品详细页所需价格0.01	(900ml）
		db.execSQL("CREATE TABLE IF NOT EXISTS scan_record(_id INTEGER PRIMARY KEY, id INTEGER,upc TEXT NOT NULL,"
				+ "    name TEXT," +
				"companyName  TEXT,types INTEGER,creatime DATE NOT NULL);"); // 最近浏览记录药品
		db.execSQL("CREATE TABLE IF NOT EXISTS category_drug(_id INTEGER PRIMARY KEY,"
				+ "category_id INTEGER NOT NULL," + "drug_id INTEGER NOT NULL" + ");");// 分类与药品中间表格
		// This table keys on id rather than _id, unlike the others.
		db.execSQL("CREATE TABLE IF NOT EXISTS drug_date(id INTEGER PRIMARY KEY,"
				+ "drug_id INTEGER NOT NULL," + "type INTEGER NOT NULL," + "manufacture_date DATE,"
				+ "expiration_date INTEGER," + "arrive_manufacture_date DATE)");
		db.execSQL("CREATE TABLE IF NOT EXISTS record_drug("
				+ "_id INTEGER PRIMARY KEY, drug_id INTEGER NOT NULL, record_id INTEGER NOT NULL)");
	}



	// 升级数据库DB
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

	/**
	 * 初始化系统附带的疾病收藏类型
	 * 
	 * @param database
	 */
	private void initSystemBox(SQLiteDatabase database) {
		// The intro and image lists are read by the same index as their type list, so each must be
		// at least as long as it, or get(i) throws IndexOutOfBoundsException.
		BoxType mBoxType = new BoxType();
		List<String> mWestType = mBoxType.getTypesWest();
		List<String> mChinaType = mBoxType.getTypesChina();
		List<Integer> mWestImages = mBoxType.getImageWest();
		List<String> mWestIntor = mBoxType.getIntorsWest();
		List<String> mChinaIntor = mBoxType.getIntorsChina();
		List<Integer> mChinaImages = mBoxType.getImageChina();
		// Entries in the first list get ids 1..n and types "1". Only the three listed names start
		// with isSelect "1"; the rest get "0".
		for (int i = 0; i < mWestType.size(); i++) {
			if((mWestType.get(i)).equals("呼吸系统")||(mWestType.get(i)).equals("消化系统")||
					(mWestType.get(i)).equals("外科用药")){
				// Numbers are bound as strings; SQLite's INTEGER affinity stores numeric text such
				// as "3" as the integer 3.
				database.execSQL("INSERT INTO category (id,name,intro,path,types,isSelect,isSystem) VALUES(?,?,?,?,?,?,?);",
						new String[] { (i + 1) + "", mWestType.get(i), mWestIntor.get(i), mWestImages.get(i) + "", "1","1","1" });
			}else{
				database.execSQL("INSERT INTO category (id,name,intro,path,types,isSelect,isSystem) VALUES(?,?,?,?,?,?,?);",
						new String[] { (i + 1) + "", mWestType.get(i), mWestIntor.get(i), mWestImages.get(i) + "", "1","0","1" });
			
			}
			
		}
		// Ids in the second list continue after the first. For example, with 10 entries in the
		// first list, index 0 here gets id 11. These rows are stored with types "2" and isSelect
		// "0", and every seeded row has isSystem "1".
		for (int i = 0; i < mChinaType.size(); i++)
			database.execSQL(
					"INSERT INTO category (id,name,intro,path,types,isSelect,isSystem) VALUES(?,?,?,?,?,?,?);",
					new String[] { (mWestType.size() + i + 1) + "", mChinaType.get(i), mChinaIntor.get(i),
							mChinaImages.get(i) + "", "2","0","1" });
	}

}
