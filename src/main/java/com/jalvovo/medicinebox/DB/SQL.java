/*
 * Keeps the SQL statements for the app's local database as string constants, with ? placeholders
 * that the caller binds in the order the columns are listed. The tables are category for boxes,
 * category_drug linking boxes to drugs, drug, drug_date, scan_record, record_drug, and hun_record
 * for search text. Boxes and drugs are addressed by their own id column rather than the _id key.
 * The joins match category_drug.drug_id against drug.id, and updates and deletes on category
 * filter by id.
 */
package com.jalvovo.medicinebox.DB;

/**
 * The drug columns follow DrugAttribute's English list in the same order, so its generated INSERT
 * lines up, and only id is NOT NULL. addBox and insertSystemBox each take seven values in the
 * order id, name, intro, path, types, isSelect, isSystem. queryBoxIsSelect returns rows whose
 * isSelect is 1. queryHuntRecord returns searches newest first by _id. queryDrugDateCount returns
 * its count under the alias alls. qureyDrugOrDateByBoxId selects only id, companyName, showName
 * and OTC, while queryDrugByBoxId uses SELECT * and so also returns the link table's columns.
 * inserScanRecorUPC leaves id, name and companyName null.
 */
public class SQL {
	/**
	 * 创建category表
	 */
	public static final String createBoxTb = "CREATE TABLE IF NOT EXISTS category"
			+ "(_id INTEGER PRIMARY KEY,"
			+ "id INTEGER NOT NULL,"
			+ "name TEXT NOT NULL,"
			+ "intro TEXT NOT NULL,"
			+ "path INTEGER,"
			+ "types INTEGER NOT NULL,"
			+ "isSelect INTEGER NOT NULL,"
			+ "isSystem INTEGER NOT NULL);";
	
	/**
	 * 创建中间表
	 */
	public static final String createBoxDurgTb = "CREATE TABLE IF NOT EXISTS category_drug(_id INTEGER PRIMARY KEY,"
			+ "category_id INTEGER NOT NULL,"
			+ "drug_id INTEGER NOT NULL);";

	/**
	 * 创建drug表
	 */
	public static final String createDrugTb = "CREATE TABLE IF NOT EXISTS drug(_id INTEGER PRIMARY KEY,"
			+ "id INTEGER NOT NULL,"
			+ // 药品的Id
			"showName TEXT ,   "
			+ // 名称
			"engName TEXT ,"
			+ // 英文名
			"cnName TEXT ,"
			+ // 通用名
			"commonName TEXT ,"
			+ // 商品名
			"component  TEXT ,"
			+ // 成分
			"indication  TEXT ,"
			+ // 适应症
			"spec   TEXT," + // 规格
			"dosage TEXT ,"
			+ // 剂量
			"adverseReactions TEXT,"
			+ // 药物反应
			"contraindications TEXT,"
			+ // 禁忌
			"precautions TEXT," + // 注意事项
			"innFDA TEXT," + // innfda
			"suckleMedicine TEXT," + "childrenMedicine TEXT, "
			+ "agednessMedicine  TEXT," + "interact INTEGER ,"
			+ "drugoverdose  TEXT,"
			+ // 药物过量
			"toxicologicalResearch TEXT, " + "drugInteractions TEXT, "
			+ "pharmacokinetic TEXT, "
			+ // 药物动力学
			"characters  TEXT, "
			+ // 性状
			"garner TEXT," + // 贮藏
			"pack TEXT, "
			+ // 包装
			"validity TEXT, "
			+ // 有效期
			"standard TEXT, "
			+ // 标准
			"licenseNumber TEXT,"
			+ // 批准文号
			"OTC  TEXT,   "
			+ // 是否otc
			"companyName  TEXT, " + "drugClassification  TEXT, "
			+ "approvedDate TEXT, " + "forensicClassification TEXT,"
			+ "vsName TEXT," + "classifySml  TEXT," + "UPC   TEXT,"
			+ "path   TEXT, " + "warning  TEXT, "
			+ "fullCnName     TEXT, " + // 中文拼音名称
			"shortName1 TEXT ,"
			+ // 简写1
			"shortName2  TEXT,"
			+ // 简写2
			"shortName3  TEXT,"
			+ // 简写3
			"classifyBig   TEXT, "
			+ // 大分类
			"price TEXT)"; // 价格

	/**
	 * 创建日期表
	 */
	public static final String createDrugDateTb = "CREATE TABLE IF NOT EXISTS drug_date(id INTEGER PRIMARY KEY,"
			+ "drug_id INTEGER NOT NULL,"
			+ "type INTEGER NOT NULL,"
			+ "manufacture_date DATE,"
			+ "expiration_date INTEGER,"
			+ "arrive_manufacture_date DATE)";

	/**
	 * 扫描历史
	 */
	public static final String createScanRecordTb = "CREATE TABLE IF NOT EXISTS scan_record(_id INTEGER PRIMARY KEY,"
			+ // ID
			" id INTEGER,"
			+ // 药品的ID
			"upc TEXT NOT NULL,"
			+ // 药品的条形码
			"    name TEXT," + // 药品的名称
			"companyName  TEXT," + // 企业
			"types INTEGER," + // 类型
			"creatime DATE NOT NULL);"; // 创建时间

