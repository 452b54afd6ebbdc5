/*
 * Holds the drug table's field names twice, as Chinese labels and as English column names in two
 * parallel arrays, and copies both into lists when constructed. getSql builds a parameterised
 * INSERT for the drug table from the English list. Code that binds values must follow that list's
 * order, and the Chinese list at the same index gives each value's label.
 */
package com.jalvovo.medicinebox.DB;

import java.util.ArrayList;
import java.util.List;

/**
 * @className: DrugAttribute.java
 * 
 * @description：这里存放药品字段的中英文对照
 * 
 * 
 *               使用方法如下：DrugAttribute drugAttribute = new
 *               DrugAttribute();
 *               List<String> drugAttributeList=drugAttribute.getDrugAttributeList();//取出中文的列表
 *               List<String>
 *               drugAttributeEngList=drugAttribute.getdrugAttributeEngList();//取出英文的列表
 * 
 */
public class DrugAttribute {
	/**
	 * Entry i here labels entry i of drugAttributeEng, and both arrays hold 43 entries. The
	 * constructor indexes the English array by this array's length, so a shorter English array
	 * would throw ArrayIndexOutOfBoundsException.
	 */
	private String[] drugAttribute = { "id", "显示名称", "英文名", "通用名", "商品名", "成分",
			"适应症", "规格", "用法用量", "不良反应", "禁忌", "注意事项", "FDA妊娠药物分级", "孕妇及哺乳期孕妇用药",
			"儿童用药", "老年用药", "药物相互作用", "药物过量", "毒理研究", "药理作用",
			"药代动力学", "性状", "贮藏", "包装", "有效期", "执行标准", "批准文号", "是否OTC",
			"生产企业", "药物分类", "核准日期", "药品监管分级", "英文关键词", "药品分类", "条形码号码",
			"药品图片", "药物安全警示信息", "药品中文拼音名称", "药品首字母缩写（通用名）", "药品首字母缩写（商品名）",
			"药品首字母缩写（药品英文名）", "药物的大分类", "建议价格" };
	private String[] drugAttributeEng = { "id", "showName", "engName", "cnName",
			"commonName", "component", "indication", "spec", "dosage",
			"adverseReactions", "contraindications", "precautions", "innFDA",
			"suckleMedicine", "childrenMedicine", "agednessMedicine",
			"interact", "drugoverdose", "toxicologicalResearch",
			"drugInteractions", "pharmacokinetic", "characters", "garner",
			"pack", "validity", "standard", "licenseNumber", "OTC",
			"companyName", "drugClassification", "approvedDate",
			"forensicClassification", "vsName", "classifySml", "UPC", "path",
			"warning", "fullCnName", "shortName1", "shortName2", "shortName3",
			"classifyBig", "price" };

	private List<String> drugAttributeList = new ArrayList<String>();
	private List<String> drugAttributeEngList = new ArrayList<String>();

	public DrugAttribute() {
		for (int i = 0; i < drugAttribute.length; i++) {
			drugAttributeList.add(drugAttribute[i]);
			drugAttributeEngList.add(drugAttributeEng[i]);
		}
	}

	/**
	 * Emits every English name in list order, comma-separated, then one ? per column. With columns
	 * id, showName and price it would yield INSERT INTO drug(id,showName,price) VALUES(?,?,?). The
	 * names and their order match the drug table in SQL.createDrugTb, apart from its _id key.
	 */
	public String getSql() {
		StringBuilder mBuilder = new StringBuilder();
		mBuilder.append("INSERT INTO drug(");
		//把对应英文字段添加到sql中的括号里。
		for (int i = 0; i < drugAttributeEngList.size(); i++) {
			if (i == drugAttributeEngList.size() - 1) {
				mBuilder.append(drugAttributeEngList.get(i) + ")");
			} else {
				mBuilder.append(drugAttributeEngList.get(i) + ",");
			}
		}
		//在sql中添加VALUES
		mBuilder.append(" VALUES(");
		
		//添加对应的字段，只要知道字段的长度就可以，因为使用占位符，可以在程序中累加
		for (int i = 0; i < drugAttributeEngList.size(); i++) {
			if (i == drugAttributeEngList.size() - 1) {
				mBuilder.append("?)");
			} else {
				mBuilder.append("?,");
			}
		}
		return mBuilder.toString();
	}

	/**
	 * These getters return the lists themselves, not copies, so a caller that edits them also
	 * changes what getSql produces.
	 */
	public List<String> getDrugAttributeList() {
		return this.drugAttributeList;
	}

	public List<String> getdrugAttributeEngList() {
		return this.drugAttributeEngList;
	}
}
