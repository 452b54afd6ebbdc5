/*
 * Checked IOException subclass that carries only a message about malformed encoded input.
 */
package com.jalvovo.medicinebox.base64;

import java.io.IOException;

/**
 * Signals malformed encoded data.
**/
public class CEFormatException extends IOException
{
	private static final long serialVersionUID = 123456789L;

	public CEFormatException(String s)
	{
		super(s);
	}
}
