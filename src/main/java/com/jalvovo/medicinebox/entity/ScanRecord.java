/*
 * Carries one scan history entry: its identifiers, the drug and company names, the scanned code,
 * its kind and its time.
 */
package com.jalvovo.medicinebox.entity;

/**
 * One row of the scan_record table. types and creatime are kept as text.
 */
public class ScanRecord {

	/**
	 * Set-only, like creatime: nothing in this class reads _id or the time back.
	 */
	private int _id;
	private int id;
	private String name;
	private String companyName;
	/**
	 * Kept as text, so a code keeps any leading zeros.
	 */
	private String upc;
	private String types;
	private String creatime;

	public void set_id(int _id) {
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

	public String getCompanyName() {
		return companyName;
	}

	public void setCompanyName(String companyName) {
		this.companyName = companyName;
	}

	public String getUpc() {
		return upc;
	}

	public void setUpc(String upc) {
		this.upc = upc;
	}

	public String getTypes() {
		return types;
	}

	public void setTypes(String types) {
		this.types = types;
	}

	public void setCreatime(String creatime) {
		this.creatime = creatime;
	}
}
