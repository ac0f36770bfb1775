/*
 * Result codes as strings: "0" means success, the 1000 series covers failure, timeout, illegal and
 * repeat, 2000 means the email already exists, and 3000 means a wrong name or password.
 */
package com.dji.gimbal.util;

public class MyEeum {
	
	 public static final String REQUEST_RETURN_RESULT_SUCCESS ="0";
	 public static final String REQUEST_RETURN_RESULT_FAIL ="1000";
	 public static final String REQUEST_RETURN_RESULT_TIMEOUT ="1001";
	 public static final  String REQUEST_RETURN_RESULT_ILEGAL ="1002";
	 public static final  String REQUEST_RETURN_RESULT_REPEAT ="1003";
	 public static final  String  REQUEST_RETURN_RESULT_EMAILALREADY ="2000";
	 public static final  String  REQUEST_RETURN_RESULT_ERRORNAMEORPASSWORD ="3000";
	
}
