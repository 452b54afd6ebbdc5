/*
 * Exposes a file's bytes, type and user id through getters.
 */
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

	public String getType() {
		return type;
	}

	public String getUserid() {
		return userid;
	}
}