	/**
	 * 中间表药品记录
	 */
	public static final String createRecordForDrugTb = "CREATE TABLE IF NOT EXISTS record_drug(_id INTEGER PRIMARY KEY,"
			+ // ID
			" drug_id INTEGER NOT NULL,"
			+ // Drugid
			" record_id INTEGER NOT NULL)" // recordid
	;
	/**
	 * 搜索历史
	 */
	public static final String createHuntRecordTb = "CREATE TABLE IF NOT EXISTS hun_record(_id INTEGER PRIMARY KEY,"
			+ //id为主键
			"text TEXT NOT NULL);"
			;
	/**
	 * 添加搜索历史
	 */
	public static final String insertHuntRecord = "INSERT INTO hun_record (text) VALUES(?)";
	/**
	 * 删除搜索历史
	 */
	public static final String deleteHuntRecordByName = "DELETE FROM hun_record WHERE text = ?";
	/**
	 * 搜索历史
	 */
	public static final String queryHuntRecord = "SELECT * FROM hun_record ORDER BY _id desc";
	/**
	 * 根据文本查询搜索历史
	 */
	public static final String queryHuntRecordByName = "SELECT * FROM hun_record WHERE text = ?";
	/**
	 * 通过box\drug的ID 删除中间表
	 */
	public static final String deleteBoxForDrugByid = "DELETE FROM category_drug WHERE category_id = ? AND drug_id = ?";
	/**
	 * 通过box的ID删除中间表
	 */
	public static final String deleteBoxForDrug = "DELETE FROM category_drug WHERE category_id = ?";
	/**
	 * 通过box\drug的ID查询中间表
	 */
	public static final String queryBoxForDrugByDidAndBid = "SELECT * FROM category_drug WHERE category_id = ? AND drug_id = ?";

	/**
	 * 添加盒子或者药品
	 */
	public static final String insertBoxOrDrug = "INSERT INTO category_drug(category_id,drug_id) VALUES(?,?);";
	/**
	 * 根据名称搜索盒子
	 */
	public static final String queryBoxByName = "select * from category where name =?";

	/**
	 * 搜索盒子后对应的药品名称，和ID
	 */
	public static final String qureyDrugOrDateByBoxId = "SELECT d.id,d.companyName,d.showName,d.OTC FROM drug d "
			+ "INNER JOIN category_drug AS cd ON cd.drug_id =d.id WHERE cd.category_id=?    ORDER BY d.id DESC";

	/**
	 * 更新盒子
	 */
	public static final String updateBoxInfoById = "UPDATE category SET name = ? ,intro = ? WHERE id = ?";

	/*
	 * 创建盒子
	 */
	public static final String addBox = "insert into category(id,name,intro,path,types,isSelect,isSystem) values(?,?,?,?,?,?,?)";
	/**
	 * 添加默认的箱子
	 */
	public static final String insertSystemBox = "INSERT INTO category (id,name,intro,path,types,isSelect,isSystem) VALUES(?,?,?,?,?,?,?);";
	/**
	 * 通过box的ID删除盒子
	 */
	public static final String deleteBoxById = "DELETE FROM category WHERE id = ?";

	/**
	 * 更新盒子是否被选中
	 */
	public static final String updateBoxIsSelectByid = "UPDATE category SET isSelect = ? WHERE id = ?";

	/**
	 * 查询被选中的盒子
	 */
	public static final String queryBoxIsSelect = "SELECT * FROM category WHERE isSelect = 1 ORDER BY types ";
	/**
	 * 根据类型查询盒子
	 */
	public static final String queryBoxByType = "SELECT * FROM category WHERE types = ? ORDER BY isSystem DESC";

	/**
	 * 添加药品日期
	 */
	public static final String insertDrugDateByType = "INSERT INTO drug_date(drug_id,type,manufacture_date,expiration_date,arrive_manufacture_date) VALUES (?,?,?,?,?)";

	/**
	 * 根据盒子的ID查询药品
	 */
	public static final String queryDrugByBoxId = "SELECT  * FROM drug "
			+ "INNER JOIN   category_drug AS cd ON cd.drug_id =drug.id "
			+ "WHERE cd.category_id=? ORDER BY drug.id DESC";

	/**
	 * 根据药品ID查询drug信息
	 */
	public static final String queryDrugById = "SELECT * FROM drug WHERE id = ?";
	/**
	 * 插入扫描纪录
	 */
	public static final String inserScanRecord = "INSERT INTO scan_record(id,upc,name,companyName,types,creatime) VALUES(?,?,?,?,?,?)";
	/**
	 * 通过UPC插入扫描记录
	 */
	public static final String inserScanRecorUPC = "INSERT INTO scan_record(upc,types,creatime) VALUES(?,?,?)";

	/**
	 * 根据UPC查找drug
	 */
	public static final String queryDryByUpc = "SELECT * FROM drug WHERE UPC = ?";
	/**
	 * 查询扫描记录 by time
	 */
	public static final String queryScanRecordByDESC = "SELECT * FROM  scan_record  ORDER BY creatime DESC";
	/**
	 * 查询药品日期是否存在
	 */
	public static final String queryDrugDateCount = "SELECT count(drug_id) AS alls FROM drug_date WHERE drug_id = ?";
	/**
	 * 根据药品的id查询日期
	 */
	public static final String querDrugDateById = "select * from drug_date where drug_id = ?";

	/**
	 * 根据药品的id删除日期
	 */
	public static final String deleteDrugDateById = "delete from drug_date where drug_id = ?";
}
