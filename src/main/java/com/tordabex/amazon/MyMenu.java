/*
 * Holds string constants: the config and device file path names, the upload and download operation
 * labels, and the names of the upload and download result prompts.
 */
package com.tordabex.amazon;

public class MyMenu {
	
	public static final String CONFIG_FILE_PATH = "config";
	public static final String S3_UPLOAD = "upload";
	public static final String S3_DOWNLOAD = "download";
	
	//file path
	public static final String DEVICE_FILE_PATH = "device";
	
	//upload & download prompts
	public static final String AMAZON_UPLOAD_SUCCESS = "amazon_upload_success";
	public static final String AMAZON_UPLOAD_FAIL = "amazon_upload_fail";
	public static final String AMAZON_DOWNLOAD_SUCCESS = "amazon_download_success";
	public static final String AMAZON_DOWNLOAD_FAIL = "amazon_download_fail";
}
