/*
 * Holds one drug's id, maker, display name and OTC value for a box's drug list.
 */
package com.jalvovo.medicinebox.entity;

import com.jalvovo.medicinebox.view.SlideView.SlideView;

/**
 * A drug listed in a box (BoxInfoActivity).
 */
public class BoxDrugInfo {

	private int id;
	private String companyName;
	private String showName;
	/**
	 * Stored and returned as the int it was set to; this class gives it no meaning.
	 */
	private int OTC;
	// The row view currently showing this drug.
	public SlideView slideView;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getCompanyName() {
		return companyName;
	}

	public void setCompanyName(String companyName) {
		this.companyName = companyName;
	}

	public String getShowName() {
		return showName;
	}

	public void setShowName(String showName) {
		this.showName = showName;
	}

	public int getOTC() {
		return OTC;
	}

	public void setOTC(int OTC) {
		this.OTC = OTC;
	}
}
