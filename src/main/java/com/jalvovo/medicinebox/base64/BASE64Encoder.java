/*
 * Turns a byte array into Base64 text through android.util.Base64, with no trailing newline
 * either.
 */
package com.jalvovo.medicinebox.base64;

import android.util.Base64;

/**
 * Standard Base64 text on one line, without line breaks.
 */
public class BASE64Encoder {

	public String encode(byte[] bytes) {
		return Base64.encodeToString(bytes, Base64.NO_WRAP);
	}
}
