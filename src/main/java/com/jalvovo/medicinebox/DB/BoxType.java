/*
 * Holds two fixed catalogues of medicine-box categories, one of Western drug classes and one of
 * traditional Chinese medicine classes. Each catalogue is kept as three arrays of names, short
 * descriptions and drawable ids that line up by index. The constructor copies each set of three
 * into lists in the same order, so position i of a group's name, description and image list
 * describes one category. The getters hand these lists out for display.
 */
package com.jalvovo.medicinebox.DB;

import com.jalvovo.medicinebox.R;

import java.util.ArrayList;
import java.util.List;

public class BoxType {

	/**
	 * 24 Western category names. The entry at index i pairs with typeWestImages[i] and
	 * introWest[i], so adding or removing one entry means changing the other two arrays at the
	 * same position.
	 */
	private String[] typeWest=new String[]{
			"呼吸系统","外科用药","消化系统","心血管系统","抗微生物药物","泌尿生殖系统",
			"内分泌和代谢系统","中枢神经系统","过敏和免疫系统","疫苗","类风湿/痛风及关节炎用药","肿瘤科用药",
			"皮肤科用药","血液系统","眼科用药","耳/口/喉用药","激素","避孕制剂","维生素和矿物质","营养剂",
			"麻醉剂/肌松剂","解毒剂/戒毒和缓解戒断症状用药","造影剂以及诊断用药","其他"

	};

	private int[] typeWestImages=new int[]{
			R.drawable.box_icon_hxxt_werst,R.drawable.box_icon_wkyy_werst,R.drawable.box_icon_xhxt_werst,R.drawable.box_icon_xxgxt_werst,R.drawable.box_icon_kwswyy_werst,R.drawable.box_icon_mnszxt_werst,
			R.drawable.box_icon_nfmhdxxt_werst,R.drawable.box_icon_zssjxt_werst,R.drawable.box_icon_gmhmyxt_werst,R.drawable.box_icon_ym_werst,R.drawable.box_icon_fsl_werst,R.drawable.box_icon_zlkyy_werst,
			R.drawable.box_icon_pfkyy_werst,R.drawable.box_icon_xyxt_werst,R.drawable.box_icon_ykyy_werst,R.drawable.box_icon_ekhyy_werst,R.drawable.box_icon_js_werst,R.drawable.box_icon_byzj_werst,
			R.drawable.box_icon_wsshkwz_werst,R.drawable.box_icon_yyj_werst,R.drawable.box_icon_mzj_werst,R.drawable.box_icon_jd_werst,R.drawable.box_icon_zyj_werst,R.drawable.box_icon_qt_werst

	};

	private String[] introWest=new String[]{
			"支气管炎、肺炎、支气管扩张、哮喘、肺结核、肺脓肿",
			"创伤，感染，肿瘤，畸形和功能障碍",
			"胃炎、胃溃疡、胆囊炎、胃癌、胰腺炎、肠炎",
			"冠心病、高血压、心绞痛、急性心肌梗死、高血脂",
			"消毒防腐、抗生素、抗病毒",
			"肾炎、前列腺炎、尿道炎、肾结石、输尿管结石、肾肿瘤",
			"冠心病、脑血管病、糖尿病、甲状腺机能减退症、库欣综合征、原发性醛固酮增多症、嗜铬细胞瘤",
			"神经衰弱、失眠、脑梗、脑出血",
			"艾滋病、过敏性疾病、风湿性关节炎、过敏性哮喘、慢性疲劳、II型糖尿病",
			"流感疫苗、破伤风、麻疹疫苗",
			"类风湿、干燥综合症、红斑狼疮",
			"肺癌、胃癌、乳腺癌",
			"皮炎、湿疹、痤疮",
			"白血病、红细胞异常，白细胞异常、脑血栓",
			"弱视、散光、沙眼、白内障、干眼症、交感性眼炎、夜盲症、失明",
			"中耳炎、耳鸣、慢性鼻炎、鼻窦炎、扁桃体炎、鼾症",
			"甲状腺素、肾上腺髓质激素、松果体激素等",
			"避免意外怀孕",
			"维生素和矿物质是维持健康所必需的营养素",
			"作为饮食的一种辅助手段，用来补充人体所需的氨基酸、微量元素、维生素、矿物质等",
			"可使机体或机体一部分暂时失去感觉，以达到无痛的目的，多用于手术或某些疾病的治疗",
			"针对中毒发病机理，解其毒作用的特效药物或拮抗治疗药物",
			"为增强影像观察效果而注入（或服用）到人体组织或器官的化学制品",
			"其他",
	};

	private String[] typeChina=new String[]{
			"内科解表类","内科泻下剂","内科和解剂","内科清热剂","内科祛暑剂","内科表里双解剂","内科祛风剂",
			"内科去湿剂","内科蠲痹通络剂","内科止咳平喘剂","内科消导剂","内科温里剂","内科理气剂","内科补益剂",
			"内科安神剂","内科固涩剂","内科驱虫剂","中药外科类","中药皮肤科类","中药妇科类","中药儿科类",
			"中药眼科类","中药耳科类","中药咽喉科类","中药口腔科类","中药骨伤科类"

	};

