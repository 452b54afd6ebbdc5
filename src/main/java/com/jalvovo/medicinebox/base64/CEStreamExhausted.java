package com.jalvovo.medicinebox.base64;

import java.io.IOException;

/**
 * Signals that the input stream is exhausted.
**/
public class CEStreamExhausted extends IOException
{
	/**
	 * Fixed id. Being an IOException, it reaches callers that catch IOException.
	 */
	private static final long serialVersionUID = 1234567890L;

}
