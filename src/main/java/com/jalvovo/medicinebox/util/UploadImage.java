package com.jalvovo.medicinebox.util;

/**
 * A file to upload with its type and the user's id (getFileService).
 */
public class UploadImage {

	private byte[] file;
	private String type;
	private String userid;

	public byte[] getFile() {
		return file;
	}

	public void setFile(byte[] file) {
		this.file = file;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}
}
