/*
 * Stand-in for ksoap2-android (org.ksoap2), which no package registry here serves.
 * Written from the app's callers: only the members they use.
 */
package org.ksoap2.serialization;

import org.ksoap2.SoapEnvelope;

public class SoapSerializationEnvelope extends SoapEnvelope {

	public SoapSerializationEnvelope(int version) {
		super(version);
	}

	/** The first property of bodyIn, or null when there is none. */
	public Object getResponse() {
		SoapObject body = (SoapObject) bodyIn;
		if (body == null || body.getPropertyCount() == 0) {
			return null;
		}
		// With several properties ksoap2 returns them all; here only the first.
		return body.getProperty(0);
	}
}