	/**
	 * 26 drawable ids, one per entry of typeChina in the same order. If this array were shorter
	 * than typeChina, the constructor would throw ArrayIndexOutOfBoundsException.
	 */
	private int[] typeChinaImages=new int[]{
			R.drawable.box_icon_nkjbl_china,R.drawable.box_icon_nkxxl_china,R.drawable.box_icon_nkhjj_china,R.drawable.box_icon_nkqrj_china,
			R.drawable.box_icon_nkqshuj_china,R.drawable.box_icon_nkblsjj_china,R.drawable.box_icon_nkqfj_china,R.drawable.box_icon_nkqsj_china,
			R.drawable.box_icon_nkjbtlj_china,R.drawable.box_icon_nkzkpcj_china,R.drawable.box_icon_nkxdj_china,R.drawable.box_icon_nkwlj_china,
			R.drawable.box_icon_nklqj_china,R.drawable.box_icon_nkbyj_china,R.drawable.box_icon_nkasj_china,R.drawable.box_icon_nkgsj_china,
			R.drawable.box_icon_nkqcj_china,R.drawable.box_icon_zywkl_china,R.drawable.box_icon_zypfk_china,R.drawable.box_icon_zyfkl_china,
			R.drawable.box_icon_zyekl_china,R.drawable.box_icon_zyykl_china,R.drawable.box_icon_zyerduok_china,R.drawable.box_icon_zyyhk_china,
			R.drawable.box_icon_zykqk_china,R.drawable.box_icon_zygsk_china
	};

	/**
	 * Descriptions for the Chinese categories, matched by index. With 26 names, the loop reads
	 * indexes 0 to 25, so this array needs at least 26 entries.
	 */
	private String[] introChina=new String[]{
			"恶寒、发热、头痛身痛、无汗或有汗、脉浮",
			"胃肠积滞、实热内结、脘腹胀痛、水肿、胸腹积水、便秘",
			"少阳证、肝脾不和、肠胃不和、疟疾",
			"清热、泻火、凉血、解毒、滋阴透热",
			"祛暑解表、祛暑利湿、祛暑清热、清暑益气",
			"凡用解表药配合泻下、清热、温里药组成，具有表里同治、内外分解的作用",
			"祛风除湿、温经散寒、活血行气、通痹止痛，补益肝肾、杀虫止痒",
			"关节疼痛，肿胀，屈伸不利",
			"类风湿关节炎", "祛痰、止咳、平喘",
			"消食导滞、消痞除满、开胃进食",
			"温里助阳、散寒通脉、祛除脏腑经络间寒邪，治疗里寒症",
			"脾胃气滞，胸胁胀痛，脘腹胀满，嗳气吞酸",
			"眩晕自汗，食欲不振，大便溏薄，脱肛，脉弱等",
			"心神不安，虚烦失眠，心悸怔忡，健忘，或惊狂癫痫，躁扰不宁等",
			"敛汗、固脱、涩精、止泻、止遗、止带等",
			"形体消瘦、不思饮食、精神委靡、毛发枯槁",
			"解毒消肿、清肠消痔、清热凉血、活血通脉",
			"清热消痤、养血生发、杀虫止痒",
			"活血调经、行气活血、温经活血、清热化湿",
			"益气温阳、补气养血、镇惊熄风",
			"清肝明目、益肾明目",
			"祛风通窍、清热通窍",
			"疏风利咽、解毒利咽、开音爽咽",
			"疏风清热、解毒清热、滋阴清热",
			"疗伤止痛、接骨续筋、通络止痛、健骨抗痨"
	};

	/**
	 * Filled once by the constructor; the lists of one group share their indexes.
	 */
	private List<String> typesWest=new ArrayList<String>();
	private List<String> typesChina=new ArrayList<String>();
	private List<String> intorsWest=new ArrayList<String>();
	private List<String> intorsChina=new ArrayList<String>();
	private List<Integer> imageWest=new ArrayList<Integer>();
	private List<Integer> imageChina=new ArrayList<Integer>();

	/**
	 * Walks each group by the length of its name array, so a name, its description and its image
	 * come from the same index. For example, index 0 of the Western group yields the
	 * respiratory-system name, its description and its icon id.
	 */
	public BoxType() {
		for (int i = 0; i < typeWest.length; i++) {
			typesWest.add(typeWest[i]);
			intorsWest.add(introWest[i]);
			imageWest.add(typeWestImages[i]);
		}
		for (int i = 0; i < typeChina.length; i++) {
			typesChina.add(typeChina[i]);
			intorsChina.add(introChina[i]);
			imageChina.add(typeChinaImages[i]);
		}
	}



	/**
	 * Returns the list held by this instance itself, so changes made by a caller show up in later
	 * calls and can break the index match with the other two lists.
	 */
	public List<Integer> getImageChina() {
		return imageChina;
	}

    public List<Integer> getImageWest() {
		return imageWest;
	}

	/**
	 * Same index order as getIntorsWest and getImageWest.
	 */
	public List<String> getTypesWest() {
		return typesWest;
	}


	/**
	 * Pairs by index with getIntorsChina and getImageChina.
	 */
	public List<String> getTypesChina() {
		return typesChina;
	}



	public List<String> getIntorsWest() {
		return intorsWest;
	}



	public List<String> getIntorsChina() {
		return intorsChina;
	}
}
