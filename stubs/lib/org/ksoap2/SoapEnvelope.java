/*
 * Stand-in for ksoap2-android (org.ksoap2), which no package registry here serves.
 * Written from the app's callers: only the members they use.
 */
package org.ksoap2;

/** A SOAP request body (bodyOut) and the parsed reply body (bodyIn). */
public class SoapEnvelope {
	/** SOAP 1.1-style envelope, namespace {@link #ENV}. */
	public static final int VER10 = 100;

	public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

	public Object bodyOut;
	public Object bodyIn;

	/**
	 * The version is ignored here; ksoap2 stores it.
	 */
	public SoapEnvelope(int version) {
	}
}
