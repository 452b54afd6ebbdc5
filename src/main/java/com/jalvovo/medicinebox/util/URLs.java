/*
 * Collects the constants for the SOAP service: the namespace, the endpoint URLs built from HOST,
 * the operation names passed as the method argument, and two web page addresses.
 */
package com.jalvovo.medicinebox.util;

public class URLs {

	public static final String SERVICE_NS = "http://webService.medicinebox.com/";
	/**
	 * The endpoints are concatenated from HOST when the class loads, so changing HOST moves
	 * DRUGSERVICE, USER and Verson together. The namespace and the page addresses do not follow
	 * it.
	 */
	public static final String HOST = "http://www.service.example/MedicineBoxWebService_V1.0/";
	public static final String DRUGSERVICE = HOST+"drugService";
	public static final String USER = HOST+"userInfoService";
	public static final String Verson = HOST+"messageVersionService";
	
	
	/**
	 * These strings become the SOAP operation name, so each one must match the server's name
	 * exactly. For example, updatePassword is sent with SERVICE_NS to the USER endpoint.
	 */
	public static final String getsmlBox = "getsmlBox";
	public static final String getDrugs = "getDrugs";
	public static final String getDrugsById = "getDrugsById";
	
	public static final String loginSysUser = "loginSysUser";
	public static final String regUser = "regUser";
	public static final String getApply = "getApply";
	public static final String insertDrugEntering = "insertDrugEntering";
	public static final String insertDrugError = "insertDrugError";
	public static final String getDrugsByIdType = "getDrugsByIdType";
	public static final String insertAdvice = "insertAdvice";
	public static final String getWeater = "getWeater";
	public static final String getMsgCode = "getMsgCode";
	public static final String insertMyBox = "insertMyBox";
	public static final String forgetPassword = "forgetPassword";
	public static final String getVersion = "getVersion";
	public static final String updatePassword = "updatePassword";
	
	
	/**
	 * UserServicesActivity loads this page and also reloads it whenever a link is tapped.
	 */
	public static final String service_web = "http://www.service.example/mobliepages/medicinechest_provision.html";
	public static final String about_web = "http://www.service.example/mobliepages/medicinechest_about.html";
}
