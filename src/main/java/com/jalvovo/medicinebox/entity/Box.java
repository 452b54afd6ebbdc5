/*
 * Holds one medicine box row. Setters fill it from a query, getters feed the lists, and slideView
 * ties each box to the swipeable row drawn for it.
 */
package com.jalvovo.medicinebox.entity;

import com.jalvovo.medicinebox.view.SlideView.SlideView;

/**
 * One row of the category table: a medicine box. path holds a drawable resource id.
 */
public class Box {

	/**
	 * A boxed Integer, so it may be null; id is a separate primitive that defaults to 0.
	 */
	private Integer _id;
	private int id;
	private String name;
	private String intro;
	private int path;
	/**
	 * Write-only here: no getter reads types back.
	 */
	private int types;
	private int isSelect;
	private int isSystem;
	// The row view currently showing this box in AllocationBoxActivity.
	public SlideView slideView;

	public Integer get_id() {
		return _id;
	}

	public void set_id(Integer _id) {
		this._id = _id;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getIntro() {
		return intro;
	}

	public void setIntro(String intro) {
		this.intro = intro;
	}

	public int getPath() {
		return path;
	}

	public void setPath(int path) {
		this.path = path;
	}

	public void setTypes(int types) {
		this.types = types;
	}

	public int getIsSelect() {
		return isSelect;
	}

	public void setIsSelect(int isSelect) {
		this.isSelect = isSelect;
	}

	public int getIsSystem() {
		return isSystem;
	}

	public void setIsSystem(int isSystem) {
		this.isSystem = isSystem;
	}
}
